/*
 * Shows one album's or artist's songs from the device. onCreate reads the extras, sets up a
 * CategoryController whose click callback loads the list into the shared play queue and starts
 * PlayerService, then runs LoadSongsTask. The task puts a progress bar in front, queries
 * MediaStore off the main thread into the songs field, and when it finishes builds the adapter and
 * shows either the list or the empty view. The sticky EqualizerEvent subscriber redraws the rows
 * whenever playback changes.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device's songs of one album or artist (extras "type": the albums or artist label, "id",
 * "name"), read from MediaStore. A tap plays the list from that song.
 */
public class SongByOfflineActivity extends BaseActivity {

    RecyclerView songRecycler;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    String listType, listId, listName;
    CategoryController playerHelper;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_offline, frameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // type decides which MediaStore column the background query filters on, id is the value
        // matched against that column, and name becomes the toolbar title.
        listType = getIntent().getStringExtra("type");
        listId = getIntent().getStringExtra("id");
        listName = getIntent().getStringExtra("name");

        playerHelper = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The queue is replaced by this screen's list and marked offline, so the player
                // treats each url as a file path; the tapped row becomes the starting song.
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playerHelper.setStatusBarColor(getWindow());

        toolbar.setTitle(listName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // Created before the task starts; the background thread fills this same list, and the
        // adapter is later built over it.
        songs = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_offline);
        songRecycler = findViewById(R.id.rv_song_by_offline);
        songRecycler.setLayoutManager(new LinearLayoutManager(this));
        songRecycler.setHasFixedSize(true);

        // The task is an inner class, so it holds a reference to this activity until it finishes.
        new LoadSongsTask().execute();
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            songRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any type other than the albums label, the artist label included, selects ARTIST_ID.
            String column = listType.equals(getString(R.string.albums)) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
            // Two placeholders: IS_MUSIC != 0 keeps only music files, and the chosen column must
            // equal listId.
            songs.addAll(playerHelper.querySongs(MediaStore.Audio.Media.IS_MUSIC + " != ? AND " + column + " = ?", new String[]{"0", listId}));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Skipped when the screen is already closing, since its views would no longer be
            // shown.
            if (!isFinishing()) {
                songAdapter = new SongAdapter(SongByOfflineActivity.this, songs, new AdapterCallback() {
                    @Override
                    public void onItemClick(int position) {
                        playerHelper.playSong(position, "");
                    }

                    @Override
                    public void onDataChanged() {
                    }
                }, "");
                songRecycler.setAdapter(songAdapter);
                progressBar.setVisibility(View.GONE);
                updateEmptyState();
            }
        }
    }

    // Runs once, after loading; the no-data layout's text is already err_no_songs_found.
    private void updateEmptyState() {
        // When no songs were found, the no-data layout is shown instead, with its try-again button
        // hidden.
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            // Inflated with attachToRoot false and then added by hand, so addView puts it in the
            // frame exactly once.
            View empty = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizerEvent) {
        // The event can come before the songs have loaded.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event keeps a screen registered later from receiving this same
        // change again.
        AppBus.getInstance().removeStickyEvent(equalizerEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
