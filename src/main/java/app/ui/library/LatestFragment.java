/*
 * Pages through online songs and appends each page to a vertical list; tapping a row starts
 * playback of the whole list from that row. loadSongs requests ApiConstants.BASE_URL plus the
 * current page number through OnlineSongLoadTask. The first page is loaded from onCreateView and
 * later pages from the endless scroll listener. The page, endReached, refreshing and loading
 * fields coordinate these two entry points so one request runs at a time and the page number moves
 * on only after a non-empty result. A sticky equalizer event from the app's event bus redraws the
 * rows while the fragment is started.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.LoadCallback;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.task.OnlineSongLoadTask;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A Simple fragment to show the online songs in latest sortby
 **/
public class LatestFragment extends Fragment {

    CategoryController categoryController;
    SongAdapter songAdapter;
    RecyclerView songList;

    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    String emptyMessage;

    /**
     * Next page to request. It starts at 1 and grows by one only after a successful, non-empty
     * page, so an error or empty reply leaves it unchanged for a retry.
     */
    int page = 1;
    /**
     * Set when a successful reply has no songs; from then on scrolling requests nothing more.
     */
    Boolean endReached = false;
    /**
     * False until the first scroll-triggered load. While false, updateAdapter builds a new
     * adapter; once true, it only notifies the existing one.
     */
    Boolean refreshing = false;
    /**
     * Guards onLoadMore against overlapping requests. It is cleared only in onLoadFinished while a
     * context exists, and on the not-connected branch.
     */
    Boolean loading = false;
    /**
     * Every loaded song in page order; it is passed to the adapter and copied into the play queue
     * on a tap.
     */
    ArrayList<Song> songs;
    SearchView searchView;

    private void loadSongs() {
        // Without a network no request is sent, and the no-connection empty view with its retry
        // button is shown instead.
        if (categoryController.isNetworkAvailable()) {
            new OnlineSongLoadTask(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    // The spinner replaces the list only while nothing is loaded yet, so later
                    // pages load below the visible rows.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onLoadFinished(String state, ArrayList<Song> data) {
                    if (getContext() != null) {

                        // A state of "1" counts as success and any other value is shown as a
                        // server error. Example: page 1 returns 20 songs, so songs holds 20, page
                        // becomes 2 and the next scroll asks for BASE_URL + 2.
                        switch (state) {
                            case "1":
                                if (data.size() == 0) {
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    endReached = true;
                                    showEmptyState();
                                } else {
                                    page += 1;
                                    songs.addAll(data);
                                    updateAdapter();
                                }
                                break;
                            default:
                                emptyMessage = getString(R.string.err_server);
                                showEmptyState();
                                break;
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }).execute(ApiConstants.BASE_URL + page);
        } else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Cleared so a later scroll can try again.
            loading = false;
        }
    }

    private void updateAdapter() {
        // The first page builds the adapter over songs and sets it on the list; pages loaded after
        // a scroll only notify that adapter.
        if (!refreshing) {
            songAdapter = new SongAdapter(getContext(), songs, new AdapterCallback() {
                @Override
                public void onDataChanged() {
                }

                @Override
                public void onItemClick(int position) {
                    // Hands the tap to categoryController, whose callback in onCreateView fills
                    // the play queue.
                    categoryController.playSong(position, "");
                }

            }, "online");
            songList.setAdapter(songAdapter);
            showEmptyState();
        } else
            songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so equalizer events are handled only then. Because the
        // subscriber is sticky, an event posted while stopped is delivered on the next
        // registration.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The layout is chosen by comparing the message with the three error strings, so
            // emptyMessage must hold one of them before this runs.
            if (emptyMessage.equals(getString(R.string.err_no_songs_found)))
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (emptyMessage.equals(getString(R.string.err_internet_not_conn)))
                v = inflater.inflate(R.layout.layout_err_internet, null);
            else if (emptyMessage.equals(getString(R.string.err_server)))
                v = inflater.inflate(R.layout.layout_err_server, null);

            TextView msg = v.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);
            // Retry repeats the request for the current page.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(v);
        }
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEqualizerChange(EqualizerEvent event) {
        if (songAdapter != null)
            this.songAdapter.notifyDataSetChanged();
        // Removed after handling so the sticky event is not delivered again on the next onStart.
        AppBus.getInstance().removeStickyEvent(event);
    }

    /**
     * Menu and SearchView
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning true marks every query change as handled. Filtering runs only once an
            // adapter exists and searchView.isIconified() is false.
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW | IF_ROOM: the item goes in
        // the bar when there is room and expands into the search view.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Kept in a field so the query listener can check whether the box is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        categoryController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The shared queue is replaced with every loaded song and the position is set
                // before the play intent is sent to PlayerService.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(getContext(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getContext().startService(intent);
            }
        });

        // Created before the first loadSongs below, whose onLoadStart reads its size.
        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);

        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    // Set at once, before the deferred load, so scroll callbacks that arrive in
                    // between do not queue another request.
                    loading = true;

                    // Posting with zero delay runs the load on a later pass of the main loop,
                    // outside the scroll callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            // Marks the load as a later page so updateAdapter notifies the
                            // existing adapter instead of building a new one.
                            refreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // Requests page 1 as soon as the view is built.
        loadSongs();
        return view;
    }

}
