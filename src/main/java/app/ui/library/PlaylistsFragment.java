/*
 * Lists the user's playlists from PlaylistRepository in a two-column grid and lets the user add
 * new ones through a dialog. The fragment owns a playlists list, and the adapter is built over
 * that same list. Each refresh clears the list, refills it from the repository and then notifies
 * the adapter. Refreshes happen when the page becomes visible, on each resume after the first, and
 * after a playlist is created. The adapter reports changes through onDataChanged, which switches
 * between the grid and an empty-state message.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.PlaylistAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.Playlist;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByOFFPlaylistActivity;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {


    RecyclerView playlistsView;
    PlaylistAdapter playlistsAdapter;
    ArrayList<Playlist> playlists;
    FrameLayout emptyContainer;
    PlaylistRepository playlistRepository;
    Button addPlaylistButton;
    CategoryController playlistClickController;
    SearchView searchView;
    /**
     * Tells the first onResume, which comes right after onCreateView has loaded the list, apart
     * from later resumes that must reload it.
     */
    Boolean resumed = false;

    /**
     * The argument is ignored, and a new fragment with no arguments is returned.
     */
    public static PlaylistsFragment newInstance(int i) {
        return new PlaylistsFragment();
    }

    /**
     * Builds the add-playlist dialog: a name that is not blank creates the playlist and refreshes
     * the grid, and the close icon dismisses the dialog without saving.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText etDialog = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button positive = dialog.findViewById(R.id.button_addplay_add);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name leaves the dialog open and saves nothing; the
                // name is checked trimmed but passed on untrimmed.
                if (!etDialog.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // createPlaylist's result replaces the whole list, so the adapter sees the
                    // repository's full set, including the new entry.
                    playlists.addAll(playlistRepository.createPlaylist(etDialog.getText().toString(), false));
                    Toast.makeText(getContext(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistsAdapter.notifyDataSetChanged();
                    // Called directly because the list may have gone from empty to one entry,
                    // which the notify call alone does not reflect in the panels.
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets the dialog layout's own background show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posted to the main thread's queue, so the keyboard request and focus run after the
        // current show() work has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(etDialog, 0);
                etDialog.requestFocus();
            }
        });
    }

    private void updateEmptyView() {
        // Uses the size of the fragment's own list, not the adapter's filtered contents.
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistsView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistsView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(getString(R.string.err_no_playlist_found));
            View btn = emptyView.findViewById(R.id.btn_empty_try);
            btn.setVisibility(View.GONE);
            emptyContainer.addView(emptyView);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The adapter is null before onCreateView, so an early hint skips the reload;
            // onCreateView then loads the list itself.
            if (playlistsAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistRepository.getPlaylists(false));
                playlistsAdapter.notifyDataSetChanged();
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first resume skips the reload because onCreateView has just filled the list; later
        // resumes, such as coming back from the playlist screen, reload so changes made elsewhere
        // appear.
        if(resumed) {
            if (playlistsAdapter != null) {
                playlists.clear();
                playlists.addAll(playlistRepository.getPlaylists(false));
                playlistsAdapter.notifyDataSetChanged();
            }
        }else {
            resumed = true;
        }

        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        // Clears the menu before inflating, so this fragment's search item replaces any items
        // already there.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // A new repository is made each time the view is created, using the fragment's current
        // context.
        playlistRepository = new PlaylistRepository(getContext());
        playlistClickController = new CategoryController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The tapped playlist is looked up in the adapter by position and sent whole as
                // the "item" extra to SongByOFFPlaylistActivity.
                Intent i = new Intent(getContext(), SongByOFFPlaylistActivity.class);
                // putExtra accepts only a Serializable or Parcelable object here, so Playlist must
                // be one of them for this call to compile.
                i.putExtra("item", playlistsAdapter.getItem(position));
                startActivity(i);
            }
        });
        // A new list is made for each view creation and filled synchronously on the main thread
        // before the adapter is built over it.
        playlists = new ArrayList<>();
        playlists.addAll(playlistRepository.getPlaylists(false));
        addPlaylistButton = v.findViewById(R.id.button_add_myplaylist);
        emptyContainer = v.findViewById(R.id.fl_empty);
        playlistsView = v.findViewById(R.id.rv_myplaylist);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        playlistsView.setLayoutManager(mLayoutManager);
        playlistsView.setItemAnimator(new DefaultItemAnimator());
        playlistsView.setHasFixedSize(true);
        // Nested scrolling is turned off, so the grid does not take part in scrolling shared with
        // a scrolling parent.
        playlistsView.setNestedScrollingEnabled(false);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // Adapter taps go to the controller, and the adapter's data-change reports refresh the
        // empty-state view.
        playlistsAdapter = new PlaylistAdapter(getContext(), playlists, new AdapterCallback() {
            @Override
            public void onItemClick(int pos) {
                playlistClickController.playSong(pos, "");
            }

            @Override
            public void onDataChanged() {
                updateEmptyView();
            }
        }, false);
        playlistsView.setAdapter(playlistsAdapter);
        // Sets the grid or the empty message before the view is first shown.
        updateEmptyView();
        setHasOptionsMenu(true);
        return v;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The adapter exists whenever a view has been created; filtering runs only while the
            // search view is expanded.
            if (playlistsAdapter != null && !searchView.isIconified()) {
                playlistsAdapter.getFilter().filter(newText);
                playlistsAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
}
