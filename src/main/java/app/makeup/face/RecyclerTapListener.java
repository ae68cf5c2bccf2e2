/*
 * Turns single taps on RecyclerView children into ItemClickListener callbacks with the tapped
 * child and its adapter position, while leaving scrolling to the RecyclerView. Touch events are
 * watched in onInterceptTouchEvent and passed through a GestureDetector, whose TapGestureListener
 * reports taps.
 */
package app.makeup.face;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {
    public RecyclerTapListener.ItemClickListener listener;
    public GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, RecyclerTapListener.ItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new RecyclerTapListener.TapGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees events only over a child while a listener is set, because it is the
        // last operand. It returns true on the up event that completes a single tap. The position
        // can be RecyclerView.NO_POSITION if the child is no longer bound to the adapter.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Never intercepting keeps scrolls and child clicks working. It also means onTouchEvent
        // below is not called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public interface ItemClickListener {
        void onItemClick(View childView, int position);
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Only this callback returns true, so scrolls, flings and presses without a tap do not
         * trigger onItemClick.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
