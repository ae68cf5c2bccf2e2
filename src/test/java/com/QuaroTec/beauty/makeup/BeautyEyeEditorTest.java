/*
 * Robolectric test for BCAE_Beauty_EyeActivity opened from the beauty hub. Each of four tools must
 * change pixels of the edit bitmap of MakeUpView only inside the upper two thirds of the detected
 * face rectangle, and closing must return the edit bitmap to the source. The test then brightens,
 * submits and saves, expecting result code 100 and a saved file as wide as the source that differs
 * from it. changed finds the bounding box of differing pixels.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.QuaroTec.supportedclass.MakeUpView;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BeautyEyeEditorTest {

    @Before
    public void runTasksInline() {
        // Runs AsyncTask work at once on the calling thread, so a tool's result is ready after its
        // click and one looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The bounds of the pixels that differ between a and b, or null when none do. */
    private static Rect changed(Bitmap a, Bitmap b) {
        // Stays null until the first differing pixel seeds a one-pixel rect; later ones are merged
        // with union. The scan uses the size of a, so b must be at least as large.
        Rect rect = null;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    if (rect == null) {
                        rect = new Rect(x, y, x + 1, y + 1);
                    }
                    rect.union(x, y);
                }
            }
        }
        return rect;
    }

    @Test
    public void eachToolChangesThePixelsAroundTheEyesAndSaveReturnsTheFile() throws Exception {
        BCAE_Beauty_Activity hub = BeautyHubTest.openHub();
        hub.findViewById(R.id.beautyLinEye).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        BCAE_Beauty_EyeActivity editor = Robolectric.buildActivity(BCAE_Beauty_EyeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MakeUpView view = editor.makeUpView;
        // The view's four readiness flags must all be set before any tool is clicked.
        assertTrue(view.lensReady && view.clipReady && view.maskReady && view.regionReady);

        // The eyes and the skin under them lie in the face's upper two thirds, above the mouth.
        Rect face = BCAE_Beauty_Activity.faceRect;
        // For a face rect (100,100,400,400) the band is (100,100,400,300).
        Rect eyeBand = new Rect(face.left, face.top, face.right, face.top + face.height() * 2 / 3);
        int[] tools = {R.id.beautyEyeLinColor, R.id.beautyEyeLinLarge, R.id.beautyEyeLinBrightness, R.id.beautyEyeLinDarkCircle};
        for (int tool : tools) {
            editor.findViewById(tool).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Bounds of every pixel the tool changed; null would mean the tool drew nothing.
            Rect edited = changed(editor.sourceBitmap, view.editBitmap);
            assertNotNull("tool " + tool, edited);
            // contains requires the whole changed box to lie inside the band.
            assertTrue("tool " + tool + " changed " + edited, eyeBand.contains(edited));
            // Close drops the preview and goes back to the tools.
            editor.findViewById(R.id.beautyEyeLinClose).performClick();
            assertEquals(null, changed(editor.sourceBitmap, view.editBitmap));
        }

        // Brightening after a colour pass lightens the eye itself.
        editor.findViewById(R.id.beautyEyeLinBrightness).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int x = view.leftEyeCenter.x, y = view.leftEyeCenter.y;
        // Green at the left eye's centre must rise above the source's value there.
        assertTrue(Color.green(view.editBitmap.getPixel(x, y)) > Color.green(editor.sourceBitmap.getPixel(x, y)));
        // Submit keeps the edit, and the header click then saves and finishes the editor.
        editor.findViewById(R.id.beautyEyeLinSubmit).performClick();
        editor.findViewById(R.id.beautyEyeLinHeader).performClick();

        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        // 100 is the result code this editor returns on save.
        assertEquals(100, shadow.getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadow.getResultIntent().getData().getPath());
        assertEquals(editor.sourceBitmap.getWidth(), saved.getWidth());
        // The saved file differs somewhere from the source, so the submitted edit was written out.
        assertNotNull(changed(editor.sourceBitmap, saved));
    }
}
