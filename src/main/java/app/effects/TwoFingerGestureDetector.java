/*
 * Turns a stream of MotionEvents into one two-finger gesture at a time, reported to a
 * GestureListener, and serves as the TouchInfo those callbacks read. A second finger down stores a
 * copy as the baseline; if neither finger lies within the edge slop of a screen side,
 * onGestureBegin decides whether the gesture runs, otherwise the start is held back and retried on
 * each move. While running, each move recomputes spans, focus and pressure against the baseline;
 * an accepted update makes that move the new baseline, and a rejection, cancel or lifted finger
 * ends the gesture and resets state.
 */
package app.effects;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TwoFingerGestureDetector implements TouchInfo {

    /**
     * Border width in pixels from the platform's scaled edge slop; fingers closer than this to a
     * screen side count as on the edge.
     */
    public final float edgeSlop;
    /**
     * Baseline copy owned by this object: set on second-finger down, replaced after each accepted
     * update, recycled in resetState.
     */
    public MotionEvent initialEvent;
    public MotionEvent currentEvent;
    public float focusX;
    public float focusY;
    /**
     * Right and bottom limits of the non-edge area, recomputed from display size at each
     * second-finger down.
     */
    public float maxX;
    public float maxY;
    public boolean inProgress;
    public final GestureListener listener;
    public float prevSpan;
    public float prevSpanX;
    public float prevSpanY;
    public float currentSpanX; 
    public float currentSpan;
    public float currentSpanY;
    public float prevPressure;
    public float currentPressure;
    public boolean edgeTouched;
	public float scaleFactor;
	public Context context = null;

    @Override
    public float span(){
        // Length of the baseline finger-to-finger vector, computed once per event; span parts 30
        // and 40 give 50.
        if (prevSpan == -1f)
            prevSpan = (float)Math.sqrt((prevSpanX * prevSpanX + prevSpanY * prevSpanY));
        return prevSpan;
    }

    @Override
    public float currentSpan() {
        if (currentSpan == -1f) {
            currentSpan = (float)Math.sqrt(
                    (currentSpanX * currentSpanX + currentSpanY * currentSpanY));
        }
        return currentSpan;
    }

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        ViewConfiguration config = ViewConfiguration.get(context);
    	this.context = context;
        this.listener = listener;
        edgeSlop = config.getScaledEdgeSlop();
    }
    
    /**
     * Adds the view-to-screen offset to a pointer's view coordinate; with offset 100, x 20 becomes
     * 120.
     */
    public static float getAdjustedX(MotionEvent event, int index, Rect rect) {
    	return event.getX(index) + rect.left;
    }
    
    public static float getAdjustedY(MotionEvent event, int index, Rect rect) {
    	return event.getY(index) + rect.top;
    }
     
    public boolean isInProgress() {
    	return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
       	Rect rect = new Rect();
       	// The offset from view to screen coordinates, taken from pointer 0.
       	rect.offset((int) (event.getRawX() - event.getX()), (int) (event.getRawY() - event.getY()));
       	int index;
        if (inProgress) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                	updateFromEvent(event);
                	// Updates reach the listener only while combined pressure stays above 67% of
                	// the baseline's; 1.0 falling to 0.6 gives ratio 0.6 and ends the gesture.
                	if (currentPressure / prevPressure > 0.67f) {
                		if (listener.onGestureUpdate(this)) {
                			// An accepted move becomes the new baseline, so the next span and
                			// scale measure change since this event.
                			initialEvent.recycle();
                			initialEvent = MotionEvent.obtain(event);
                			break;
                		}
                	}
                	// the update was rejected: end the gesture
                case MotionEvent.ACTION_CANCEL:
                	if (!edgeTouched) listener.onGestureEnd(this);
                    resetState();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Spans are refreshed before the end callback; focus is then moved to the
                    // finger that stays down.
                    updateFromEvent(event);
                	index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    focusX = event.getX(index == 0 ? 1 : 0);
                    focusY = event.getY(index == 0 ? 1 : 0);
                	if (!edgeTouched) listener.onGestureEnd(this);
                    resetState();
                	break;
            }
        }
        else {
            switch (action & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_POINTER_DOWN: {
	            	// Screen size gives the far edge limits; width 1080 with slop 24 makes maxX
	            	// 1056.
	            	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	            	maxX = dm.widthPixels - edgeSlop;
	            	maxY = dm.heightPixels - edgeSlop;
	            	// Drops any held-back start and old copies; initialEvent must be set before
	            	// updateFromEvent, which reads it as the baseline.
	            	resetState();
	            	initialEvent = MotionEvent.obtain(event);
	            	updateFromEvent(event);
	            	// Pointer 0 is in raw screen coordinates. Pointer 1 is moved to the screen by
	            	// the view's offset in rect.
	            	float x0Raw = event.getRawX();
	            	float y0Raw = event.getRawY();
	            	float x1Raw = getAdjustedX(event, 1, rect);
	            	float y1Raw = getAdjustedY(event, 1, rect);
	            	boolean firstEdge = ((x0Raw < edgeSlop) || (y0Raw < edgeSlop) || (x0Raw > maxX) || (y0Raw > maxY));
	            	boolean lastEdge = ((x1Raw < edgeSlop) || (y1Raw < edgeSlop) || (x1Raw > maxX) || (y1Raw > maxY));
	            	// Both on edge gives focus -1,-1; one on edge puts focus on the other finger
	            	// in view coordinates; neither lets the listener decide. If onGestureBegin
	            	// refuses, both flags stay false and moves are ignored until the next
	            	// second-finger down.
	            	if (firstEdge && lastEdge) {
	            		focusX = -1; //ignore it
	            		focusY = -1;
	            		edgeTouched = true;
	            	}
	            	else if (firstEdge) {
	            		focusX = event.getX(1);
	            		focusY = event.getY(1);
	            		edgeTouched = true;
	            	}
	            	else if (lastEdge) {
	            		focusX = event.getX(0);
	            		focusY = event.getY(0);
	            		edgeTouched = true;
	            	}
	            	else {
	            		inProgress = listener.onGestureBegin(this);
	            	}
	            	break;
	            }
	            // While a start is held back, a lifted finger moves the focus to the remaining
	            // one, and the held-back start is dropped, as one finger is left.
	            case MotionEvent.ACTION_POINTER_UP:
	            	if (!edgeTouched) {
	            		break;
	            	}
	            	index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                focusX = event.getX(index == 0 ? 1 : 0);
	                focusY = event.getY(index == 0 ? 1 : 0);
	                resetState();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	// Moves matter only while a start is held back; the edge test is rerun on the
	            	// newest positions against the limits saved at finger down.
	            	if (!edgeTouched) {
	            		break;
	            	}
	            	float x0Raw = event.getRawX();
	            	float y0Raw = event.getRawY();
	            	float x1Raw = getAdjustedX(event, 1, rect);
	            	float y1Raw = getAdjustedY(event, 1, rect);
	            	boolean firstEdge = ((x0Raw < edgeSlop) || (y0Raw < edgeSlop) || (x0Raw > maxX) || (y0Raw > maxY));
	            	boolean lastEdge = ((x1Raw < edgeSlop) || (y1Raw < edgeSlop) || (x1Raw > maxX) || (y1Raw > maxY));
	            	if (firstEdge && lastEdge) {
	            		focusX = -1; //ignore it
	            		focusY = -1;
	            	}
	            	else if (firstEdge) {
	            		focusX = event.getX(1);
	            		focusY = event.getY(1);
	            	}
	            	else if (lastEdge) {
	            		focusX = event.getX(0);
	            		focusY = event.getY(0);
	            	}
	            	else {
	            		// This branch does not call updateFromEvent, so onGestureBegin still sees
	            		// the spans from the second-finger down.
	            		edgeTouched = false;
	            		inProgress = listener.onGestureBegin(this);
	            	}
            		break;
        	default:
        		break;
            }
        }
        return true;
    }

    /**
     * Recycles and nulls both owned copies so none is recycled twice, and clears both flags; focus
     * and spans keep their last values.
     */
    public final void resetState() {
        if (initialEvent != null) {
            initialEvent.recycle();
            initialEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        edgeTouched = false;
        inProgress = false;
    }

    /**
     * Needs a baseline and two pointers in both events. Spans are the vector from pointer 0 to 1
     * and focus its midpoint: pointers at (100,200) and (300,200) give span parts 200 and 0, focus
     * (200,200). The -1 values mark span and scale for recomputation.
     */
    public final void updateFromEvent(MotionEvent event) {
        if (currentEvent != null)
            currentEvent.recycle();
        currentEvent = MotionEvent.obtain(event);

        currentSpan = -1;
        prevSpan = -1;
        scaleFactor = -1;

        final MotionEvent prev = initialEvent;
        final MotionEvent cur = event;

        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float cx0 = cur.getX(0);
        final float cy0 = cur.getY(0);
        final float cx1 = cur.getX(1);
        final float cy1 = cur.getY(1);

        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        prevSpanX = pvx;
        prevSpanY = pvy;
        currentSpanX = cvx;
        currentSpanY = cvy;
        focusX = cx0 + cvx * 0.5f;
        focusY = cy0 + cvy * 0.5f;

        currentPressure = cur.getPressure(0) + cur.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    @Override
    public float focusX() {
        return focusX;
    }

    @Override
    public float focusY() {
        return focusY;
    }

    @Override
    public float scaleFactor() {
        // Current span over baseline span, cached until the next event; spans 50 then 100 give
        // 2.0.
        if (scaleFactor == -1) {
            scaleFactor = currentSpan() / span();
        }
        return scaleFactor;
    }
}
