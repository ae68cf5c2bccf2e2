package app.image.region;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Integer bounds plus a label and a point list. Nothing here checks that left <= right or top <=
 * bottom.
 */
public final class Region {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String label;

    public ArrayList<Point> points;

    public Region() {
        points=new ArrayList<>();
    }

    /**
     *
     * @return the bottom y coordinate
     */
    public int getBottom() {
        return bottom;
    }

    /**
     *
     * @return the points of this region
     */
    public ArrayList<Point> getPoints() {
        // Returns the region's own list, so changes to it change the region.
        return points;
    }

    /**
     *
     * @return left x coordinate
     */
    public int getLeft() {
        return left;
    }

    /**
     *
     * @return right x coordinate
     */
    public int getRight() {
        return right;
    }

    /**
     *
     * @return top y coordinate
     */
    public int getTop() {
        return top;
    }

    @Override
    public String toString() {
        // A null label prints as "null".
        return "Left:"+this.left+", "+"Top:"+this.top+", "+
                "Right:"+this.right+", "+"Bottom:"+this.bottom+", "+"Label:"+this.label;
    }
}
