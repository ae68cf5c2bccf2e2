/*
 * Lets the user reshape a bitmap by deforming a regular mesh of vertices with touch brushes, then
 * draws the bitmap through that mesh. setWarpBitmap copies the image, and initPaints and
 * initMeshPoints then lay out matching base and live vertex grids; until that runs, drawWarp and
 * the brush methods do nothing. Each touch is mapped from view pixels into bitmap pixels using the
 * scale and offsets saved by the last drawWarp. One of four brushes, chosen by mode, then moves
 * interior vertices near the point. Modes 0 and 1 also animate a circle around the touch, and
 * onDraw redraws the warped mesh, the letterbox bands and that circle.
 */
package com.ZenveRio.shape.editer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.QuaroTec.beauty.makeup.BCAE_Main_Activity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class BCAE_BodyView extends View {
    /**
     * Writes vertex i as an x,y pair at float index 2i, so vertex 3 fills indices 6 and 7.
     */
    public static void setPoint(float[] points, int i, float x, float y) {
        int offset = i * 2;
        points[offset] = x;
        points[offset + 1] = y;
    }
    public int gridCols;
    public int gridRows;
    /**
     * Becomes an alias of meshPoints once initMeshPoints runs, so the brushes edit the drawn mesh
     * directly; it is null before that, which makes every brush a no-op.
     */
    public float[] deformPoints;
    /**
     * Holds the undeformed vertex positions, which applyDragWarp uses to move vertices back.
     */
    public float[] basePoints;
    public float cellCount = 0;
    public Matrix displayMatrix;
    public float scale;
    public float offsetX;
    public float offsetY;
    /**
     * Floats per mesh row: with equal cols and rows, cols+1+rows+1 equals 2*(cols+1), for example
     * 362 for 180 cells.
     */
    public int rowStride;
    public int vertexCount;
    public Bitmap sourceBitmap;
    public float[] meshPoints;
    public List<PointF> touchHistory;
    public Paint gridPaint;
    public Paint circlePaint;
    public Paint borderPaint;
    public Paint clearPaint;
    public Bitmap warpedBitmap;
    public RectF bounds;
    public int radius;
    /**
     * 0 is push, 1 is pull, 2 is smooth and 3 is move-back-to-base, as dispatched in onTouchEvent.
     */
    public int mode;
    public float touchX;
    public float touchY;
    public boolean showGrid;
    public boolean showIndicator = false;
    public BCAE_BodyView(Context context) {
        super(context);
        int width = BCAE_Main_Activity.screenWidth;
        // Builds a grid of screenWidth/6 cells each way in mode 2; a 1080-pixel screen gives 180
        // cells, 181x181 vertices and 65522 floats. Mesh points are not laid out until a bitmap is
        // set.
        setupGrid(width / 6, width / 6, false, 2);
    }

    public BCAE_BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = BCAE_Main_Activity.screenWidth;
        setupGrid(width / 6, width / 6, false, 2);
    }
    public BCAE_BodyView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
        int width = BCAE_Main_Activity.screenWidth;
        setupGrid(width /6, width / 6, false, 2);
    }
    public void startShrinkAnimation(float x,float y,final Paint mfillPaint) {
        // Animates the indicator radius over 500 ms from screenWidth/12 down to 0; screenWidth/12
        // equals the brush influence radius gridCols/2 for the constructor grid.
        ValueAnimator va = ValueAnimator.ofInt(BCAE_Main_Activity.screenWidth/6/2,0);
        va.setDuration(500);
        va.addUpdateListener(new RadiusUpdateListener());
        va.addListener(new AnimationFlagListener());
        va.start();
    }
    public void startGrowAnimation(float x, float y, final Paint mfillPaint) {
        // Uses the same radius range in reverse, growing the circle out to the influence radius.
        ValueAnimator va = ValueAnimator.ofInt(0,BCAE_Main_Activity.screenWidth/6/2);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Integer)animation.getAnimatedValue();
                showIndicator = true;
                invalidate();
            }
        });
        va.addListener(new BulgeAnimationListener());
        va.start();
    }
    public final void initMeshPoints() {
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        int vertex = 0;

        // Both loops run to gridCols, so rows are laid out as if gridRows equals gridCols. Each
        // step is the bitmap size divided by cellCount: a 900-pixel-wide bitmap with 180 cells
        // puts columns 5 pixels apart and the last one at exactly 900.
        for (int y = 0; y <= (gridCols); y++) {
            float fy = height * y / cellCount;

            for (int x = 0; x <= gridCols; x++) {
                float fx = width * x / cellCount;
                setPoint(meshPoints, vertex, fx, fy);
                setPoint(basePoints, vertex, fx, fy);
                vertex++;
                deformPoints = meshPoints;
            }
        }
    }
    public void drawWarp(Canvas mCanvas, boolean isDrawToBitMap) {
        // clearPaint is only set by initPaints, so this check also holds drawing back until a
        // bitmap has been set through setWarpBitmap.
        if (sourceBitmap == null || sourceBitmap.isRecycled() || clearPaint == null) {
            return;
        }

        if (isDrawToBitMap) {
            // Renders the mesh into warpedBitmap at bitmap scale, without the fit-and-centre
            // transform or the borders.
            Canvas canvas = new Canvas(warpedBitmap);
            canvas.drawBitmapMesh(sourceBitmap, gridCols, gridCols, meshPoints, 0, null, 0, null);
            return;
        }

        int canvasW = getWidth();
        int canvasH = getHeight();

        int bmpW = sourceBitmap.getWidth();
        int bmpH = sourceBitmap.getHeight();

       // Fits the whole bitmap in the view and centres it. For a 1080x1920 view and a 500x1000
       // bitmap, scale is 1.92 and offsetX is 60.
       scale = Math.min(canvasW / (float) bmpW, canvasH / (float) bmpH);
         offsetX = (canvasW - bmpW * scale) / 2f;
         offsetY = (canvasH - bmpH * scale) / 2f;
        Log.d("skia","mdx = "+offsetX+"mdy = "+offsetY);
        Matrix mapMatrix = new Matrix();
        mapMatrix.postScale(scale, scale);
        mapMatrix.postTranslate(offsetX, offsetY);
        // After this concat the canvas works in bitmap pixels, which is why the mesh, the grid and
        // the indicator circle drawn in onDraw all use bitmap coordinates.
        mCanvas.concat(mapMatrix);

        mCanvas.drawBitmapMesh(sourceBitmap, gridCols, gridCols, meshPoints, 0, null, 0, null);

        //画边框
        Matrix inverse = new Matrix(mapMatrix);
        // The four margin bands are given in view pixels, so each is mapped through the inverse
        // into bitmap space before drawing on the transformed canvas. Because they are drawn after
        // the mesh, they paint black over any part of it pushed past the image edges.
        inverse.invert(inverse);

        bounds.set(0, 0, offsetX, canvasH);
        inverse.mapRect(bounds);
        mCanvas.drawRect(bounds, borderPaint);

        bounds.set(canvasW - offsetX, 0, canvasW, canvasH);
        inverse.mapRect(bounds);
        mCanvas.drawRect(bounds, borderPaint);

        bounds.set(0, 0, canvasW, offsetY);
        inverse.mapRect(bounds);
        mCanvas.drawRect(bounds, borderPaint);

        bounds.set(0, canvasH - offsetY, canvasW, canvasH);
        inverse.mapRect(bounds);
        mCanvas.drawRect(bounds, borderPaint);

        if (showGrid) {
            // Horizontal segments join each vertex to the next, skipping every 101st link so that
            // rows are treated as 101 vertices long.
            for (int i = 0, n = 1; i < meshPoints.length - 2; i += 2, n++) {
                if (n % 101 != 0)
                    mCanvas.drawLine(meshPoints[i], meshPoints[i + 1], meshPoints[i + 2], meshPoints[i + 3], gridPaint);
            }

            // Vertical segments join vertex i to the vertex 202 floats later, which is one
            // 101-vertex row below.
            for (int i = 0, n = 1; i < meshPoints.length - 203; i += 2, n++) {
                if (n % 101 != 0)
                    mCanvas.drawLine(meshPoints[i], meshPoints[i + 1], meshPoints[i + 202], meshPoints[i + 202 + 1], gridPaint);
            }

            mCanvas.drawPoints(meshPoints, gridPaint);
        }
    }
    public final void initPaints() {
        this.setFocusable(true);


        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setAntiAlias(true);

        initMeshPoints();
    }
    public void setupGrid(int cols, int rows, boolean warp, int mode) {
        // cellCount is the float divisor that initMeshPoints uses for vertex spacing.
        cellCount = cols;
        meshPoints = null;
        basePoints = null;
        deformPoints = null;
        touchHistory = null;
        displayMatrix = null;
        bounds = null;


        gridCols = cols;
        gridRows = rows;
        rowStride = gridCols+1 + gridRows + 1;
        vertexCount = (gridCols+1) * (gridRows+1);
        this.mode = mode;
        showGrid = false;

        // The arrays hold (cols+1)*(rows+1) vertices as x,y pairs, which is the size
        // drawBitmapMesh expects for a cols by cols mesh when cols equals rows.
        meshPoints = new float[vertexCount * 2];
        basePoints = new float[vertexCount * 2];
        displayMatrix = new Matrix();


        offsetX = 0;
         offsetY = 0;
        bounds = new RectF();

        touchHistory = new ArrayList<PointF>();

        // Laying out points reads sourceBitmap, so the constructors pass false before any bitmap
        // exists.
        if (warp)
            initMeshPoints();
    }
    public void resetWarp() {
        // Rebuilds the paints and lays the mesh out again as the base grid, discarding every
        // deformation; sourceBitmap must already be set.
        initPaints();
        invalidate();
    }
    public Bitmap getWarpBitmap() {
        return warpedBitmap;
    }
    /**
     * Moves each interior vertex back toward its base position by falloff: a vertex 10 pixels off
     * base with falloff 0.5 ends up 5 pixels off.
     */
    public final void applyDragWarp(float x, float y) {

        if (deformPoints != null) {
            // Starts one row in, stops before the last row and skips the first and last vertex of
            // each row, so border vertices never move. With 4x4 cells, rowStride is 10 and x
            // indices 10 to 38 are visited, except those ending in 0 or 8.
            for (int j = rowStride; j < rowStride * gridCols; j += 2) {
                if (j % rowStride == 0 || j  % rowStride == gridCols +gridRows)
                    continue;

                float cx = deformPoints[j];
                float cy = deformPoints[j + 1];
                float distanceX = x-cx;
                float distanceY= y - cy ;
                float vectorX = basePoints[j] - cx;
                float vectorY = basePoints[j + 1] - cy;
                // Linear falloff over gridCols/2 bitmap pixels, using integer division: with 180
                // cells the radius is 90, so a vertex 45 pixels away gets 0.5 and anything beyond
                // 90 pixels gets 0.
                float falloff = (float) (1 - (Math.sqrt((distanceX * distanceX + distanceY * distanceY)) / (gridCols / 2)));
                if (falloff<0)falloff=0;
                deformPoints[j] = vectorX * falloff + cx;
                deformPoints[j + 1] = vectorY * falloff + cy;
            }
        }
    }
    public final void applySmoothWarp(float x, float y) {

        if (deformPoints != null) {
            // Keeps the last ten positions of the gesture; onTouchEvent clears the list on
            // ACTION_DOWN so each gesture starts fresh.
            touchHistory.add(new PointF(x, y));
            if (touchHistory.size() > 10)
                touchHistory.remove(0);
        } else
            return;

        if (touchHistory.size() < 2)
            return;

        float previous = touchHistory.get(0).x;
        float previousY = touchHistory.get(0).y;
        float sumX = 0;
        float sumY = 0;

        for (int i = 1; i < touchHistory.size(); i++) {
            float current = touchHistory.get(i).x;
            float currentY = touchHistory.get(i).y;
            sumX += (current - previous);
            sumY += (currentY - previousY);
            previous = current;
            previousY = currentY;
        }

        // The summed steps reduce to last minus first, then are divided by the sample count rather
        // than the step count. Ten samples from x=100 to x=190 give stepX = 9.
        float stepX = sumX / touchHistory.size();
        float stepY = sumY / (touchHistory.size());
        float[] points = deformPoints;

        for (int j = rowStride; j < rowStride * gridCols; j += 2) {
            if (j % rowStride == 0 || j  % rowStride == gridCols +gridRows)
                continue;

            float cx = points[j];
            float cy = points[j + 1];
            float distanceX = x - cx;
            float distanceY = y - cy;

            float falloff =(float)(1- (Math.sqrt((distanceX* distanceX + distanceY * distanceY)) / (gridCols / 2)));
            if (falloff<0)falloff=0;
            // Shifts vertices along the finger's direction by half the averaged step, scaled by
            // falloff.
            points[j] = stepX * 0.5f * falloff + cx;
            points[j + 1] = stepY * 0.5f * falloff + cy;
        }

    }
    /**
     * Draws vertices toward the touch by 5 percent of their distance times falloff. With a
     * 90-pixel radius, a vertex at x=140 and a touch at x=100 give falloff 0.556, and the vertex
     * moves to about 138.9.
     */
    public final void pushWarp(float x, float y) {

        if (deformPoints != null) {
            for (int j = rowStride; j < rowStride * gridCols; j += 2) {
                if (j % rowStride == 0 || j % rowStride == gridCols +gridRows)
                    continue;

                float cx = deformPoints[j];
                float cy = deformPoints[j + 1];
                float distanceX = x-cx;
                float distanceY= y - cy ;

                float falloff = (float) (1 - (Math.sqrt((distanceX * distanceX + distanceY * distanceY)) / (gridCols / 2)));
                if (falloff<0)falloff=0;
                deformPoints[j] = distanceX * 0.05f * falloff + cx;
                deformPoints[j + 1] = distanceY * 0.05f * falloff + cy;
            }
        }
    }
    /**
     * Mirrors pushWarp: the same vertex moves away from the touch to about 141.1, so the area
     * bulges.
     */
    public final void pullWarp(float x, float y) {

        if (deformPoints != null) {
            for (int j = rowStride; j < rowStride * gridCols; j += 2) {
                if (j % rowStride == 0 || j  % rowStride == gridCols +gridRows)
                    continue;

                float cx = deformPoints[j];
                float cy = deformPoints[j + 1];
                float distanceX = x-cx;
                float distanceY= y - cy ;

                float falloff = (float) (1 - (Math.sqrt((distanceX * distanceX + distanceY * distanceY)) / (gridCols / 2)));
                if (falloff<0)falloff=0;
                deformPoints[j] =cx - distanceX * 0.05f * falloff ;
                deformPoints[j + 1] =cy - distanceY * 0.05f * falloff;
            }
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        drawWarp(canvas, false);
        // The invalidate call keeps onDraw running every frame while the circle shows. The circle
        // lands in bitmap coordinates because drawWarp left its transform on the canvas.
        if(showIndicator){
        canvas.drawCircle(touchX,touchY,radius,circlePaint);

        invalidate();}
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchHistory.clear();
        }


        float[] pts = new float[2];
        // Undoes the fit-and-centre transform as (eventX - offsetX) / scale. scale and the offsets
        // come from the last drawWarp, so this mapping relies on the view having drawn at least
        // once.
        pts[0] = -offsetX / scale + event.getX() / scale;
        pts[1] = -offsetY / scale + event.getY() / scale;
        displayMatrix.mapPoints(pts);
       touchX = pts[0];
         touchY=pts[1];
        // Every event of the gesture, moves included, starts a new radius animation alongside the
        // brush step.
        if (mode == 1) {
            startGrowAnimation(touchX ,touchY, circlePaint);
              pullWarp(pts[0], pts[1]);
        }

        if (mode == 0) {
            startShrinkAnimation(touchX ,touchY, circlePaint);
              pushWarp(pts[0], pts[1]);
        }

        if (mode == 2) {
            applySmoothWarp(pts[0], pts[1]);
            showIndicator = false;
        }

        if (mode == 3) {
            applyDragWarp(pts[0], pts[1]);
            showIndicator = false;
        }

        invalidate();
        // Returning true claims the gesture so that ACTION_MOVE events keep arriving.
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Drives the shrink indicator: each frame sets the radius and keeps the circle shown.
     */
    public class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            radius = (Integer)animation.getAnimatedValue();
            showIndicator =true;
            invalidate();
        }

    }
    /**
     * Shows the circle while the shrink animation runs and hides it on end, cancel or repeat.
     */
    public class AnimationFlagListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            showIndicator = true;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            showIndicator = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            showIndicator = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            showIndicator = false;
            invalidate();
        }

    }

    /**
     * Does the same for the grow animation, showing the circle on start and hiding it on end,
     * cancel or repeat.
     */
    public class BulgeAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            showIndicator = true;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            showIndicator = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            showIndicator = false;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            showIndicator = false;
            invalidate();
        }

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(Bitmap currentBitmap) {

        // Works on a mutable ARGB_8888 copy, while setHasAlpha is applied to the caller's bitmap
        // rather than the copy. initPaints then lays out the mesh over the copy's size.
        sourceBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap.setHasAlpha(true);
        initPaints();
    }
}
