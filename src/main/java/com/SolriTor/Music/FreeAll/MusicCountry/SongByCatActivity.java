package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.callback.AdapterCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.callback.LoadCallback;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;
import app.ui.task.OnlineSongLoadTask;
import app.ui.util.ApiConstants;
import app.ui.util.AppBus;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists online songs for a category, album, artist or playlist, paged from the server. A "banner"
 * type instead shows a fixed list passed in the intent. Tapping a song replaces the shared play
 * queue and starts PlayerService.
 */
public class SongByCatActivity extends BaseActivity {

    RecyclerView songRecycler;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    String listType = "", categoryId = "", categoryName = "", errorMessage;
    CategoryController playerHelper;
    Boolean fromPush = false,  isLoading = false;
    SearchView searchView;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    //For pagination
    int page=1;
    Boolean endReached = false, isRefreshing = false;

    //Load online songs according to type
    private void loadSongs(){

        //If internet is not available
        if(!playerHelper.isNetworkAvailable()){

            //Add no internet error to error message
            errorMessage = getString(R.string.err_internet_not_conn);

            //Show error layout
            updateEmptyState();
            isLoading = false;
        }else {

            // The URL depends on the type. Artist uses the name, URL-encoded, while
            // the others use the id. Example: artist "The Band" on page 2 gives artistSongsUrl +
            // "The%20Band&page=2". An unmatched type passes an empty string.
            new OnlineSongLoadTask(new LoadCallback() {
                // The full-screen loader appears only while nothing is listed yet. Later pages
                // load behind the visible list.
                @Override
                public void onLoadStart() {

                    //If song size is 0 show loader
                    if(songs.size()==0){

                        //Clear song array list
                        songs.clear();

                        //Hide empty layout and recyclerview
                        emptyContainer.setVisibility(View.GONE);
                        songRecycler.setVisibility(View.GONE);

                        //Show progress bar
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }

                // "1" is the only success value; anything else shows the server error. An empty
                // success sets endReached so scrolling stops requesting. On later pages songs
                // already has items, so updateEmptyState just keeps the list visible.
                @Override
                public void onLoadFinished(String result, ArrayList<Song> loadedSongs) {

                    //If result is success
                    if(result.equals("1")){

                        //If no songs loadded
                        if(loadedSongs.size()==0){

                            //Add no songs error to error message
                            errorMessage = getString(R.string.err_no_songs_found);

                            //Reach the end
                            endReached = true;

                            //Show error layout
                            updateEmptyState();
                        }else {

                            //Increase page
                            page++;

                            //Add all loaded songs to sog array list
                            songs.addAll(loadedSongs);

                            //Show all songs in recyclerview
                            showSongs();
                        }
                    }

                    else{

                        //Add server error to error message
                        errorMessage = getString(R.string.err_server);

                        //Show error layout
                        updateEmptyState();
                    }

                    //Hide progress bar
                    progressBar.setVisibility(View.GONE);

                    //Loading finished
                    isLoading = false;

                }
            }).execute(listType.equals(getString(R.string.categories)) ? ApiConstants.categorySongsUrl+categoryId+"&page="+page :
                    listType.equals(getString(R.string.albums)) ? ApiConstants.albumSongsUrl+categoryId+"&page="+page :
                            listType.equals(getString(R.string.artist)) ? ApiConstants.artistSongsUrl+Uri.encode(categoryName)+"&page="+page
                                    : listType.equals(getString(R.string.playlist)) ? ApiConstants.playlistSongsUrl+categoryId+"&page="+page :
                                    "");
        }

    }

    //Show all songs in recyclerview
    private void showSongs() {

        //If list was not paginated
        if(!isRefreshing){

            //Create adapter
            songAdapter = new SongAdapter(this, songs, new AdapterCallback() {
                @Override
                public void onItemClick(int position) {

                    //Handle song click
                    playerHelper.playSong(position, "");
                }

                @Override
                public void onDataChanged() {

                }
            }, "online");

            //Set adapter to recyclerview
            songRecycler.setAdapter(songAdapter);

            // Swaps the loader or error layout for the list now that songs has items.
            updateEmptyState();

        }
        else{

            //Else notify adapter of data set change
            songAdapter.notifyDataSetChanged();
        }
    }

    //Update empty layout state
    public void updateEmptyState() {

        //If song contain songs
        if(songs.size()>0){

            //Show recyclerview and hide empty layout
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else{

            //Hide recyclerview and show empty layout
            songRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated failures or retries do not stack error layouts.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            //Get appropriate layout according to error type
            View inflatedLayout = (errorMessage.equals(getString(R.string.err_no_songs_found)) ?
                    inflater.inflate(R.layout.layout_err_nodata, null) : (errorMessage.equals(getString(R.string.err_internet_not_conn))) ?
                    inflater.inflate(R.layout.layout_err_internet, null) : (errorMessage.equals(getString(R.string.err_server))) ?
                    inflater.inflate(R.layout.layout_err_server, null) : null);
            // The layout is chosen by errorMessage exactly matching one of three strings, so
            // errorMessage must be set before this runs. Each of the three layouts must contain
            // tv_empty_msg and btn_empty_try.
            TextView emptyMessageTextview = inflatedLayout.findViewById(R.id.tv_empty_msg);
            emptyMessageTextview.setText(errorMessage);

            //Get retry button
            View tryButton = inflatedLayout.findViewById(R.id.btn_empty_try);
            // Retry reloads with the current page and isRefreshing unchanged.
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Reload songs
                    loadSongs();
                }
            });

            //Add all views to container
            emptyContainer.addView(inflatedLayout);

        }
    }

    @Override
    public void onBackPressed() {

        // Back first collapses the expanded panel, then dismisses an open dialog, and only then
        // leaves.
        if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }else{

            //If activity is opened from push notification
            if(fromPush){

                //Open MainActivity
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                //Close current activity
                finish();

            }else{

                //Close current activity
                super.onBackPressed();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get frame layout of baseactivity
        FrameLayout frameLayout = findViewById(R.id.content_frame);

        //Inflate your view
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);

        //Disable sliding drawer
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //Get values from intent
        fromPush = getIntent().getBooleanExtra("isPush", false);
        // "type" is required because it is compared with equals. "id" and "name" feed the request
        // URLs, and "name" also sets the title.
        listType = getIntent().getStringExtra("type");
        categoryId = getIntent().getStringExtra("id");
        categoryName = getIntent().getStringExtra("name");

        //Initialize helper with song click callback
        playerHelper = new CategoryController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String source) {

                //Play selected song
                ApiConstants.isOnline = true;
                ApiConstants.playQueue.clear();
                ApiConstants.playQueue.addAll(songs);
                ApiConstants.playPosition = position;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        //Set statusbar color
        playerHelper.setStatusBarColor(getWindow());

        toolbar.setTitle(categoryName);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        songRecycler = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());

        songRecycler.setHasFixedSize(true);

        //If type is banner then load songs from intent
        if(listType.equals(getString(R.string.banner))){
            // Banner songs arrive complete in the "songs" extra, so no first-page request is made.
            songs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
            errorMessage = getString(R.string.err_no_songs_found);

            showSongs();

            //Hide progressbar
            progressBar.setVisibility(View.GONE);

        }else{

            //Initialize list
            songs = new ArrayList<>();

            //Load songs
            loadSongs();
        }

        //For pagination
        songRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            // The page arguments are not used; the activity's own page counter decides what to
            // fetch. isLoading blocks overlapping requests until a load ends or finds no network.
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

                //Check whther last page is reached or not
                if((!endReached) && (!isLoading)) {
                    isLoading = true;

                    // A zero delay runs the load on a later pass of the main loop, not inside the
                    // scroll callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                           //Mark list as paginated
                           isRefreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        //Set show as action mode of search item
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        //Initialize search view
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        //Set OnQueryTextListener
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering needs an adapter, so typing before the first list is shown does nothing.
            // Returning true marks the text change as handled.
            if (songAdapter != null && !searchView.isIconified()) {

                songAdapter.getFilter().filter(newText);

                //Notify adapters of changes
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Sticky subscription on the main thread: an event posted before this activity registered is
     * still delivered here.
     */
    @Subscribe(sticky = true, threadMode= ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent equalizerEvent) {

        //Update play status
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
        AppBus.getInstance().removeStickyEvent(equalizerEvent);
    }


}
