/*
 * Tests the body-shape editor under Robolectric. setUp puts a 200x200 gradient photo and a screen
 * width into static fields of BCAE_Main_Activity, and both must be set before the activity or view
 * is built. The first test drives the whole activity through button clicks and touch strokes and
 * compares each saved JPEG with the photo. The other tests build a bare BCAE_BodyView and check
 * single vertices of meshPoints, a flat array of x, y pairs in rows of 101 vertices.
 */
package com.ZenveRio.shape.editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import app.makeup.face.MakeupAssets;

import com.QuaroTec.beauty.makeup.BCAE_Main_Activity;
import com.RenriVex.photo.BCAE_MyPhotos;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BodyShapeEditorTest {
    private Bitmap photo;
    private BCAE_Activity_Changer activity;
    private BCAE_BodyView view;

    @Before
    public void setUp() {
        // As the main menu leaves them; 600 px gives a 100x100 mesh (2 px cells here) and a 50 px brush.
        BCAE_Main_Activity.screenWidth = 600;
        photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Red holds x and green holds y, so any moved pixel shows up as a red or green change that
        // diff can measure; blue stays at 128.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                photo.setPixel(x, y, Color.rgb(x, y, 128));
        BCAE_Main_Activity.bitmap = photo;
    }

    @Test
    public void editorShowsPhotoWarpsInEachModeResetsAndSaves() {
        activity = Robolectric.buildActivity(BCAE_Activity_Changer.class).setup().get();
        view = (BCAE_BodyView) activity.findViewById(R.id.bodyView);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The view centre should show photo pixel (100, 100), whose red and green are both 100.
        int centre = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        assertEquals(100, Color.red(centre), 2);
        assertEquals(100, Color.green(centre), 2);

        for (int mode : new int[]{R.id.btnPush, R.id.btnPull, R.id.btnSmooth}) {
            click(R.id.btnReset);
            click(mode);
            // Push and pull act at a point that stays still. Smooth moves vertices only along the
            // stroke's direction, so it gets a 40 px horizontal stroke, because a still smooth
            // stroke moves nothing.
            stroke(40, 60, mode == R.id.btnSmooth ? 80 : 40, 60);
            Bitmap out = save();
            // The warp must show within 30 px of (60, 60), while the square around (160, 160),
            // beyond the 50 px brush, stays within 4 levels, which leaves room for JPEG loss.
            assertTrue(diff(out, 60, 60, 30) > 8);
            assertTrue(diff(out, 160, 160, 20) <= 4);
        }
        // Drag brings what the push moved back to the photo; reset restores the whole mesh.
        click(R.id.btnPush);
        stroke(60, 60, 60, 60);
        assertTrue(diff(save(), 60, 60, 30) > 8);
        click(R.id.btnDrag);
        stroke(60, 60, 60, 60);
        assertTrue(diff(save(), 60, 60, 30) <= 4);
        click(R.id.btnPull);
        stroke(140, 140, 140, 140);
        click(R.id.btnReset);
        // A square of half-size 100 around (100, 100) spans the whole photo, so this checks every
        // pixel after reset.
        assertTrue(diff(save(), 100, 100, 100) <= 4);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushAndPullMoveOnlyInnerVerticesInsideTheBrush() {
        view = warpView();
        view.pushWarp(100, 100);
        // Vertex (60, 50) rests at (120, 100), so 20 × 0.05 × 0.6 = 0.6 px moves its x toward the
        // touch point.
        assertEquals(119.4f, x(60, 50), 1e-3);   // 20 px away: 5% of the way, times 1 - 20/50
        assertEquals(160f, x(80, 50), 1e-3);     // 60 px away, outside the brush
        view.resetWarp();
        view.pullWarp(100, 100);
        // Pull moves the same vertex the same 0.6 px the other way, away from the touch point.
        assertEquals(120.6f, x(60, 50), 1e-3);

        view.resetWarp();
        view.pushWarp(4, 100);
        view.pushWarp(196, 4);
        assertEquals(0f, x(0, 50), 0);           // border columns and rows never move
        assertEquals(200f, x(100, 2), 0);
        // This is the y of vertex 98, which is column 98 of row 0 and 4 px from the touch at (196,
        // 4).
        assertEquals(0f, view.meshPoints[2 * 98 + 1], 0);
        // Column 1 rests at x = 2, 2 px from the touch at (4, 100), so it moves 2 × 0.05 × (1 −
        // 2/50) = 0.096 px toward it, while column 0 stays at 0.
        assertEquals(2.096f, x(1, 50), 1e-3);
    }

    @Test
    public void smoothMovesAlongTheStrokeAndANewStrokeForgetsTheOld() {
        view = warpView();
        view.setMode(2);
        // With scale 1, the expected vertex positions treat the raw touch coordinates as photo
        // pixels.
        view.scale = 1;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(100f, x(50, 50), 0);        // one sample gives no movement
        touch(MotionEvent.ACTION_MOVE, 110, 100);
        assertEquals(112.5f, x(55, 50), 1e-3);   // (110 - 100) / 2 samples, half of it at the touch
        // A purely horizontal stroke leaves the vertex's y at its rest value of 100.
        assertEquals(100f, view.meshPoints[2 * (50 * 101 + 55) + 1], 1e-3);
        touch(MotionEvent.ACTION_DOWN, 40, 100);
        // If the old samples carried over, the jump from 110 to 40 would shift vertex (20, 50),
        // which lies under the new touch.
        assertEquals(40f, x(20, 50), 0);
    }

    @Test
    public void dragReturnsMovedVerticesToTheirPlace() {
        view = warpView();
        view.applyDragWarp(100, 100);
        assertEquals(120f, x(60, 50), 0);        // an untouched mesh stays as it is
        for (int i = 0; i < 10; i++)
            view.pushWarp(100, 100);
        float moved = x(60, 50);
        assertTrue(moved < 117);
        view.applyDragWarp(moved + 10, 100);     // 10 px away: back by 1 - 10/50 of the way
        assertEquals(moved + (120 - moved) * 0.8f, x(60, 50), 1e-3);
        // Dragging right at the vertex, at distance 0, returns it fully to its rest x of 120.
        view.applyDragWarp(x(60, 50), 100);
        assertEquals(120f, x(60, 50), 1e-3);
    }

    @Test
    public void aWidePhotoFitsWholeInATallView() {
        view = new BCAE_BodyView(RuntimeEnvironment.getApplication());
        view.setWarpBitmap(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 150, 600);
        view.draw(new Canvas(Bitmap.createBitmap(150, 600, Bitmap.Config.ARGB_8888)));
        // Fitting 300x150 into 150x600 takes the smaller ratio, min(150/300, 600/150) = 0.5. That
        // gives a 150x75 image centred vertically at (600 − 75) / 2 = 262.5. The test reads these
        // values only after a layout and a draw.
        assertEquals(0.5f, view.scale, 1e-3);
        assertEquals(0f, view.offsetX, 1e-3);
        assertEquals(262.5f, view.offsetY, 1e-3);
    }

    private BCAE_BodyView warpView() {
        BCAE_BodyView v = new BCAE_BodyView(RuntimeEnvironment.getApplication());
        v.setWarpBitmap(photo);
        return v;
    }

    private float x(int col, int row) {
        // The y of the same vertex is at the next index.
        return view.meshPoints[2 * (row * 101 + col)];
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The event goes to onTouchEvent with raw view coordinates, unlike stroke, which maps
        // photo pixels through scale and offsets.
        view.onTouchEvent(e);
        e.recycle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A stroke given in photo pixels, mapped to the view as it was last drawn. */
    private void stroke(float x0, float y0, float x1, float y1) {
        // The loop sends 22 events: a DOWN at the start, 20 evenly spaced MOVEs, and an UP at the
        // end point.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = x0 + (x1 - x0) * i / 21, y = y0 + (y1 - y0) * i / 21;
            // Event time i keeps the events in order.
            MotionEvent e = MotionEvent.obtain(0, i, action, x * view.scale + view.offsetX, y * view.scale + view.offsetY, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private Bitmap save() {
        File folder = new File(MakeupAssets.appFolderPath);
        // Earlier JPEGs are deleted first, so the listing after the click holds only the file that
        // this save writes.
        File[] old = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        for (int i = 0; old != null && i < old.length; i++)
            old[i].delete();
        click(R.id.btnSave);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d+\\.jpg"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCAE_MyPhotos.class.getName(), next.getComponent().getClassName());
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        // The saved image keeps the photo's size rather than the view's, so diff can compare it
        // pixel for pixel.
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        return out;
    }

    /** Largest red or green difference from the photo in the square of half-size r around (cx, cy). */
    private int diff(Bitmap out, int cx, int cy, int r) {
        int max = 0;
        // The bounds are clipped to 0 through 199, with the upper end exclusive, so squares near
        // the edge shrink instead of reading outside the bitmap.
        for (int y = Math.max(0, cy - r); y < Math.min(200, cy + r); y++)
            for (int x = Math.max(0, cx - r); x < Math.min(200, cx + r); x++) {
                int a = out.getPixel(x, y), b = photo.getPixel(x, y);
                max = Math.max(max, Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.abs(Color.green(a) - Color.green(b))));
            }
        return max;
    }
}
