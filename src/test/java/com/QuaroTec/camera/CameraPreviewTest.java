/*
 * Drives the capture preview screen under Robolectric with a fixed JPEG placed where the camera
 * screen leaves its shot, then checks the pixels of what is shown and saved. setUp writes the
 * picture before each test, and open starts the screen with the same extras the camera screen
 * sends. red samples a single pixel to find where the photo's red quarter landed after turning,
 * cropping and mirroring. The rest of the photo is white, so that one quarter is enough to locate
 * it.
 */
package com.QuaroTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import app.makeup.face.MakeupAssets;

import com.QuaroTec.beauty.makeup.BCAE_Beauty_Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    File capture;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so any decoding or saving the screen
        // starts in the background is already done when setup returns and the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The folder is created first because Files.write fails when the parent directory is
        // missing.
        new File(MakeupAssets.appFolderPath).mkdirs();
        // Built the same way CameraTest expects the file_cap extra to read: appFolderPath followed
        // directly by temp.jpg, with no separator added.
        capture = new File(MakeupAssets.appFolderPath + "temp.jpg");
        Files.write(capture.toPath(), CameraTest.photo());
    }

    /**
     * flag and cameraId pick the crop mode and the camera, while rotation stays 0; idling the main
     * looper afterwards runs posted work so the image is shown and saved before the screen is
     * returned.
     */
    BCAE_Act_Camera_Preview open(int flag, int cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCAE_Act_Camera_Preview.class)
                .putExtra("file_cap", capture.getPath()).putExtra("flag", flag)
                .putExtra("rotation", 0).putExtra("cameraId", cameraId);
        BCAE_Act_Camera_Preview preview = Robolectric.buildActivity(BCAE_Act_Camera_Preview.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return preview;
    }

    /** Whether the pixel at a quarter or three quarters of each side is the photo's red. */
    static boolean red(Bitmap bitmap, int quarterX, int quarterY) {
        // quarterX and quarterY are 1 or 3, so the sample falls at 25% or 75% of a side, the
        // middle of one quadrant; for a 120-pixel side, 120*3/4 gives 90, and multiplying before
        // dividing keeps the integer result exact.
        int pixel = bitmap.getPixel(bitmap.getWidth() * quarterX / 4, bitmap.getHeight() * quarterY / 4);
        // Loose thresholds absorb JPEG and scaling blur: white has green 255 and fails, while the
        // photo's red passes.
        return Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }

    @Test
    public void showsSavesRotatesEditsAndRemovesTheFrontSquareShot() {
        BCAE_Act_Camera_Preview preview = open(1, 1);
        // The 160x120 shot, scaled to the screen width, turned upright (270), cropped square
        // and mirrored: its red top-left quarter ends bottom right.
        Bitmap shown = ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap();
        // The 160-pixel side is scaled to the screen width W and the 120-pixel side to 3W/4; after
        // the quarter turn the image is 3W/4 wide and W tall, and the square crop keeps 3W/4 for
        // both sides, for example 360 when W is 480.
        int side = preview.displayMetrics.widthPixels * 3 / 4;
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        assertTrue(red(shown, 3, 3));
        // The other three quadrants are checked as well, so an image that was turned but not
        // mirrored, or not turned at all, cannot pass.
        assertFalse(red(shown, 1, 1) || red(shown, 1, 3) || red(shown, 3, 1));
        String saved = MakeupAssets.appFolderPath + preview.uniqueId + ".jpg";
        assertTrue(red(BitmapFactory.decodeFile(saved), 3, 3));

        // Rotating rewrites the saved file: red moves from bottom right (3,3) to bottom left
        // (1,3), matching a clockwise quarter turn of the square.
        preview.rotateBar.performClick();
        Bitmap rotated = BitmapFactory.decodeFile(saved);
        assertTrue(red(rotated, 1, 3));
        assertFalse(red(rotated, 3, 3));

        // The editor receives the saved, rotated file, not the original capture.
        preview.editBar.performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(BCAE_Beauty_Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saved, edit.getStringExtra("imagePath"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Removing deletes temp.jpg, starts the camera screen again and finishes this one.
        preview.removeBar.performClick();
        assertFalse(capture.exists());
        assertEquals(BCAE_Act_Camera.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backShotInFullFrameIsTurnedButNotCroppedOrMirrored() {
        BCAE_Act_Camera_Preview preview = open(0, 0);
        Bitmap shown = ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap();
        // Width 3W/4 and height W: the shot is turned upright but keeps its full frame.
        assertEquals(preview.displayMetrics.widthPixels * 3 / 4, shown.getWidth());
        assertEquals(preview.displayMetrics.widthPixels, shown.getHeight());
        // The red quarter lands at top right, where a clockwise quarter turn with no mirroring
        // puts a top-left quarter.
        assertTrue(red(shown, 3, 1));
        assertFalse(red(shown, 1, 1) || red(shown, 1, 3) || red(shown, 3, 3));
    }
}
