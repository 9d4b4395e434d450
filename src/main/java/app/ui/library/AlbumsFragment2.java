/*
 * Shows the device's albums from the media store in a two-column grid and opens an album's song
 * list when one is tapped. The first time the page becomes visible after its view is built,
 * AlbumLoadTask fills the static ApiConstants.albums list on a background thread. It then builds
 * the adapter on the main thread. Because that list is static and is only filled while empty, a
 * later instance reuses the rows already read instead of querying again. The search box filters
 * the adapter only while it is expanded.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter;
import app.ui.callback.ItemClickCallback;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.ItemClickTouchListener;
import app.ui.model.EqualizerEvent;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * A Simple fragment to show the offline albums
 **/
public class AlbumsFragment2 extends Fragment {

    CircularProgressBar progressBar;
    CategoryController categoryController;
    RecyclerView albumList;
    AlbumAdapter albumAdapter;
    FrameLayout emptyContainer;
    SearchView searchView;
    String emptyMessage = "";
    GridLayoutManager layoutManager;
    // The query runs off the main thread, where the fragment may be detached already.
    Context appContext;
    /**
     * Set once the adapter is built, so later visibility hints do not start another load.
     */
    Boolean adapterCreated = false;

    public static AlbumsFragment2 newInstance(int sectionNumber) {
        AlbumsFragment2 fragment = new AlbumsFragment2();
        return fragment;
    }

    /**
     * Runs loadAlbums off the main thread between hiding the content and showing the result; a
     * fresh instance is created for each execute, as AsyncTask allows only one run per instance.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Hides both the list and the empty view so only the spinner shows while the query
            // runs.
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Queries only while the shared list is empty, because loadAlbums appends without
            // clearing and a second run would add every album again.
            if (ApiConstants.albums.size() == 0) {
                loadAlbums();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment detached while the query ran has no context, so the adapter and views are
            // left alone; the albums stay in the shared list for the next instance.
            if (getContext() != null) {
                updateAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void updateAdapter() {
        // The adapter is built once over the shared list; later calls only refresh the empty
        // state.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(getContext(), ApiConstants.albums, false);
            albumList.setAdapter(albumAdapter);
            adapterCreated = true;
        }
        showEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // albumList is set in onCreateView after appContext, so a hint that arrives before the
        // view exists starts nothing and the task never runs with appContext unset.
        if (isVisibleToUser && albumList != null) {
            if (!adapterCreated) {
                AlbumLoadTask dataTask = new AlbumLoadTask();
                dataTask.execute();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads every album row and appends one EqualizerEvent per row to ApiConstants.albums; a null
     * or empty cursor adds nothing. It goes through appContext because it runs on the background
     * thread.
     */
    public void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The numeric id is kept as a string, for example id 42 becomes "42".
                String album_id = String.valueOf(cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Albums._ID)));
                String album_title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                // The album-art path is made into a file URI string by prefix, and the same string
                // is passed as both image arguments.
                String art = "file://" + cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                EqualizerEvent albumModel = new EqualizerEvent(album_id, album_title, art, art, artist);
                ApiConstants.albums.add(albumModel);
            } while (cursor.moveToNext());
        }
        // Closed on both paths, including an empty result where moveToFirst returned false.
        if (cursor != null) {
            cursor.close();
        }
    }

    public void showEmptyState() {
        // Decides by the size of the shared list, not by what the adapter currently shows.
        if (ApiConstants.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls do not stack several empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView msg = v.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);
            // The layout's retry button is hidden; this empty view offers no retry.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(v);
        }
    }

    /**
     * Menu and SearchView
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (albumAdapter != null) {
                // Filters only while the search box is expanded; changes made while it is
                // collapsed are ignored but still reported as handled.
                if (!searchView.isIconified()) {
                    albumAdapter.getFilter().filter(newText);
                    albumAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or other fragments.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field so the query listener can check whether the box is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Target of playSong: opens the offline song list for the tapped album, passing its id,
        // its name and the albums label as the type.
        categoryController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getContext(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        // Set before any load can start, since showEmptyState reads it.
        emptyMessage = getString(R.string.err_no_albums_found);
        appContext = getContext().getApplicationContext();

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        albumList = view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getContext(), 2);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        // Row taps reach categoryController.playSong, whose callback above opens the album's songs.
        albumList.addOnItemTouchListener(new ItemClickTouchListener(getContext(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                categoryController.playSong(position, "");
            }
        }));
        // A view made again (the pager's page coming back) shows the adapter already built.
        if (albumAdapter != null) {
            albumList.setAdapter(albumAdapter);
            showEmptyState();
        }

        setHasOptionsMenu(true);

        return view;
    }

}
