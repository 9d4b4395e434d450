package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
    String listType = "", listId = "", listName = "";
    CategoryController playerHelper;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_offline, frameLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        listType = getIntent().getStringExtra("type");
        listId = getIntent().getStringExtra("id");
        listName = getIntent().getStringExtra("name");

        playerHelper = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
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

        songs = new ArrayList<>();
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_offline);
        songRecycler = (RecyclerView) findViewById(R.id.rv_song_by_offline);
        songRecycler.setLayoutManager(new LinearLayoutManager(this));
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);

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
            loadSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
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

    // The music rows of that album or artist, by file name, built as CategoryController.loadSongs does.
    private void loadSongs() {
        String column = listType.equals(getString(R.string.albums)) ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != ? AND " + column + " = ?", new String[]{"0", listId},
                MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String thumb = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
            String songDetail = getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist) + " - " + artist;
            songs.add(new Song(id, "", "", artist, file, thumb, thumb, title, playerHelper.formatDuration(duration), songDetail, "0", "0", "0", "0"));
        }
        cursor.close();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent equalizerEvent) {
        // The event can come before the songs have loaded.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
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

    @Override
    public void onBackPressed() {
        // Back first collapses the expanded player panel, then closes an open dialog.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        else
            super.onBackPressed();
    }
}
