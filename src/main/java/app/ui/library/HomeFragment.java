/*
 * Builds the home screen: a list of banners fetched from ApiConstants.homeUrl, an error panel with
 * a retry button, and a search box. loadHomeData checks the network, runs HomeDataTask, and in its
 * listener appends the banners and seeds the shared play queue when it is empty. The same listener
 * decides which of the loading bar, home layout and error panel is visible. A tap on a banner row
 * goes to songHelper.playSong with the banner type. The ItemClickCallback given to
 * CategoryController handles that type by opening SongByCatActivity. Submitting a query stores it
 * in ApiConstants.searchQuery and stacks SearchSongsFragment over this one.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BannerAdapter;
import app.ui.item.ItemBanner;
import app.ui.model.EqualizerEvent;
import app.ui.item.ItemHomeCategory;
import app.ui.model.Song;
import app.ui.listener.HomeDataListener;
import app.ui.callback.ItemClickCallback;
import app.ui.task.HomeDataTask;
import app.ui.util.ApiConstants;
import app.ui.util.PlaylistRepository;
import app.ui.util.ItemClickTouchListener;
import app.ui.util.CategoryController;

import com.SolriTor.Music.FreeAll.MusicCountry.BaseActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The home screen loads banners from ApiConstants.homeUrl. Submitting a search opens
 * SearchSongsFragment on top of it.
 */
public class HomeFragment extends Fragment {

    PlaylistRepository favoriteStore;
    RecyclerView bannerList;
    ArrayList<Song> songs;
    /**
     * Shared with BannerAdapter and read by the click callback, so a row position indexes the same
     * list in both.
     */
    ArrayList<ItemBanner> banners;
    BannerAdapter bannerAdapter;
    CircularProgressBar loadingBar;
    FrameLayout emptyView;
    LinearLayout homeLayout;
    String emptyMessage;
    SearchView searchView;
    CategoryController songHelper;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false on text change means typing does nothing here; only a submitted
            // query starts a search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces are URL-encoded for the search request
            ApiConstants.searchQuery = Uri.encode(query);
            Fragment fragment = new SearchSongsFragment();
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The home fragment is found by its R.string.home tag and hidden rather than replaced,
            // so its view and the banners already loaded are kept underneath.
            ft.hide(fm.findFragmentByTag(getString(R.string.home)));
            ft.add(R.id.fragment, fragment, getString(R.string.search));
            // With the transaction on the back stack, Back pops the search fragment and the hidden
            // home fragment is shown again.
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        songHelper = new CategoryController(getActivity(), new ItemClickCallback() {

            @Override
            public void onItemClick(int position, String type) {
                // The type string picks the action: the songs string starts playback, and the
                // banner string opens the category screen. Any other type is ignored. For example,
                // with type banner and position 2, the id, name and songs extras all come from
                // banners.get(2).
                if (type.equals(getString(R.string.songs))) {
                    ApiConstants.isOnline = true;
                    ApiConstants.playQueue.clear();
                    ApiConstants.playPosition = position;

                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        favoriteStore = new PlaylistRepository(getActivity());

        songs = new ArrayList<>();
        banners = new ArrayList<>();

        loadingBar = view.findViewById(R.id.pb_home);
        emptyView = view.findViewById(R.id.fl_empty);

        // The internet error layout is added to the frame once here. Later failures only change
        // its message text and visibility.
        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View empty = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(empty);

        // Retry runs the whole load again, with the same network check.
        empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        bannerList = view.findViewById(R.id.rv_home_banner);
        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getActivity());
        bannerList.setLayoutManager(bannerLayoutManager);
        bannerList.setItemAnimator(new DefaultItemAnimator());
        bannerList.setHasFixedSize(true);
        bannerList.setNestedScrollingEnabled(false);
        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerList.setAdapter(bannerAdapter);

        homeLayout = view.findViewById(R.id.ll_home);
        // loadHomeData uses emptyView, loadingBar, homeLayout and bannerAdapter, so it is called
        // only after all of them have been set above.
        loadHomeData();

        // Row taps are picked up by a touch listener on the RecyclerView, not by the adapter, and
        // passed on with the tapped row's position.
        bannerList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View child, int position) {
                songHelper.playSong(position, getString(R.string.banner));
            }
        }));

        return view;
    }

    private void loadHomeData() {
        // With no network no task is started; the error panel shows at once with the no-connection
        // text.
        if (songHelper.isNetworkAvailable()) {
            new HomeDataTask(new HomeDataListener() {
                @Override
                public void onLoadStart() {
                    // While the request runs, everything except the spinner is hidden.
                    emptyView.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String status, ArrayList<ItemBanner> bannersList, ArrayList<EqualizerEvent> equalizerArrayList, ArrayList<ItemHomeCategory> homeCategoryArrayList, ArrayList<Song> songsList) {
                    // The fragment can be detached while the task runs; getString and the
                    // BaseActivity cast below need an attached host, so the result is dropped
                    // otherwise.
                    if (getActivity() != null) {
                        // Only the status "1" counts as success; any other value shows the server
                        // error message in the panel.
                        if (status.equals("1")) {
                            banners.addAll(bannersList);
                            bannerAdapter.notifyDataSetChanged();
                            // The home songs go into the shared queue only when it is empty, so a
                            // queue already in use is left alone. The first queued song is then
                            // passed to showSongInfo, and the cast requires the host activity to
                            // extend BaseActivity.
                            if (ApiConstants.playQueue.size() == 0) {
                                if (songsList.size() > 0) {
                                    ApiConstants.playQueue.addAll(songsList);
                                    ((BaseActivity) getActivity()).showSongInfo(ApiConstants.playQueue.get(0), "home");
                                }
                            }
                            homeLayout.setVisibility(View.VISIBLE);
                            emptyMessage = getString(R.string.err_no_artist_found);
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden on both the success and the failure path.
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }).execute(ApiConstants.homeUrl);
        } else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        // The menu is cleared first so that only this fragment's search item shows, and
        // COLLAPSE_ACTION_VIEW lets the field fold back into an icon.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Only submit does anything. queryListener then swaps SearchSongsFragment in over this
        // fragment.
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
