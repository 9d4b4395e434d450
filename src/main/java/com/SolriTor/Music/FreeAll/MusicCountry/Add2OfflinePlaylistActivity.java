/*
 * Lets the user choose where to take songs from when adding them to the playlist whose id arrives
 * in the "pid" extra. The sources are local songs, recent songs, or one of the existing playlists
 * shown in a two-column grid. Every choice opens SelectSongActivity with the same pid and a "type"
 * string, and a playlist choice also passes its "play_id". After the first resume, each onResume
 * reloads the playlists from the repository into the list the adapter already holds.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.model.Playlist;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {
    LinearLayout localButton, recentButton;
    Toolbar toolbar;
    RecyclerView playlistRecycler;
    ArrayList<Playlist> playlists;
    PlaylistAdapter playlistAdapter;
    PlaylistRepository playlistRepository;
    String playlistId;
    FrameLayout emptyContainer;
    CategoryController systemBarHelper;
    Boolean resumedOnce;

    /**
     * playlistId starts as "" but onCreate overwrites it with the extra. resumedOnce starts false
     * so the first onResume, which follows onCreate's own load, skips a second reload.
     */
    public Add2OfflinePlaylistActivity() {
        playlistId = "";
        resumedOnce = false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Switches between the grid and the empty container according to the list size. In the empty
     * case the container is cleared before inflating, so repeated calls never stack several error
     * views. The retry button is hidden because there is no request to retry.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView emptyMsg = errorView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(getString(R.string.err_no_playlist_found));

            View emptyButton = errorView.findViewById(R.id.btn_empty_try);
            emptyButton.setVisibility(View.GONE);

            emptyContainer.addView(errorView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);
        // getStringExtra returns null when the extra is missing, which replaces the "" default.
        playlistId = getIntent().getStringExtra("pid");

        playlistRepository = new PlaylistRepository(this);

        // Initialize system bar helper
        systemBarHelper = new CategoryController(this);
        systemBarHelper.setStatusBarColor(getWindow());
        systemBarHelper.setNavigationBarColor(getWindow());
        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playlists = new ArrayList<>();
        // Playlists are copied into this activity's own list, and the adapter keeps that same
        // list. Later clear and addAll calls therefore update what the adapter shows without
        // creating a new adapter.
        playlists.addAll(playlistRepository.getPlaylists(false));

        emptyContainer = findViewById(R.id.fl_empty);
        localButton = findViewById(R.id.ll_local);
        recentButton = findViewById(R.id.ll_recent);

        playlistRecycler = findViewById(R.id.rv_add_2_offplay);
        // A span count of 2 lays the playlists out two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        playlistRecycler.setLayoutManager(mLayoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.setNestedScrollingEnabled(false);


        // Both buttons start the same screen and differ only in the "type" string taken from
        // resources.
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });

        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });

        // The click position indexes the same playlists list the adapter displays, so the tapped
        // playlist's id is sent as "play_id".
        playlistAdapter = new PlaylistAdapter(this, playlists, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("play_id", playlists.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onDataChanged() {
            }
        }, false);
        playlistRecycler.setAdapter(playlistAdapter);
        updateEmptyState();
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
    protected void onResume() {
        // Skips only the first resume. Every later resume refills the list in place and notifies
        // the adapter, so playlists created or changed elsewhere show up on return.
        if (resumedOnce) {
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        } else {
            resumedOnce = true;
        }
        super.onResume();
    }
}
