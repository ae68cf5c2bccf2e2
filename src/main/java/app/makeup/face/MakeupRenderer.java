package app.makeup.face;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Paths, regions and pixel effects that the makeup screens draw with. Every rect it measures lies
 * inside the bitmap it is measured against.
 */
public class MakeupRenderer {

    /**
     * Lens colours of the eye editor, one swatch each.
     */
    public static int[] eyeColors = {
            0xFF1E88E5, 0xFF42A5F5, 0xFF00ACC1, 0xFF26A69A, 0xFF43A047, 0xFF7CB342,
            0xFF8D6E63, 0xFF6D4C41, 0xFFA1887F, 0xFF78909C, 0xFF8E24AA, 0xFFD81B60
    };

    /**
     * Colours that hair is multiplied by; light tones, so the pattern still shows through.
     */
    public static int[] lightColors = {
            0xFFFFFFFF, 0xFFFFE082, 0xFFFFCC80, 0xFFFFAB91, 0xFFEF9A9A, 0xFFF48FB1,
            0xFFCE93D8, 0xFF9FA8DA, 0xFF90CAF9, 0xFF80DEEA, 0xFFA5D6A7, 0xFFBCAAA4
    };

    /**
     * The points joined by straight lines into one closed outline.
     */
    public static Path toPath(List<LandmarkPoint> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i).getPoint();
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.close();
        return path;
    }

    /**
     * A closed curve through every point: each segment is a cubic whose control points follow the
     * neighbours of its ends, a sixth of their span away.
     */
    public static Path buildPath(List<LandmarkPoint> points) {
        Path path = new Path();
        int count = points.size();
        path.moveTo(points.get(0).getPoint().x, points.get(0).getPoint().y);
        for (int i = 0; i < count; i++) {
            PointF before = points.get((i - 1 + count) % count).getPoint();
            PointF start = points.get(i).getPoint();
            PointF end = points.get((i + 1) % count).getPoint();
            PointF after = points.get((i + 2) % count).getPoint();
            path.cubicTo(start.x + (end.x - before.x) / 6f, start.y + (end.y - before.y) / 6f,
                    end.x - (after.x - start.x) / 6f, end.y - (after.y - start.y) / 6f, end.x, end.y);
        }
        path.close();
        return path;
    }

    /**
     * A closed outline that rounds the corners off: it runs from the middle of each side to the
     * middle of the next, bending toward the point between them.
     */
    public static Path smoothPath(List<LandmarkPoint> points) {
        Path path = new Path();
        int count = points.size();
        PointF last = points.get(count - 1).getPoint();
        PointF first = points.get(0).getPoint();
        path.moveTo((last.x + first.x) / 2f, (last.y + first.y) / 2f);
        for (int i = 0; i < count; i++) {
            PointF corner = points.get(i).getPoint();
            PointF next = points.get((i + 1) % count).getPoint();
            path.quadTo(corner.x, corner.y, (corner.x + next.x) / 2f, (corner.y + next.y) / 2f);
        }
        path.close();
        return path;
    }

    /**
     * The bounds of path grown by padding on every side (room for a blur of that radius), kept
     * inside bitmap.
     */
    public static Rect measureRegion(Path path, Bitmap bitmap, int padding) {
        Rect region = measureBounds(path, bitmap);
        region.left = Math.max(0, region.left - padding);
        region.top = Math.max(0, region.top - padding);
        region.right = Math.min(bitmap.getWidth(), region.right + padding);
        region.bottom = Math.min(bitmap.getHeight(), region.bottom + padding);
        return region;
    }

    /**
     * The whole pixels that path covers, kept inside bitmap.
     */
    public static Rect measureBounds(Path path, Bitmap bitmap) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect region = new Rect();
        bounds.roundOut(region);
        region.left = Math.max(0, region.left);
        region.top = Math.max(0, region.top);
        region.right = Math.min(bitmap.getWidth(), region.right);
        region.bottom = Math.min(bitmap.getHeight(), region.bottom);
        return region;
    }

    /**
     * The square that an eye is enlarged in: centred on the eye, as wide as twice the eye (and the
     * anchor points, when there are any), kept inside bitmap. No points give an empty rect.
     */
    public static Rect measureEyeRegion(List<LandmarkPoint> eyePoints, List<LandmarkPoint> anchors, Bitmap bitmap) {
        if (eyePoints == null || eyePoints.size() == 0) {
            return new Rect();
        }
        RectF bounds = new RectF(eyePoints.get(0).getPoint().x, eyePoints.get(0).getPoint().y,
                eyePoints.get(0).getPoint().x, eyePoints.get(0).getPoint().y);
        for (LandmarkPoint point : eyePoints) {
            bounds.union(point.getPoint().x, point.getPoint().y);
        }
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        if (anchors != null) {
            for (LandmarkPoint point : anchors) {
                bounds.union(point.getPoint().x, point.getPoint().y);
            }
        }
        float half = Math.max(bounds.width(), bounds.height());
        Rect region = new Rect(Math.round(centerX - half), Math.round(centerY - half),
                Math.round(centerX + half), Math.round(centerY + half));
        if (!region.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            region.setEmpty();
        }
        return region;
    }

    /**
     * The mean colour of the pixels of bitmap inside region, fully opaque.
     */
    public static int averageColor(Bitmap bitmap, Rect region) {
        int width = region.width();
        int height = region.height();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, region.left, region.top, width, height);
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        int count = Math.max(1, pixels.length);
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Fills mask with the part of source under region and paints the inside of path (in image
     * coordinates) over it with paint's colour, softly edged: the patch that covers a dark circle.
     */
    public static void drawMaskRegion(Canvas canvas, Path path, Rect region, Bitmap source, Bitmap mask, Paint paint) {
        canvas.setBitmap(mask);
        canvas.drawBitmap(source, region, new Rect(0, 0, region.width(), region.height()), null);
        Path local = new Path(path);
        local.offset(-region.left, -region.top);
        Paint soft = new Paint(paint);
        soft.setMaskFilter(new BlurMaskFilter(Math.max(1f, region.height() / 6f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(local, soft);
        canvas.setBitmap(null);
    }

    /**
     * Sets every pixel to color, keeping its own alpha, so tinting again with another colour
     * replaces the first.
     */
    public static void tintPixels(int[] pixels, int color) {
        int rgb = color & 0x00FFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
    }

    /**
     * Bulges the picture out from the middle of region, so the eye there looks larger; strength is
     * the slider value, a percentage of magnification at the centre. The result is drawn onto
     * canvas, which draws into bitmap.
     */
    public static void enlargeEye(Canvas canvas, Bitmap bitmap, List<LandmarkPoint> eyePoints, Rect region, int strength, Paint paint) {
        int width = region.width();
        int height = region.height();
        int[] source = new int[width * height];
        bitmap.getPixels(source, 0, width, region.left, region.top, width, height);
        int[] target = new int[width * height];
        float centerX = width / 2f;
        float centerY = height / 2f;
        float radius = Math.min(width, height) / 2f;
        float amount = strength / 100f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - centerX;
                float dy = y - centerY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (distance >= 1f) {
                    target[y * width + x] = source[y * width + x];
                    continue;
                }
                // Each pixel samples nearer the centre, the more so the nearer it is to it.
                float pull = 1f - amount * (1f - distance * distance);
                int sourceX = Math.min(width - 1, Math.max(0, Math.round(centerX + dx * pull)));
                int sourceY = Math.min(height - 1, Math.max(0, Math.round(centerY + dy * pull)));
                target[y * width + x] = source[sourceY * width + sourceX];
            }
        }
        Bitmap enlarged = Bitmap.createBitmap(target, width, height, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(enlarged, region.left, region.top, paint);
        enlarged.recycle();
    }

    /**
     * Lightens the eye: the pixels of source inside path (in area's own coordinates) get strength
     * added to each colour channel and are drawn onto canvas at area. maskCanvas, fillPaint and
     * xferPaint (SRC_IN) cut the eye out.
     */
    public static void brightenEye(Canvas canvas, Canvas maskCanvas, Bitmap source, Path path, Rect area, Paint fillPaint, Paint xferPaint, Paint paint, int strength) {
        Bitmap eye = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(eye);
        maskCanvas.drawPath(path, fillPaint);
        maskCanvas.drawBitmap(source, area, new Rect(0, 0, area.width(), area.height()), xferPaint);
        maskCanvas.setBitmap(null);
        Paint light = new Paint(paint);
        int add = Math.min(255, strength);
        light.setColorFilter(new LightingColorFilter(0xFFFFFF, Color.rgb(add, add, add)));
        canvas.drawBitmap(eye, area.left, area.top, light);
        eye.recycle();
    }

    /**
     * The dark-circle cover for one eye: mask (made by drawMaskRegion) kept only inside path (in
     * mask coordinates) with soft edges, at an opacity that grows with strength, the slider value.
     * Returns a new bitmap the size of mask.
     */
    public static Bitmap removeDarkCircle(Canvas canvas, Bitmap mask, Path path, Paint fillPaint, Paint xferPaint, int strength) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        Paint shape = new Paint(fillPaint);
        shape.setAlpha(Math.min(255, strength * 7));
        shape.setMaskFilter(new BlurMaskFilter(Math.max(1f, mask.getHeight() / 8f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, shape);
        canvas.drawBitmap(mask, 0, 0, xferPaint);
        canvas.setBitmap(null);
        return result;
    }
}
