/*
 * Exercises the player path: screens fill ApiConstants.playQueue and start PlayerService with an
 * action, and drive() passes each recorded start to the one service built in setUp, whose static
 * exoPlayer the tests inspect. Panel views of MainActivity and the song screens are read after
 * each step to check titles and play or pause labels. PlaylistRepository sets up recent songs and
 * checks what the favourite and playlist buttons stored; its boolean argument keeps two separate
 * sets. Each test starts online with an empty queue and no sticky events, and tearDown destroys
 * the started activities and then the service.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static com.SolriTor.Music.FreeAll.MusicCountry.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.PlaylistRepository;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 (recent), 9 (my playlists), 10 (favourites), 14 (player) and 16 (exit), and the rules of
 * PlayerService and the panel. Started services are handed to one PlayerService by drive().
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    Application app;
    /**
     * Built with create() only, so onCreate has run but no start; every start reaches it through
     * drive().
     */
    ServiceController<PlayerService> service;
    PlaylistRepository repo;

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        ApiConstants.playQueue.clear();
        ApiConstants.playPosition = 0;
        // The player tests start with the online flag set; the offline test clears it through the
        // song loader.
        ApiConstants.isOnline = true;
        AppBus.getInstance().removeAllStickyEvents();
        service = Robolectric.buildService(PlayerService.class).create();
        repo = new PlaylistRepository(app);
    }

    @After
    public void tearDown() {
        TestHost.destroyStarted();
        service.destroy();
    }

    /**
     * A new list each call, so tests compare songs by URL or id, never by identity. Ids are "1" to
     * "3", titles "Song 1" to "Song 3", and each URL is serverUrl + "audio/<id>.wav".
     */
    static ArrayList<Song> songs() {
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
            list.add(song("" + i, "Song " + i, ApiConstants.serverUrl + "audio/" + i + ".wav", ApiConstants.imageBaseUrl + "album1.png"));
        return list;
    }

    // Hands every service start the app made to the test's PlayerService.
    void drive() {
        Intent intent;
        // Loops until the application's queue of started services is empty; each popped intent
        // must target PlayerService and is delivered with flags 0 and start id 1. A start made
        // while handling one is picked up by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    void send(String action) {
        app.startService(new Intent(app, PlayerService.class).setAction(action));
        drive();
    }

    static String playing() {
        // The URI string of the current media item of the service's static player, compared with a
        // song's URL.
        return PlayerService.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    // The queue holds songs() and the service plays its first.
    void playSongs() {
        // playPosition is left as it is, so a test that sets it first plays that song; with
        // position 2 the service plays Song 3.
        ApiConstants.playQueue.clear();
        ApiConstants.playQueue.addAll(songs());
        send("action.ACTION_PLAY");
    }

    /**
     * Picks the drawer item, then returns the fragment tagged with the given title.
     */
    Fragment pick(MainActivity main, int navId, int titleId) {
        TestHost.pick(main, navId);
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleId));
    }

    @Test
    public void job14_tapPlaysTheListThroughTheServiceAndPanelControlsIt() {
        // The songs extra carries the list itself, so the screen shows these three songs.
        Intent intent = new Intent(app, SongByCatActivity.class).putExtra("type", app.getString(R.string.banner))
                .putExtra("id", "1").putExtra("name", "Summer").putExtra("songs", songs());
        SongByCatActivity activity = start(SongByCatActivity.class, intent).get();
        // Row 1 is Song 2; drive() hands the resulting play to the service, which plays Song 2's
        // URL with the whole list queued.
        clickRow(activity.findViewById(R.id.rv_song_by_cat), 1);
        drive();
        assertEquals(songs().get(1).getUrl(), playing());
        assertTrue(PlayerService.exoPlayer.getPlayWhenReady());
        assertEquals(3, ApiConstants.playQueue.size());
        assertEquals("Song 2", text(activity, R.id.tv_mini_title));
        // The big player button reads "Pause" while playing.
        assertEquals("Pause", text(activity, R.id.btn_player_play));

        // The mini and big play buttons toggle the same player, and each label follows the
        // player's state.
        activity.findViewById(R.id.btn_mini_play).performClick();
        drive();
        assertFalse(PlayerService.exoPlayer.getPlayWhenReady());
        assertEquals("Play", text(activity, R.id.btn_mini_play));
        activity.findViewById(R.id.btn_player_play).performClick();
        drive();
        assertTrue(PlayerService.exoPlayer.getPlayWhenReady());

        // Next from Song 2 plays Song 3 and updates the big player's title.
        activity.findViewById(R.id.btn_player_next).performClick();
        drive();
        assertEquals(songs().get(2).getUrl(), playing());
        assertEquals("Song 3", text(activity, R.id.tv_player_title));
        // Next after the last song goes round to the first, previous from the first to the last.
        activity.findViewById(R.id.btn_mini_next).performClick();
        drive();
        assertEquals(0, ApiConstants.playPosition);
        activity.findViewById(R.id.btn_player_previous).performClick();
        drive();
        assertEquals(songs().get(2).getUrl(), playing());
    }

    @Test
    public void job14_backCollapsesThePanelAndLeavingStopsTheServiceOnlyWhenPaused() {
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();
        // With the panel expanded, Back is expected to collapse it and leave the activity running.
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        idle();
        main.onBackPressed();
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        assertFalse(main.isFinishing());

        // Playing and then toggling leaves the player paused. Destroying the activity while paused
        // leaves a service start, which drive() delivers, after which the player is released to
        // null.
        playSongs();
        send("action.ACTION_TOGGLE");
        controller.pause().stop().destroy();
        drive();
        assertNull(PlayerService.exoPlayer);

        // While still playing, destroying the activity starts nothing and the player keeps
        // playing.
        controller = start(MainActivity.class, null);
        playSongs();
        controller.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(PlayerService.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void job16_backLeavesADrawerScreenThenAsksToExit() {
        MainActivity main = startMain();
        pick(main, R.id.nav_allsongs, R.string.all_songs);
        // as a tap in the drawer does
        main.navigationView.setCheckedItem(R.id.nav_allsongs);
        // The first Back from a drawer screen returns to Home and checks nav_home.
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle().toString());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_home).isChecked());

        // A second Back on Home shows the exit dialog with Exit, Cancel and Rate app; Exit
        // finishes the activity.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Rate app", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void job4_recentListsPlayedSongsAndATapPlaysThatList() {
        // Playing Song 1 and moving to Song 2 records two recent songs.
        playSongs();
        send("action.ACTION_NEXT");
        MainActivity main = startMain();
        ViewGroup bar = main.findViewById(R.id.space);
        // The Recent item is the bottom-bar TextView whose text is "Recent".
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (item instanceof TextView && ((TextView) item).getText().toString().equals("Recent"))
                item.performClick();
        }
        idle();
        // Recent is a child fragment of the dashboard, tagged with recently_played.
        Fragment recent = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.dashboard))
                .getChildFragmentManager().findFragmentByTag(main.getString(R.string.recently_played));
        RecyclerView rows = recent.getView().findViewById(R.id.rv_recent);
        waitFor(() -> count(rows) == 2);
        // Row 1 is song 1: the queue becomes the recent list, so song 2 is at index 0 while song 1
        // plays.
        clickRow(rows, 1);
        drive();
        // Newest first: song 2, then song 1.
        assertEquals(songs().get(0).getUrl(), playing());
        assertEquals("2", ApiConstants.playQueue.get(0).getId());
    }

    @Test
    public void job9_myPlaylistsCreateAddFromThePanelAndOpen() {
        MainActivity main = startMain();
        // Playing gives the panel a current song, Song 1, for the add-to-playlist button.
        playSongs();
        // with no playlist yet the panel says so
        main.findViewById(R.id.btn_player_add_playlist).performClick();
        assertEquals(app.getString(R.string.err_no_playlist_found), ShadowToast.getTextOfLatestToast());

        Fragment mine = pick(main, R.id.nav_myplaylist, R.string.myplaylist);
        mine.getView().findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A name of only spaces is rejected: the dialog stays open and no playlist is stored,
        // while "Road trip" creates one and closes the dialog.
        name.setText("   ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, repo.getPlaylists(true).size());
        name.setText("Road trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        Playlist playlist = repo.getPlaylists(true).get(0);
        assertEquals("Road trip", playlist.getName());

        main.findViewById(R.id.btn_player_add_playlist).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice list is Road trip, so the current song, id 1, is added to it.
        choice.getListView().performItemClick(null, 0, 0);
        assertEquals("1", repo.getPlaylistSongs(playlist.getId(), true).get(0).getId());

        Intent open = new Intent(app, SongByMyPlaylistActivity.class).putExtra("item", repo.getPlaylists(true).get(0));
        SongByMyPlaylistActivity songsOfIt = start(SongByMyPlaylistActivity.class, open).get();
        assertEquals(1, count(songsOfIt.findViewById(R.id.rv_song_by_playlist)));
        // The screen's own toolbar replaces the one of BaseActivity.
        assertEquals(View.GONE, songsOfIt.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void job10_favouriteMarkedInThePlayerIsListed() {
        MainActivity main = startMain();
        // Position 2 is set before playSongs, so Song 3 is current and its id "3" is what the
        // favourite button stores.
        ApiConstants.playPosition = 2;
        playSongs();
        main.findViewById(R.id.btn_player_favourite).performClick();
        assertEquals("Unfavourite", text(main, R.id.btn_player_favourite));
        Fragment favourites = pick(main, R.id.nav_favourite, R.string.favourite);
        assertEquals(1, count(favourites.getView().findViewById(R.id.rv_song_by_cat)));
        assertEquals("3", repo.getFavouriteSongs().get(0).getId());
        // A second tap takes it off again.
        main.findViewById(R.id.btn_player_favourite).performClick();
        assertFalse(repo.isFavourite("3"));
        assertEquals("Favourite", text(main, R.id.btn_player_favourite));
    }

    @Test
    public void offlineStartShowsRecentLocalSongsWithoutOnlineButtons() {
        // A recent offline song whose path holds a space and a '#', to check how the path becomes
        // a URI.
        repo.addToRecent(song("7", "Local", "/sdcard/Music/a b#1.mp3", "5"), false);
        MainActivity main = startMain();
        ApiConstants.playQueue.clear();
        // With the queue cleared, onOffline is expected to clear the online flag and show the
        // latest local recent song in the panel.
        main.songLoader.onOffline();
        assertFalse(ApiConstants.isOnline);
        assertEquals("Local", text(main, R.id.tv_mini_title));
        assertEquals(View.GONE, main.findViewById(R.id.ll_player_online).getVisibility());
        // The panel's play starts the shown song from its file.
        main.findViewById(R.id.btn_mini_play).performClick();
        drive();
        // The path becomes a file URI with the space as %20 and '#' as %23, so the '#' is not read
        // as the start of a fragment.
        assertEquals("file:///sdcard/Music/a%20b%231.mp3", playing());
        assertEquals("7", repo.getRecentSongs(false).get(0).getId());
        // Playing the local song adds nothing to the other recent set.
        assertEquals(0, repo.getRecentSongs(true).size());
        // With a queue already there, the loader leaves it alone.
        main.songLoader.onDataLoaded();
        // The queue holds the one local song from the offline start; onDataLoaded is expected to
        // keep it rather than replace it.
        assertEquals(1, ApiConstants.playQueue.size());
    }

    @Test
    public void serviceIgnoresAnEmptyQueueAndStopReleasesThePlayer() {
        // A play with an empty queue creates no player.
        send("action.ACTION_PLAY");
        assertNull(PlayerService.exoPlayer);
        playSongs();
        assertEquals(songs().get(0).getUrl(), playing());
        // Stop releases the player and the service stops itself.
        send("action.ACTION_STOP");
        assertNull(PlayerService.exoPlayer);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
