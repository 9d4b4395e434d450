package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.SolriTor.Music.FreeAll.MusicCountry.MainActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.OfflineMusicActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import app.ui.util.CategoryController;

/**
 * Hosts the bottom navigation and swaps child fragments inside R.id.fragment_dash. It starts on
 * HomeFragment.
 */
public class DashboardFragment extends Fragment {

    androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Static, so every instance shares one field. It holds the view from the most recently created
     * dashboard.
     */
    static SpaceNavigationView navigationView;
    CategoryController connectionHelper;

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        z1(true);  // Mark fragment has menu.
        connectionHelper = new CategoryController(i());
        fragmentManager = y();

        navigationView = rootView.findViewById(R.id.space);
        navigationView.l(savedInstanceState);
        navigationView.f(new com.irfaan008.irbottomnavigation.k(Q(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.f(new com.irfaan008.irbottomnavigation.k(Q(R.string.recent), R.mipmap.ic_recent));
        navigationView.f(new com.irfaan008.irbottomnavigation.k(Q(R.string.categories), R.mipmap.ic_categories));
        navigationView.f(new com.irfaan008.irbottomnavigation.k(Q(R.string.latest), R.mipmap.ic_latest));

        // Start default fragment.
        switchFragment(new HomeFragment(), Q(R.string.home));

        navigationView.setSpaceOnClickListener(new com.irfaan008.irbottomnavigation.l() {
            @Override
            public void a(int i, String nav) {
                // The indices follow the order of the four items added above: home, recent,
                // categories, latest.
                switch (i) {
                    case 0:
                        HomeFragment homeFragment = new HomeFragment();
                        switchFragment(homeFragment, Q(R.string.home));
                        break;
                    case 1:
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        // The recent tab passes recently_played as its caption, not the recent
                        // label shown on the item.
                        switchFragment(recentSongsFragment, Q(R.string.recently_played));
                        break;
                    case 2:
                        CategoriesFragment catFragment = new CategoriesFragment();
                        switchFragment(catFragment, Q(R.string.categories));
                        break;
                    case 3:
                        LatestFragment latestFragment = new LatestFragment();
                        switchFragment(latestFragment, Q(R.string.latest));
                        break;
                }
            }

            @Override
            public void b() {
                // This callback starts OfflineMusicActivity instead of switching fragments.
                Intent offlineActivity = new Intent(i(), OfflineMusicActivity.class);
                I1(offlineActivity);
            }

            @Override
            public void c(int itemIndex, String itemName) {

            }
        });

        return rootView;
    }

    // Handle fragment transactions.
    public void switchFragment(Fragment fragment, String caption) {
        FragmentTransaction fragmentTransaction = fragmentManager.l();
        // The caption serves as the fragment tag and as the title passed on below. Only the search
        // caption takes this branch, where the fragment is added with f(caption). Every other
        // caption uses r() on fragment_dash.
        if (caption.equals(Q(R.string.search))) {
            fragmentTransaction.o(fragmentManager.r0().get(fragmentManager.l0()));
            fragmentTransaction.b(R.id.fragment_dash, fragment, caption);
            fragmentTransaction.f(caption);
        } else
            fragmentTransaction.r(R.id.fragment_dash, fragment, caption);
        fragmentTransaction.h();
        ((MainActivity) i()).I().w(caption);
    }
}
