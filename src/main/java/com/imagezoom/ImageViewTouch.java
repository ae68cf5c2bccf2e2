package com.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.effects.DefaultGestureListener;
import app.effects.Easing;
import app.effects.RotatedBitmap;
import app.effects.TouchInfo;
import app.effects.TwoFingerGestureDetector;

/**
 * Shows its bitmap fitted into the view; one finger pans it and two fingers pinch-zoom it. The
 * shown matrix is baseMatrix (the fit) followed by suppMatrix (the user's pan and zoom).
 */
public class ImageViewTouch extends ImageView {

    public Matrix baseMatrix = new Matrix();
    public Matrix suppMatrix = new Matrix();
    public Matrix displayMatrix = new Matrix();
    public RotatedBitmap bitmapDisplayed = new RotatedBitmap(null, 0);
    public TwoFingerGestureDetector pinchDetector;
    public float maxZoom = 4f;
    public float minZoom = 0.5f;
    public float lastX;
    public float lastY;

    public ImageViewTouch(Context context) {
        super(context);
        init();
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setScaleType(ScaleType.MATRIX);
        pinchDetector = new TwoFingerGestureDetector(getContext(), new PinchListener());
    }

    /**
     * Shows bitmap. With reset the user's pan and zoom are dropped, and matrix (when not null)
     * becomes the new one; otherwise they are kept.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        super.setImageBitmap(bitmap);
        bitmapDisplayed.setBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
            if (matrix != null) {
                suppMatrix.set(matrix);
            }
        }
        updateBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmapReset(bitmap, false, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Fits the (rotated) bitmap into the view, centred. Without a size or a bitmap it is identity.
     */
    public void updateBaseMatrix() {
        baseMatrix.reset();
        if (getWidth() == 0 || getHeight() == 0 || bitmapDisplayed.getBitmap() == null) {
            return;
        }
        float width = bitmapDisplayed.getRotatedWidth();
        float height = bitmapDisplayed.getRotatedHeight();
        float scale = Math.min(getWidth() / width, getHeight() / height);
        baseMatrix.set(bitmapDisplayed.getMatrix());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The user's zoom: 1 is the fitted size.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(minZoom, Math.min(maxZoom, scale));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale over durationMs, easing out, one step a frame.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final long startTime = SystemClock.uptimeMillis();
        final float oldScale = getScale();
        post(new Runnable() {
            @Override
            public void run() {
                float time = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(Easing.easeOutCubic(time, oldScale, scale - oldScale, durationMs), centerX, centerY);
                if (time < durationMs) {
                    postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at either edge.
     */
    public void center() {
        if (bitmapDisplayed.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmapDisplayed.getRotatedWidth(), bitmapDisplayed.getRotatedHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinchDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pinchDetector.isInProgress() && event.getPointerCount() == 1) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on panning from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each accepted pinch step zooms by its span ratio around the fingers' focus; a pinch that
     * ends below the fitted size springs back to it.
     */
    public class PinchListener extends DefaultGestureListener {
        @Override
        public boolean onGestureUpdate(TouchInfo info) {
            zoomTo(getScale() * info.scaleFactor(), info.focusX(), info.focusY());
            return true;
        }

        @Override
        public void onGestureEnd(TouchInfo info) {
            if (getScale() < 1f) {
                zoomTo(1f, getWidth() / 2f, getHeight() / 2f, 200f);
            }
        }
    }
}
