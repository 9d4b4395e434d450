/*
 * Lists the user's saved playlists from PlaylistRepository in a two-column grid, lets the user add
 * one through a dialog, and opens a playlist's songs when it is tapped. The fragment keeps its own
 * playlists list, built in onCreateView and refilled from the repository after each add. The
 * adapter is built over that list and asks the fragment to redraw the empty view through
 * onDataChanged. The search box filters the adapter only while it is expanded.
 */
package app.ui.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;
import app.ui.model.Playlist;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByMyPlaylistActivity;

import java.util.ArrayList;

/**
 * A Simple fragment to show the user's own playlists
 **/
public class MyPlaylistFragment extends Fragment {

    CategoryController categoryController;
    PlaylistAdapter playlistAdapter;
    RecyclerView playlistList;
    /**
     * Source of the playlists; created in onCreateView before the list is read.
     */
    PlaylistRepository playlistStore;
    Button addButton;

    /**
     * Cleared and refilled after each add rather than reassigned, so the field stays the list that
     * was passed to the adapter.
     */
    ArrayList<Playlist> playlists;
    FrameLayout emptyContainer;
    SearchView searchView;

    /**
     * Add New Playlist Dialog
     */
    private void showAddPlaylistDialog() {
        // The dialog stays open until a non-blank name is added or the close icon is tapped.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        final ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank names are ignored: "   " trims to empty, so nothing is stored and the
                // dialog stays open. The name itself is passed to the repository untrimmed.
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list returned by the repository replaces the whole contents, so the grid
                    // shows what the repository returns after the add.
                    playlists.addAll(playlistStore.createPlaylist(input.getText().toString(), true));
                    Toast.makeText(getContext(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    // Hides the empty view if this was the first playlist.
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window background is made transparent, and the window's enter and exit animations
        // come from the DialogAnimation style.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Width and height are set after show(), to full width and content height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Posted to run on a later pass of the main loop, after show() has returned, and only then
        // asks for the keyboard and focuses the field.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    private void updateEmptyState() {

        // Decides by the fragment's list; it is also called from the adapter's onDataChanged.
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            TextView msg = view.findViewById(R.id.tv_empty_msg);
            msg.setText(getString(R.string.err_no_playlist_found));
            // No retry button here; the add button is what leaves the empty state.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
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
            // Returning true marks every query change as handled. Filtering runs only when
            // searchView.isIconified() is false.
            if (playlistAdapter != null) {
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(newText);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field so the query listener can check whether the box is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistStore = new PlaylistRepository(getContext());

        // Target of playSong: opens the tapped playlist's songs, passing the adapter's item as the
        // "item" extra.
        categoryController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getContext(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Loaded before the adapter is built, so the first draw already has every saved playlist.
        playlists.addAll(playlistStore.getPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        playlistList = view.findViewById(R.id.rv_myplaylist);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // The adapter's data-change callback redraws the empty state, and a tap goes through
        // categoryController.playSong to the callback above.
        playlistAdapter = new PlaylistAdapter(getContext(), playlists, new AdapterCallback() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                categoryController.playSong(position, "");
            }
        }, true);
        playlistList.setAdapter(playlistAdapter);
        // Sets the first empty or grid view once the adapter is attached.
        updateEmptyState();


        setHasOptionsMenu(true);

        return view;
    }

}
