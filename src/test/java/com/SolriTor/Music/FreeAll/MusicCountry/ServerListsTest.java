/*
 * Checks the online lists against the catalogue the music server serves. Screens are built with
 * Robolectric, the test waits until their RecyclerViews get rows, scrolls to the last row to ask
 * for the next page, and taps rows to check the intent or play request sent. Helpers find
 * fragments by their title tag through nested child managers, check paging counts, and switch the
 * connectivity shadow off and on for the no-network and retry paths. The main field holds the last
 * MainActivity made by startMain(), which fragmentView(), dashboard() and the tap checks read, so
 * startMain must run before them.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import static com.SolriTor.Music.FreeAll.MusicCountry.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.ui.library.AlbumsFragment;
import app.ui.library.CategoriesFragment;
import app.ui.library.CategorySongsFragment;
import app.ui.library.DashboardFragment;
import app.ui.library.LatestFragment;
import app.ui.library.RecentSongsFragment;
import app.ui.model.EqualizerEvent;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;

/**
 * The online lists (jobs 2, 3, 5, 6, 7, 8, 18, 19) through the app's screens against the music
 * server stand-in (stubs/data/catalogue.json, pages of 10).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {

    /**
     * The latest MainActivity from startMain(); each call replaces it.
     */
    MainActivity main;

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.startProviders();
        ApiConstants.playQueue.clear();
    }

    @Test
    public void job2_bannerOpensItsSongs() {
        // The home screen shows three banners once they load.
        RecyclerView banners = startMain().findViewById(R.id.rv_home_banner);
        waitFor(() -> count(banners) == 3);
        tap(banners, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.banner), next.getStringExtra("type"));
        // The started intent is given to a new activity, so the screen shows the banner's songs
        // extra: four rows.
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, next).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(4, count(list));
        assertEquals("Dust on the Highway", title(list, 0));
        // a banner without songs says so
        SongByCatActivity none = Robolectric.buildActivity(SongByCatActivity.class,
                new Intent(next).putExtra("songs", new ArrayList<Song>())).setup().get();
        assertEquals(main.getString(R.string.err_no_songs_found), text(none, R.id.tv_empty_msg));
    }

    @Test
    public void job3_searchListsMatchesPageByPage() {
        // Waiting for the banners means Home has loaded before the search is submitted.
        waitFor(() -> count(startMain().findViewById(R.id.rv_home_banner)) == 3);
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        RecyclerView list = fragmentView(R.string.search).findViewById(R.id.rv_song_by_cat);
        // two matches: the search runs out of pages at once
        assertPaged(list, 2);
        // a new search on the search screen pages afresh; "an" is in 11 titles or artists, any case
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("AN", true);
        // "AN" matches 11 songs, so a second page of one row follows the first ten.
        assertPaged(list, 11);
        assertEquals("Front Porch Hymn", title(list, 0));
        // a query submitted while the last one still loads lists its own matches only
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("AN", true);
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        // Only the second query's two matches are expected, with nothing kept from the first.
        assertPaged(list, 2);
    }

    @Test
    public void job3_backAndTabsLeaveHomeSearch() {
        waitFor(() -> count(startMain().findViewById(R.id.rv_home_banner)) == 3);
        // Home, Latest and the search screen live in the dashboard's child manager.
        FragmentManager tabs = dashboard().getChildFragmentManager();
        String home = main.getString(R.string.home), search = main.getString(R.string.search);
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        idle();
        // Kept to compare by identity after Back, since a new latest dialog would be the exit
        // question.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        idle();
        // no exit dialog
        assertSame(before, ShadowDialog.getLatestDialog());
        // Back removes the search and shows Home again, with Home as the title.
        assertNull(tabs.findFragmentByTag(search));
        assertTrue(tabs.findFragmentByTag(home).isVisible());
        assertEquals(home, main.getSupportActionBar().getTitle().toString());
        // a tab shows its own list in place of the search
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        idle();
        ViewGroup bar = main.findViewById(R.id.space);
        bar.getChildAt(4).performClick(); // Latest, after the centre button
        RecyclerView latest = fragmentView(R.string.latest).findViewById(R.id.rv_latest);
        // The tab shows its first page of ten rows, and the search is removed.
        waitFor(() -> count(latest) == 10);
        assertNull(tabs.findFragmentByTag(search));
        assertEquals(main.getString(R.string.latest), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void job5_categoriesPagedAndOpenTheirSongs() {
        startMain();
        // switchFragment puts the categories screen inside the dashboard.
        dashboard().switchFragment(new CategoriesFragment(), main.getString(R.string.categories));
        idle();
        RecyclerView grid = main.findViewById(R.id.rv_cat);
        waitFor(() -> count(grid) == 12);
        tap(grid, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.categories), next.getStringExtra("type"));
        // The first category passes id "1".
        assertEquals("1", next.getStringExtra("id"));
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, next).setup().get();
        // Category 1 has 11 songs, so its list loads a page of ten and then one more row.
        assertPaged(songs.findViewById(R.id.rv_song_by_cat), 11);
    }

    @Test
    public void job6_latestPagedAndTapPlays() {
        startMain();
        dashboard().switchFragment(new LatestFragment(), main.getString(R.string.latest));
        idle();
        RecyclerView list = main.findViewById(R.id.rv_latest);
        // 25 songs load as 10, 20 and then 25 rows.
        assertPaged(list, 25);
        assertEquals("Last Dance in Tulsa", title(list, 0));
        assertPlays(list, 1, "24");
    }

    @Test
    public void job7_allSongsPagedAndTapPlays() {
        pick(startMain(), R.id.nav_allsongs);
        RecyclerView list = fragmentView(R.string.all_songs).findViewById(R.id.rv_song_by_cat);
        assertPaged(list, 25);
        // Row 12 is song 13; the whole list of 25 is then the queue.
        assertPlays(list, 12, "13");
        // a search from All songs, then Back: All songs is made again from its first page
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        idle();
        main.onBackPressed();
        assertEquals(main.getString(R.string.all_songs), main.getSupportActionBar().getTitle().toString());
        RecyclerView again = fragmentView(R.string.all_songs).findViewById(R.id.rv_song_by_cat);
        // Back makes All songs afresh, so only its first page of ten is shown, starting again from
        // the first song.
        waitFor(() -> count(again) == 10);
        assertEquals("Dust on the Highway", title(again, 0));
    }

    @Test
    public void job8_albumsPagedAndOpenTheirSongs() {
        pick(startMain(), R.id.nav_albums);
        RecyclerView grid = fragmentView(R.string.albums).findViewById(R.id.rv_albums);
        waitFor(() -> count(grid) == 12);
        // Row 6 is album id "7", which has three songs.
        tap(grid, 6);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.albums), next.getStringExtra("type"));
        assertEquals("7", next.getStringExtra("id"));
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, next).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 3);
        assertEquals("Neon Saddle", title(list, 1));
        // a view made again lists the albums afresh
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment albums = fm.findFragmentByTag(main.getString(R.string.albums));
        // Detach and attach make the albums view again; the new view must load its 12 albums
        // again.
        fm.beginTransaction().detach(albums).commitNow();
        fm.beginTransaction().attach(albums).commitNow();
        RecyclerView again = albums.getView().findViewById(R.id.rv_albums);
        waitFor(() -> count(again) == 12);
    }

    @Test
    public void job18_serverPlaylistListsItsSongsPageByPage() {
        // The server playlist has 14 songs: ten, then four after a scroll to the last row.
        RecyclerView list = startPlaylist().findViewById(R.id.rv_song_by_playlist);
        waitFor(() -> count(list) == 10);
        list.scrollToPosition(9);
        waitFor(() -> count(list) == 14);
        // the next page comes in below the rows scrolled to
        idle();
        // After the second page arrives, the list stays scrolled down rather than jumping back to
        // the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        list.scrollToPosition(13);
        // Gives a further page the chance to arrive before the count is checked; 14 must stay.
        waitFor(() -> false, 30);
        assertEquals(14, count(list));
        assertEquals("Two Lane Heart", title(list, 1));
    }

    @Test
    public void job14_playerEventsReachListsStillLoading() {
        // Collects exceptions that subscribers throw while handling the events below; the list
        // must stay empty.
        Faults faults = new Faults();
        AppBus.getInstance().register(faults);
        // each screen is started, and the player's event comes before its first page
        Intent category = new Intent(app(), SongByCatActivity.class)
                .putExtra("type", app().getString(R.string.categories)).putExtra("id", "1").putExtra("name", "Classic");
        // Built only through postCreate, without resume, so the event reaches the screen before it
        // has fully started.
        Robolectric.buildActivity(SongByCatActivity.class, category).create().start().postCreate(null);
        playerEvent();
        Robolectric.buildActivity(SongByServerPlaylistActivity.class, playlistIntent()).create().start().postCreate(null);
        playerEvent();
        waitFor(() -> count(startMain().findViewById(R.id.rv_home_banner)) == 3);
        // fm holds the activity's screens, and tabs holds those inside the dashboard.
        FragmentManager fm = main.getSupportFragmentManager(), tabs = dashboard().getChildFragmentManager();
        dashboard().switchFragment(new LatestFragment(), main.getString(R.string.latest));
        tabs.executePendingTransactions();
        playerEvent();
        dashboard().switchFragment(new RecentSongsFragment(), main.getString(R.string.recently_played));
        tabs.executePendingTransactions();
        playerEvent();
        main.showFragment(new CategorySongsFragment(), main.getString(R.string.all_songs), fm);
        fm.executePendingTransactions();
        playerEvent();
        idle();
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("road", true);
        fm.executePendingTransactions();
        playerEvent();
        AppBus.getInstance().unregister(faults);
        // An empty list means no subscriber threw.
        assertEquals("[]", faults.seen.toString());
    }

    /** The player's sticky event; a list not yet loaded takes it too. */
    static void playerEvent() {
        // postSticky keeps the event, so subscribers that register later receive it too.
        AppBus.getInstance().postSticky(new EqualizerEvent("1", "", "", "", ""));
    }

    /** What a subscriber threw, which the bus catches and posts on. */
    public static class Faults {
        /**
         * The throwables taken from SubscriberExceptionEvent, in the order they came.
         */
        final ArrayList<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void onFault(SubscriberExceptionEvent fault) {
            seen.add(fault.throwable);
        }
    }

    @Test
    public void job19_noNetworkShowsRetryThatLoadsAgain() {
        // The current network is saved so it can be restored after the offline part.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screens see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The playlist screen's decor view is kept to find its views later.
        View playlist = startPlaylist().getWindow().getDecorView();
        // the first main screen stays on Home
        startMain();
        View home = fragmentView(R.string.home);
        // A second main screen; the first one's Home view is still read below.
        startMain();
        dashboard().switchFragment(new LatestFragment(), main.getString(R.string.latest));
        View latest = fragmentView(R.string.latest);
        pick(main, R.id.nav_allsongs);
        // Each screen is paired by index with its list id in lists.
        View[] screens = {fragmentView(R.string.all_songs), latest, playlist};
        int[] lists = {R.id.rv_song_by_cat, R.id.rv_latest, R.id.rv_song_by_playlist};
        for (View screen : screens)
            assertEquals(main.getString(R.string.err_internet_not_conn), ((TextView) screen.findViewById(R.id.tv_empty_msg)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        for (int i = 0; i < screens.length; i++) {
            // With the network back, retry loads the first page of ten and hides the empty view.
            screens[i].findViewById(R.id.btn_empty_try).performClick();
            RecyclerView list = screens[i].findViewById(lists[i]);
            waitFor(() -> count(list) == 10);
            assertEquals(View.GONE, screens[i].findViewById(R.id.fl_empty).getVisibility());
        }
        // Home lays out its banners once they come
        home.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView banners = home.findViewById(R.id.rv_home_banner);
        // A view holder at position 0 means the first banner has been laid out.
        waitFor(() -> banners.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void job19_pagingGoesOnAfterAScrollWithoutNetwork() {
        startMain();
        FragmentManager fm = main.getSupportFragmentManager(), tabs = dashboard().getChildFragmentManager();
        dashboard().switchFragment(new LatestFragment(), main.getString(R.string.latest));
        tabs.executePendingTransactions();
        // The second argument is the row count after the second page: 20 for Latest, 12 for
        // categories and albums, 11 for "AN" and category 1, and 14 for the playlist.
        assertPagingGoesOn(fragmentView(R.string.latest).findViewById(R.id.rv_latest), 20);
        dashboard().switchFragment(new CategoriesFragment(), main.getString(R.string.categories));
        tabs.executePendingTransactions();
        assertPagingGoesOn(tabs.findFragmentByTag(main.getString(R.string.categories)).getView().findViewById(R.id.rv_cat), 12);
        main.showFragment(new AlbumsFragment(), main.getString(R.string.albums), fm);
        fm.executePendingTransactions();
        assertPagingGoesOn(fm.findFragmentByTag(main.getString(R.string.albums)).getView().findViewById(R.id.rv_albums), 12);
        main.showFragment(new CategorySongsFragment(), main.getString(R.string.all_songs), fm);
        fm.executePendingTransactions();
        assertPagingGoesOn(fragmentView(R.string.all_songs).findViewById(R.id.rv_song_by_cat), 20);
        ((SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("AN", true);
        fm.executePendingTransactions();
        assertPagingGoesOn(fragmentView(R.string.search).findViewById(R.id.rv_song_by_cat), 11);
        Intent category = new Intent(app(), SongByCatActivity.class)
                .putExtra("type", app().getString(R.string.categories)).putExtra("id", "1").putExtra("name", "Classic");
        assertPagingGoesOn(Robolectric.buildActivity(SongByCatActivity.class, category).setup().get().findViewById(R.id.rv_song_by_cat), 11);
        assertPagingGoesOn(startPlaylist().findViewById(R.id.rv_song_by_playlist), 14);
    }

    @Test
    public void job19_serverErrorShowsServerError() {
        // the server answers 404 for a category it does not have
        Intent intent = new Intent(app(), SongByCatActivity.class)
                .putExtra("type", app().getString(R.string.categories)).putExtra("id", "99").putExtra("name", "None");
        // Category 99 is not in the catalogue, so the server answers with an error.
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        waitFor(() -> songs.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(songs.getString(R.string.err_server), ((TextView) songs.findViewById(R.id.tv_empty_msg)).getText().toString());
        // Retry asks again: the spinner shows until the same error comes back
        songs.findViewById(R.id.btn_empty_try).performClick();
        View empty = songs.findViewById(R.id.fl_empty);
        // Right after retry the empty view is hidden while loading, and it shows again once the
        // same error returns.
        assertEquals(View.GONE, empty.getVisibility());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    MainActivity startMain() {
        // setup() runs the activity through create, start and resume, then the result is stored in
        // main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    static SongByServerPlaylistActivity startPlaylist() {
        return Robolectric.buildActivity(SongByServerPlaylistActivity.class, playlistIntent()).setup().get();
    }

    /**
     * A server playlist with id "1" and four cover URLs, marked online through the type extra.
     */
    static Intent playlistIntent() {
        ArrayList<String> covers = new ArrayList<>();
        for (int i = 0; i < 4; i++) covers.add(ApiConstants.imageBaseUrl + "playlist1.png");
        return new Intent(app(), SongByServerPlaylistActivity.class)
                .putExtra("type", "online").putExtra("item", new Playlist("1", "Road Trip Classics", covers));
    }

    DashboardFragment dashboard() {
        // The dashboard is found by its tag, whether in the activity's manager or nested.
        return (DashboardFragment) find(main.getSupportFragmentManager(), main.getString(R.string.dashboard));
    }

    /** The view of the fragment with that tag, in the activity or inside the dashboard. */
    View fragmentView(int tag) {
        // Idling first lets pending fragment transactions run, so the fragment and its view exist.
        idle();
        return find(main.getSupportFragmentManager(), main.getString(tag)).getView();
    }

    /**
     * Depth first: returns this manager's fragment with the tag if there is one, otherwise
     * searches each fragment's child manager in order. The loop keeps running after a hit but no
     * longer searches, and null means no match.
     */
    static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments())
            if (found == null) found = find(fragment.getChildFragmentManager(), tag);
        return found;
    }

    /** Pages of 10 come one by one as the list is scrolled to its end; the empty page after them adds nothing. */
    static void assertPaged(RecyclerView list, int all) {
        // For all = 25: checks 10, scrolls to row 9 and waits for 20; checks 20, scrolls to row 19
        // and waits for 25; the loop ends at 30. For all = 2 the loop does not run at all.
        waitFor(() -> count(list) > 0);
        for (int shown = 10; shown < all; shown += 10) {
            assertEquals(shown, count(list));
            list.scrollToPosition(shown - 1);
            int next = Math.min(shown + 10, all);
            waitFor(() -> count(list) >= next);
        }
        list.scrollToPosition(all - 1);
        // The extra wait gives the request after the last page time to run, so a wrong extra row
        // would show in the count.
        waitFor(() -> false, 30);
        assertEquals(all, count(list));
    }

    /**
     * The network drops as the first page comes, so the next page is asked for without it; once the
     * network is back, a later scroll brings that page.
     */
    static void assertPagingGoesOn(RecyclerView list, int next) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Once the first page has laid out ten rows, the listener turns the network off and
        // removes itself, so it drops the network only once.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (count(view) >= 10) {
                    shadowOf(cm).setActiveNetworkInfo(null);
                    view.removeOnScrollListener(this);
                }
            }
        });
        waitFor(() -> count(list) >= 10);
        // The scroll to row 9 asks for the next page with no network, so the count stays at ten.
        list.scrollToPosition(9);
        waitFor(() -> false, 30);
        assertEquals(10, count(list));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Scrolling to the top and back gives a new scroll to the end, which asks for the page
        // again now that the network is back.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(9);
        waitFor(() -> count(list) == next);
    }

    /** A tap on a row plays the list shown from that row. */
    void assertPlays(RecyclerView list, int position, String songId) {
        // The row tap sends action.ACTION_PLAY; every row shown becomes the queue, with the
        // position on the tapped song.
        clickRow(list, position);
        Intent play = shadowOf(main).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(count(list), ApiConstants.playQueue.size());
        assertEquals(songId, ApiConstants.playQueue.get(ApiConstants.playPosition).getId());
    }
}
