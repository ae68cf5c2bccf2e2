/*
 * Wraps a PointF as a face landmark and supplies static geometry that turns a few landmarks into a
 * dense closed outline. buildOutline derives extra control points from the keypoints and passes
 * the ordered list to interpolateLoop. interpolateLoop calls interpolatePoints on each consecutive
 * pair and then on the last-to-first pair. Each of those calls returns the pair's start plus bent
 * midpoints, so the joined result is a closed polygon with no corner repeated.
 */
package app.makeup.face;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class LandmarkPoint {

    public PointF point;

    public LandmarkPoint(PointF point, int index) {
        this.point = point;

    }

    /**
     * Returns start and segmentNum evenly spaced points toward end, without end itself. Each inner
     * point's y is then moved by spread percent of the vertical distance. Example: start (0,0), end
     * (10,20), segmentNum 1, spread 10, isCurveDown gives (5,12).
     */
    public static List<LandmarkPoint> interpolatePoints(LandmarkPoint start, LandmarkPoint end, int segmentNum, int spread, boolean isCurveDown) {
        List<LandmarkPoint> arrayPoints = new ArrayList<>();

        float diffX = start.getPoint().x - end.getPoint().x;
        float diffY = start.getPoint().y - end.getPoint().y;

        // Only the start is emitted. The end is the next segment's start in interpolateLoop, so
        // adding it here would duplicate each corner.
        arrayPoints.add(start);

        for( int i=0; i<segmentNum; i++) {
            PointF midPoint = new PointF();
            midPoint.x = start.getPoint().x - (diffX / (segmentNum + 1)) * (i + 1);
            midPoint.y = start.getPoint().y - (diffY / (segmentNum + 1)) * (i + 1);

            // With diffX exactly 0 and isCurveDown false, neither branch runs, so a vertical
            // segment gets straight midpoints.
            if (diffX < 0 && !isCurveDown) {
                midPoint.y = midPoint.y - (spread * (Math.abs(diffY) / 100));
            } else if (diffX > 0 || isCurveDown) {
                midPoint.y = midPoint.y + (spread * (Math.abs(diffY) / 100));
            }

            arrayPoints.add(new LandmarkPoint(midPoint, 43));
        }
        return arrayPoints;
    }

    public static List<LandmarkPoint> interpolateLoop(List<LandmarkPoint> arrayPoints, int segmentNum, int spread, boolean isCurveDown) {
        List<LandmarkPoint> outputPoints = new ArrayList<>();
        // The output holds arrayPoints.size() * (segmentNum + 1) points. An empty list fails at
        // the closing call below with an index of -1.
        for (int i=0; i<arrayPoints.size()-1; i++) {
            LandmarkPoint point1 = arrayPoints.get(i);
            LandmarkPoint point2 = arrayPoints.get(i+1);
            outputPoints.addAll(interpolatePoints(point1, point2, segmentNum, spread, isCurveDown));

        }
        // This joins the last point back to the first so the outline closes. A one-point list
        // yields that point repeated segmentNum + 1 times.
        outputPoints.addAll(interpolatePoints(arrayPoints.get(arrayPoints.size()-1), arrayPoints.get(0), segmentNum, spread, isCurveDown));
        return outputPoints;
    }

    public static List<LandmarkPoint> buildOutline(List<LandmarkPoint> keypoints, int segmentNum, int spread) {
        if (keypoints==null || keypoints.size()==0) {
            return null;
        }

        List<LandmarkPoint> arrayPoints = new ArrayList<>();

        //control point 1
        float controlDistX = keypoints.get(0).getPoint().x - keypoints.get(keypoints.size()/2).getPoint().x;
        float controlDistY = keypoints.get(0).getPoint().y - keypoints.get(keypoints.size()/2).getPoint().y;
        // controlPoint1 lies on the line from keypoint 0 through the middle keypoint, 20% of their
        // distance past the middle one. Example: keypoint 0 at (0,0) and the middle at (10,0) give
        // (12,0), and firstPoint below becomes (-2,0).
        PointF controlPoint1 = new PointF(keypoints.get(keypoints.size()/2).getPoint().x + (float) (0.2 * (-controlDistX)), keypoints.get(keypoints.size()/2).getPoint().y + (float) (0.2 * (-controlDistY)));
        LandmarkPoint landmarkControlPoint = new LandmarkPoint(controlPoint1, 37);

        arrayPoints.add(keypoints.get(0));
        PointF firstPoint = new PointF(keypoints.get(0).getPoint().x + (float) (0.2 * controlDistX), keypoints.get(0).getPoint().y - (float) (1.2 * controlDistY));
        LandmarkPoint landmarkFirstPoint = new LandmarkPoint(firstPoint, 37);
        arrayPoints.add(landmarkFirstPoint);

        //symmetrical control point 1
        for (int i = keypoints.size()-1; i > keypoints.size()/2; i--) {
            // The loop walks from the last keypoint down to just past the middle. It pushes each
            // keypoint away from its mirror at size - i by 1.5 times the x gap and 2 times the y
            // gap. With six keypoints it runs for i = 5 and 4, mirrored by 1 and 2.
            float controlPointX = keypoints.get(i).getPoint().x + (float) (1.5 * (keypoints.get(i).getPoint().x - keypoints.get(keypoints.size()-i).getPoint().x));
            float controlPointY = keypoints.get(i).getPoint().y + (2 * (keypoints.get(i).getPoint().y - keypoints.get(keypoints.size()-i).getPoint().y));
            PointF symmetricalControlPoint1 = new PointF(controlPointX, controlPointY);
            arrayPoints.add(new LandmarkPoint(symmetricalControlPoint1, 43));
        }

        arrayPoints.add(landmarkControlPoint);
        // Fixed indices 3 and 4 close the ring, so keypoints needs at least five entries. With six
        // keypoints the loop order is k0, firstPoint, two mirrored points, controlPoint1, k3, k4.
        arrayPoints.addAll(keypoints.subList(3, 5));

        // Because isCurveDown is true, every midpoint moves toward larger y, whatever the
        // direction of its segment.
        return interpolateLoop(arrayPoints, segmentNum, spread, true);
    }

    public PointF getPoint() {
        return point;
    }
}
