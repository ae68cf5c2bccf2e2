/*
 * Robolectric tests for the beauty hub screen. Each test writes a colour-gradient PNG to the temp
 * folder, opens the hub on it and drains the main looper. With AsyncTask work run inline,
 * everything started during setup has finished before the checks. The tests then check the shown
 * bitmap, the static landmark and face fields, the intent each tool tab starts, and how a tool's
 * result replaces the photo. The static helpers photo and openHub are reused by the lip and white
 * editor tests, so the size chosen here also sets the face those tests paint on.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.QuaroTec.camera.BCAE_Act_Filters_SavePic;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;

import app.makeup.face.MakeupAssets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BeautyHubTest {

    @Before
    public void runTasksInline() {
        // Every AsyncTask then runs on the thread that executes it, so tasks started during
        // activity setup finish before openHub idles the looper. This must run before openHub; it
        // is annotated @Before for that reason.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A PNG whose colour changes across it, so warps and tints show. */
    public static File photo(String name, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises across the width, green down the height, and blue repeats in a
                // 16-pixel saw. For example, x=200, y=260 on a 400x520 photo gives red
                // 80+200*150/400=155, green 60+260*150/520=135 and blue (460%16)*8=96. The largest
                // value is 80+149=229, so no channel spills into its neighbour.
                pixels[y * width + x] = 0xFF000000 | ((80 + x * 150 / width) << 16) | ((60 + y * 150 / height) << 8) | ((x + y) % 16 * 8);
            }
        }
        // The name is fixed per caller, so a later call with the same name overwrites the earlier
        // file.
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the decoded pixels match the
            // array exactly.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the hub with a new photo and lets face detection finish. */
    public static BCAE_Beauty_Activity openHub() throws Exception {
        // A 400x520 portrait photo, which the dependent tests treat as holding the face that
        // detection finds.
        File file = photo("beauty-face.png", 400, 520);
        Intent intent = new Intent().putExtra("imagePath", file.getPath());
        BCAE_Beauty_Activity hub = Robolectric.buildActivity(BCAE_Beauty_Activity.class, intent).setup().get();
        // Idling runs the work the hub posted to the main thread, so landmarks and the face box
        // are filled in before the hub is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    @Test
    public void showsPhotoDetectsFaceAndOpensEachToolWithTheTempCopy() throws Exception {
        BCAE_Beauty_Activity hub = openHub();

        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.beautyBitmap)).getDrawable()).getBitmap();
        // The shown bitmap is expected to be scaled to the full screen width.
        assertEquals(hub.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        // No screen exists for Blemish, so its tab is not shown.
        assertEquals(View.GONE, hub.findViewById(R.id.beautyLinBlemish).getVisibility());
        File copy = new File(hub.imagePath);
        // The hub must work on its own copy under MakeupAssets.tempFolderPath rather than on the
        // picked file.
        assertTrue(copy.exists() && copy.getPath().startsWith(MakeupAssets.tempFolderPath));
        assertTrue(new File(hub.getFilesDir(), "shape_detector.dat").length() > 0);
        // landmarkPoints, faceRect and faceBounds are static, so they outlive the activity and are
        // read by the editor tests. The lip editor test empties this list on purpose.
        assertEquals(43, BCAE_Beauty_Activity.landmarkPoints.size());
        Rect face = BCAE_Beauty_Activity.faceRect;
        // The face box must be non-empty and lie wholly inside the shown bitmap, whose coordinates
        // the landmarks share.
        assertTrue(!face.isEmpty() && new Rect(0, 0, shown.getWidth(), shown.getHeight()).contains(face));
        assertEquals(face.left, BCAE_Beauty_Activity.faceBounds[0]);

        // The lip editor is named by string. The blur entry below replaces "LipActivity" with
        // "Blur_Activity", which gives the same package's BCAE_Beauty_Blur_Activity.
        String lips = BCAE_Beauty_Activity.class.getPackage().getName() + ".BCAE_Beauty_LipActivity";
        // Each row gives the tab view id, the expected request code, the target class name and the
        // MakeupType sent as "isBlushChecked". The three makeup tabs share one editor and differ
        // only by that extra; null means the extra must be absent.
        Object[][] tabs = {
                {R.id.beautyLinLipsColor, 200, lips, BCAE_Beauty_Activity.MakeupType.LIPCOLOR},
                {R.id.beautyLinFoundation, 200, lips, BCAE_Beauty_Activity.MakeupType.FOUNDATION},
                {R.id.beautyLinBlush, 200, lips, BCAE_Beauty_Activity.MakeupType.BLUSH},
                {R.id.beautyLinEye, 100, BCAE_Beauty_EyeActivity.class.getName(), null},
                {R.id.beautyLinWhite, 500, BCAE_Beauty_WhiteActivity.class.getName(), null},
                {R.id.beautyLinDSLR, 400, lips.replace("LipActivity", "Blur_Activity"), null}};
        for (Object[] tab : tabs) {
            hub.findViewById((Integer) tab[0]).performClick();
            // Taking the next started activity removes it from the shadow's list, so each pass
            // sees only the start caused by its own click.
            ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
            assertEquals(tab[1], started.requestCode);
            Intent intent = started.intent;
            assertEquals(tab[2], intent.getComponent().getClassName());
            assertEquals(hub.imagePath, intent.getStringExtra("imagePath"));
            // Enum constants are single instances, so assertSame holds for the makeup types. For
            // the other tools, it holds only if the extra is missing.
            assertSame(tab[3], intent.getSerializableExtra("isBlushChecked"));
        }

        hub.findViewById(R.id.beautylinHeader).performClick();
        Intent save = shadowOf(hub).getNextStartedActivity();
        assertEquals(BCAE_Act_Filters_SavePic.class.getName(), save.getComponent().getClassName());
        assertEquals(hub.imagePath, save.getStringExtra("imagePath"));
        // The header hands the working copy to the save screen and closes the hub.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void resultOfAToolReplacesThePhotoAndCancelKeepsIt() throws Exception {
        BCAE_Beauty_Activity hub = openHub();
        ImageView view = hub.findViewById(R.id.beautyBitmap);
        File edited = photo("beauty-edited.png", 120, 90);
        Bitmap before = ((BitmapDrawable) view.getDrawable()).getBitmap();

        // Robolectric's MediaStore hands back its own stand-in bitmap for the Uri.
        hub.onActivityResult(100, 100, new Intent().setData(Uri.fromFile(edited)));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);
        // The replaced bitmap must be recycled, and the new one must be both shown and kept in
        // hub.bitmap.
        assertTrue(before.isRecycled());
        assertSame(hub.bitmap, shown);
        assertEquals(edited.getPath(), hub.imagePath);

        // A cancelled result with null data must leave the shown bitmap untouched and must not
        // fail on the missing intent.
        hub.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
