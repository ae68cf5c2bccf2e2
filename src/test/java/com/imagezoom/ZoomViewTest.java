/*
 * Checks the zoom mode of the beauty-white editor, opened through BeautyWhiteEditorTest's helpers.
 * A two-finger spread on the upper view must double the scale of both image layers, and a
 * one-finger drag must pan them. A finger left down after a second one is lifted must keep
 * panning. Throughout, a sampled row of the editor's mutable bitmap must stay fully opaque.
 */
package com.imagezoom;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.QuaroTec.beauty.makeup.BCAE_Beauty_WhiteActivity;
import com.QuaroTec.beauty.makeup.BeautyWhiteEditorTest;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomViewTest {

    private static float[] values(ImageViewTouch view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void zoomModePinchesAndPansBothLayersWithoutBrushing() throws Exception {
        BCAE_Beauty_WhiteActivity editor = BeautyWhiteEditorTest.openEditor();
        // This records the scale of the fitted matrix before zooming, to compare the absolute
        // matrix entry later.
        float fitted = values(editor.ivUpper)[Matrix.MSCALE_X];
        editor.findViewById(R.id.beautyWhiteLinZoom).performClick();
        View upper = editor.findViewById(R.id.beautyWhiteViewUpper);

        // Two fingers 80 px apart spread to 160 px around (160, 150).
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_DOWN, 120, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_POINTER_DOWN | pointer, 120, 150, 200, 150);
        for (int half = 50; half <= 80; half += 10) {
            BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_MOVE, 160 - half, 150, 160 + half, 150);
        }
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_POINTER_UP | pointer, 80, 150, 240, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_UP, 80, 150);
        float[] zoomed = values(editor.ivUpper);
        // A spread from 80 px to 160 px gives factor 2. getScale reads 2 while the matrix entry
        // reads 2 × fitted, so getScale is relative to the fitted scale.
        assertEquals(2f, editor.ivUpper.getScale(), 0.01f);
        assertEquals(2f * fitted, zoomed[Matrix.MSCALE_X], 0.01f);
        // Both layers must end with equal matrices, so they stay aligned.
        assertEquals(editor.ivUpper.getImageMatrix(), editor.ivBottom.getImageMatrix());

        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_DOWN, 150, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_MOVE, 120, 130);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_UP, 120, 130);
        float[] panned = values(editor.ivUpper);
        // A drag of (−30, −20) must shift the translation by the same amounts.
        assertEquals(zoomed[Matrix.MTRANS_X] - 30, panned[Matrix.MTRANS_X], 0.01f);
        assertEquals(zoomed[Matrix.MTRANS_Y] - 20, panned[Matrix.MTRANS_Y], 0.01f);
        assertEquals(editor.ivUpper.getImageMatrix(), editor.ivBottom.getImageMatrix());

        // A finger in the screen's edge zone, a second one put down and lifted: the first pans on.
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_DOWN, 2, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_POINTER_DOWN | pointer, 2, 150, 200, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_POINTER_UP | pointer, 2, 150, 200, 150);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_MOVE, 32, 170);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_UP, 32, 170);
        // The 30 px move to x = 32 pans by +30 and cancels the earlier −30, so the x translation
        // matches the value after the pinch.
        assertEquals(zoomed[Matrix.MTRANS_X], values(editor.ivUpper)[Matrix.MTRANS_X], 0.01f);
        assertEquals(editor.ivUpper.getImageMatrix(), editor.ivBottom.getImageMatrix());

        // Every seventh column of the row a third of the way down must still have alpha 255.
        for (int x = 0; x < editor.width; x += 7) {
            assertEquals(255, Color.alpha(editor.mutable.getPixel(x, editor.height / 3)));
        }
    }
}
