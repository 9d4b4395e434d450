/*
 * Drives EndlessScrollListener with a GridLayoutManager subclass whose item count and last visible
 * position are set by hand, then calls onScrolled directly. Each onLoadMore appends the total it
 * was given to calls. The cases fix the trigger point: with 20 items in one column, last position
 * 16 asks for a load and 15 does not, and every later scroll asks again while the count stays the
 * same.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    static class Grid extends GridLayoutManager {
        int total, last;

        Grid(Context context, int span) {
            super(context, span);
        }

        @Override
        public int getItemCount() {
            return total;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    final ArrayList<String> calls = new ArrayList<>();

    EndlessScrollListener listener(LinearLayoutManager manager) {
        return new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                calls.add(String.valueOf(totalItemsCount));
            }
        };
    }

    void scroll(EndlessScrollListener l, Grid m, int total, int last) {
        m.total = total;
        m.last = last;
        // The RecyclerView is null and dy is 1, so these cases rely on the listener reading
        // everything from the layout manager.
        l.onScrolled(null, 0, 1);
    }

    @Test
    public void asksNearTheEndOnEveryScroll() {
        Grid m = new Grid(RuntimeEnvironment.getApplication(), 1);
        EndlessScrollListener l = listener(m);
        scroll(l, m, 20, 10);
        scroll(l, m, 20, 15);
        assertEquals("[]", calls.toString());
        scroll(l, m, 20, 16);
        assertEquals("[20]", calls.toString());
        // a page that failed left the list as it was: the next scroll asks again
        scroll(l, m, 20, 19);
        assertEquals("[20, 20]", calls.toString());
        scroll(l, m, 30, 20);
        // Once the count has grown to 30, last position 20 is no longer near enough to the end to
        // ask.
        assertEquals("[20, 20]", calls.toString());
    }

    @Test
    public void gridCountsWholeRows() {
        Grid m = new Grid(RuntimeEnvironment.getApplication(), 3);
        EndlessScrollListener l = listener(m);
        // With three items per row, last position 15 of 30 asks nothing while 16 asks, a larger
        // gap from the end than in the one-column case.
        scroll(l, m, 30, 15);
        assertEquals("[]", calls.toString());
        scroll(l, m, 30, 16);
        assertEquals("[30]", calls.toString());
    }
}
