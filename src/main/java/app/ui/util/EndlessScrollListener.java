/*
 * A RecyclerView scroll listener whose subclasses implement onLoadMore. Each onScrolled event
 * compares the last visible position against the item count and calls onLoadMore with the count
 * whenever the end is near. The check repeats on every scroll event in that zone, so one approach
 * to the end can trigger many calls.
 */
package app.ui.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more whenever the list is scrolled near its end. The screens keep their own page
 * number, in-flight and end-of-list flags, so a page that failed is asked for again on a later
 * scroll; page is passed as 0.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    // More is asked for once the last visible position comes within this many items of the end;
    // a grid counts whole rows.
    private int visibleThreshold = 5;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // With a grid of 3 columns the threshold becomes 5 × 3 = 15 items, which is five rows.
        if (layoutManager instanceof GridLayoutManager)
            visibleThreshold *= ((GridLayoutManager) layoutManager).getSpanCount();
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // With 40 items and the last visible position 36, 36 + 5 = 41 > 40, so more is asked for;
        // at position 34, 39 is not above 40. With no rows the position is NO_POSITION (-1), and
        // -1 + 5 > 0 still fires.
        if (layoutManager.findLastVisibleItemPosition() + visibleThreshold > totalItemCount)
            onLoadMore(0, totalItemCount);
    }
}
