/*
 * Shows paged online search results for ApiConstants.searchQuery, requesting searchUrl plus the
 * query plus "&page=" and the page number through OnlineSongLoadTask. fetchSongs, showSongs and
 * showEmptyState follow the same load, append and error flow as the category list, but without a
 * placeholder row while paging. Submitting a new query in place resets the paging flags, cancels
 * the pending request, clears the list and fetches page 1. Tapping a row fills the shared play
 * queue and starts PlayerService directly.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.MainActivity;
import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.LoadCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.task.OnlineSongLoadTask;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;

public class SearchSongsFragment extends Fragment {

    int page = 1;
    /**
     * endReached stops paging after an empty page, isAppending selects notify-versus-rebuild in
     * showSongs, and loading blocks overlapping scroll requests.
     */
    Boolean endReached = false, isAppending = false, loading = false;

    CategoryController songHelper;
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    SongAdapter adapter;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String errorMessage;
    SearchView searchView;
    /**
     * Holds the latest request so that a new submit can cancel it.
     */
    AsyncTask<String, String, String> searchTask;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Offline submits only show a toast; the current query and list stay as they are.
            if (songHelper.isNetworkAvailable()) {
                // Paging restarts at page 1 for the new query, so showSongs builds a fresh
                // adapter.
                page = 1;
                isAppending = false;
                endReached = false;
                // the previous query's request, if still running, delivers nothing
                if (searchTask != null) searchTask.cancel(true);
                // spaces are encoded for the request URL
                ApiConstants.searchQuery = Uri.encode(query);
                songs.clear();
                // The adapter is told about the cleared list so old rows are gone before the new
                // results arrive.
                if (adapter != null) adapter.notifyDataSetChanged();
                // With songs now empty, onLoadStart shows the spinner for this request.
                fetchSongs();
            } else Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            // Returning true marks the submit handled, so the SearchView's default action does not
            // run.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone starts no search.
            return false;
        }
    };

    private void fetchSongs() {
        if (songHelper.isNetworkAvailable()) {
            searchTask = new OnlineSongLoadTask(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    // Only an empty list gets the spinner; scroll loads leave current rows on
                    // screen.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String statusCode, ArrayList<Song> data) {
                    // A detached fragment drops the result, since getString and the views need an
                    // activity.
                    if (getActivity() != null) {
                        if (statusCode.equals("1")) {
                            // An empty page ends paging; earlier results stay visible through
                            // showEmptyState.
                            if (data.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                showEmptyState();
                            } else {
                                // The page advances only after data arrives, so a failed page is
                                // requested again next time.
                                page += 1;
                                songs.addAll(data);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Re-enables scroll-triggered loading.
                        loading = false;
                    }
                }
            }).execute(ApiConstants.searchUrl + ApiConstants.searchQuery + "&page=" + page);
        } else {
            // Offline: the error view appears only if no songs are listed yet.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * Rows are played by copying every listed song into ApiConstants.playQueue, setting
     * playPosition to the tapped index and starting PlayerService with the play action.
     */
    private void showSongs() {
        if (!isAppending) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onItemClick(int index) {
                    ApiConstants.isOnline = true;
                    ApiConstants.playQueue.clear();
                    ApiConstants.playQueue.addAll(songs);
                    ApiConstants.playPosition = index;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                }

                @Override
                public void onDataChanged() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending sticky EqualizerEvent is delivered as soon as this registers.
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
            // Drops any earlier error view before adding the new one.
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
            // Retry runs fetchSongs with the current query, page and flags.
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
     * Redraws rows on the main thread and removes the sticky event so it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items before adding this fragment's search item and listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        songHelper = new CategoryController(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(ApiConstants.searchQuery);
        songs = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Unlike the category list, no placeholder row is added; loading is set before the
        // deferred fetch, and isAppending makes the result append.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && (!loading)) {
                    loading = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAppending = true;
                            fetchSongs();
                        }
                    }, 0);
                }
            }
        });
        // Loads page 1 of whatever query was stored before this fragment was created.
        fetchSongs();
        setHasOptionsMenu(true);
        return view;
    }
}
