/*
 * Tests for the editor shared by the lip colour, foundation and blush tabs. Each editor is opened
 * from the intent the hub starts after BeautyHubTest.openHub. Colour swatches are tapped with real
 * touch events, and the edited bitmap is compared with the source at points derived from the hub's
 * static landmarks and face box. tinted counts a pixel as painted only when it moved clearly
 * toward the chosen colour. Saved results are fed back into the hub, so each later editor in a
 * loop starts from the previous editor's output.
 */
package com.QuaroTec.beauty.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuaroTec.beauty.makeup.BCAE_Beauty_Activity.MakeupType;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeautyLipEditorTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The hub's click queues the intent, which is consumed here and used to build the editor.
     * Idling lets the editor finish its setup before pixels are read.
     */
    private static BCAE_Beauty_LipActivity open(BCAE_Beauty_Activity hub, int tab) {
        hub.findViewById(tab).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        BCAE_Beauty_LipActivity editor = Robolectric.buildActivity(BCAE_Beauty_LipActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Taps the colour swatch at position as a finger does. */
    private static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for an item that is not laid out, so only positions
        // visible on first layout can be tapped.
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 20 ms apart at the item centre go through the list's own touch
        // handling, as a finger would, rather than calling a listener directly.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int distance(int a, int b) {
        // This is the city-block distance over red, green and blue, with alpha ignored, so it
        // ranges from 0 to 765. For example, opaque red against black is 255.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The photo pixel halfway between two landmarks. */
    private static int[] between(int a, int b) {
        PointF p = BCAE_Beauty_Activity.landmarkPoints.get(a).getPoint(), q = BCAE_Beauty_Activity.landmarkPoints.get(b).getPoint();
        // The midpoint is rounded to a pixel. between(7, 7) therefore returns the landmark itself.
        return new int[]{Math.round((p.x + q.x) / 2), Math.round((p.y + q.y) / 2)};
    }

    /** Whether the shown pixel at point is clearly nearer to color than the photo's. */
    private static boolean tinted(BCAE_Beauty_LipActivity editor, int[] point, int color) {
        int before = editor.sourceBitmap.getPixel(point[0], point[1]);
        int after = editor.makeUpView.editBitmap.getPixel(point[0], point[1]);
        // A margin of 20 keeps small shifts from counting. For example, a before distance of 300
        // needs an after distance below 280: 270 passes and 285 fails.
        return distance(after, color) < distance(before, color) - 20;
    }

    @Test
    public void lipsFoundationAndBlushPaintTheirRegionAndSaveReturnsTheFileToTheHub() throws Exception {
        BCAE_Beauty_Activity hub = BeautyHubTest.openHub();
        // Landmarks: 32 and 41 are the bottom of the outer and inner lip line, 7 the nose tip,
        // 1/8 and 4/10 lie across the left and right cheek, 11/14 are the left eye's corners.
        int[] lip = between(32, 41), noseTip = between(7, 7), leftCheek = between(1, 8), rightCheek = between(4, 10);
        int[] leftEye = between(11, 14);
        // Centre column, one fifth of the face height below its top. For example, top 100 and
        // height 200 give y 140.
        int[] forehead = {BCAE_Beauty_Activity.faceRect.centerX(), BCAE_Beauty_Activity.faceRect.top + BCAE_Beauty_Activity.faceRect.height() / 5};
        Object[][] tabs = {
                {R.id.beautyLinLipsColor, MakeupType.LIPCOLOR}, {R.id.beautyLinFoundation, MakeupType.FOUNDATION},
                {R.id.beautyLinBlush, MakeupType.BLUSH}};
        for (Object[] tab : tabs) {
            BCAE_Beauty_LipActivity editor = open(hub, (Integer) tab[0]);
            assertSame(tab[1], editor.makeupType);
            tap(editor.recyclerView, 2);
            // The swatch at adapter position 2 is expected to paint colors[2].
            int color = editor.colors[2];
            if (tab[1] == MakeupType.LIPCOLOR) {
                assertTrue(tinted(editor, lip, color));
                assertFalse(tinted(editor, noseTip, color) || tinted(editor, leftCheek, color));
            } else if (tab[1] == MakeupType.FOUNDATION) {
                assertTrue(tinted(editor, forehead, color) && tinted(editor, leftCheek, color));
                // Foundation must spare the lips and eye, and also pixel (2,2), which lies outside
                // the face.
                assertFalse(tinted(editor, lip, color) || tinted(editor, leftEye, color) || tinted(editor, new int[]{2, 2}, color));
            } else {
                assertTrue(tinted(editor, leftCheek, color) && tinted(editor, rightCheek, color));
                assertFalse(tinted(editor, noseTip, color) || tinted(editor, lip, color) || tinted(editor, forehead, color));
            }

            editor.findViewById(R.id.beautyLipLinHeader).performClick();
            ShadowActivity shadow = shadowOf(editor);
            assertTrue(editor.isFinishing());
            // The result code 200 matches the request code the hub used for these tabs.
            assertEquals(200, shadow.getResultCode());
            String path = shadow.getResultIntent().getData().getPath();
            Bitmap saved = BitmapFactory.decodeFile(path);
            // The saved file must hold the edited pixel unchanged at the lip point.
            assertEquals(editor.makeUpView.editBitmap.getPixel(lip[0], lip[1]), saved.getPixel(lip[0], lip[1]));

            // Feeding the result back makes the hub adopt the saved path, so the next tab in the
            // loop edits this result.
            hub.onActivityResult(200, shadow.getResultCode(), shadow.getResultIntent());
            assertEquals(path, hub.imagePath);
            assertSame(hub.bitmap, ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.beautyBitmap)).getDrawable()).getBitmap());
            assertNotNull(hub.bitmap);
        }
    }

    @Test
    public void strengthCloseAndApplyAndNoFace() throws Exception {
        BCAE_Beauty_Activity hub = BeautyHubTest.openHub();
        int[] lip = between(32, 41);
        BCAE_Beauty_LipActivity editor = open(hub, R.id.beautyLinLipsColor);
        tap(editor.recyclerView, 0);
        int color = editor.colors[0];
        int weak = editor.makeUpView.editBitmap.getPixel(lip[0], lip[1]);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to make the editor repaint at full strength.
        editor.seekBar.setProgress(editor.maxProgress);
        shadowOf(editor.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(editor.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        int strong = editor.makeUpView.editBitmap.getPixel(lip[0], lip[1]);
        // The stronger setting must bring the lip pixel closer to the swatch colour than the
        // first, weaker paint did.
        assertTrue(distance(strong, color) < distance(weak, color));

        // Close drops the colour not applied; Apply keeps it, and Close then leaves the screen.
        editor.findViewById(R.id.beautyLipLinClose).performClick();
        // Close with unapplied colour restores the source pixel and keeps the screen open.
        assertEquals(editor.sourceBitmap.getPixel(lip[0], lip[1]), editor.makeUpView.editBitmap.getPixel(lip[0], lip[1]));
        assertFalse(editor.isFinishing());
        tap(editor.recyclerView, 0);
        editor.findViewById(R.id.beautyLipLinSubmit).performClick();
        editor.findViewById(R.id.beautyLipLinClose).performClick();
        assertTrue(editor.isFinishing());
        // The seek bar stays at its maximum, so the applied colour is expected to equal the strong
        // pixel.
        assertEquals(strong, editor.makeUpView.analysisBitmap.getPixel(lip[0], lip[1]));

        // Without a face from the hub the screen says so and closes.
        BCAE_Beauty_Activity.landmarkPoints.clear();
        editor = open(hub, R.id.beautyLinBlush);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void foundationFadesIntoTheCornersOfTheFaceWithoutHardEdges() throws Exception {
        BCAE_Beauty_LipActivity editor = open(BeautyHubTest.openHub(), R.id.beautyLinFoundation);
        tap(editor.recyclerView, 2);
        // A row through the top-left corner's edge, above the eyes: no step is over a quarter of the tint.
        Bitmap overlay = editor.makeUpView.overlayBitmap;
        // The row at one eighth of the height crosses the fade near the top of the face. The scan
        // starts at x 1 so each pixel has a left neighbour.
        int y = overlay.getHeight() / 8, full = 0, step = 0;
        for (int x = 1; x < overlay.getWidth() / 2; x++) {
            int alpha = Color.alpha(overlay.getPixel(x, y));
            full = Math.max(full, alpha);
            step = Math.max(step, Math.abs(alpha - Color.alpha(overlay.getPixel(x - 1, y))));
        }
        // The tint must reach more than 100 alpha, and no neighbouring step may exceed a quarter
        // of that peak. For example, a peak of 200 allows steps up to 50.
        assertTrue(full > 100 && step <= full / 4);
    }
}
