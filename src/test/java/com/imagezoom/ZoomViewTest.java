package com.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.QuaroTec.beauty.makeup.BCAE_Beauty_WhiteActivity;
import com.QuaroTec.beauty.makeup.BeautyWhiteEditorTest;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomViewTest {

    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void pinch(View view, float fromHalfSpan, float toHalfSpan) {
        float x = 160, y = 150;
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, x - fromHalfSpan, y);
        touch(view, secondDown, x - fromHalfSpan, y, x + fromHalfSpan, y);
        for (int step = 1; step <= 4; step++) {
            float half = fromHalfSpan + (toHalfSpan - fromHalfSpan) * step / 4;
            touch(view, MotionEvent.ACTION_MOVE, x - half, y, x + half, y);
        }
        touch(view, secondUp, x - toHalfSpan, y, x + toHalfSpan, y);
        touch(view, MotionEvent.ACTION_UP, x - toHalfSpan, y);
    }

    private static float[] values(ImageViewTouch view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void zoomModePinchesAndPansBothLayersWithoutBrushing() throws Exception {
        BCAE_Beauty_WhiteActivity editor = BeautyWhiteEditorTest.openEditor();
        float fitted = values(editor.ivUpper)[Matrix.MSCALE_X];
        editor.findViewById(R.id.beautyWhiteLinZoom).performClick();
        View upper = editor.findViewById(R.id.beautyWhiteViewUpper);

        pinch(upper, 40, 80);
        float[] zoomed = values(editor.ivUpper);
        assertEquals(2f, editor.ivUpper.getScale(), 0.01f);
        assertEquals(2f * fitted, zoomed[Matrix.MSCALE_X], 0.01f);
        assertEquals(editor.ivUpper.getImageMatrix(), editor.ivBottom.getImageMatrix());

        touch(upper, MotionEvent.ACTION_DOWN, 150, 150);
        touch(upper, MotionEvent.ACTION_MOVE, 120, 130);
        touch(upper, MotionEvent.ACTION_UP, 120, 130);
        float[] panned = values(editor.ivUpper);
        assertEquals(zoomed[Matrix.MTRANS_X] - 30, panned[Matrix.MTRANS_X], 0.01f);
        assertEquals(zoomed[Matrix.MTRANS_Y] - 20, panned[Matrix.MTRANS_Y], 0.01f);
        assertEquals(editor.ivUpper.getImageMatrix(), editor.ivBottom.getImageMatrix());

        for (int x = 0; x < editor.width; x += 7) {
            assertEquals(255, Color.alpha(editor.mutable.getPixel(x, editor.height / 3)));
        }
    }

    @Test
    public void pinchBelowTheFittedSizeEasesBackToIt() throws Exception {
        BCAE_Beauty_WhiteActivity editor = BeautyWhiteEditorTest.openEditor();
        editor.findViewById(R.id.beautyWhiteLinZoom).performClick();

        pinch(editor.findViewById(R.id.beautyWhiteViewUpper), 80, 50);
        assertTrue(editor.ivUpper.getScale() < 0.7f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, editor.ivUpper.getScale(), 0.001f);
        assertEquals(1f, editor.ivBottom.getScale(), 0.001f);
    }
}
