/*
 * Robolectric tests for the static geometry and pixel helpers of MakeupRenderer, run on small 60
 * by 60 bitmaps. They cover region measuring clamped to the bitmap, eye-region sizing, tinting and
 * averaging colours, enlarging an eye region, and the dark-circle mask steps. points builds
 * landmark lists from flat x,y pairs, and filled gives a bitmap of one colour to draw on.
 */
package app.makeup.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeupRendererTest {

    /**
     * Reads pairs two at a time, so an odd count would index past the end; each point gets its
     * pair index, e.g. (2,3,20,3) gives indices 0 and 1.
     */
    private static List<LandmarkPoint> points(float... xy) {
        List<LandmarkPoint> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new LandmarkPoint(new PointF(xy[i], xy[i + 1]), i / 2));
        }
        return points;
    }

    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void measuredRegionsStayInsideTheBitmap() {
        Bitmap bitmap = filled(Color.WHITE);
        Path nearCorner = MakeupRenderer.toPath(points(2, 3, 20, 3, 20, 10));
        // Bounds are the path's own extent: x from 2 to 20, y from 3 to 10.
        assertEquals(new Rect(2, 3, 20, 10), MakeupRenderer.measureBounds(nearCorner, bitmap));
        // Padding by 5 gives (-3,-2,25,15); the left and top are clamped to 0, so the region never
        // starts outside the bitmap.
        assertEquals(new Rect(0, 0, 25, 15), MakeupRenderer.measureRegion(nearCorner, bitmap, 5));

        // An eye gets a square twice its size around its centre; no eye gets nothing to enlarge.
        assertEquals(new Rect(10, 20, 30, 40), MakeupRenderer.measureEyeRegion(points(15, 30, 25, 27, 25, 33), new ArrayList<LandmarkPoint>(), bitmap));
        // With both eye lists empty or null the result is an empty rect rather than an exception.
        assertTrue(MakeupRenderer.measureEyeRegion(new ArrayList<LandmarkPoint>(), null, bitmap).isEmpty());
    }

    @Test
    public void colourRules() {
        int[] pixels = {0xFF123456, 0x80FFFFFF, 0x00000000};
        // Each pixel keeps its alpha and takes the tint's colour, so after two passes only the
        // last tint remains: 0x80FFFFFF becomes 0x800000FF, and a fully transparent pixel takes
        // the colour with alpha 0.
        MakeupRenderer.tintPixels(pixels, 0xFF00FF00);
        MakeupRenderer.tintPixels(pixels, 0xFF0000FF);
        assertArrayEquals(new int[]{0xFF0000FF, 0x800000FF, 0x000000FF}, pixels);

        Bitmap halves = filled(Color.RED);
        new Canvas(halves).drawRect(30, 0, 60, 60, paint(Color.BLUE));
        // The rect spans x 20..40, half red and half blue around the split at 30, so red and blue
        // each average to 255/2 = 127 with integer division.
        assertEquals(Color.rgb(127, 0, 127), MakeupRenderer.averageColor(halves, new Rect(20, 0, 40, 10)));
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Blur and premultiplied alpha may move a channel a few steps. */
    private static void assertNear(int expected, int actual) {
        // Compares the blue, green and red bytes with a tolerance of 3 each; alpha, bits 24 to 31,
        // is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 3);
        }
    }

    @Test
    public void enlargingGrowsTheMiddleOfTheRegionOnly() {
        Bitmap bitmap = filled(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        // One black square sits in the middle of the region and one in the corner outside it.
        canvas.drawRect(26, 26, 34, 34, paint(Color.BLACK));
        canvas.drawRect(0, 0, 8, 8, paint(Color.BLACK));
        assertEquals(Color.WHITE, bitmap.getPixel(25, 25));

        MakeupRenderer.enlargeEye(canvas, bitmap, points(20, 30, 40, 30), new Rect(10, 10, 50, 50), 30, new Paint());
        // The middle square has grown outward to cover (25,25).
        assertEquals(Color.BLACK, bitmap.getPixel(25, 25));
        // The corner square lies outside the region (10,10,50,50) and is left as it was.
        assertEquals(Color.BLACK, bitmap.getPixel(7, 7));
        // A pixel inside the region but near its corner stays white, so only the middle grows.
        assertEquals(Color.WHITE, bitmap.getPixel(11, 11));
    }

    @Test
    public void darkCircleCoverWorksInsideTheOutlineOnly() {
        Bitmap photo = filled(Color.rgb(100, 100, 100));
        Paint fill = paint(Color.WHITE);
        Paint keep = new Paint();
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Path underEye = MakeupRenderer.toPath(points(15, 10, 45, 10, 45, 30, 15, 30));
        // The mask covers the photo area (10,0,50,40), so mask (0,39) is photo (10,39), outside
        // the outline, and keeps the grey near 100, while mask (20,20) is photo (30,20), inside,
        // and takes the fill colour.
        MakeupRenderer.drawMaskRegion(new Canvas(), underEye, new Rect(10, 0, 50, 40), photo, mask, paint(Color.rgb(200, 150, 120)));
        assertTrue(Color.red(mask.getPixel(0, 39)) < 110);
        assertNear(Color.rgb(200, 150, 120), mask.getPixel(20, 20));

        // The same outline shifted left by 10 into mask coordinates, since the region starts at x
        // 10.
        Path local = MakeupRenderer.toPath(points(5, 10, 35, 10, 35, 30, 5, 30));
        Bitmap light = MakeupRenderer.removeDarkCircle(new Canvas(), mask, local, fill, keep, 10);
        Bitmap strong = MakeupRenderer.removeDarkCircle(new Canvas(), mask, local, fill, keep, 30);
        // (20,1) lies above the outline, which starts at y 10, so it ends fully transparent.
        assertEquals(0, Color.alpha(strong.getPixel(20, 1)));
        // Alpha is forced to full before comparing, so only the colour is checked.
        assertNear(Color.rgb(200, 150, 120), strong.getPixel(20, 20) | 0xFF000000);
        // The lower strength gives a less opaque result at the same pixel.
        assertTrue(Color.alpha(light.getPixel(20, 20)) < Color.alpha(strong.getPixel(20, 20)));
    }
}
