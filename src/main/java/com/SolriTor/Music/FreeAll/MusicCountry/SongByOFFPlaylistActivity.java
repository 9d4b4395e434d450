/*
 * Shows the songs of one locally stored playlist and offers buttons to delete it, add songs, edit
 * it, and send its songs to the shared play queue. onCreate wires the views and cover art, then
 * starts SongLoadTask. That task clears songList, reads the playlist's songs from dbHelper off the
 * main thread, and builds a fresh SongAdapter via setupAdapter, which ends in refreshSongList. The
 * callback given to CategoryController copies songList into the static ApiConstants.playQueue and
 * starts PlayerService, so the player depends on this activity's list. Every resume after the
 * first reloads, so changes made in the add or edit screens appear.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.ui.adapter.SongAdapter;
import app.ui.model.EqualizerEvent;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.AdapterCallback;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    CategoryController playbackHelper;
    RecyclerView recyclerView;
    Playlist playlist;
    SongAdapter adapter;
    ArrayList<Song> songList;
    CircularProgressBar progressBar;
    FrameLayout emptyLayout;
    ImageView coverImage, coverImage2;
    TextView songCountText;
    // Set after the first resume so that later resumes reload the playlist
    Boolean resumed = Boolean.FALSE;
    SearchView searchView;
    LinearLayout editLayout, deleteLayout, addSongsLayout, addQueueLayout;
    /**
     * Submitting returns false, so SearchView keeps its default submit handling. Each text change
     * is passed to the adapter's filter instead.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // adapter is null until the first SongLoadTask finishes. The isIconified check skips
            // filtering while the search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    /**
     * Confirming deletes the playlist by id and then finishes the activity, so the screen of a
     * deleted playlist does not stay open. The negative button only dismisses.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dbHelper.deletePlaylist(playlist.getId(), Boolean.FALSE);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Called from SongLoadTask.onPostExecute on every load. doInBackground replaces the songList
     * reference, so an older adapter would still hold the old, cleared list. A new adapter is
     * therefore built around the current one each time.
     */
    private void setupAdapter() {
        adapter = new SongAdapter(this, songList, new AdapterCallback() {
            @Override
            public void onDataChanged() {
                // Adapter-side data changes route back here so the song count and empty view stay
                // in step.
                refreshSongList();
            }

            @Override
            public void onItemClick(int position) {
                // Row positions index into songList, which onItemClick copies into the global queue, so
                // the position and the queue line up.
                playbackHelper.playSong(position, "");
            }
        }, getString(R.string.playlist));
        // The count and empty state are refreshed only after the adapter is attached, so they
        // describe the newly loaded list.
        recyclerView.setAdapter(adapter);
        refreshSongList();


    }

    /**
     * Used only when ApiConstants.isOnline is true. Unlike the offline branch in onCreate, it
     * replaces the whole queue with this playlist rather than appending, and then calls playSong
     * with position 0.
     */
    private void showAddQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songList);
                Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();

                // Posts a Playlist with empty fields and null details on AppBus, the same event
                // the offline add-to-queue branch posts after changing the queue.
                AppBus.getInstance().post(new Playlist("", "", null));
                playbackHelper.playSong(0, "");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The count label is built from the list size, for example 3 songs gives "3 " followed by the
     * songs string. A non-empty list shows the RecyclerView; an empty one shows the no-data layout
     * instead.
     */
    public void refreshSongList() {
        songCountText.setText(songList.size() + " " + getString(R.string.songs));
        if (songList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty layout is cleared before inflating, so repeated calls leave exactly one
            // no-data view instead of stacking copies.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            View retryButton = v.findViewById(R.id.btn_empty_try);
            // The retry button of the shared no-data layout is hidden on this screen.
            retryButton.setVisibility(View.GONE);
            emptyLayout.addView(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in order: collapse an expanded sliding panel first, then dismiss a
        // showing progress dialog, and only otherwise leave the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fl = findViewById(R.id.content_frame);
        // The screen layout is inflated into the content_frame that the base activity's layout
        // provides.
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, fl);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The "item" extra must be a Playlist; it is read without a null check below.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        // On a play request, marks playback as offline, replaces the global queue with songList,
        // stores the chosen position and starts PlayerService with the play action. The service
        // then reads the queue and position from ApiConstants.
        playbackHelper = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String fromQueue) {
                ApiConstants.isOnline = false;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songList);
                ApiConstants.playPosition = position;
                Intent playerIntent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                playerIntent.setAction("action.ACTION_PLAY");
                startService(playerIntent);
            }
        });
        playbackHelper.setStatusBarColor(getWindow());

        // The mini player is hidden for this screen.
        miniPlayer.setVisibility(View.GONE);
        appBarLayout = findViewById(R.id.mainappbar);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getName());

        // The list starts empty so that onPreExecute's clear and refreshSongList have a list to
        // work on before the first load finishes.
        songList = new ArrayList<>();
        emptyLayout = findViewById(R.id.fl_empty);

        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);
        editLayout = findViewById(R.id.ll_edit);
        deleteLayout = findViewById(R.id.ll_delete);
        addSongsLayout = findViewById(R.id.ll_add_2_offplay);
        addQueueLayout = findViewById(R.id.ll_addQueue);

        recyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        coverImage = findViewById(R.id.iv_collapse_playlist);
        coverImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);
        // Entry 3 of the playlist details holds the cover. On Android Q and later it is loaded
        // directly as a string. Below Q it must be a decimal integer, for example "42" becomes
        // getArtUri(42), because Integer.parseInt throws on anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Picasso.get().load(playlist.getDetails().get(3)).placeholder(R.drawable.placeholder_song).into(coverImage);
            Picasso.get().load(playlist.getDetails().get(3)).placeholder(R.drawable.placeholder_song).into(coverImage2);
        } else {
            Picasso.get().load(playbackHelper.getArtUri(Integer.parseInt(playlist.getDetails().get(3)))).placeholder(R.drawable.placeholder_song).into(coverImage);
            Picasso.get().load(playbackHelper.getArtUri(Integer.parseInt(playlist.getDetails().get(3)))).placeholder(R.drawable.placeholder_song).into(coverImage2);

        }

        ((AppBarLayout) findViewById(R.id.mainappbar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // i runs from 0 when fully expanded to minus the total scroll range when
                // collapsed. With a range of 300 and i = -150, alpha is 1 - 0.5 = 0.5, and it
                // reaches 0 when fully collapsed.
                songCountText.setAlpha(1.0f - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
                coverImage.setAlpha(1.0f - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
                coverImage2.setAlpha(1.0f - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        addSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the playlist id is passed. When the user returns, onResume reloads the
                // songs so additions show up.
                Intent i = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                i.putExtra("pid", playlist.getId());
                startActivity(i);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the edit type string, the playlist id and the current
                // songList as the "array" extra.
                Intent i = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                i.putExtra("type", getString(R.string.edit));
                i.putExtra("pid", playlist.getId());
                i.putExtra("array", songList);
                startActivity(i);
            }
        });


        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty playlist only shows a toast. When playback is online, the dialog asks
                // before replacing the queue. Offline, the songs are appended to the existing
                // queue without starting playback.
                if (songList.size() > 0) {
                    if (ApiConstants.isOnline) {
                        showAddQueueDialog();
                    } else {
                        ApiConstants.playQueue.addAll(songList);
                        AppBus.getInstance().post(new Playlist("", "", null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First load. The matching first onResume only sets the resumed flag, so this load is not
        // repeated.
        new SongLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search item shows in the bar when there is room, and its action view collapses back
        // into the icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search view collapses the app bar.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * As a sticky subscriber it also receives an EqualizerEvent posted before it was delivered
     * here. It redraws the rows, then removes the sticky event so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it collapses the panel or
            // closes the dialog before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // execute runs onPreExecute on this thread before returning, so songList is already
        // cleared here. The label set below shows 0 songs until setupAdapter's refreshSongList
        // updates it after the load.
        if (resumed) {
            new SongLoadTask().execute();

            songCountText.setText(songList.size() + " " + getString(R.string.songs));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Picasso.get().load(playlist.getDetails().get(3)).placeholder(R.drawable.placeholder_song).into(coverImage2);
                // If the cover from details fails to load, the image of the last song in songList
                // is used instead, or the placeholder when the list is empty.
                Picasso.get().load(playlist.getDetails().get(3)).placeholder(R.drawable.placeholder_song).into(coverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        if (songList.size() > 0) {
                            Picasso.get().load(songList.get(songList.size() - 1).getImage()).into(coverImage);
                            Picasso.get().load(songList.get(songList.size() - 1).getImage()).into(coverImage2);
                        } else {
                            coverImage.setImageResource(R.drawable.placeholder_song);
                            coverImage2.setImageResource(R.drawable.placeholder_song);
                        }
                    }
                });

            } else {
                Picasso.get().load(playbackHelper.getArtUri(Integer.parseInt(playlist.getDetails().get(3)))).placeholder(R.drawable.placeholder_song).into(coverImage2);
                // Same fallback as the Q branch, but the cover is resolved through getArtUri from
                // the integer in details entry 3.
                Picasso.get().load(playbackHelper.getArtUri(Integer.parseInt(playlist.getDetails().get(3)))).placeholder(R.drawable.placeholder_song).into(coverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        if (songList.size() > 0) {
                            Picasso.get().load(songList.get(songList.size() - 1).getImage()).into(coverImage);
                            Picasso.get().load(songList.get(songList.size() - 1).getImage()).into(coverImage2);
                        } else {
                            coverImage.setImageResource(R.drawable.placeholder_song);
                            coverImage2.setImageResource(R.drawable.placeholder_song);
                        }
                    }
                });

            }
        } else {
            // The first resume follows onCreate, which has already started a load, so it only sets
            // the flag.
            resumed = true;
        }

        super.onResume();
    }


    /**
     * Runs in the order onPreExecute on the main thread, then doInBackground on a worker thread,
     * then onPostExecute on the main thread. Each run reads the playlist's songs afresh from
     * dbHelper.
     */
    class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String[] params) {
            // Assigns a new list object rather than filling the existing one, which is why
            // onPostExecute rebuilds the adapter.
            songList = dbHelper.getPlaylistSongs(playlist.getId(), false);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Clearing first and notifying the current adapter removes stale rows from view while
            // the database read runs.
            songList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            setupAdapter();
        }
    }
}
