/*
 * Exercises the main camera screen under Robolectric with Camera replaced by SensorCamera, which
 * hands the fixed photo to the JPEG callback and can refuse to open. Before each test, setUp
 * registers a back and a front camera, both at 90 degrees, resets the static facing and clears the
 * in-use flag. The tests tap the screen's own controls and then check its fields, the camera
 * shadow's state and the next started intent, advancing the main looper to run timed work.
 * Together they cover filter choice, the timer, the square strips, switching cameras, a timed
 * capture that hands temp.jpg to the preview, cancelling a countdown, a busy camera, gallery picks
 * and a denied permission. photo() is shared with CameraPreviewTest.
 */
package com.QuaroTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import app.gpu.Filters;
import app.gpu.ImageFilter;
import app.makeup.face.MakeupAssets;
import app.makeup.filter.FilterEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.SensorCamera.class)
public class CameraTest {

    /** Robolectric's camera, whose sensor hands back {@link #photo()} instead of an empty JPEG. */
    @Implements(Camera.class)
    public static class SensorCamera extends ShadowCamera {
        /**
         * The real Camera this shadow is attached to, passed back to the callback as the device
         * that took the picture.
         */
        @RealObject Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, and it runs synchronously, so the capture finishes
            // inside takePicture and the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(photo(), camera);
        }

        /** Set while another app holds the camera. */
        static boolean inUse;

        /**
         * Static open is shadowed so a test can make it throw, as the platform does for a camera
         * held elsewhere; otherwise Robolectric's default open runs.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            if (inUse) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }
    }

    /** A 160x120 JPEG, red in its top-left quarter and white elsewhere. */
    static byte[] photo() {
        // The image is landscape, 160 wide by 120 tall; the clip limits the red fill to x 0 to 80
        // and y 0 to 60, exactly one quarter.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 80, 60);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() {
        // Camera info is cleared first so nothing registered by an earlier test remains. Each
        // camera is registered under its facing constant, 0 for back and 1 for front, which is why
        // a switch to the back camera is later expected to open id 0.
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // As in a fresh process.
        BCAE_Act_Camera.lastFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // inUse is static and one test sets it, so it is reset before every test.
        SensorCamera.inUse = false;
    }

