/*
 * Shows the stored favourite songs in a searchable list and turns a tap into playback of that
 * list. onCreateView copies the favourites out of PlaylistRepository once. It builds a SongAdapter
 * over that copy and shows either the list or a no-data layout, depending on whether the copy is
 * empty. Taps go from the adapter to songHelper.playSong, and the ItemClickCallback given to
 * CategoryController copies favoriteSongs into the shared ApiConstants queue and starts
 * PlayerService. Search text filters the adapter as it changes, and a sticky EqualizerEvent on
 * AppBus redraws the list while the fragment is started.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import app.ui.util.PlaylistRepository;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import com.SolriTor.Music.FreeAll.MusicCountry.PlayerService;
import com.SolriTor.Music.FreeAll.MusicCountry.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the songs stored as favourites in PlaylistRepository. They are read synchronously in onCreateView,
 * so the spinner is never shown.
 */
public class FavoriteSongsFragment extends Fragment {

    PlaylistRepository favoriteStore;
    SongAdapter favoriteAdapter;
    /**
     * Filled once in onCreateView and not reloaded afterwards; the play callback copies this whole
     * list into the queue, so playPosition is an index into it.
     */
    ArrayList<Song> favoriteSongs;
    RecyclerView songList;
    CircularProgressBar loadingBar;
    FrameLayout emptyView;
    CategoryController songHelper;
    SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs on every keystroke rather than on submit, and is skipped while the
            // search field is collapsed to its icon or before the adapter exists.
            if (favoriteAdapter != null && !searchView.isIconified()) {
                favoriteAdapter.getFilter().filter(newText);
                favoriteAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView run its default submit action; the filtering has
            // already been done by the text-change callback.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        favoriteStore = new PlaylistRepository(getActivity());
        songHelper = new CategoryController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int index, String type) {
                // Unlike the local list, isOnline is set to true here. playPosition must index into the
                // list just copied, and the service reads this state when it starts.
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(favoriteSongs);
                ApiConstants.playPosition = index;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        favoriteSongs = new ArrayList<>();
        // The favourites are read on the main thread here; the list changes only when onCreateView
        // runs again.
        favoriteSongs.addAll(favoriteStore.getFavouriteSongs());

        emptyView = view.findViewById(R.id.fl_empty);
        loadingBar = view.findViewById(R.id.pb_song_by_cat);
        loadingBar.setVisibility(View.GONE);
        songList = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        favoriteAdapter = new SongAdapter(getActivity(), favoriteSongs, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {
                // The type argument is empty because the play callback above does not read it.
                songHelper.playSong(position, "");
            }

            @Override
            public void onDataChanged() {

            }
        }, "fav");
        songList.setAdapter(favoriteAdapter);

        // This choice is made once. With 0 favourites the no-data layout replaces the list, and
        // nothing in this class switches back if favourites are added later.
        if (favoriteSongs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            // Emptying the frame first keeps a single copy of the no-data layout in it.
            emptyView.removeAllViews();
            LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater1.inflate(R.layout.layout_err_nodata, null);
            // The retry button from the shared no-data layout is hidden, so only the message
            // shows.
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(empty);
        }
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the search
        // field never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop; a sticky event posted while
        // it is stopped is delivered on the next onStart.
        AppBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Sticky delivery hands over the last posted EqualizerEvent as soon as the fragment registers,
     * and MAIN mode runs this on the UI thread, where the adapter may be touched. favoriteAdapter
     * is set in onCreateView, which runs before onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizer) {
        favoriteAdapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being replayed at every later onStart.
        AppBus.getInstance().removeStickyEvent(equalizer);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first drops items added by the host or other fragments, so only this fragment's
        // search item shows.
        menu.clear();
         inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search field collapse to an icon, which is the state the
        // listener's isIconified check tests.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
