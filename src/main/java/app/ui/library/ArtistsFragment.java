/*
 * Shows the device's artists in a three-column grid, read from the media store into the shared
 * static ApiConstants.artists list. Loading starts from setUserVisibleHint once the view exists
 * and no adapter has been built yet. LoadArtistsTask hides the grid and the empty panel and shows
 * the spinner. It queries the content resolver on a worker thread only if the shared list is
 * empty, then builds the adapter and chooses between the grid and the empty panel. Another
 * instance of this fragment reuses the filled list without querying again, and the search menu
 * filters the adapter as the text changes.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ArtistAdapter;
import app.ui.callback.ItemClickCallback;
import app.ui.model.Artist;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.ItemClickTouchListener;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistsFragment extends Fragment {

    RecyclerView artistsView;
    ArtistAdapter artistsAdapter;
    CategoryController categoryController;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    /**
     * Replaced with a string resource in onCreateView; until then the empty panel would show no
     * text.
     */
    String emptyMessage = "";
    /**
     * Set once the adapter exists, so a page that becomes visible again does not start another
     * load; nothing in this class sets it back to false.
     */
    Boolean adapterCreated = false;
    SearchView searchView;
    // The query runs off the main thread, where the fragment may be detached already.
    Context appContext;


    /**
     * The argument is ignored, and each call returns a new fragment with no arguments.
     */
    public static ArtistsFragment newInstance(int i) {
        return new ArtistsFragment();
    }

    /**
     * Builds the adapter over the shared ApiConstants.artists list on the first call only; later
     * calls just refresh the empty-state view.
     */
    private void setupAdapter() {

        if (artistsAdapter == null) {
            artistsAdapter = new ArtistAdapter(getContext(), ApiConstants.artists, false);
            artistsView.setAdapter(artistsAdapter);
            adapterCreated = true;
        }
        updateEmptyView();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and may touch views; doInBackground
     * runs on a worker thread and only fills the shared list.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            artistsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Queries only while the shared list is empty, so artists read once stay for the life
            // of the process; a media store with no artists is queried again on the next load.
            if (ApiConstants.artists.size() == 0) {
                loadArtists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // getContext() is null once the fragment is detached, and then no views are touched.
            if (getContext() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // artistsView is null before onCreateView, so a visibility hint that arrives earlier
            // starts no load.
            if (artistsView != null && !adapterCreated) {
                new LoadArtistsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Appends one Artist per cursor row to ApiConstants.artists, with the id turned into a decimal
     * string and the last two fields set to the literal text "null". It appends rather than
     * replaces, which is why the task calls it only when the list is empty.
     */
    public void loadArtists() {
        Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
        };
        Cursor musicCursor = appContext.getContentResolver().query(musicUri, projection, null, null, null);
        // moveToFirst returns false for an empty result, so the do-while body runs only when there
        // is at least one row.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            do {
                String artistId = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                String artistName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                ApiConstants.artists.add(new Artist(artistId, artistName, "null", "null"));
            }
            while (musicCursor.moveToNext());
        }
        // Closed whether or not any rows were read; a null cursor is skipped.
        if (musicCursor != null) {
            musicCursor.close();
        }
    }

    public void updateEmptyView() {
        // Decides on the size of the shared list, not on what the adapter currently shows after
        // filtering.
        if (ApiConstants.artists.size() > 0) {
            artistsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The panel is rebuilt on each call, so old children are removed first and only one
            // message view remains.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params of the XML root are not applied.
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            View btn = emptyView.findViewById(R.id.btn_empty_try);
            // The retry button is hidden because this screen has no retry action.
            btn.setVisibility(View.GONE);
            emptyContainer.addView(emptyView);

        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so the search item is the only one
        // left after inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept so the query listener can check whether the search view is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        categoryController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getContext(), SongByOfflineActivity.class);
                i.putExtra("type", getString(R.string.artist));
                // The position goes straight to artistsAdapter.getItem, and the artist's id and
                // name are sent as extras to SongByOfflineActivity.
                i.putExtra("id", artistsAdapter.getItem(position).getId());
                i.putExtra("name", artistsAdapter.getItem(position).getName());

                startActivity(i);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        // Taken here, while getContext() is still non-null, so loadArtists has a context of its
        // own.
        appContext = getContext().getApplicationContext();
        progressBar = v.findViewById(R.id.pb_cat);
        emptyContainer = v.findViewById(R.id.fl_empty);
        artistsView = v.findViewById(R.id.rv_cat);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        artistsView.setLayoutManager(mLayoutManager);
        artistsView.setItemAnimator(new DefaultItemAnimator());
        artistsView.setHasFixedSize(true);
        // A tap on a grid cell passes the cell position to categoryController.playSong with an
        // empty type string.
        artistsView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                categoryController.playSong(position, "");
            }
        }));
        // A view made again (the pager's page coming back) shows the adapter already built.
        if (artistsAdapter != null) {
            artistsView.setAdapter(artistsAdapter);
            updateEmptyView();
        }
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search view is expanded; text changes while it is iconified
            // are ignored.
            if (artistsAdapter != null && !searchView.isIconified()) {
                artistsAdapter.getFilter().filter(newText);
                artistsAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happens on each text change.
            return false;
        }
    };
}
