/*
 * Turns touch events on a RecyclerView into row clicks. The gesture listener returns true only for
 * the up event that ends a single tap, so the detector answers true only then.
 * onInterceptTouchEvent then finds the row under that point and reports it with its adapter
 * position. The listener never claims the stream, so rows and scrolling still get every event.
 */
package app.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's adapter position.
 */
public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Distinct from app.ui.callback.ItemClickCallback: this one also passes the tapped row's View.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public ItemClickTouchListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the tap's up event as the one to report; every other
                // gesture makes the detector answer false.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Thanks to &&, events over empty space never reach the detector, so a tap there is not
        // tracked.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row being removed, or one whose adapter change is still waiting for layout, has
            // NO_POSITION and is not reported.
            if (position != RecyclerView.NO_POSITION)
                callback.onItemClick(child, position);
        }
        // Returning false leaves every event with the RecyclerView and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
