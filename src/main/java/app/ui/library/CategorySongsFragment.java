/*
 * Shows a paged list of online songs for one category, fetched with OnlineSongLoadTask from
 * ApiConstants.categoryUrl with the page number appended. fetchSongs starts a request, and its
 * callback either appends the songs and hands off to showSongs or records an error for
 * showEmptyState. The scroll listener, the load callback and the offline branch share the page,
 * endReached, isAppending and loading fields. While a later page loads, a null placeholder row
 * sits at the end of songs and is removed before new data is added. Submitting a search swaps this
 * fragment for a SearchSongsFragment on the back stack.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.LoadCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.task.OnlineSongLoadTask;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;

public class CategorySongsFragment extends Fragment {

    /**
     * Next page to request; it advances only after a successful, non-empty page.
     */
    int page = 1;
    /**
     * endReached stops scroll loads once a page comes back empty; isAppending tells showSongs to
     * notify the existing adapter instead of building one; loading blocks a second scroll request
     * while one is pending.
     */
    Boolean endReached = false, isAppending = false, loading = false;

    CategoryController songHelper;
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    SongAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    /**
     * Matched by string equality in showEmptyState to pick which error layout to inflate.
     */
    String errorMessage;
    SearchView searchView;

    /**
     * The encoded query goes into the shared ApiConstants.searchQuery, which SearchSongsFragment
     * reads for its title and request URL.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // spaces are encoded for the request URL
            ApiConstants.searchQuery = Uri.encode(query);
            SearchSongsFragment searchFragment = new SearchSongsFragment();
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            // Removes the fragment at the index equal to the back stack count; with an empty back
            // stack, that is index 0.
            fragTransaction.remove(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            fragTransaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            fragTransaction.addToBackStack(getString(R.string.search));
            fragTransaction.commit();
            // Returning false leaves the SearchView's own submit handling in place after the
            // transaction.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing triggers nothing; only a submit opens the search.
            return true;
        }
    };

    /**
     * A request is started only when the network is up; otherwise the placeholder is dropped and
     * the offline error is shown at once.
     */
    private void fetchSongs() {
        if (songHelper.isNetworkAvailable()) {
            new OnlineSongLoadTask(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    if (isAppending) {
                        // drop the temporary null entry added while scrolling
                        songs.remove(songs.size() - 1);
                        // After the removal, songs.size() is the index the placeholder had: with
                        // 20 songs plus the null, index 20 is removed and 20 is notified.
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // Only a first load, with nothing listed, hides the list and shows the
                    // spinner; appended pages keep the current rows visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String statusCode, ArrayList<Song> data) {
                    // The fragment may have been detached while the request ran; getString and the
                    // views need an attached activity, so the result is dropped.
                    if (getActivity() != null) {
                        if (statusCode.equals("1")) {
                            // An empty page counts as the end of the list; if earlier pages are
                            // listed, showEmptyState keeps them visible.
                            if (data.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                showEmptyState();
                            } else {
                                page += 1;
                                songs.addAll(data);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Clearing the flag lets the next scroll to the bottom request another
                        // page.
                        loading = false;
                    }
                }
            }).execute(ApiConstants.categoryUrl + page);
        } else {
            // the temporary null entry goes, and a later scroll asks for the page again
            if (isAppending) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            // If songs are already listed, this keeps them showing rather than the offline view.
            showEmptyState();
        }
    }

    /**
     * The first load builds the adapter, and rows play through songHelper.playSong; later pages
     * only refresh the existing adapter.
     */
    private void showSongs() {
        if (!isAppending) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onItemClick(int index) {
                    songHelper.playSong(index, "");
                }

                @Override
                public void onDataChanged() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            // Switches the list on, since songs is now non-empty.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering while started delivers any pending sticky EqualizerEvent right away.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears any earlier error view so repeated calls do not stack views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // The retry button reruns fetchSongs with the current page and flags.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchSongs();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Runs on the main thread and consumes the sticky event, so it is not redelivered on the next
     * register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items so only this fragment's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Clicks reported through the controller load every listed song into the shared play queue
        // at the tapped index and start PlayerService with the play action.
        songHelper = new CategoryController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int index, String category) {
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = index;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        // A view made again (Back from the search) starts its new list at page 1.
        page = 1;
        isAppending = false;
        endReached = false;
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The listener's own page argument is ignored; the fragment's page field decides what is
        // requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && (!loading)) {
                    loading = true;
                    // temporary null entry while the next page loads
                    songs.add(null);
                    // Inserting the null row shows a trailing item at the bottom while the next
                    // page loads.
                    adapter.notifyItemInserted(songs.size() - 1);
                    Handler handler = new Handler();
                    // A zero delay runs the fetch on a later pass of the main loop rather than
                    // inside the scroll callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before fetching so that onLoadStart removes the placeholder and
                            // showSongs appends.
                            isAppending = true;
                            fetchSongs();
                        }
                    }, 0);
                }
            }
        });
        fetchSongs();
        setHasOptionsMenu(true);
        return view;
    }
}
