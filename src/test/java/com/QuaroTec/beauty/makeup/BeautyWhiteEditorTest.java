/*
 * Tests the whitening editor, opened directly on a generated 400x520 photo. The test gives the
 * editor a solid blue beautified layer, drags a one-finger brush down the upper view, and checks
 * the mask bitmap mutable. It must be cleared under the stroke and still opaque in a corner.
 * Saving must then produce a full-width image that is blue under the stroke and original
 * elsewhere. The touch points are in view coordinates, so the checks map them to bitmap pixels
 * through the inverse of the upper image's matrix.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BeautyWhiteEditorTest {

    public static BCAE_Beauty_WhiteActivity openEditor() throws Exception {
        // The photo uses its own file name, so it does not overwrite the hub test's file.
        File file = BeautyHubTest.photo("beauty-white.png", 400, 520);
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        BCAE_Beauty_WhiteActivity editor = Robolectric.buildActivity(BCAE_Beauty_WhiteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Sends view a touch with one pointer per x, y pair. */
    public static void touch(View view, int action, float... xy) {
        // Integer division drops an unpaired trailing value. For example, five values give two
        // pointers.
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
        // The pointers get ids 0 to count-1 at full pressure. Meta state, button state, device id,
        // edge flags, source and flags are all 0, and the x and y precision is 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, since the view has no further use for
        // it.
        event.recycle();
    }

    @Test
    public void brushRevealsTheFilteredLayerAndSaveReturnsTheFile() throws Exception {
        BCAE_Beauty_WhiteActivity editor = openEditor();
        // The filter stand-in hands the photo through, so a plain blue layer stands for its output.
        editor.beautified = Bitmap.createBitmap(editor.width, editor.height, Bitmap.Config.ARGB_8888);
        // The layer is set before the tab is clicked, so what the click shows comes from this blue
        // bitmap.
        editor.beautified.eraseColor(Color.BLUE);
        editor.findViewById(R.id.beautyWhiteLinMiddel).performClick();

        View upper = editor.findViewById(R.id.beautyWhiteViewUpper);
        // The stroke runs straight down from (160,100) to (160,200) in 10-pixel moves.
        touch(upper, MotionEvent.ACTION_DOWN, 160, 100);
        for (int y = 110; y <= 200; y += 10) {
            touch(upper, MotionEvent.ACTION_MOVE, 160, y);
        }
        touch(upper, MotionEvent.ACTION_UP, 160, 200);

        float[] point = {160, 150};
        Matrix toBitmap = new Matrix();
        editor.ivUpper.getImageMatrix().invert(toBitmap);
        toBitmap.mapPoints(point);
        // Alpha 0 in the mask at the mid-stroke point means the layer below shows through. The
        // corner at (5,5), far from the stroke, must stay fully opaque.
        assertEquals(0, Color.alpha(editor.mutable.getPixel((int) point[0], (int) point[1])));
        assertEquals(255, Color.alpha(editor.mutable.getPixel(5, 5)));

        editor.findViewById(R.id.beautyWhiteLinHeader).performClick();
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(500, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getData().getPath());
        assertEquals(editor.width, saved.getWidth());
        // The saved pixel under the stroke comes from the blue layer, and the untouched corner
        // comes from the original photo.
        assertEquals(Color.BLUE, saved.getPixel((int) point[0], (int) point[1]));
        assertEquals(editor.original.getPixel(5, 5), saved.getPixel(5, 5));
    }
}
