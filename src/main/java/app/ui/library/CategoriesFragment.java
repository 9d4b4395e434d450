/*
 * Shows a three-column grid of categories loaded page by page from ApiConstants.CATEGORIES_URL,
 * with a placeholder row while the next page loads and a search box that filters the adapter.
 * onCreateView builds the grid and listeners and calls loadCategories once. A scroll near the end
 * appends a null placeholder, then a posted call loads the next page with reloading set. Each
 * response first drops that placeholder when reloading, then either appends the data and advances
 * page, or records an error and, on an empty page, ends paging. loadingMore keeps scroll loads to
 * one at a time, and updateEmptyView shows an error layout when the list is empty.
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

import app.ui.adapter.CategoriesAdapter;
import app.ui.task.CategoriesLoadTask;
import app.ui.callback.CategoriesLoadCallback;
import app.ui.callback.ItemClickCallback;
import app.ui.model.Category;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.EndlessScrollListener;
import app.ui.util.ItemClickTouchListener;

public class CategoriesFragment extends Fragment {

    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;
    CategoriesAdapter adapter;
    /**
     * Holds every loaded category plus, during a scroll load, one trailing null placeholder.
     */
    ArrayList<Category> categories;
    CategoryController connectionHelper;
    GridLayoutManager layoutManager;
    SearchView searchView;
    String errorMessage;
    /**
     * Next page number appended to CATEGORIES_URL; it grows by one only on a non-empty successful
     * response.
     */
    int page = 1;
    /**
     * loadingMore blocks a second scroll load until a response or the no-network branch clears it.
     * noMoreCategories is set by an empty page. reloading is never reset once set, so after the
     * first scroll load every later load removes a trailing item and only refreshes the adapter.
     */
    Boolean
            loadingMore = false,
            noMoreCategories = false,
            reloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // The callback opens SongByCatActivity with the categories type string and the tapped
        // item's id and name as extras.
        connectionHelper = new CategoryController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        categories = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions get layoutManager.getSpanCount() spans. Every other category takes one of
                // the three columns.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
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

        // The page parameter shadows the field and is unused; requests always take the fragment's
        // own page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once an empty page has arrived, each further scroll callback hides the adapter's
                // loading footer instead of loading.
                if (!noMoreCategories) {
                    if (!loadingMore) {
                        loadingMore = true;
                        categories.add(null);  // Placeholder item while the next page loads.
                        // The insert is reported at the last index, e.g. index 20 after 20
                        // categories, so the grid adds the placeholder row before the request
                        // starts.
                        adapter.notifyItemInserted(categories.size() - 1);
                        // The zero-delay post runs the load on a later main-thread message,
                        // outside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Marks a scroll load, so the response removes the placeholder and
                                // setupAdapter only refreshes.
                                reloading = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    adapter.hideLoadingFooter();
                }
            }
        });

        // The first load runs with reloading false and no placeholder, so nothing is removed when
        // it returns.
        loadCategories();  // Load data from server.

        setHasOptionsMenu(true);  // Mark fragment has menu.

        return rootView;
    }

    // Load categories from server.
    private void loadCategories() {

        // Load data from server if network available.
        if (connectionHelper.isNetworkAvailable()) {
            new CategoriesLoadTask(new CategoriesLoadCallback() {
                @Override
                public void onLoadStart() {
                    // The spinner hides the grid only while nothing has been loaded yet; later
                    // pages keep the grid on screen.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadFinished(String status, ArrayList<Category> data) {
                    // Results are ignored when getActivity() returns null.
                    if (getActivity() != null) {
                        // The placeholder is the last element, so removing at size minus one and
                        // notifying at the new size name the same slot: with 20 categories plus
                        // the null, index 20 is removed and notifyItemRemoved(20) follows.
                        if (reloading) {
                            categories.remove(categories.size() - 1);
                            adapter.notifyItemRemoved(categories.size());
                        }
                        // Status "1" means success; any other status becomes a server error with
                        // page and the list left unchanged.
                        if (status.equals("1")) {
                            if (data.size() == 0) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                noMoreCategories = true;
                                // If hideLoadingFooter throws, the exception is printed and the
                                // empty-page handling still goes on.
                                try {
                                    adapter.hideLoadingFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The no-category layout appears only if the list is now empty;
                                // otherwise the loaded grid stays.
                                updateEmptyView();
                            } else {
                                // After pages 1 and 2 arrive, page is 3 and the next request
                                // appends 3.
                                page++;
                                categories.addAll(data);
                                setupAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared after any response (and with no network) so a later scroll can
                        // request the following page.
                        loadingMore = false;
                    }
                }
            }).execute(ApiConstants.CATEGORIES_URL + page);
        } else {
            // Without a network the scroll placeholder is removed the same way before the error is
            // shown; page is unchanged, so a later attempt requests the same page.
            if (reloading) {
                categories.remove(categories.size() - 1);
                adapter.notifyItemRemoved(categories.size());
            }
            loadingMore = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    // Set adapter with data.
    private void setupAdapter() {
        // Only the first successful load builds and attaches the adapter; updateEmptyView then
        // shows the grid because the list has data.
        if (!reloading) {
            adapter = new CategoriesAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Show/hide empty view based on data.
    public void updateEmptyView() {
        // Any entry in categories keeps the grid visible; otherwise the error layout is inflated
        // anew on each call.
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            // The layout is picked by comparing errorMessage with the three strings it is set to;
            // the message and retry views are then looked up in the inflated layout.
            if (errorMessage.equals(getString(R.string.err_no_cat_found)))
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            else if (errorMessage.equals(getString(R.string.err_server)))
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry calls loadCategories with the current page and flags, repeating the request
            // that failed.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();  // Refresh data.
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    // Search query listener.
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // The filter runs only when an adapter exists and searchView.isIconified() returns false.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks each text change as handled; submit returns false and leaves it
            // to the SearchView's default handling.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items already in the menu from stacking with the search item.
        menu.clear();  // Clear current menu.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is assigned only here; the query listener uses it only after adapter is
        // non-null.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
