/*
 * Shows a two-column grid of albums fetched page by page from ApiConstants.ALBUMS_URL with the
 * page number appended, growing the list as the user scrolls and offering a search box that
 * filters the adapter. onCreateView builds the grid, wires the tap and scroll listeners and makes
 * the first loadAlbums call. Each successful, non-empty response appends to albums, advances page
 * and either installs a new AlbumAdapter or refreshes the current one, depending on reloading. The
 * loading and noMoreAlbums flags gate further page requests. updateEmptyView swaps in an error
 * layout chosen by comparing errorMessage with the error strings.
 */
package app.ui.library;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.SolriTor.Music.FreeAll.MusicCountry.SongByCatActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.ui.adapter.AlbumAdapter;
import app.ui.task.AlbumsLoadTask;
import app.ui.callback.AlbumsLoadCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.EqualizerEvent;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;
import app.ui.util.ItemClickTouchListener;

public class AlbumsFragment extends Fragment {

    RecyclerView recyclerView;
    CategoryController connectionHelper;
    /**
     * Collects every page received in this view; loadAlbums appends to it and setupAdapter hands
     * it to AlbumAdapter.
     */
    ArrayList<EqualizerEvent> albums;
    AlbumAdapter adapter;
    GridLayoutManager layoutManager;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    SearchView searchView;
    String errorMessage;
    /**
     * Next page to request, appended to ALBUMS_URL; it rises by one only after a non-empty
     * successful response, so a failed or empty request asks for the same page again.
     */
    int page = 1;
    /**
     * noMoreAlbums stops scroll loads after an empty page. loading is true from the moment a
     * scroll load is scheduled until a response or the no-network branch clears it. reloading
     * makes setupAdapter refresh instead of creating an adapter.
     */
    Boolean noMoreAlbums = false, reloading = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The callback opens SongByCatActivity for the tapped album, passing the albums type
        // string and the adapter item's id and name as extras.
        connectionHelper = new CategoryController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        // A view made again starts its new list at page 1, under a new adapter.
        page = 1;
        reloading = false;
        noMoreAlbums = false;

        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer positions get layoutManager.getSpanCount() spans. Every other item takes one of the
                // two columns.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                connectionHelper.playSong(position, "");
            }
        }));

        // onLoadMore receives the listener's own page counter, but that parameter shadows the
        // field and is unused; loadAlbums always requests the fragment's page field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Together the checks keep one scroll request in flight and stop after an empty
                // page; loading is set before the post runs, so further scroll callbacks in
                // between are dropped.
                if (!noMoreAlbums && !loading) {
                    loading = true;
                    // A zero-delay post runs the load on a later pass of the main thread's message
                    // queue, outside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With reloading set, setupAdapter calls notifyDataSetChanged() on the existing adapter
                            // rather than replacing it.
                            reloading = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // This first load runs with reloading false, so its success creates and attaches the
        // adapter.
        loadAlbums();  // Load data from server.

        setHasOptionsMenu(true);  // Mark fragment has menu.

        return rootView;
    }

    // Load albums from server.
    private void loadAlbums() {

        // Load data from server if network available.
        if (connectionHelper.isNetworkAvailable()) {
            // The request URL is ALBUMS_URL followed by page, so the first call appends 1 and,
            // after two non-empty responses, the next call appends 3.
            new AlbumsLoadTask(new AlbumsLoadCallback() {
                @Override
                public void onLoadStart() {
                    // The spinner replaces the grid only while nothing has been loaded yet; later
                    // pages keep the grid visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String status, ArrayList<EqualizerEvent> data) {
                    // Results are ignored when getActivity() returns null.
                    if (getActivity() != null) {
                        // Status "1" means success; any other status is shown as a server error,
                        // leaving page and the list unchanged.
                        if (status.equals("1")) {
                            // An empty page ends paging; updateEmptyView shows the no-data layout
                            // only if albums is still empty, otherwise the existing grid stays.
                            if (data.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                noMoreAlbums = true;
                                updateEmptyView();
                            } else {
                                page++;
                                albums.addAll(data);
                                setupAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // loading is cleared only inside the activity check, so a response that
                        // arrives while getActivity() returns null leaves it set.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }).execute(ApiConstants.ALBUMS_URL + page);
        } else {
            // No request is made and page stays as it was, so a retry asks for the same page.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    // Set adapter with data.
    private void setupAdapter() {
        // Only the first successful load takes this branch; albums is non-empty here, so
        // updateEmptyView shows the grid.
        if (!reloading) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Show/hide empty view based on data.
    public void updateEmptyView() {
        // Any row in albums keeps the grid; otherwise the error layout is rebuilt from scratch on
        // each call.
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dataView = null;
            // The layout is picked by matching errorMessage against the three strings it is set
            // to; the message view and retry button are then looked up in whichever layout was
            // inflated.
            if (errorMessage.equals(getString(R.string.err_no_albums_found)))
                dataView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                dataView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                dataView = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView) dataView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadAlbums with page and reloading as they stand, so it repeats the
            // request that failed.
            dataView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();  // Refresh data.
                }
            });
            emptyContainer.addView(dataView);
        }
    }

    // Search query listener.
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering only runs once an adapter exists and while searchView.isIconified() returns false.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks text changes as handled; submit returns false and leaves
            // submission to the SearchView's default handling.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already in the menu from stacking with the search item.
        menu.clear();  // Clear current menu.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is assigned only here; the query listener reads it only after checking that
        // adapter is non-null.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
