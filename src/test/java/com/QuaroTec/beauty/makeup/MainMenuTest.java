/*
 * Tests the main menu. Each test starts the menu with or without the camera and storage
 * permissions, discards the starts made during setup, and then taps buttons. The pick helper
 * answers the gallery request with a given Uri, and next checks which screen is started with what
 * extra. Covered paths are the beauty and makeup picks, rejected picks, body shape loading with
 * EXIF rotation and scaling, and the plain navigation buttons. The denied-permission path is also
 * covered, showing a dialog that leads to app settings.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.MinoMex.BCAE_ExitActivity;
import com.QuaroTec.camera.BCAE_Act_Camera;
import com.RenriVex.photo.BCAE_MyPhotos;
import com.ZenveRio.shape.editer.BCAE_Activity_Changer;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static BCAE_Main_Activity menu(boolean granted) {
        if (granted) {
            // Permissions are granted on the application before the activity starts, so its
            // start-up check sees them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        BCAE_Main_Activity menu = Robolectric.setupActivity(BCAE_Main_Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Each queued start is consumed, so later getNextStartedActivity calls see only what the
        // test itself causes.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // the permission request that every start makes
        }
        return menu;
    }

    private static Bitmap picture(int width, int height) {
        // A new bitmap's pixels are all zero, which is enough where only the size matters.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static File file(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The data is JPEG at quality 90 whatever name the caller gives, so colours may shift
            // slightly. The corner test allows for this with a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the button, checks the picker it starts and answers it with uri. */
    private static void pick(BCAE_Main_Activity menu, int button, int code, Uri uri) {
        menu.findViewById(button).performClick();
        // A start for result is recorded both in the for-result list and in the plain list, so the
        // plain entry is consumed too and must be the same intent.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        Intent request = shadowOf(menu).getNextStartedActivity();
        assertEquals(started.intent, request);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // receiveResult calls the menu's onActivityResult with the request code of the matching
        // start. Idling then lets any work it posted finish.
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // This consumes the next start and fails unless it targets the given screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void beautyAndMakeupOpenTheirScreenWithThePickedImage() throws Exception {
        BCAE_Main_Activity menu = menu(true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(60, 40).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri content = Uri.parse("content://gallery.test/images/7");
        // Only a Uri registered this way can be opened through the content resolver, so this one
        // is readable. The Uri with 404 below is not registered.
        shadowOf(menu.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png.toByteArray()));

        pick(menu, R.id.btnBeauty, 291, content);
        String copy = next(menu, BCAE_Beauty_Activity.class).getStringExtra("imagePath");
        // The beauty path copies content to a file, and width 60 shows the copy holds the picked
        // image.
        assertEquals(60, BitmapFactory.decodeFile(copy).getWidth());

        // The main looper's clock is moved on one second before the second pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File photo = file("photo.jpg", picture(50, 30));
        pick(menu, R.id.btnMakeup, 291, Uri.fromFile(photo));
        // A file Uri reaches the makeup screen as its own path.
        assertEquals(photo.getPath(), next(menu, BCAE_MakeUp_Activity.class).getStringExtra("imagePath"));
    }

    @Test
    public void unreadablePickAndGifPickShowAMessageAndOpenNothing() throws Exception {
        BCAE_Main_Activity menu = menu(true);
        pick(menu, R.id.btnMakeup, 291, Uri.parse("content://gallery.test/images/404"));
        assertEquals("Please select the image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The file holds JPEG data under a .gif name, so the message must come from the name.
        pick(menu, R.id.btnBeauty, 291, Uri.fromFile(file("anim.gif", picture(10, 10))));
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void bodyshapeOpensTheEditorWithTheUprightScaledBitmap() throws Exception {
        BCAE_Main_Activity menu = menu(true);
        File photo = file("body.jpg", picture(1200, 600));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The EXIF tag asks for a quarter turn, so the 1200x600 picture is upright as 600x1200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        pick(menu, R.id.btnBodyshape, 50000, Uri.fromFile(photo));
        next(menu, BCAE_Activity_Changer.class);
        Bitmap shown = BCAE_Main_Activity.bitmap;
        // The result is read from the static bitmap field. It must be taller than wide and fit
        // within the menu's maxWidth and maxHeight.
        assertTrue(shown.getHeight() > shown.getWidth());
        assertTrue(shown.getWidth() <= menu.maxWidth && shown.getHeight() <= menu.maxHeight);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bodyshapeEditorShowsAllFourCornersOfALandscapePhoto() throws Exception {
        BCAE_Main_Activity menu = menu(true);
        Bitmap picture = picture(900, 600);
        picture.eraseColor(Color.GRAY);
        int[] corners = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(corners[i]);
            // i%2*840 and i/2*540 place 60x60 squares at the four corners of the 900x600 picture:
            // red top-left, green top-right, blue bottom-left and yellow bottom-right.
            new Canvas(picture).drawRect(i % 2 * 840, i / 2 * 540, i % 2 * 840 + 60, i / 2 * 540 + 60, paint);
        }
        pick(menu, R.id.btnBodyshape, 50000, Uri.fromFile(file("wide.jpg", picture)));
        Intent intent = next(menu, BCAE_Activity_Changer.class);

        // The editor is built from the intent the menu started, and its body view is drawn into a
        // bitmap of the view's size.
        View view = Robolectric.buildActivity(BCAE_Activity_Changer.class, intent).setup().get().findViewById(R.id.bodyView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        for (int color : corners) {
            int count = 0;
            for (int pixel : pixels) {
                if (BeautyLipEditorTest.distance(pixel, color) < 60) {
                    count++;
                }
            }
            // Each corner colour must cover at least the 3600 pixels of one square, within a
            // distance of 60. So all four corners are shown and none is cropped away.
            assertTrue(count >= 60 * 60);
        }
    }

    @Test
    public void creationCameraAndBackOpenTheirScreens() {
        BCAE_Main_Activity menu = menu(true);
        menu.findViewById(R.id.btnCreation).performClick();
        next(menu, BCAE_MyPhotos.class);
        menu.findViewById(R.id.btnCamera).performClick();
        next(menu, BCAE_Act_Camera.class);
        menu.onBackPressed();
        // Back from the menu opens the exit screen rather than closing.
        next(menu, BCAE_ExitActivity.class);
    }

    @Test
    public void deniedPermissionShowsThePermissionDialog() {
        BCAE_Main_Activity menu = menu(false);
        menu.findViewById(R.id.btnCamera).performClick();
        // Without the permissions, tapping the camera button asks for them with request code 555
        // instead of opening the camera.
        assertEquals(555, shadowOf(menu).getLastRequestedPermission().requestCode);
        for (Intent started; (started = shadowOf(menu).getNextStartedActivity()) != null; ) {
            // Any start queued so far must be a component-less intent, so no screen was opened.
            assertNull(started.getComponent());
        }

        menu.onRequestPermissionsResult(555, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_permition_dos).performClick();
        // The dialog's button must open this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
    }
}
