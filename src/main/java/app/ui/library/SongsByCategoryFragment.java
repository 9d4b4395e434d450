/*
 * Lists every song in the shared ApiConstants.songs list in a vertical list and plays the one that
 * is tapped. Each onCreateView starts LoadSongsTask, which shows the spinner and asks
 * CategoryController to load songs on a worker thread only when the shared list is empty. The task
 * then builds a new adapter over that list and chooses between the list and the empty panel.
 * Adapter taps go to categoryController.playSong, and the ItemClickCallback given to the
 * controller replaces the play queue with the whole list and starts PlayerService. While started,
 * the fragment listens on the app event bus and redraws rows when an equalizer event arrives.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.EqualizerEvent;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongsByCategoryFragment extends Fragment {

    RecyclerView songsView;
    SongAdapter categoryAdapter;


    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    CategoryController categoryController;
    SearchView searchView;

    /**
     * Read from resources in onCreateView and shown by updateEmptyView when the shared list is
     * empty.
     */
    String emptyMessage = "";

    /**
     * The argument is ignored, and a new fragment with no arguments is returned.
     */
    public static SongsByCategoryFragment newInstance(int i) {
        return new SongsByCategoryFragment();
    }

    /**
     * Unlike ArtistsFragment, a new adapter is made on each call, so each finished load replaces
     * the previous adapter on the list.
     */
    private void setupAdapter() {

        categoryAdapter = new SongAdapter(getContext(), ApiConstants.songs, new AdapterCallback() {
            @Override
            public void onItemClick(int pos) {
                categoryController.playSong(pos, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "");
        songsView.setAdapter(categoryAdapter);
        updateEmptyView();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; a sticky equalizer event posted during the stop is
        // delivered on the next registration.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Same three steps as the other loaders: hide the content and show the spinner, fill the
     * shared list on a worker thread, then build the adapter on the main thread.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            songsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Loads only when the shared list is empty, so a library with no songs is queried
            // again on each view creation.
            if (ApiConstants.songs.size() == 0) {
                // Runs on the worker thread and must fill ApiConstants.songs before onPostExecute
                // reads it.
                categoryController.loadSongs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // getContext() is null after detach, and then the adapter and views are left alone.
            if (getContext() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateEmptyView() {
        // Decides on the size of the shared list, not on the adapter's filtered contents.
        if (ApiConstants.songs.size() > 0) {
            songsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = convertView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            View btn = convertView.findViewById(R.id.btn_empty_try);
            btn.setVisibility(View.GONE);
            emptyContainer.addView(convertView);

        }
    }

    /**
     * The sticky event is delivered as soon as the fragment registers and is handled on the main
     * thread; removing it afterwards stops it from arriving again on later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizerEvent) {
        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(equalizerEvent);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        categoryController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The play queue becomes a copy of the full ApiConstants.songs list, and position
                // indexes into it. Setting isOnline to false marks the queue as local files from the
                // library, not online songs.
                ApiConstants.isOnline = false;
                // Clearing and then copying the whole list means that with 10 songs and position
                // 4, the queue holds all 10 and playback starts at the fifth.
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(ApiConstants.songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(getContext(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // The service is started only after the queue, position and online flag are in
                // place.
                getContext().startService(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = v.findViewById(R.id.fl_empty);
        songsView = v.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        songsView.setLayoutManager(mLayoutManager);
        songsView.setItemAnimator(new DefaultItemAnimator());
        songsView.setHasFixedSize(true);
        // Runs on each view creation; when the shared list is already filled, the task skips the
        // query and only rebuilds the adapter.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);
        return v;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only once an adapter exists and the search view is expanded.
            if (categoryAdapter != null && !searchView.isIconified()) {
                categoryAdapter.getFilter().filter(newText);
                categoryAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

}
