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
                calls.add(page + "/" + totalItemsCount);
            }
        };
    }

    void scroll(EndlessScrollListener l, Grid m, int total, int last) {
        m.total = total;
        m.last = last;
        l.onScrolled(null, 0, 1);
    }

    @Test
    public void asksOnceNearTheEndThenWaitsForTheListToGrow() {
        Grid m = new Grid(RuntimeEnvironment.getApplication(), 1);
        EndlessScrollListener l = listener(m);
        scroll(l, m, 0, -1);
        scroll(l, m, 20, 10);
        assertEquals("[]", calls.toString());
        scroll(l, m, 20, 16);
        scroll(l, m, 20, 19);
        assertEquals("[2/20]", calls.toString());
        scroll(l, m, 40, 19);
        assertEquals("[2/20]", calls.toString());
        scroll(l, m, 40, 36);
        assertEquals("[2/20, 3/40]", calls.toString());
        // a new list starts again at page 2
        scroll(l, m, 0, -1);
        scroll(l, m, 20, 19);
        assertEquals("[2/20, 3/40, 2/20]", calls.toString());
        // a list replaced by a shorter one, never seen empty, still asks for its page 2
        scroll(l, m, 10, 9);
        assertEquals("[2/20, 3/40, 2/20, 2/10]", calls.toString());
    }

    @Test
    public void gridCountsWholeRows() {
        Grid m = new Grid(RuntimeEnvironment.getApplication(), 3);
        EndlessScrollListener l = listener(m);
        scroll(l, m, 30, 15);
        assertEquals("[]", calls.toString());
        scroll(l, m, 30, 16);
        assertEquals("[2/30]", calls.toString());
    }
}
