/*
 * Shows the songs of a stored playlist under a collapsing header, lets the user filter them from a
 * search box and starts playback through PlayerService. onCreate inflates this screen into the
 * base activity's content frame, loads the songs through dbHelper and then calls setupAdapter,
 * which ties a SongAdapter to playerController. playerController is built with a callback that
 * copies the list into the shared ApiConstants play queue and starts the service.
 * refreshEmptyState reads both songs and the views, so it only works once onCreate has assigned
 * them, and search filtering relies on onCreateOptionsMenu having set searchView.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByMyPlaylistActivity extends BaseActivity {
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    FrameLayout emptyLayout;
    Playlist playlist;
    SongAdapter songAdapter;
    CircularProgressBar progressBar;
    CategoryController playerController;
    ImageView collapseImage, collapseImage2;
    TextView noSongText;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    /**
     * Only onCreateOptionsMenu attaches this listener, and it sets searchView just before doing
     * so, so searchView is non-null whenever a callback here runs. Returning false on submit
     * leaves the submit to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The isIconified check skips filtering while the search box is collapsed.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };
    SearchView searchView;

    /**
     * Must run after songs holds the database list, because the adapter is built on that list.
     * onDataChanged lets the adapter refresh the count and empty state after its data changes.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new AdapterCallback() {

            @Override
            public void onDataChanged() {
                refreshEmptyState();
            }

            @Override
            public void onItemClick(int index) {
                playerController.playSong(index, "");
            }
        }, "playlist");
        recyclerView.setAdapter(songAdapter);
        refreshEmptyState();
    }

    @Override
    public void onBackPressed() {
        // Back steps down one layer at a time: an expanded player panel collapses first, then an
        // open progress dialog is dismissed, and only then does the activity go back.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // The screen layout goes inside the base activity's frame, so drawerLayout, miniPlayer and
        // slidingPanel must already exist from super.onCreate.
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frameLayout);
        // The drawer is locked closed, so it cannot be swiped open on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The playlist comes from the "item" extra, and later lines call methods on it without a
        // null check.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        playerController = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String itemId) {
                // The queue is replaced by the whole songs list, so position is an index into
                // songs as loaded.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playerController.setStatusBarColor(getWindow());

        miniPlayer.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This empty list is replaced by the database result below, before setupAdapter hands
        // songs to the adapter.
        songs = new ArrayList<Song>();
        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_song_by_playlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        songs = dbHelper.getPlaylistSongs(playlist.getId(), Boolean.TRUE);
        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        noSongText = findViewById(R.id.tv_playlist_no_song);
        // Entry 3 of the playlist details is loaded as the image for both header views.
        Picasso.get().load(playlist.getDetails().get(3)).into(collapseImage);
        Picasso.get().load(playlist.getDetails().get(3)).into(collapseImage2);
        // Fade the header views out as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the total scroll range, so alpha = 1 -
                // |offset| / range. With a range of 300, an offset of -150 gives 0.5, and a fully
                // collapsed bar gives 0.
                noSongText.setAlpha(1.0f - Math.abs(((float) verticalOffset) / ((float) appBarLayout.getTotalScrollRange())));
                collapseImage.setAlpha(1.0f - Math.abs(((float) verticalOffset) / ((float) appBarLayout.getTotalScrollRange())));
                collapseImage2.setAlpha(1.0f - Math.abs(((float) verticalOffset) / ((float) appBarLayout.getTotalScrollRange())));
            }
        });
        setupAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item shows in the toolbar when there is room and collapses its action view
        // when closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening search collapses the app bar, which gives the filtered list more of the
                // screen.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Because the subscription is sticky, the last posted event is delivered even if it was posted
     * before this screen subscribed. Removing it afterwards stops it being handed out again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        songAdapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home behaves like back. The call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshEmptyState() {
        // The header text is the size of the full songs list followed by the songs string, not the
        // number of rows left after filtering.
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Clearing the frame first means repeated calls do not stack several no-data views.
        emptyLayout.removeAllViews();
        View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
        // The retry button of the shared no-data layout is hidden here.
        emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyLayout.addView(emptyView);
    }
}
