/*
 * Lists audio files found through MediaStore and plays them as a local queue. onCreateView sets up
 * the list and starts LoadSongsTask. The task empties songs and shows the spinner on the main
 * thread, then queries MediaStore on a background thread. Back on the main thread it builds the
 * SongAdapter and picks the list or the empty view. The folder that is scanned depends on the
 * Android version. Taps go to songHelper.playSong; search text filters the adapter, and a sticky
 * EqualizerEvent redraws the list while the fragment is started.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.AdapterCallback;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalSongsFragment extends Fragment {

    SongAdapter songAdapter;
    /**
     * Filled by the background scan and handed to an adapter only in onPostExecute, so the adapter
     * is built once the list is complete.
     */
    ArrayList<Song> songs;
    RecyclerView songList;
    CircularProgressBar loadingBar;
    FrameLayout emptyView;
    /**
     * Replaced with the no-songs text in onCreateView before the scan starts, so updateEmptyView
     * never shows this empty value.
     */
    String emptyMessage = "";
    SearchView searchView;
    CategoryController songHelper;
    // The scan runs off the main thread, where the fragment may be detached already.
    Context appContext;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // songAdapter stays null until the scan has finished, so text typed before then is
            // ignored; filtering is also skipped while the field is collapsed to its icon.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView run its default submit action; filtering has
            // already happened on each change.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // isOnline false marks this playlist as local files. The shared playlist is replaced
        // wholesale, and playPosition must index into the list just copied. The service is started last
        // because it reads this shared state.
        songHelper = new CategoryController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int index, String type) {
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = index;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        // Read here on the main thread while the fragment is attached, for updateEmptyView to show
        // when the scan finds nothing.
        emptyMessage = getString(R.string.err_no_songs_found);
        appContext = getActivity().getApplicationContext();
        songs = new ArrayList<>();

        loadingBar = view.findViewById(R.id.pb_song_by_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // No adapter is set yet. The RecyclerView stays empty until onPostExecute creates the
        // adapter from the scanned list.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Called after the adapter is set. With at least one song the list is shown. With 0 songs, the
     * frame gets a new no-data layout that carries emptyMessage, with its retry button hidden.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Emptying the frame first means repeated calls never stack copies of the no-data
            // layout.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
        }
    }

    /**
     * The MediaStore scan runs off the main thread. Views are touched only in onPreExecute and
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing before the background step starts means the scan never appends to an
            // earlier result.
            songs.clear();

            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // loadSongs uses only appContext, songHelper and songs, never views, because this runs
            // on a worker thread.
            loadSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // When the fragment was detached during the scan, the UI work is skipped and the
            // scanned list is simply not shown.
            if (getActivity() != null) {
                setupAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    private void loadSongs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Songs in the public Music folder
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/";

            // IS_MUSIC != 0 keeps only entries flagged as music, and the DATA LIKE 'path%' prefix
            // keeps only files under path. For example, if path were /sdcard/Music/, then
            // /sdcard/Music/a.mp3 would match while /sdcard/Download/a.mp3 would not.
            String selectionClause = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND " + MediaStore.Audio.Media.DATA + " LIKE '" + path + "%'";
            String mediaStoreID = MediaStore.Audio.Media._ID;

            // A null projection returns every column. Rows are sorted by display name ascending,
            // so the list is alphabetical by file name.
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selectionClause, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            // A null cursor, or one with no rows, leaves songs empty, which leads to the no-songs
            // view.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(mediaStoreID)));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String file = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The album id, as text, is passed for both image arguments of Song.
                    String thumb = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                    // MediaStore gives DURATION in milliseconds; songHelper.formatDuration turns
                    // it into the displayed text.
                    String formatted = songHelper.formatDuration(duration);
                    // Title and artist are joined with a </br> tag, so this detail text is markup
                    // meant to be rendered as HTML.
                    String songDetail = appContext.getString(R.string.title) + " - " + title + "</br>" + appContext.getString(R.string.artist) + " - " + artist;

                    songs.add(new Song(id, "", "", artist, file, thumb, thumb, title, formatted, songDetail, "0", "0","0", "0"));
                } while (cursor.moveToNext());
            }
            // The cursor is closed whenever one was returned, including when it had no rows.
            if (cursor != null) cursor.close();
        } else {
            // Songs in the app's own folder on external storage
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + appContext.getString(R.string.app_name) + "/";

            // The query is the same as in the branch above, but the path prefix is the folder
            // named after the app's name under the external storage root.
            String selectionClause = MediaStore.Audio.Media.IS_MUSIC + " !=0" + " AND " + MediaStore.Audio.Media.DATA + " LIKE '" + path + "%'";
            String mediaStoreID = MediaStore.Audio.Media._ID;

            Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selectionClause, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(mediaStoreID)));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String file = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String thumb = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                    String formatted = songHelper.formatDuration(duration);
                    String songDetail = appContext.getString(R.string.title) + " - " + title + "</br>" + appContext.getString(R.string.artist) + " - " + artist;

                    songs.add(new Song(id, "", "", artist, file, thumb, thumb, title, formatted, songDetail, "0", "0","0", "0"));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs on the main thread after the scan, so the adapter is created once with the full list.
     * It then hands over to updateEmptyView to choose between list and empty view.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // The type is empty because the local play callback does not read it.
                songHelper.playSong(position, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "");
        songList.setAdapter(songAdapter);
        updateEmptyView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop; a sticky EqualizerEvent
        // posted while it is stopped arrives on the next onStart.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizer) {
        // A sticky event can arrive before the songs have finished loading
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event after handling it stops it from being delivered again at every
        // later onStart.
        AppBus.getInstance().removeStickyEvent(equalizer);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search field collapse to an icon, which is the state the
        // listener's isIconified check tests.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
