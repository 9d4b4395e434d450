/*
 * Shows recently played songs in a vertical list and loads them on a background task each time the
 * view is made. The task appends to a list created just before it starts. Back on the main thread
 * it builds the adapter over that same list and chooses between the list and the empty panel.
 * Between onStart and onStop the fragment is registered on the app event bus, and it redraws rows
 * when an equalizer event arrives.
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
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List of recent songs from PlaylistRepository. Tapping one queues the recent list itself, with
 * isOnline set, and starts PlayerService.
 */
public class RecentSongsFragment extends Fragment {


    RecyclerView recentView;
    SongAdapter recentAdapter;
    ArrayList<Song> recentSongs;
    FrameLayout emptyContainer;
    PlaylistRepository playlistRepository;
    SearchView searchView;
    CategoryController songClickController;


    /**
     * Unlike the other library screens, no message text is set on the inflated layout, so it shows
     * whatever text the layout itself holds.
     */
    public void updateEmptyView() {
        if (recentSongs.size() > 0) {
            recentView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recentView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.layout_err_nodata, null);
            View btn = convertView.findViewById(R.id.btn_empty_try);
            btn.setVisibility(View.GONE);
            emptyContainer.addView(convertView);

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps events away while the fragment
        // is stopped; a sticky event posted in the meantime is delivered on the next registration.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * As a sticky subscriber on the main thread, this receives the last EqualizerEvent as soon as
     * it registers, where touching the adapter is allowed. Removing the sticky event after
     * handling it means it does not arrive again on later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizerEvent) {
        // The adapter stays null until the loading task has finished.
        if (recentAdapter != null)
            recentAdapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(equalizerEvent);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        setHasOptionsMenu(true);
        playlistRepository = new PlaylistRepository(getContext());
        songClickController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // Setting isOnline to true marks the queue as online songs, as the recent list is.
                // Position indexes recentSongs.
                ApiConstants.isOnline = true;
                // Clearing first leaves only the recent songs in the queue, in their list order.
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(recentSongs);
                ApiConstants.playPosition = position;
                Intent intentPlay = new Intent(getContext(), PlayerService.class);
                intentPlay.setAction("action.ACTION_PLAY");
                // The service is started only after the queue, position and online flag are set.
                getContext().startService(intentPlay);
            }
        });
        // Must exist before the task starts, because doInBackground appends to it and the adapter
        // is later built over this same instance.
        recentSongs = new ArrayList<>();
        emptyContainer = v.findViewById(R.id.fl_empty);
        recentView = v.findViewById(R.id.rv_recent);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recentView.setLayoutManager(mLayoutManager);
        recentView.setItemAnimator(new DefaultItemAnimator());
        recentView.setHasFixedSize(true);
        recentView.setNestedScrollingEnabled(false);
        // A new task runs on each view creation, and the repository read happens on a worker
        // thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                recentSongs.addAll(playlistRepository.getRecentSongs(true));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // If the fragment was detached while the read ran, getContext() is null and no
                // adapter or views are touched.
                if (getContext() != null) {

                    recentAdapter = new SongAdapter(getContext(), recentSongs, new AdapterCallback() {
                        @Override
                        public void onItemClick(int pos) {
                            songClickController.playSong(pos, "");
                        }

                        @Override
                        public void onDataChanged() {

                        }
                    }, "online");
                    recentView.setAdapter(recentAdapter);
                    updateEmptyView();
                }
                super.onPostExecute(s);
            }
        }.execute();

        return v;
    }


    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering waits until the adapter exists and runs only while the search view is
            // expanded.
            if (recentAdapter != null && !searchView.isIconified()) {
                recentAdapter.getFilter().filter(newText);
                recentAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
}
