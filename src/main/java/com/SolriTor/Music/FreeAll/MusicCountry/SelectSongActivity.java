package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SelectSongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.model.Song;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;

import java.util.ArrayList;

/**
 * Picks songs from one source list chosen by the "type" extra. Outside edit mode they are added to
 * the playlist given by "pid"; in edit mode they are removed instead.
 */
public class SelectSongActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView addButton;
    CheckBox selectAllCheckBox;
    RecyclerView recyclerView;
    CategoryController windowHelper;
    PlaylistRepository dbHelper;
    ArrayList<Song> songs;
    SelectSongAdapter selectAdapter;
    /**
     * These defaults are overwritten from the intent in onCreate. playId stays empty unless the
     * type is the playlist type.
     */
    String playlistId = "", listType = "", playId = "";
    FrameLayout emptyContainer;

    //Update empty layout
    private void updateEmptyState(){

        //If list contain songs
        if(songs.size()>0){

            //Hide empty layout and show recyclerview
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        }
        else{
            //Show empty layout and hide recyclerview
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The empty layout is rebuilt on every call, so clearing first keeps repeated calls
            // from stacking copies of the error view.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMessageTextview = inflatedLayout.findViewById(R.id.tv_empty_msg);
            emptyMessageTextview.setText(getString(R.string.err_no_songs_found));

            //Hide retry button
            View tryButton = inflatedLayout.findViewById(R.id.btn_empty_try);
            // Nothing on this screen reloads the list, so the retry button is hidden rather than
            // wired.
            tryButton.setVisibility(View.GONE);

            //Add all views to container
            emptyContainer.addView(inflatedLayout);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set content view
        setContentView(R.layout.activity_select_song);

        //Get playlist id and type from intent
        playlistId = getIntent().getStringExtra("pid");
        // "type" must be present, because it is compared with equals right below and in every
        // branch that picks the source list.
        listType = getIntent().getStringExtra("type");

        //If list is playlist then get playId from intent too
        if(listType.equals(getString(R.string.playlist)))
            playId = getIntent().getStringExtra("play_id");

        //Initialize db helper
        dbHelper = new PlaylistRepository(this);

        //Initialize window helper
        windowHelper = new CategoryController(this);

        //Set statusbar color
        windowHelper.setStatusBarColor(getWindow());

        //Set navigationbar color
        windowHelper.setNavigationBarColor(getWindow());

        toolbar = findViewById(R.id.toolbar_select);
        toolbar.setTitle("0 "+getString(R.string.selected));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addButton = findViewById(R.id.tv_select_add);
        addButton.setTypeface(addButton.getTypeface(), Typeface.BOLD);

        emptyContainer = findViewById(R.id.fl_empty);
        songs = new ArrayList<>();

        //If list type is recent
        //Load recently played songs
        if(listType.equals(getString(R.string.recent))){

            songs.addAll(dbHelper.getRecentSongs(Boolean.FALSE));
        }

        //If list if type is playlist then load songs from playlist using playId
        else if(listType.equals(getString(R.string.playlist))){

            songs.addAll(dbHelper.getPlaylistSongs(playId, Boolean.FALSE));

        }
        else if(listType.equals(getString(R.string.edit))){

            //Get and Parse Songs Array from Intent
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
            // Edit mode reuses the add button for removal. The click handler checks the same type
            // to choose between adding and removing.
            addButton.setText(getString(R.string.remove));
        }

        //Otherwise
        else{

            //Load all songs
            songs.addAll(ApiConstants.songs);

        }

        //Initialize recyclerview
        recyclerView = findViewById(R.id.rv_select);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list is filled once before the adapter is attached and selection never changes its
        // size, so fixed size holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        selectAdapter = new SelectSongAdapter(this, songs, new AdapterCallback() {
            @Override
            public void onItemClick(int position) {

                getSupportActionBar().setTitle(selectAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }

            @Override
            public void onDataChanged() {

            }
        },"");
        // Outside edit mode each song goes to playlistId. In edit mode songs are removed by song
        // id from playlistId.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //When user click add button
                //Get selected songs from adapter
                ArrayList<Song> selectedSongs = selectAdapter.getSelectedSongs();

                //If songs are selected add them to playlist, or remove them in edit mode
                if(selectedSongs.size()>0){

                    // Songs are written one at a time, and the activity finishes only after all of
                    // them are processed. With nothing selected, a toast is shown and the screen
                    // stays open.
                    for(int i=0; i<selectedSongs.size(); i++){

                        if(!listType.equals(getString(R.string.edit)))
                            dbHelper.addToPlaylist(selectedSongs.get(i),playlistId, Boolean.FALSE);

                        else
                            dbHelper.removeFromPlaylist(selectedSongs.get(i).getId(),playlistId,Boolean.FALSE);

                    }

                    //Close activity
                    finish();

                }else{
                    Toast.makeText(SelectSongActivity.this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
                }

            }
        });
        recyclerView.setAdapter(selectAdapter);

        // This must run after songs is filled, so an empty source shows the no-data layout instead
        // of a blank list.
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_checkbox, menu);

        //Get menu item
        selectAllCheckBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();

        //Set checkbox checkchanged listener
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The checkbox exists only once the menu is inflated, which is why it is wired here
            // and not in onCreate.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAdapter.selectAll(isChecked);

                getSupportActionBar().setTitle(selectAdapter.getSelectedCount() + " " + getString(R.string.selected));
            }


        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, and the item is still passed on to super
                // afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
