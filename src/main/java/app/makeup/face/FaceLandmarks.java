/*
 * Holds one detected face as a bounding rectangle plus an indexed list of landmark points, and
 * hands out fixed index slices of that list for the eyes, lips and cheeks. Every getter reads the
 * same points list. The inner-lip slice reaches index 42, so the list needs at least 43 entries
 * for every getter to work.
 */
package app.makeup.face;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarks {

    public Rect bounds;
    public List<LandmarkPoint> points;

    /**
     * arrayRect is read as left, top, right, bottom and needs at least four entries. The points
     * list is kept by reference, not copied.
     */
    public FaceLandmarks(List<LandmarkPoint> points, int[] arrayRect) {
        bounds = new Rect();
        bounds.left = arrayRect[0];
        bounds.top = arrayRect[1];
        bounds.right = arrayRect[2];
        bounds.bottom = arrayRect[3];

        this.points = points;

    }


    public Rect getBounds() {
        return bounds;
    }

    /**
     * subList returns a view backed by points, here indices 35 to 42 (eight points), so writes
     * through it change the face's own list.
     */
    public List<LandmarkPoint> getInnerLipPoints() {
        return points.subList(35,43);

    }

    public List<LandmarkPoint> getLeftEyePoints() {
        return points.subList(11,17);
    }

    /**
     * Unlike the slices, this builds a fresh list of six points in the order shown. Changing the
     * list leaves points alone, but the LandmarkPoint objects are shared.
     */
    public List<LandmarkPoint> getLeftCheekPoints() {
        List<LandmarkPoint> cheekPoints = new ArrayList<>();
        cheekPoints.add(points.get(2));
        cheekPoints.add(points.get(1));
        cheekPoints.add(points.get(0));
        cheekPoints.add(points.get(16));
        cheekPoints.add(points.get(8));
        cheekPoints.add(points.get(23));

        return cheekPoints;

    }

    public List<LandmarkPoint> getOuterLipPoints() {
        return points.subList(23,35);
    }

    public List<LandmarkPoint> getRightEyePoints() {
        return points.subList(17,23);
    }

    public List<LandmarkPoint> getRightCheekPoints() {
        List<LandmarkPoint> cheekPoints = new ArrayList<>();
        cheekPoints.add(points.get(3));
        cheekPoints.add(points.get(4));
        cheekPoints.add(points.get(5));
        cheekPoints.add(points.get(21));
        cheekPoints.add(points.get(10));
        cheekPoints.add(points.get(29));

        return cheekPoints;

    }
}
