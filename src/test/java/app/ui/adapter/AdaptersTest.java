/*
 * Exercises SongAdapter, CategoriesAdapter and SelectSongAdapter under Robolectric through their
 * shared FilterAdapter base. The helpers either create, bind and click one row, or start a filter
 * and wait until the shown count matches. Every tap goes to callback, which records the position
 * it receives in taps, so a test can check which underlying position a shown row maps to. setUp
 * starts TestHost's providers before each test.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.TestHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.callback.AdapterCallback;
import app.ui.model.Category;
import app.ui.model.Song;

/**
 * The list adapters' rules: search filtering, song selection, the loading row.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    Context context;
    ArrayList<Integer> taps = new ArrayList<>();
    AdapterCallback callback = new AdapterCallback() {
        @Override
        public void onItemClick(int position) {
            taps.add(position);
        }

        @Override
        public void onDataChanged() {
        }
    };

    @Before
    public void setUp() {
        TestHost.startProviders();
        context = RuntimeEnvironment.getApplication();
    }

    static Song song(String id, String title) {
        return TestHost.song(id, title, "", "");
    }

    static ArrayList<Song> songs() {
        return new ArrayList<>(Arrays.asList(song("1", "Blue Sky"), song("2", "Red Road"), song("3", "Sky High")));
    }

    // Binds the shown row at position and taps it.
    static void tap(RecyclerView.Adapter<FilterAdapter.Row> adapter, int position) {
        // A fresh parent and view holder for each tap, of the view type the adapter reports for
        // that position, so a loading row gets the loading holder.
        FilterAdapter.Row row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        row.itemView.performClick();
    }

    // The filter runs on its own thread and publishes on the main one.
    static void filter(FilterAdapter<?> adapter, String text, int expectedCount) {
        adapter.getFilter().filter(text);
        // Only the count is waited on, so expectedCount must differ from the count before
        // filtering, or the wait could end before the results are published.
        TestHost.waitFor(() -> adapter.getItemCount() == expectedCount);
    }

    @Test
    public void searchNarrowsRowsKeepsTheScreensListAndTapsPlayTheRightSong() {
        ArrayList<Song> list = songs();
        SongAdapter adapter = new SongAdapter(context, list, callback, "online");

        // "SKY h" matches only "Sky High", since case is ignored, and tapping the one shown row
        // reports 2, its index in the full list.
        filter(adapter, "SKY h", 1);
        // Filtering leaves the caller's list untouched.
        assertEquals(3, list.size());
        tap(adapter, 0);
        assertEquals(Arrays.asList(2), taps);

        filter(adapter, "", 3);
        // With the filter cleared, shown row 1 is list position 1 again.
        tap(adapter, 1);
        assertEquals(Arrays.asList(2, 1), taps);
    }

    @Test
    public void searchSkipsTheLoadingRowAndClearingItShowsLaterPages() {
        // The trailing null is the loading row, which filtering must skip rather than compare.
        ArrayList<Category> list = new ArrayList<>(Arrays.asList(new Category("1", "Pop", ""), null));
        CategoriesAdapter adapter = new CategoriesAdapter(context, list);

        filter(adapter, "pop", 1);
        assertSame(list.get(0), adapter.getItem(0));

        filter(adapter, "", 2);
        // After the empty filter the adapter shows the caller's list itself, so an item appended
        // to that list is counted without filtering again.
        list.add(new Category("2", "Rock", ""));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void selectionCountsTapsAndSelectAll() {
        ArrayList<Song> list = songs();
        SelectSongAdapter adapter = new SelectSongAdapter(context, list, callback, "");

        // Taps toggle selection; rows 2 then 0 are selected, yet getSelectedSongs returns them in
        // list order.
        tap(adapter, 2);
        tap(adapter, 0);
        assertEquals(2, adapter.getSelectedCount());
        assertEquals(Arrays.asList(list.get(0), list.get(2)), adapter.getSelectedSongs());
        assertEquals(Arrays.asList(2, 0), taps);

        tap(adapter, 2);
        assertEquals(Arrays.asList(list.get(0)), adapter.getSelectedSongs());

        adapter.selectAll(true);
        assertEquals(list, adapter.getSelectedSongs());
        adapter.selectAll(false);
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void aNullItemIsTheLoadingRowUntilHidden() {
        ArrayList<Song> songs = songs();
        songs.add(null);
        SongAdapter songAdapter = new SongAdapter(context, songs, callback, "online");
        assertEquals(FilterAdapter.TYPE_ITEM, songAdapter.getItemViewType(2));
        assertEquals(FilterAdapter.TYPE_LOADING, songAdapter.getItemViewType(3));
        // Tapping the loading row reports nothing.
        tap(songAdapter, 3);
        assertTrue(taps.isEmpty());

        ArrayList<Category> categories = new ArrayList<>(Arrays.asList(new Category("1", "Pop", ""), null));
        CategoriesAdapter adapter = new CategoriesAdapter(context, categories);
        assertFalse(adapter.isHeader(0));
        assertTrue(adapter.isHeader(1));
        // hideLoadingFooter removes the trailing null from the list itself; a second call finds no
        // null and leaves the one category in place.
        adapter.hideLoadingFooter();
        assertEquals(1, categories.size());
        assertEquals(1, adapter.getItemCount());
        adapter.hideLoadingFooter();
        assertEquals(1, categories.size());
    }
}