    /**
     * Grants through the application shadow, so permission checks made by the activity see the
     * permission as held.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void filtersTimesSquaresSwitchesAndCaptures() throws Exception {
        // Both permissions are granted before the activity starts, so setup opens the camera
        // instead of requesting access; deniedCameraFinishes shows the other path.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BCAE_Act_Camera camera = Robolectric.setupActivity(BCAE_Act_Camera.class);
        // A fresh start previews the front (selfie) camera.
        Camera front = camera.controller.camera;
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera.controller.cameraId);
        assertTrue(shadowOf(front).isPreviewing());

        camera.filterButton.performClick();
        assertEquals(View.VISIBLE, camera.filterPanel.getVisibility());
        // There are 21 tiles, and tiles are found by ids 0 to 20, so id 19 is the Grayscale tile
        // and id 3 the Brannan tile.
        assertEquals(21, camera.filterLayout.getChildCount());
        camera.findViewById(19).performClick();
        assertEquals(Filters.Grayscale.class, camera.currentFilter.getClass());
        camera.findViewById(3).performClick();
        assertEquals(Filters.Brannan.class, camera.currentFilter.getClass());
        // effectsText shows the chosen filter's name in capitals.
        assertEquals("BRANNAN", camera.effectsText.getText().toString());
        camera.closeButton.performClick();
        assertEquals(View.INVISIBLE, camera.filterPanel.getVisibility());

        camera.randomFilterButton.performClick();
        // load reports its filter through a callback, so a one-element array lets the lambda store
        // it; the assertion that follows relies on load calling back before it returns.
        ImageFilter[] chosen = new ImageFilter[1];
        new FilterEngine().load(camera.randomIndexValue, camera, filter -> chosen[0] = filter);
        assertEquals(chosen[0].getClass(), camera.currentFilter.getClass());
        assertEquals(camera.effectNames[camera.randomIndexValue], camera.effectsText.getText().toString());

        camera.timerButton.performClick();
        // setProgress fires the seek bar listener, which sets both timerSeconds and the label; a
        // progress of 2 means two seconds.
        camera.timerSeekBar.setProgress(2);
        assertEquals(2, camera.timerSeconds);
        assertEquals("2", camera.timeSetText.getText().toString());

        camera.rectButton.performClick();
        assertEquals(View.VISIBLE, camera.stripTop.getVisibility());
        assertEquals(View.VISIBLE, camera.stripBottom.getVisibility());
        // Each strip takes half of the height left over once a square of the layout's width is cut
        // out; on a 480x800 layout that is (800-480)/2 = 160.
        int strip = (camera.mainLayout.getHeight() - camera.mainLayout.getWidth()) / 2;
        assertTrue(strip > 0);
        assertEquals(strip, camera.stripTop.getLayoutParams().height);

        // Switching waits 2.5 s after the last switch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The looper was advanced three seconds, past the 2.5-second wait, so this tap is not
        // ignored; the front camera is released, and the back camera opens as id 0 and starts
        // previewing.
        camera.switchButton.performClick();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, camera.controller.cameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.controller.camera).isPreviewing());
        // The second switch needs another wait for the same reason before the front camera comes
        // back.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        camera.switchButton.performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera.controller.cameraId);
        Camera device = camera.controller.camera;
        assertTrue(shadowOf(device).isPreviewing());

        // Capture starts the two-second countdown, and the label still reads 2. Autofocus is
        // requested only when the countdown ends, and reporting a successful focus leads to
        // takePicture, whose shadow delivers photo().
        camera.captureButton.performClick();
        assertEquals("2", camera.timeSetText.getText().toString());
        assertFalse(shadowOf(device).hasRequestedAutoFocus());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(BCAE_Act_Camera_Preview.class.getName(), preview.getComponent().getClassName());
        String path = MakeupAssets.appFolderPath + "temp.jpg";
        assertEquals(path, preview.getStringExtra("file_cap"));
        // flag 1 with cameraId 1 are the values CameraPreviewTest opens as a front square shot;
        // rotation is 0.
        assertEquals(1, preview.getIntExtra("flag", -1));
        assertEquals(0, preview.getIntExtra("rotation", -1));
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file keeps the sensor's 160x120 size, so no turning or cropping happens here;
        // the preview screen does that.
        assertEquals(160, saved.getWidth());
        assertEquals(120, saved.getHeight());
        // The chosen filter is stored in the static lastFilter as the same object, not a copy of
        // its class.
        assertSame(camera.currentFilter, BCAE_Act_Camera.lastFilter);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void volumeDownDuringTheCountdownAddsNoCaptureThatBackCannotCancel() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BCAE_Act_Camera camera = Robolectric.setupActivity(BCAE_Act_Camera.class);
        camera.timerButton.performClick();
        camera.timerSeekBar.setProgress(2);
        camera.captureButton.performClick();
        // Volume down while the countdown runs must not queue a second capture, because after back
        // finishes the screen and three seconds pass, no autofocus has been requested at all.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(shadowOf(camera.controller.camera).hasRequestedAutoFocus());
    }

    @Test
    public void aCameraInUseIsReportedAndACaptureRestartsTheScreen() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before setup so that the very first open throws; the screen reports this with a
        // toast instead of crashing.
        SensorCamera.inUse = true;
        BCAE_Act_Camera camera = Robolectric.setupActivity(BCAE_Act_Camera.class);
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
        // With no camera available, a capture tap starts this screen anew and finishes the current
        // one.
        camera.captureButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
        assertEquals(BCAE_Act_Camera.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPickOpensTheFilterScreenAndAGifIsRefused() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BCAE_Act_Camera camera = Robolectric.setupActivity(BCAE_Act_Camera.class);
        File photo = new File(camera.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), photo());
        // The .gif file holds the same JPEG bytes, so only its name sets it apart from photo.jpg.
        File gif = new File(camera.getCacheDir(), "anim.gif");
        Files.write(gif.toPath(), photo());

        camera.galleryButton.performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        // receiveResult delivers the pick as if the gallery had returned this file Uri; idling
        // then runs whatever the screen posted in response.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        Intent filters = shadowOf(camera).getNextStartedActivity();
        assertEquals(BCAE_Act_Filters.class.getName(), filters.getComponent().getClassName());
        assertEquals(photo.getPath(), filters.getStringExtra("imagePath"));

        camera.galleryButton.performClick();
        pick = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        ShadowLooper.idleMainLooper();
        // The refused pick starts nothing and shows a toast instead.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraFinishes() {
        BCAE_Act_Camera camera = Robolectric.setupActivity(BCAE_Act_Camera.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // 111 is the request code, and -1 is PackageManager.PERMISSION_DENIED.
        camera.onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        assertTrue(camera.isFinishing());
    }
}
