/*
 * Hosts a bottom navigation bar with four tabs and a centre button, swapping child fragments into
 * fragment_dash as tabs are chosen. onCreateView adds the Home, Recent, Categories and Latest
 * items and shows HomeFragment. It maps each tab index to a new fragment that is passed to
 * switchFragment with its caption, and the centre button opens OfflineMusicActivity.
 * switchFragment pops the child back stack, then either replaces the shown fragment or, for the
 * search caption, hides the current one and adds the new one on the back stack. It also sets the
 * action bar title to the caption.
 */
package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SolriTor.Music.FreeAll.MusicCountry.MainActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.OfflineMusicActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.ui.util.CategoryController;

public class DashboardFragment extends Fragment {

    FragmentManager fragmentManager;
    /**
     * Static, so every instance of this class shares it and each onCreateView reassigns it.
     */
    static SpaceNavigationView navigationView;
    CategoryController connectionHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);  // Mark fragment has menu.
        connectionHelper = new CategoryController(getActivity());
        // Tab fragments are children of this fragment, so their back stack is kept apart from the
        // activity's.
        fragmentManager = getChildFragmentManager();

        navigationView = rootView.findViewById(R.id.space);
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // Start default fragment.
        switchFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int i, String nav) {
                // Indices follow the order the items were added: 0 Home, 1 Recent, 2 Categories, 3
                // Latest; tab 1 uses the recently_played caption, not recent.
                switch (i) {
                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        switchFragment(homeFragment, getString(R.string.home));
                        break;
                    case 1:
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        switchFragment(recentSongsFragment, getString(R.string.recently_played));
                        break;
                    case 2:
                        CategoriesFragment catFragment = new CategoriesFragment();
                        switchFragment(catFragment, getString(R.string.categories));
                        break;
                    case 3:
                        LatestFragment latestFragment = new LatestFragment();
                        switchFragment(latestFragment, getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent offlineActivity = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(offlineActivity);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });

        return rootView;
    }

    // Handle fragment transactions.
    public void switchFragment(Fragment fragment, String caption) {
        // A search left open over the tab goes first.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            // popBackStack only queues a pop, so the count stays fixed during the loop and one pop
            // is queued per entry, e.g. one pop for a single search entry.
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The caption serves as the fragment tag and as the title passed on below. Only the search
        // caption takes this branch, where the fragment is added with addToBackStack(caption). Every other
        // caption uses replace() on fragment_dash.
        if (caption.equals(getString(R.string.search))) {
            // The fragment hidden is the one in getFragments() at the index equal to the back
            // stack count, which is index 0 when the stack is empty.
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, fragment, caption);
            fragmentTransaction.addToBackStack(caption);
        } else
            fragmentTransaction.replace(R.id.fragment_dash, fragment, caption);
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(caption);
    }
}
