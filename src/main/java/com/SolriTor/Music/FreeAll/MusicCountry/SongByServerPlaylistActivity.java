/*
 * Lists the songs of a server playlist passed in the intent and loads them page by page from a URL
 * built from the playlist id and page number. loadSongs runs an OnlineSongLoadTask; its
 * onLoadStart strips the placeholder row added by the endless-scroll listener, and its
 * onLoadFinished either appends a page and calls showSongs or records an error for
 * updateEmptyState. The songs list is shared with the adapter and is copied into
 * ApiConstants.playQueue when playback starts. The flags endReached, isLoading and loadingMore
 * link the scroll listener to the task, and pageNumber advances only after a non-empty page.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.task.OnlineSongLoadTask;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.LoadCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {

    /**
     * Set on each failure path before updateEmptyState runs, which compares it against string
     * resources to choose an error layout.
     */
    String errorMessage;
    FrameLayout emptyContainer;
    Toolbar toolbar;
    RecyclerView songList;
    /**
     * The same list object is handed to SongAdapter, so changes here must be followed by adapter
     * notifications; during a page load it may end with a null placeholder.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;
    CircularProgressBar loadingProgress;
    String sourceType = "";
    Playlist playlistItem;
    ImageView collapseImage, collapseImage2;
    TextView songCountText;

    CategoryController playbackHelper;
    SearchView searchView;
    /**
     * Starts at 1 and is incremented only after a successful non-empty page, so a failed or empty
     * fetch asks for the same page again.
     */
    int pageNumber = 1;
    /**
     * endReached stops scroll loads after an empty page, isLoading blocks overlapping scroll loads
     * until a fetch ends, and loadingMore tells onLoadStart that a null placeholder sits at the
     * end of the list.
     */
    Boolean endReached = false, loadingMore = false, isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrame);
        // The drawer is kept closed on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        sourceType = getIntent().getStringExtra("type");
        // playlistItem is dereferenced below for its image and id, so the launching intent must
        // carry it.
        playlistItem = (Playlist) getIntent().getSerializableExtra("item");
        // Playback replaces the global queue with the current list and play position, then asks
        // PlayerService to play.
        playbackHelper = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String extra) {
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playbackHelper.setStatusBarColor(getWindow());
        miniPlayer.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songs = new ArrayList<Song>();
        emptyContainer = findViewById(R.id.fl_empty);
        loadingProgress = findViewById(R.id.pb_song_by_playlist);
        songList = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // Loads the next page when the list nears its end, unless an empty page was already seen
        // or a load is running.
        songList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!isLoading) {
                        isLoading = true;
                        // The null entry is a placeholder row: with 20 songs it lands at index 20,
                        // and onLoadStart later removes index 20 before the next page is appended.
                        songs.add(null);
                        songAdapter.notifyItemInserted(songs.size() - 1);
                        // A zero delay still moves loadSongs out of the scroll callback and onto a
                        // later turn of the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });
        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);
        // The first load runs with pageNumber 1 and loadingMore false, so no placeholder is
        // removed.
        loadSongs();
        Picasso.get().load(playlistItem.getImage()).into(collapseImage);
        Picasso.get().load(playlistItem.getImage()).into(collapseImage2);
        AppBarLayout appBarLayout = findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the scroll range, so an offset of -150
                // with a range of 300 gives alpha 0.5, and a fully collapsed bar gives 0.
                songCountText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search field collapses into an icon and is shown in the toolbar only if there is
        // room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The adapter is filtered only while the search view is expanded; returning false on submit
     * leaves the submit to the default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newText);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    private void loadSongs() {
        if (playbackHelper.isNetworkAvailable()) {
            new OnlineSongLoadTask(new LoadCallback() {
                @Override
                public void onLoadStart() {
                    // Drops the placeholder before results arrive, so the new page is not appended
                    // after a null row.
                    if (loadingMore) {
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }
                    // The full-screen spinner appears only when no songs are shown yet, as on the
                    // first page or a retry after an error.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onLoadFinished(String fetchStatus, ArrayList<Song> loadedSongs) {
                    // A status of "1" counts as success; any other status is treated as a server
                    // error.
                    if (fetchStatus.equals("1")) {
                        // An empty page marks the end; if songs are already listed,
                        // updateEmptyState only refreshes the count.
                        if (loadedSongs.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            endReached = true;
                            updateEmptyState();
                        } else {
                            pageNumber++;
                            songs.addAll(loadedSongs);
                            showSongs();
                        }
                    }  else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // The spinner is hidden and isLoading cleared on every outcome, so the next
                    // scroll can trigger a load.
                    loadingProgress.setVisibility(View.GONE);
                    isLoading = false;
                }
            }).execute(ApiConstants.songsUrl + playlistItem.getId() + "&page=" + pageNumber);
        } else {
            // the null footer goes, and a later scroll asks for the page again
            if (loadingMore) {
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
            }
            // Clearing isLoading here lets a later scroll retry the same page once the network
            // returns.
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void showSongs() {
        // Later pages keep the adapter, its scroll position and its search.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
            updateEmptyState();
            return;
        }
        // The adapter is built once, around the shared songs list, on the first non-empty page.
        songAdapter = new SongAdapter(SongByServerPlaylistActivity.this, songs, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // A tap is routed through playbackHelper, whose callback set in onCreate fills the
                // play queue.
                playbackHelper.playSong(position, "");
            }
            @Override
            public void onDataChanged() {

            }
        }, "online");
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {
        // Shows the current count, for example "20 " followed by the songs label.
        songCountText.setText(String.valueOf(songs.size()) + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The layout is chosen by comparing the message text with the three error strings;
            // these branches cover only those three messages.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadSongs again with the unchanged pageNumber.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyContainer.addView(v);
        }
    }

    /**
     * Delivered on the main thread; removing the sticky event after redrawing stops it from being
     * delivered again to later subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerEvent event) {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then dismisses an open progress dialog,
        // and only then leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
