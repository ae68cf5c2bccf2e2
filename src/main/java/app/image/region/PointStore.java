/*
 * Holds one static, process-wide list of points, created empty when the class loads.
 */
package app.image.region;

import android.graphics.Point;

import java.util.ArrayList;

public class PointStore {
    public static ArrayList<Point> points =null;

    static {
        points = new ArrayList<>();
    }
    public PointStore() {
    }
}
