/*
 * Drives the device-music screens under Robolectric against audio rows inserted into the media
 * store provider: the Downloads screen, the library's four tabs, the album and artist song lists,
 * and offline playlists kept by PlaylistRepository. setUp registers the provider, inserts four
 * rows and resets the static playback state in ApiConstants and the sticky events on AppBus, so
 * each test starts offline with an empty queue. Screens are opened directly or by following the
 * intent the previous screen started, through next(). Results are read back from views, toasts,
 * the play-service intent and the repository, and tearDown destroys what start() opened.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static com.SolriTor.Music.FreeAll.MusicCountry.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.library.AlbumsFragment2;
import app.ui.library.ArtistsFragment;
import app.ui.library.PlaylistsFragment;
import app.ui.library.SongsByCategoryFragment;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.PlaylistRepository;
import mediastore.MediaStoreProvider;

/**
 * The device's music (jobs 11, 12, 13) over the media store stand-in, which holds three songs in
 * the Music folder (two music, one ringtone) and one elsewhere:
 * a_creek, b_river (Ann, album Rivers), ring (Ann, Rivers, not music), c_road (Bob, Roads).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMusicTest {

    /**
     * The Robolectric application; its content resolver receives the rows from addSong, and its
     * strings give the expected texts.
     */
    Application app;
    /**
     * A repository over the same application, used to set up playlists directly and to check what
     * the screens stored.
     */
    PlaylistRepository repo;

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.startProviders();
        // Registers MediaStoreProvider under the media authority, so inserts to
        // EXTERNAL_CONTENT_URI in addSong, and the screens' queries, reach it; it must come before
        // the first addSong.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // The public Music directory with a trailing slash, so songs 1, 3 and 4 sit directly under
        // it while song 2 is under another path.
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/";
        // Ids 1 to 4 are inserted out of name order, so the expected order a_creek then b_river
        // can only come from sorting by name, not by id.
        addSong(1, music + "b_river.mp3", "Ann", 10, "Rivers", 20, 1);
        addSong(2, "/storage/Podcasts/c_road.mp3", "Bob", 11, "Roads", 21, 1);
        addSong(3, music + "a_creek.mp3", "Ann", 10, "Rivers", 20, 1);
        // The last argument is IS_MUSIC: 0 marks ring.ogg as not music, and every list is expected
        // to drop it although it shares artist 10 and album 20 with two music files.
        addSong(4, music + "ring.ogg", "Ann", 10, "Rivers", 20, 0);
        // These lists and fields are static and carry over from one test to the next unless reset
        // here.
        ApiConstants.songs.clear();
        ApiConstants.albums.clear();
        ApiConstants.artists.clear();
        ApiConstants.playQueue.clear();
        ApiConstants.playPosition = 0;
        ApiConstants.isOnline = false;
        // Sticky events left by an earlier test would otherwise reach the subscribers this test's
        // screens register.
        AppBus.getInstance().removeAllStickyEvents();
        repo = new PlaylistRepository(app);
    }

    @After
    public void tearDown() {
        destroyStarted();
    }

    /**
     * Inserts one audio row. DISPLAY_NAME is the text after the last slash, e.g. ".../b_river.mp3"
     * gives "b_river.mp3", which the lists show as the title; every row gets the same 200000 ms
     * duration.
     */
    void addSong(long id, String file, String artist, long artistId, String album, long albumId, int music) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media._ID, id);
        song.put(MediaStore.Audio.Media.DATA, file);
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, file.substring(file.lastIndexOf('/') + 1));
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        song.put(MediaStore.Audio.Media.DURATION, 200000L);
        song.put(MediaStore.Audio.Media.IS_MUSIC, music);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the intent the given activity last started, checks it targets the expected class,
        // and builds that class from the same intent so the extras arrive as the app set them; an
        // activity that started nothing makes this fail on a null intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent).get();
    }

    OfflineMusicActivity startLibrary() {
        return start(OfflineMusicActivity.class, new Intent(app, OfflineMusicActivity.class)).get();
    }

    /**
     * Idling after the click lets any work the click posted to the main looper finish before the
     * test asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // The dialog's buttons answer through the main looper.
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the latest toast is read, so a check must follow the action that shows it.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- job 11: Downloads ----

    @Test
    public void job11_downloadsListsTheMusicFolderWithStorageAccess() {
        // Write access is granted before the main screen starts, so picking Downloads opens it
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        pick(main, R.id.nav_downloads);
        // Downloads is found by its title string used as the fragment tag.
        Fragment downloads = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads));
        RecyclerView list = downloads.getView().findViewById(R.id.rv_song_by_cat);
        // music files under Music/ only, by file name
        waitFor(() -> count(list) == 2);
        assertEquals("a_creek.mp3", title(list, 0));
        assertEquals("b_river.mp3", title(list, 1));
    }

    @Test
    public void job11_withoutStorageAccessAsksAndARefusalSaysSo() {
        MainActivity main = startMain();
        pick(main, R.id.nav_downloads);
        // No permission was granted in this test, so no Downloads fragment is added; a request
        // with code 1 for write access is recorded instead.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads)));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The answer is delivered by hand under the recorded request code 1; a denial is expected
        // to toast err_cannot_use_features.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.err_cannot_use_features), toast());

        // A grant under the same code opens Downloads; idle lets its fragment transaction run.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.downloads)) != null);
    }

    // ---- job 12: Music library ----

    @Test
    public void job12_drawerAndCentreButtonOpenTheLibrary() {
        MainActivity main = startMain();
        pick(main, R.id.nav_music_library);
        assertEquals(OfflineMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The bottom bar's ImageButton child is the centre button. Each start leaves one intent
        // and getNextStartedActivity pops one, so each assert checks a different intent.
        ViewGroup bar = main.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertEquals(OfflineMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job12_libraryTabsAndAnAlbumOrArtistOpensItsSongs() {
        OfflineMusicActivity library = startLibrary();
        TabLayout tabs = library.findViewById(R.id.tab_offline);
        assertEquals(4, tabs.getTabCount());
        assertEquals(library.getString(R.string.songs), tabs.getTabAt(0).getText().toString());
        assertEquals(library.getString(R.string.offline_playlists), tabs.getTabAt(3).getText().toString());
        ViewPager pager = library.findViewById(R.id.vp_offline);
        // getItem is asked directly for positions 0 and 3 to check the page types without
        // selecting the tabs.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof SongsByCategoryFragment);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof PlaylistsFragment);

        // every music file, any folder
        RecyclerView songs = library.findViewById(R.id.rv_song_by_cat);
        // c_road.mp3 sorts after a_creek and b_river, so it is expected at index 2.
        waitFor(() -> count(songs) == 3);
        assertEquals("c_road.mp3", title(songs, 2));

        // Selecting tab 1 lets the pager make the albums page; albums 20 (Rivers) and 21 (Roads)
        // give two rows, with Rivers first.
        tabs.getTabAt(1).select();
        RecyclerView albums = library.findViewById(R.id.rv_albums);
        waitFor(() -> count(albums) == 2);
        tap(albums, 0);
        SongByOfflineActivity album = next(library, SongByOfflineActivity.class);
        assertEquals(library.getString(R.string.albums), album.getIntent().getStringExtra("type"));
        assertEquals("Rivers", album.getIntent().getStringExtra("name"));
        RecyclerView list = album.findViewById(R.id.rv_song_by_offline);
        // the ringtone of that album is left out
        waitFor(() -> count(list) == 2);
        assertEquals("a_creek.mp3", title(list, 0));

        // Row 1 is b_river.mp3, media id 1. The queue is expected to hold just the album's two
        // music songs, with playPosition on id 1, and play goes to the service as
        // action.ACTION_PLAY.
        clickRow(list, 1);
        Intent play = shadowOf(album).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertFalse(ApiConstants.isOnline);
        assertEquals(2, ApiConstants.playQueue.size());
        assertEquals("1", ApiConstants.playQueue.get(ApiConstants.playPosition).getId());

        // The artists are Ann (10) and Bob (11); row 1 is Bob, whose only music file is c_road.
        tabs.getTabAt(2).select();
        RecyclerView artists = library.findViewById(R.id.rv_cat);
        waitFor(() -> count(artists) == 2);
        tap(artists, 1);
        SongByOfflineActivity artist = next(library, SongByOfflineActivity.class);
        assertEquals(library.getString(R.string.artist), artist.getIntent().getStringExtra("type"));
        RecyclerView ofArtist = artist.findViewById(R.id.rv_song_by_offline);
        waitFor(() -> count(ofArtist) == 1);
        assertEquals("c_road.mp3", title(ofArtist, 0));

        // pages whose views the pager makes again show their lists again
        FragmentManager pages = library.getSupportFragmentManager();
        for (Fragment page : pages.getFragments()) {
            if (page instanceof AlbumsFragment2 || page instanceof ArtistsFragment) {
                // Detach destroys the page's view and attach makes it again; commitNow runs each
                // at once, and the counts below are read without waiting, so the new views must
                // show the lists already held.
                pages.beginTransaction().detach(page).commitNow();
                pages.beginTransaction().attach(page).commitNow();
            }
        }
        assertEquals(2, count(library.findViewById(R.id.rv_albums)));
        assertEquals(2, count(library.findViewById(R.id.rv_cat)));
    }

    @Test
    public void job12_noSongsOfThatAlbumSaysSo() {
        // Album id 99 matches no inserted row, so the list comes back empty.
        Intent intent = new Intent(app, SongByOfflineActivity.class).putExtra("type", app.getString(R.string.albums))
                .putExtra("id", "99").putExtra("name", "None");
        SongByOfflineActivity album = start(SongByOfflineActivity.class, intent).get();
        waitFor(() -> album.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(app.getString(R.string.err_no_songs_found), text(album, R.id.tv_empty_msg));
    }

    // ---- job 13: Offline playlists ----

    @Test
    public void job13_createOpenAddLocalSongsEditAndDelete() {
        OfflineMusicActivity library = startLibrary();
        // Waits until ApiConstants.songs holds the three music files before the playlist steps
        // begin.
        waitFor(() -> ApiConstants.songs.size() == 3);
        ((TabLayout) library.findViewById(R.id.tab_offline)).getTabAt(3).select();
        // The add button on the playlists tab opens a name dialog; submitting "Evening" is
        // expected to toast playlist_added and give one row.
        click(library, R.id.button_add_myplaylist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Evening");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals(library.getString(R.string.playlist_added), toast());
        RecyclerView playlists = library.findViewById(R.id.rv_myplaylist);
        assertEquals(1, count(playlists));

        clickRow(playlists, 0);
        SongByOFFPlaylistActivity playlist = next(library, SongByOFFPlaylistActivity.class);
        // The playlist screen's controller is the last one start() recorded; it is kept to pause
        // and resume the screen after the picker closes.
        ActivityController<?> opened = started.get(started.size() - 1);
        RecyclerView songs = playlist.findViewById(R.id.rv_song_by_playlist);
        // An empty playlist still sets an adapter, so waiting for it separates no songs from not
        // loaded yet.
        waitFor(() -> songs.getAdapter() != null);
        assertEquals(0, count(songs));

        // add: local songs, the first and the third
        click(playlist, R.id.ll_add_2_offplay);
        Add2OfflinePlaylistActivity add = next(playlist, Add2OfflinePlaylistActivity.class);
        click(add, R.id.ll_local);
        SelectSongActivity select = next(add, SelectSongActivity.class);
        RecyclerView choices = select.findViewById(R.id.rv_select);
        // The local picker lists the three music files, not the ringtone.
        assertEquals(3, count(choices));
        clickRow(choices, 0);
        // Ticking rows 0 and 2 makes the action bar title "2 " followed by the selected string.
        clickRow(choices, 2);
        assertEquals("2 " + select.getString(R.string.selected), select.getSupportActionBar().getTitle().toString());
        click(select, R.id.tv_select_add);
        assertTrue(select.isFinishing());
        // The playlist screen is paused and resumed by hand, as a return from the picker would, so
        // it reads its songs again and shows the two added.
        opened.pause().resume();
        waitFor(() -> count(songs) == 2);
        assertEquals("2 " + playlist.getString(R.string.songs), text(playlist, R.id.tv_playlist_no_song));

        // edit: remove the first
        click(playlist, R.id.ll_edit);
        SelectSongActivity edit = next(playlist, SelectSongActivity.class);
        // Opened from edit, the picker's button reads remove instead of add.
        assertEquals(playlist.getString(R.string.remove), text(edit, R.id.tv_select_add));
        clickRow(edit.findViewById(R.id.rv_select), 0);
        click(edit, R.id.tv_select_add);
        // getPlaylists(false) returns the offline playlists; Evening, the only one, is down to one
        // song after row 0 is removed.
        Playlist evening = repo.getPlaylists(false).get(0);
        assertEquals(1, repo.getPlaylistSongs(evening.getId(), false).size());

        // delete, after asking
        click(playlist, R.id.ll_delete);
        confirm();
        assertEquals(0, repo.getPlaylists(false).size());
        assertTrue(playlist.isFinishing());
        // back in the library, the playlists tab says it has none
        started.get(0).pause().resume();
        // fl_empty is looked up from the list's parent, the playlists tab's layout.
        View empty = ((View) playlists.getParent()).findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(library.getString(R.string.err_no_playlist_found), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    /**
     * A song built by TestHost.song from an id; "7" gives title song7 and path /music/7.mp3.
     */
    Song localSong(String id) {
        return song(id, "song" + id, "/music/" + id + ".mp3", "20");
    }

    /**
     * The picker adds to target: pid carries its id and type the text of the given string
     * resource, which chooses the source of the songs.
     */
    Intent selectFrom(int type, Playlist target) {
        return new Intent(app, SelectSongActivity.class).putExtra("pid", target.getId()).putExtra("type", app.getString(type));
    }

    @Test
    public void job13_addFromRecentAndFromAnotherPlaylistNothingSelectedSaysSo() {
        repo.createPlaylist("Target", false);
        repo.createPlaylist("Other", false);
        // The test relies on getPlaylists returning Target at index 0 and Other at index 1, in
        // creation order.
        Playlist target = repo.getPlaylists(false).get(0), other = repo.getPlaylists(false).get(1);
        // Other holds song 7; the recent list holds songs 8 and 9.
        repo.addToPlaylist(localSong("7"), other.getId(), false);
        repo.addToRecent(localSong("8"), false);
        repo.addToRecent(localSong("9"), false);

        SelectSongActivity recent = start(SelectSongActivity.class, selectFrom(R.string.recent, target)).get();
        // With nothing ticked, add is expected to toast select_song and leave the picker open.
        click(recent, R.id.tv_select_add);
        assertEquals(app.getString(R.string.select_song), toast());
        assertFalse(recent.isFinishing());
        Toolbar bar = recent.findViewById(R.id.toolbar_select);
        ((CheckBox) bar.getMenu().findItem(R.id.menu_cb).getActionView()).setChecked(true);
        click(recent, R.id.tv_select_add);
        assertTrue(recent.isFinishing());
        assertEquals(2, repo.getPlaylistSongs(target.getId(), false).size());

        // another playlist, picked on the add screen
        Add2OfflinePlaylistActivity add = start(Add2OfflinePlaylistActivity.class,
                new Intent(app, Add2OfflinePlaylistActivity.class).putExtra("pid", target.getId())).get();
        // Row 1 of the add screen is expected to open the picker over Other, which lists its one
        // song.
        clickRow(add.findViewById(R.id.rv_add_2_offplay), 1);
        SelectSongActivity fromOther = next(add, SelectSongActivity.class);
        assertEquals(1, count(fromOther.findViewById(R.id.rv_select)));
        clickRow(fromOther.findViewById(R.id.rv_select), 0);
        click(fromOther, R.id.tv_select_add);
        // Song 7 is added after the two recent songs, so it sits at index 2.
        assertEquals("7", repo.getPlaylistSongs(target.getId(), false).get(2).getId());
    }

    /**
     * Creates one offline playlist holding the given ids, opens it with the stored Playlist as the
     * item extra, and waits for exactly that many rows. get(0) takes the first playlist, so an
     * earlier one must be deleted before calling again.
     */
    SongByOFFPlaylistActivity openPlaylist(String... songIds) {
        repo.createPlaylist("Queue me", false);
        Playlist playlist = repo.getPlaylists(false).get(0);
        for (String id : songIds) repo.addToPlaylist(localSong(id), playlist.getId(), false);
        SongByOFFPlaylistActivity screen = start(SongByOFFPlaylistActivity.class,
                new Intent(app, SongByOFFPlaylistActivity.class).putExtra("item", repo.getPlaylists(false).get(0))).get();
        RecyclerView songs = screen.findViewById(R.id.rv_song_by_playlist);
        waitFor(() -> songs.getAdapter() != null && count(songs) == songIds.length);
        return screen;
    }

    @Test
    public void job13_addToQueueEmptyOfflineAndOverAnOnlineQueue() {
        SongByOFFPlaylistActivity empty = openPlaylist();
        // An empty playlist is expected to toast no_songs_to_add_queue.
        click(empty, R.id.ll_addQueue);
        assertEquals(app.getString(R.string.no_songs_to_add_queue), toast());
        // Deleted so the next openPlaylist finds its own playlist at index 0.
        repo.deletePlaylist(repo.getPlaylists(false).get(0).getId(), false);

        // over an offline queue the songs are appended
        ApiConstants.playQueue.add(localSong("1"));
        // One song already queued plus the playlist's 5 and 6 gives 3.
        SongByOFFPlaylistActivity playlist = openPlaylist("5", "6");
        click(playlist, R.id.ll_addQueue);
        assertEquals(app.getString(R.string.queue_updated), toast());
        assertEquals(3, ApiConstants.playQueue.size());

        // over an online queue it asks, then plays the playlist from its first song
        ApiConstants.isOnline = true;
        // With isOnline set, the same button asks before changing the queue; confirm() presses the
        // positive button.
        click(playlist, R.id.ll_addQueue);
        confirm();
        assertFalse(ApiConstants.isOnline);
        // The queue is replaced by the playlist's two songs, with the position on song 5, the
        // offline flag is cleared, and play is sent to the service.
        assertEquals(2, ApiConstants.playQueue.size());
        assertEquals("5", ApiConstants.playQueue.get(ApiConstants.playPosition).getId());
        assertEquals("action.ACTION_PLAY", shadowOf(playlist).getNextStartedService().getAction());
    }
}
