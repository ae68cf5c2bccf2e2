/*
 * Robolectric tests for BCAE_Beauty_Blur_Activity, opened with the intent the beauty hub starts it
 * with. A brush stroke on the upper layer in the default mode erases it to show the blurred layer,
 * while zoom mode leaves it intact. Saving returns the edited file, or cancels when nothing was
 * brushed. swing measures how striped a row is, and brush drags a horizontal stroke and maps its
 * height into photo pixels.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BeautyBlurEditorTest {

    private static BCAE_Beauty_Blur_Activity open() throws Exception {
        BCAE_Beauty_Activity hub = BeautyHubTest.openHub();
        hub.findViewById(R.id.beautyLinDSLR).performClick();
        // The editor is built from the same intent the hub asked to start, so it receives the
        // photo the hub passes.
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        BCAE_Beauty_Blur_Activity editor = Robolectric.buildActivity(BCAE_Beauty_Blur_Activity.class, intent).setup().get();
        // Idles the main looper so work posted during setup finishes before the test touches the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** How far the blue channel swings along 16 pixels of row y from x: the photo's stripes. */
    private static int swing(Bitmap bitmap, int x, int y) {
        // min starts at the top and max at the bottom of the 0..255 range, so the first pixel sets
        // both.
        int min = 255, max = 0;
        for (int i = 0; i < 16; i++) {
            int blue = Color.blue(bitmap.getPixel(x + i, y));
            min = Math.min(min, blue);
            max = Math.max(max, blue);
        }
        return max - min;
    }

    /** A brush stroke across the upper layer, in view pixels, at height y; returns y in photo pixels. */
    private static int brush(BCAE_Beauty_Blur_Activity editor, float y) {
        View upper = editor.findViewById(R.id.beautyBlurViewUpper);
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_DOWN, 20, y);
        // Moves every 10 pixels from x 30 to 20 short of the right edge; the stroke starts and
        // ends 20 pixels in.
        for (int x = 30; x <= upper.getWidth() - 20; x += 10) {
            BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_MOVE, x, y);
        }
        BeautyWhiteEditorTest.touch(upper, MotionEvent.ACTION_UP, upper.getWidth() - 20, y);
        float[] point = {100, y};
        Matrix toBitmap = new Matrix();
        // Inverting the image matrix turns the view point (100, y) into photo coordinates; only
        // its y is returned, as the photo row the stroke crossed.
        editor.ivUpper.getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(point);
        return (int) point[1];
    }

    @Test
    public void brushRevealsTheBlurredLayerAndSaveReturnsTheFile() throws Exception {
        BCAE_Beauty_Blur_Activity editor = open();
        int row = brush(editor, 60);

        editor.findViewById(R.id.beautyBlurLinHeader).performClick();
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        // A save finishes with result code 400 and a file URI whose path decodes to a bitmap as
        // wide as the photo.
        assertEquals(400, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getData().getPath());
        assertEquals(editor.width, saved.getWidth());
        // The brushed background lost its stripes; the subject below keeps them.
        assertTrue(swing(saved, 100, row) < swing(editor.original, 100, row) / 4);
        // A row three quarters down the photo, taken as one the stroke did not reach.
        int kept = editor.height * 3 / 4;
        assertTrue(swing(saved, 100, kept) > swing(editor.original, 100, kept) * 3 / 4);
        // Brushed pixels are the blurred layer's, the others the photo's.
        assertTrue(BeautyLipEditorTest.distance(saved.getPixel(100, row), editor.blurred.getPixel(100, row)) <= 12);
        assertTrue(BeautyLipEditorTest.distance(saved.getPixel(100, kept), editor.original.getPixel(100, kept)) <= 12);
    }

    @Test
    public void zoomModeWipesNothingAndUntouchedSaveCancels() throws Exception {
        BCAE_Beauty_Blur_Activity editor = open();
        editor.findViewById(R.id.beautyBlurLinZoom).performClick();
        int row = brush(editor, 60);
        // In zoom mode the stroke moves the image instead of erasing, so the upper layer's pixel
        // still equals the photo's.
        assertEquals(editor.original.getPixel(100, row), editor.mutable.getPixel(100, row));
        editor.findViewById(R.id.beautyBlurLinHeader).performClick();
        assertTrue(editor.isFinishing());
        // Nothing was erased, so the header click finishes with RESULT_CANCELED instead of saving.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        editor = open();
        editor.findViewById(R.id.beautyBlurLinZoom).performClick();
        // Choosing the blur tool after zoom returns the brush to erasing: the brushed pixel
        // becomes fully transparent in the upper layer.
        editor.findViewById(R.id.beautyBlurLinBlur).performClick();
        row = brush(editor, 60);
        assertEquals(0, Color.alpha(editor.mutable.getPixel(100, row)));
    }
}
