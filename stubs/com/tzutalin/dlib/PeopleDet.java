package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import app.image.region.Region;

/**
 * Stand-in for dlib's native face landmark detector, which is not available here. It finds one
 * face: a box in the middle of the photo, holding a fixed face layout scaled into that box, in the
 * order FaceLandmarks reads it.
 */
public class PeopleDet {

    /**
     * The face layout as x, y fractions of the face box. 0-5 run along the face contour from the
     * left temple over the jaw to the right temple, 6-10 are the nose (bridge, tip, left nostril,
     * base, right nostril), 11-16 the left eye and 17-22 the right eye (corner, two upper lid
     * points, corner, two lower lid points), 23-34 the outer lip outline from the left corner, and
     * 35-42 the inner lip outline.
     */
    public static final float[][] FACE_LAYOUT = {
            {0.02f, 0.35f}, {0.05f, 0.55f}, {0.15f, 0.80f}, {0.85f, 0.80f}, {0.95f, 0.55f}, {0.98f, 0.35f},
            {0.50f, 0.40f}, {0.50f, 0.58f}, {0.42f, 0.62f}, {0.50f, 0.64f}, {0.58f, 0.62f},
            {0.20f, 0.42f}, {0.27f, 0.385f}, {0.35f, 0.385f}, {0.42f, 0.42f}, {0.35f, 0.455f}, {0.27f, 0.455f},
            {0.58f, 0.42f}, {0.65f, 0.385f}, {0.73f, 0.385f}, {0.80f, 0.42f}, {0.73f, 0.455f}, {0.65f, 0.455f},
            {0.36f, 0.75f}, {0.40f, 0.72f}, {0.45f, 0.70f}, {0.50f, 0.71f}, {0.55f, 0.70f}, {0.60f, 0.72f},
            {0.64f, 0.75f}, {0.60f, 0.79f}, {0.55f, 0.81f}, {0.50f, 0.815f}, {0.45f, 0.81f}, {0.40f, 0.79f},
            {0.38f, 0.75f}, {0.44f, 0.74f}, {0.50f, 0.745f}, {0.56f, 0.74f}, {0.62f, 0.75f}, {0.56f, 0.765f},
            {0.50f, 0.77f}, {0.44f, 0.765f}
    };

    /**
     * Returns the faces found in bitmap, each a Region with its box and landmark points in bitmap
     * pixels. landmarkPath names the landmark model file, which this stand-in does not read.
     */
    public List<Region> detBitmapFace(Bitmap bitmap, String landmarkPath) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Half the photo wide and 1.3 times that tall, at most 80% of the photo's height.
        int boxWidth = width / 2;
        int boxHeight = Math.min(Math.round(boxWidth * 1.3f), height * 4 / 5);

        Region face = new Region();
        face.label = "face";
        face.left = (width - boxWidth) / 2;
        face.top = (height - boxHeight) / 2;
        face.right = face.left + boxWidth;
        face.bottom = face.top + boxHeight;
        for (float[] point : FACE_LAYOUT) {
            face.points.add(new Point(face.left + Math.round(point[0] * boxWidth),
                    face.top + Math.round(point[1] * boxHeight)));
        }

        List<Region> faces = new ArrayList<>();
        faces.add(face);
        return faces;
    }
}
