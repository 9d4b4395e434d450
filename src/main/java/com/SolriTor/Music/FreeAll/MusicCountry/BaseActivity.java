/*
 * Base activity for the main screens: the drawer, the toolbar, the content frame and the sliding
 * player panel. The panel always reads the song at ApiConstants.playPosition in
 * ApiConstants.playQueue and draws it through showSongInfo. The play, next and previous buttons
 * send action Intents to PlayerService. The panel is redrawn on onResume, on a sticky
 * EqualizerEvent from AppBus, and on a Playlist event. The favourite button and the playlist
 * choice write through PlaylistRepository. The views and dbHelper are set in onCreate, before
 * anything can redraw the panel.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.adapter.FilterAdapter;
import app.ui.model.EqualizerEvent;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.PlaylistRepository;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of the main screens: the drawer, the toolbar, content_frame
 * that the subclasses inflate their screen into, and the sliding player panel, which shows the
 * queue's current song and sends its buttons to PlayerService.
 */
public class BaseActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    SlidingUpPanelLayout slidingPanel;
    /**
     * The dialog the panel has open (the playlist choice), so Back can close it.
     */
    Dialog progressDialog;
    /**
     * Views shared with subclasses; they are all looked up in onCreate and are null before it.
     */
    LinearLayout miniPlayer, onlineButtons;
    PlaylistRepository dbHelper;
    ImageView miniArt, playerArt;
    TextView miniTitle, miniArtist, playerTitle, playerArtist;
    Button miniPlay, playerPlay, favouriteButton;

    interface SongLoader {
        void onOffline();

        void onDataLoaded();
    }

    /**
     * Told when the start-up data is there (or the device is offline): with nothing queued yet,
     * the panel shows the recent songs of that kind.
     */
    SongLoader songLoader = new SongLoader() {
        @Override
        public void onOffline() {
            queueRecent(false);
        }

        @Override
        public void onDataLoaded() {
            queueRecent(true);
        }
    };

    private void queueRecent(boolean online) {
        // Only an empty queue is filled, so a queue the user already has is never replaced.
        if (ApiConstants.playQueue.size() == 0) {
            ArrayList<Song> recent = dbHelper.getRecentSongs(online);
            if (recent.size() > 0) {
                ApiConstants.playQueue.addAll(recent);
                // Position 0 is the newest recent song, because getRecentSongs sorts newest first.
                ApiConstants.playPosition = 0;
                // The type passed here sets ApiConstants.isOnline through showSongInfo.
                showSongInfo(recent.get(0), online ? "online" : "offline");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, or every findViewById below returns null.
        setContentView(R.layout.activity_base);
        // Created before any panel code, because showSongInfo and queueRecent both query it.
        dbHelper = new PlaylistRepository(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);
        slidingPanel = findViewById(R.id.sliding_layout);
        miniPlayer = findViewById(R.id.miniPlayer);
        onlineButtons = findViewById(R.id.ll_player_online);
        miniArt = findViewById(R.id.iv_mini_art);
        playerArt = findViewById(R.id.iv_player_art);
        miniTitle = findViewById(R.id.tv_mini_title);
        miniArtist = findViewById(R.id.tv_mini_artist);
        playerTitle = findViewById(R.id.tv_player_title);
        playerArtist = findViewById(R.id.tv_player_artist);
        miniPlay = findViewById(R.id.btn_mini_play);
        playerPlay = findViewById(R.id.btn_player_play);
        favouriteButton = findViewById(R.id.btn_player_favourite);

        // Goes through the override below, which dereferences toolbar, so the toolbar must be
        // assigned first. Passing this layout's own toolbar keeps it visible.
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.player_drawer_open, R.string.player_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the drawer icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_TOGGLE");
            }
        };
        // The mini and full play buttons share one listener, so both send the same toggle.
        miniPlay.setOnClickListener(toggle);
        playerPlay.setOnClickListener(toggle);
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_NEXT");
            }
        };
        findViewById(R.id.btn_mini_next).setOnClickListener(next);
        findViewById(R.id.btn_player_next).setOnClickListener(next);
        findViewById(R.id.btn_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayer("action.ACTION_PREVIOUS");
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored favourite state of the song at playPosition.
                Song song = ApiConstants.playQueue.get(ApiConstants.playPosition);
                if (dbHelper.isFavourite(song.getId()))
                    dbHelper.removeFromFavourite(song.getId());
                else
                    dbHelper.addToFavourite(song);
                // updatePanel asks the database again, so the button label follows the new state.
                updatePanel();
            }
        });
        findViewById(R.id.btn_player_add_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistDialog();
            }
        });
    }

    /**
     * Registered after the subclass's onCreate, so the sticky event reaches its lists once they
     * exist; unregistered in onDestroy, so screens underneath keep following the player.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppBus.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, because the queue, the position or the favourites may have changed
        // while this screen was paused.
        updatePanel();
    }

    @Override
    protected void onDestroy() {
        AppBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Screens with a toolbar of their own hide the one of this layout.
     */
    @Override
    public void setSupportActionBar(Toolbar bar) {
        // A subclass passing its own toolbar hides this one (GONE); passing this layout's toolbar
        // keeps it shown.
        toolbar.setVisibility(bar == toolbar ? View.VISIBLE : View.GONE);
        super.setSupportActionBar(bar);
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

    public Boolean checkStoragePermission() {
        // True only when WRITE_EXTERNAL_STORAGE is granted; the result is a boxed Boolean.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a song in the panel without playing it. The type tells where it is from: "offline"
     * for a local file, anything else (such as "home") for the server; the queue's kind follows it.
     */
    public void showSongInfo(Song song, String type) {
        // "home" or "online" gives true, and only "offline" gives false.
        ApiConstants.isOnline = !type.equals("offline");
        miniTitle.setText(song.getTitle());
        playerTitle.setText(song.getTitle());
        miniArtist.setText(song.getArtist());
        playerArtist.setText(song.getArtist());
        FilterAdapter.loadImage(miniArt, song.getImage());
        FilterAdapter.loadImage(playerArt, song.getImage());
        // PlayerService.exoPlayer is static and null until the player exists; null counts as not
        // playing.
        boolean playing = PlayerService.exoPlayer != null && PlayerService.exoPlayer.getPlayWhenReady();
        miniPlay.setText(playing ? R.string.player_pause : R.string.player_play);
        playerPlay.setText(playing ? R.string.player_pause : R.string.player_play);
        // Favourites and My playlists hold online songs.
        onlineButtons.setVisibility(ApiConstants.isOnline ? View.VISIBLE : View.GONE);
        // Favourites are keyed by song id alone, so the label ignores whether the song is online.
        favouriteButton.setText(dbHelper.isFavourite(song.getId()) ? R.string.player_unfavourite : R.string.player_favourite);
    }

    private void updatePanel() {
        // Positions outside the queue, including any position when the queue is empty, leave the
        // panel as it was. The kind is passed from isOnline, so redrawing keeps the queue's
        // current kind.
        if (ApiConstants.playPosition < ApiConstants.playQueue.size())
            showSongInfo(ApiConstants.playQueue.get(ApiConstants.playPosition), ApiConstants.isOnline ? "online" : "offline");
    }

    private void sendToPlayer(String action) {
        // startService starts PlayerService if needed and hands it the action string.
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Lists My playlists; a pick adds the playing online song to it.
     */
    private void showPlaylistDialog() {
        // Captured when the dialog opens, so a track change while it is open does not change which
        // song is added.
        final Song song = ApiConstants.playQueue.get(ApiConstants.playPosition);
        // Only online playlists are listed, matching the online-only player buttons.
        final ArrayList<Playlist> playlists = dbHelper.getPlaylists(true);
        if (playlists.size() == 0) {
            Toast.makeText(this, getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // names[i] matches playlists.get(i), so the picked index maps straight back to a playlist.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        // Kept in progressDialog so onBackPressed can dismiss it.
        progressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.player_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A song already in the playlist is ignored by addToPlaylist, but the
                        // toast is still shown.
                        dbHelper.addToPlaylist(song, playlists.get(which).getId(), true);
                        Toast.makeText(BaseActivity.this, getString(R.string.player_added_to_playlist), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * The player's song or state changed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(EqualizerEvent event) {
        // As a sticky subscriber, this also receives the last posted EqualizerEvent as soon as it
        // registers. The event's contents are not read; the panel is redrawn from ApiConstants.
        updatePanel();
    }

    /**
     * The queue changed (posted by the offline playlist screen).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueChange(Playlist playlist) {
        // Not sticky, so it sees only Playlist events posted while this screen is registered.
        updatePanel();
    }
}
