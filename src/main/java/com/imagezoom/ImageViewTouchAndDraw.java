package com.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A zoom view whose touches belong either to the image (pan and pinch) or to drawing, which its
 * screen does itself through a touch listener.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {

    public enum DrawMode {
        IMAGE,
        DRAW
    }

    public DrawMode drawMode = DrawMode.DRAW;

    public ImageViewTouchAndDraw(Context context) {
        super(context);
    }

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    /**
     * In IMAGE mode the touch pans or zooms the image; in DRAW mode the view leaves it alone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == DrawMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
