/*
 * Shows a photo in an Android view and prepares the face-region geometry used for makeup effects.
 * The constructor makes three mutable ARGB copies of the source bitmap. editBitmap is what onDraw
 * shows and saveImage writes; analysisBitmap is what the prepare methods measure and sample;
 * backupBitmap is what restoreOriginal and the magnifier read. Landmark lists filled from outside
 * feed the prepare methods. Each one turns points into paths through MakeupRenderer, shifts each
 * path into the local coordinates of a measured rectangle, allocates matching bitmaps, canvases
 * and pixel arrays, and then sets a ready flag. updateViewMatrix, run from onSizeChanged, builds
 * the image-to-view transform that onDraw uses to draw the image, markers and magnifiers.
 */
package com.QuaroTec.supportedclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.makeup.face.FaceLandmarks;
import app.makeup.face.LandmarkPoint;
import app.makeup.face.MakeupAssets;
import app.makeup.face.MakeupRenderer;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MakeUpView extends View {

    public int strength = 0 ;
    /**
     * While true, the next prepareEyeLenses call derives eyeSize and clears this flag, so the lens
     * size is fixed by the first call until this is set back to true.
     */
    public boolean needEyeSize = true;
    /**
     * Side length in image pixels of the square lens bitmaps; onDraw also uses half of it and a
     * tenth of it as handle radii.
     */
    public int eyeSize;
    public Context context;
    public Bitmap sourceBitmap;
    public Bitmap pathBitmap = null;
    public Bitmap secondBitmap = null;
    /**
     * A separate copy of the source that the prepare methods pass to MakeupRenderer for measuring
     * and sampling; drawing on editCanvas does not change it.
     */
    public Bitmap analysisBitmap;
    /**
     * Starts as a copy of the source; restoreOriginal paints it over editBitmap and drawMagnifier
     * samples from it.
     */
    public Bitmap backupBitmap;
    /**
     * The bitmap onDraw shows and saveImage writes; editCanvas draws into it.
     */
    public Bitmap editBitmap;
    public Bitmap overlayBitmap = null;
    public Bitmap curveBitmap = null;
    public Bitmap leftEyeMaskBitmap;
    public Bitmap rightEyeMaskBitmap;
    public Bitmap leftEyeBuffer;
    public Bitmap rightEyeBuffer;
    public Bitmap eyeLensMaskBitmap;
    public Bitmap eyeLensBitmap;
    public Paint bitmapPaint = new Paint();
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint handleFillPaint;
    public Paint xferPaint;

    public Paint pathPaint;
    public Paint pathBlurPaint;
    public Paint overlayPaint;
    public Paint overlayBlurPaint;
    public Paint curveClearPaint;
    public Paint curveBlurPaint;
    public Paint curvePaint;

    public Rect leftEyeClipRect;
    public Rect rightEyeClipRect;
    public Rect leftEyeMaskRect;
    public Rect rightEyeMaskRect;
    public Rect selectedRect;
    public Rect secondRect;
    public Rect leftEyeRegion;
    public Rect rightEyeRegion;
    public Rect leftEyeBounds;
    public Rect rightEyeBounds;
    public Rect overlayRect;
    public Rect curveRect;
    public Rect innerZoneRect;
    public Rect outerZoneRect;
    public Rect sourceRect;

    public Rect leftEyeEditRect;
    public Rect rightEyeEditRect;

    public Path leftEyePath;
    public Path rightEyePath;
    public Path selectedPath;
    public Path overlayPath;
    public Path secondPath;
    public Path smoothCurvePath;
    public Path secondCurvePath;
    public Path leftEyeSmoothPath;
    public Path rightEyeSmoothPath;
    public Path topRightCorner;
    public Path bottomRightCorner;
    public Path topLeftCorner;
    public Path bottomLeftCorner;
    public Path leftEyeOutlinePath;
    public Path rightEyeOutlinePath;
    public Path curvePath;

    public Canvas editCanvas;
    public Canvas secondCanvas;
    public Canvas pathCanvas;
    /**
     * Created without a bitmap; prepareEyeMasks passes it to MakeupRenderer.drawMaskRegion
     * together with each eye's target bitmap.
     */
    public Canvas maskCanvas = new Canvas();
    public Canvas overlayCanvas;
    public Canvas curveCanvas;
    public Canvas backupCanvas;
    public Canvas scratchCanvas;

    public FaceLandmarks faceData;

    public List<LandmarkPoint> leftEyePoints;
    public List<LandmarkPoint> rightEyePoints;
    public List<LandmarkPoint> regionAnchors;
    public List<LandmarkPoint> leftCheekPoints;
    public List<LandmarkPoint> rightCheekPoints;
    public List<LandmarkPoint> secondCurvePoints;
    public List<LandmarkPoint> curvePoints;

    public int[] pathPixels;
    public int[] secondPixels;
    public int[] overlayPixels;
    public int[] curvePixels;
    public int[] eyeLensMaskPixels;

    /**
     * Records which of the two zone rectangles the magnifier is shown in; drawMagnifier updates it
     * on every call.
     */
    public DragState dragState = new DragState();

    /**
     * Image-to-view transform built by updateViewMatrix; it stays null until the view has had a
     * positive size.
     */
    public Matrix viewMatrix;
    public Matrix inverseMatrix;
    public Point leftEyeCenter;
    public Point rightEyeCenter;
    /**
     * Points that onDraw draws as circles; BrushPoint does not override equals or hashCode, so the
     * set keeps distinct objects even when their fields match.
     */
    public HashSet<BrushPoint> markers;

    /**
     * The view-space square around the touch, and that square mapped back into image space and
     * clamped by drawMagnifier.
     */
    public RectF magnifierRectF;
    public RectF imageMagnifierRect;

    public Paint markerPaint;
    /**
     * Half the side of the magnifier square, in view pixels, measured from the touch point.
     */
    public int magnifierHalfSize;

    /**
     * prepareEyeMasks sets this as its first step, before it checks for landmark points.
     */
    public boolean maskReady;

    /**
     * overlayReady, secondReady, lensReady and curveReady are set only as the last step of
     * prepareOverlay, prepareSelection, prepareEyeLenses and prepareCurves, so an early return
     * leaves them false. clipReady and regionReady are set whatever the landmarks hold.
     */
    public boolean overlayReady = false;
    public boolean secondReady = false;
    public boolean clipReady = false;
    public boolean regionReady = false;
    public boolean lensReady = false;
    public boolean curveReady = false;

    /**
     * Touch positions, in view coordinates, where onDraw draws a magnifier.
     */
    public HashSet<BrushPoint> magnifiers;

    /**
     * Needs a non-null bitmap. Each of the three copies is a full ARGB_8888 image at 4 bytes per
     * pixel.
     */
    public MakeUpView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.sourceBitmap = bitmap;
        this.editBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.editCanvas = new Canvas(this.editBitmap);
        this.analysisBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.backupBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.backupCanvas = new Canvas(this.backupBitmap);

        this.bitmapPaint.setFilterBitmap(true);
        this.fillPaint = new Paint();
        this.xferPaint = new Paint();
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(1.0f);
        this.strokePaint.setColor(Color.BLACK);
        this.handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.handleFillPaint.setColor(0x7FFF7F50);
        this.handleFillPaint.setStyle(Paint.Style.FILL);
        this.markerPaint = new Paint();
        this.markerPaint.setColor(Color.WHITE);
        this.markerPaint.setStrokeWidth(3.0f);
        this.markerPaint.setStyle(Paint.Style.FILL);
        this.markerPaint.setAntiAlias(true);
        this.leftEyePoints = new ArrayList();
        this.rightEyePoints = new ArrayList();
        this.regionAnchors = new ArrayList();
        this.leftCheekPoints = new ArrayList();
        this.rightCheekPoints = new ArrayList();
        this.secondCurvePoints = new ArrayList();
        this.curvePoints = new ArrayList();
        this.maskReady = false;
    }

    /**
     * Does nothing unless both leftCheekPoints and rightCheekPoints are non-empty. The blur radius is
     * one twelfth of the face width, so a 600 px wide face gives 50. Without faceData it is fixed
     * at 50. Callers pass maskType 1 to 4; any other value assigns no new path here.
     */
    public void prepareSelection(int maskType) {
        // Uses integer division, so a 605 px wide face also gives 50.
        int blurRadius = this.faceData != null ? this.faceData.getBounds().width() / 12 : 50;
        if (this.leftCheekPoints != null && this.leftCheekPoints.size() != 0 && this.rightCheekPoints != null && this.rightCheekPoints.size() != 0) {
            // Working copies, so the point removals below leave leftCheekPoints and
            // rightCheekPoints unchanged.
            List<LandmarkPoint> regionA = new ArrayList<>();
            regionA.addAll(this.leftCheekPoints);
            List<LandmarkPoint> regionB = new ArrayList<>();
            regionB.addAll(this.rightCheekPoints);

            if (regionA.size() == 0 && this.faceData != null && this.faceData.getLeftCheekPoints().size() != 0) {
                regionA.addAll(this.faceData.getLeftCheekPoints());
            }

            // Type 2 drops the first point and type 1 drops the first and last points before the
            // path is built; types 3 and 4 use every point. The later index reads need at least
            // five points for types 1, 2 and 3, and four for type 4.
            if (regionA.size() == 0) {
                this.selectedPath = new Path();
            } else if (maskType != 3 && maskType != 4) {
                if (maskType == 2) {
                    regionA.remove(0);
                    this.selectedPath = MakeupRenderer.toPath(regionA);
                } else if (maskType == 1) {
                    regionA.remove(0);
                    regionA.remove(regionA.size() - 1);
                    this.selectedPath = MakeupRenderer.toPath(regionA);
                }
            } else {
                this.selectedPath = MakeupRenderer.toPath(regionA);
            }

            // The path is shifted by the negative corner of the rectangle that
            // MakeupRenderer.measureRegion returns for it, so it can be drawn straight onto a
            // bitmap of that rectangle's size; the pivots below subtract the same corner.
            this.selectedRect = MakeupRenderer.measureRegion(this.selectedPath, this.analysisBitmap, blurRadius);
            this.selectedPath.offset((float) (-this.selectedRect.left), (float) (-this.selectedRect.top));

            if (this.pathBitmap != null) {
                this.pathBitmap.recycle();
            }
            // One ARGB pixel per point of selectedRect; a zero width or height makes createBitmap
            // throw.
            this.pathBitmap = Bitmap.createBitmap(this.selectedRect.width(), this.selectedRect.height(), Bitmap.Config.ARGB_8888);
            if (this.pathBitmap == null || this.pathBitmap.isRecycled()) {
                return;
            }

            this.pathCanvas = new Canvas(this.pathBitmap);
            this.pathBlurPaint = new Paint();
            this.pathBlurPaint.setMaskFilter(new BlurMaskFilter((float) blurRadius, BlurMaskFilter.Blur.NORMAL));
            Matrix transform = new Matrix();
            // Each mask type shrinks the path toward its own pivot, which is computed in image
            // coordinates and moved into local ones. Type 4 example: point 1 at (100,300), point 3
            // at (180,220) and corner (50,150) give pivot x 100+80/8-50=60 and y 220+80/4-150=90;
            // x is then scaled by 0.45 and y by 0.65 around (60,90).
            if (regionA.size() != 0) {

                if (maskType == 4) {
                    transform.setScale(0.45f, 0.65f, regionA.get(1).getPoint().x + (regionA.get(3).getPoint().x - regionA.get(1).getPoint().x) / 8.0f - this.selectedRect.left, regionA.get(3).getPoint().y + (regionA.get(1).getPoint().y - regionA.get(3).getPoint().y) / 4.0f - this.selectedRect.top);
                } else if (maskType == 2) {
                    transform.setScale(0.45f, 0.55f, regionA.get(1).getPoint().x + (regionA.get(3).getPoint().x - regionA.get(1).getPoint().x) / 4.0f - this.selectedRect.left, regionA.get(3).getPoint().y + (regionA.get(1).getPoint().y - regionA.get(3).getPoint().y) / 2.0f - this.selectedRect.top);
                } else if (maskType == 1) {
                    transform.setScale(0.65f, 0.5f, regionA.get(0).getPoint().x + (regionA.get(2).getPoint().x - regionA.get(0).getPoint().x) / 2.0f - this.selectedRect.left, regionA.get(0).getPoint().y - this.selectedRect.top);
                } else if (maskType == 3) {
                    transform.setScale(0.45f, 0.55f, regionA.get(1).getPoint().x + (regionA.get(4).getPoint().x - regionA.get(1).getPoint().x) / 3.0f - this.selectedRect.left, regionA.get(1).getPoint().y - this.selectedRect.top);
                }
            }

            // The matrix is identity when no branch above matched.
            this.selectedPath.transform(transform);

            this.pathPaint = new Paint();
            // Sized to hold every pixel of pathBitmap, row by row.
            this.pathPixels = new int[this.selectedRect.width() * this.selectedRect.height()];

            if (regionB.size() == 0 && this.faceData != null && this.faceData.getRightCheekPoints().size() != 0) {
                regionB.addAll(this.faceData.getRightCheekPoints());
            }

            // Builds the second side the same way as the first, with its own rectangle and bitmap.
            if (regionB.size() == 0) {
                this.secondPath = new Path();
            } else if (maskType != 3 && maskType != 4) {
                if (maskType == 2) {
                    regionB.remove(0);
                    this.secondPath = MakeupRenderer.toPath(regionB);
                } else if (maskType == 1) {
                    regionB.remove(0);
                    regionB.remove(regionB.size() - 1);
                    this.secondPath = MakeupRenderer.toPath(regionB);
                }
            } else {
                this.secondPath = MakeupRenderer.toPath(regionB);
            }

            this.secondRect = MakeupRenderer.measureRegion(this.secondPath, this.analysisBitmap, blurRadius);
            this.secondPath.offset((float) (-this.secondRect.left), (float) (-this.secondRect.top));
            this.secondBitmap = Bitmap.createBitmap(this.secondRect.width(), this.secondRect.height(), Bitmap.Config.ARGB_8888);
            if (this.secondBitmap == null || this.secondBitmap.isRecycled()) {
                return;
            }

            this.secondCanvas = new Canvas(this.secondBitmap);
            Matrix secondTransform = new Matrix();

            // Uses the same pivot formulas as the first side with the subtraction reversed: for
            // type 4, p1.x - (p1.x - p3.x)/8 equals p1.x + (p3.x - p1.x)/8.
            if (regionB.size() != 0) {
                if (maskType == 4) {
                    secondTransform.setScale(0.45f, 0.65f, regionB.get(1).getPoint().x - (regionB.get(1).getPoint().x - regionB.get(3).getPoint().x) / 8.0f - this.secondRect.left, regionB.get(3).getPoint().y + (regionB.get(1).getPoint().y - regionB.get(3).getPoint().y) / 4.0f - this.secondRect.top);
                } else if (maskType == 2) {
                    secondTransform.setScale(0.45f, 0.55f, regionB.get(1).getPoint().x - (regionB.get(1).getPoint().x - regionB.get(3).getPoint().x) / 4.0f - this.secondRect.left, regionB.get(3).getPoint().y + (regionB.get(1).getPoint().y - regionB.get(3).getPoint().y) / 2.0f - this.secondRect.top);
                } else if (maskType == 1) {
                    secondTransform.setScale(0.65f, 0.5f, regionB.get(0).getPoint().x - (regionB.get(0).getPoint().x - regionB.get(2).getPoint().x) / 2.0f - this.secondRect.left, regionB.get(0).getPoint().y - this.secondRect.top);
                } else if (maskType == 3) {
                    secondTransform.setScale(0.45f, 0.55f, regionB.get(1).getPoint().x - (regionB.get(1).getPoint().x - regionB.get(4).getPoint().x) / 3.0f - this.secondRect.left, regionB.get(1).getPoint().y - this.secondRect.top);
                }
            }

            this.secondPath.transform(secondTransform);
            this.secondPixels = new int[this.secondRect.width() * this.secondRect.height()];
            // Reached only when both bitmaps were created.
            this.secondReady = true;
        }
    }

    public void prepareEyeClips() {
        // Set before any check, so it is true even when no eye points exist.
        this.clipReady = true;
        // SRC_IN keeps drawn pixels only where the destination already has alpha, so a draw with
        // xferPaint appears only inside shapes already painted on the target.
        this.xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);
        if (this.leftEyePoints != null && this.leftEyePoints.size() != 0) {
            // The outline comes from LandmarkPoint.interpolateLoop. It is then shifted into the
            // local space of the rectangle that measureRegion returns with 5 as its third
            // argument.
            this.leftEyePath = MakeupRenderer.toPath(LandmarkPoint.interpolateLoop(this.leftEyePoints, 2, 20, false));
            this.leftEyeClipRect = MakeupRenderer.measureRegion(this.leftEyePath, this.analysisBitmap, 5);
            this.leftEyePath.offset((float) (-this.leftEyeClipRect.left), (float) (-this.leftEyeClipRect.top));

            // The right eye is processed only when the left eye has points.
            if (this.rightEyePoints != null && this.rightEyePoints.size() != 0) {
                this.rightEyePath = MakeupRenderer.toPath(LandmarkPoint.interpolateLoop(this.rightEyePoints, 2, 20, false));
                this.rightEyeClipRect = MakeupRenderer.measureRegion(this.rightEyePath, this.analysisBitmap, 5);
                this.rightEyePath.offset((float) (-this.rightEyeClipRect.left), (float) (-this.rightEyeClipRect.top));
            }
        }
    }

    public void prepareEyeMasks() {
        this.maskReady = true;
        this.xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (this.leftEyePoints != null && this.leftEyePoints.size() != 0) {
            this.leftEyeSmoothPath = MakeupRenderer.smoothPath(LandmarkPoint.buildOutline(this.leftEyePoints, 2, 20));
            this.leftEyeMaskRect = MakeupRenderer.measureBounds(this.leftEyeSmoothPath, this.analysisBitmap);
            if (this.rightEyePoints != null && this.rightEyePoints.size() != 0) {
                this.rightEyeSmoothPath = MakeupRenderer.smoothPath(LandmarkPoint.buildOutline(this.rightEyePoints, 2, 20));
                this.rightEyeMaskRect = MakeupRenderer.measureBounds(this.rightEyeSmoothPath, this.analysisBitmap);
                // Both masks are built only when both eyes have points. fillPaint takes the
                // average color of each eye's rectangle just before that eye's mask is drawn, so
                // each mask gets its own eye's color.
                this.fillPaint.setColor(MakeupRenderer.averageColor(this.analysisBitmap, this.leftEyeMaskRect));
                this.leftEyeMaskBitmap = Bitmap.createBitmap(this.leftEyeMaskRect.width(), this.leftEyeMaskRect.height(), Bitmap.Config.ARGB_8888);
                MakeupRenderer.drawMaskRegion(this.maskCanvas, this.leftEyeSmoothPath, this.leftEyeMaskRect, this.analysisBitmap, this.leftEyeMaskBitmap, this.fillPaint);
                this.fillPaint.setColor(MakeupRenderer.averageColor(this.analysisBitmap, this.rightEyeMaskRect));
                this.rightEyeMaskBitmap = Bitmap.createBitmap(this.rightEyeMaskRect.width(), this.rightEyeMaskRect.height(), Bitmap.Config.ARGB_8888);
                MakeupRenderer.drawMaskRegion(this.maskCanvas, this.rightEyeSmoothPath, this.rightEyeMaskRect, this.analysisBitmap, this.rightEyeMaskBitmap, this.fillPaint);
                // These offsets run after both drawMaskRegion calls, so drawMaskRegion receives
                // the paths as built from the landmark points, not in local coordinates.
                this.leftEyeSmoothPath.offset((float) (-this.leftEyeMaskRect.left), (float) (-this.leftEyeMaskRect.top));
                this.rightEyeSmoothPath.offset((float) (-this.rightEyeMaskRect.left), (float) (-this.rightEyeMaskRect.top));
            }
        }
    }

    public void prepareEyeRegions() {
        // There is no empty check here: both eye lists and regionAnchors go to measureEyeRegion as
        // they are, and regionReady is set whatever they hold.
        this.leftEyeRegion = MakeupRenderer.measureEyeRegion(this.leftEyePoints, this.regionAnchors, this.sourceBitmap);
        this.rightEyeRegion = MakeupRenderer.measureEyeRegion(this.rightEyePoints, this.regionAnchors, this.sourceBitmap);
        this.regionReady = true;
    }

    public void prepareEyeLenses() {
        // Returns before touching any lens state unless both eyes have points, which leaves
        // lensReady as it was.
        if (this.leftEyePoints == null || this.leftEyePoints.size() == 0) {
            return;
        }
        if (this.rightEyePoints == null || this.rightEyePoints.size() == 0) {
            return;
        }

        this.leftEyePath = MakeupRenderer.toPath(this.leftEyePoints);
        this.rightEyePath = MakeupRenderer.toPath(this.rightEyePoints);

        this.leftEyeBounds = MakeupRenderer.measureBounds(leftEyePath, this.analysisBitmap);
        this.rightEyeBounds = MakeupRenderer.measureBounds(rightEyePath, this.analysisBitmap);

        // eyeSize comes from the first call only; a left eye 40 px tall gives 60.
        if (needEyeSize){
            needEyeSize = false;
            eyeSize = (int) (leftEyeBounds.height() * 1.5f);
        }

        // Centers are set only while null, so a center assigned earlier survives later calls and
        // the edit rectangle follows that center instead of the new bounds.
        if (leftEyeCenter == null && leftEyeBounds != null) {
            leftEyeCenter = new Point(leftEyeBounds.centerX(), leftEyeBounds.centerY());
        }
        // Edit area covers both the eye bounds and a lens-sized square around the eye center
        leftEyeEditRect = new Rect();
        // Example: bounds 100..180 by 200..240, center (140,220) and eyeSize 60 give left
        // min(100,110)=100, top min(200,190)=190, right max(180,170)=180 and bottom
        // max(240,250)=250, an 80 by 60 rectangle.
        leftEyeEditRect.left = (leftEyeBounds.left > (leftEyeCenter.x - eyeSize / 2)) ? (leftEyeCenter.x - eyeSize / 2) : leftEyeBounds.left;
        leftEyeEditRect.top = (leftEyeBounds.top > (leftEyeCenter.y - eyeSize / 2)) ? (leftEyeCenter.y - eyeSize / 2) : leftEyeBounds.top;
        leftEyeEditRect.right = (leftEyeBounds.right > (leftEyeCenter.x + eyeSize / 2)) ? leftEyeBounds.right : (leftEyeCenter.x + eyeSize / 2);
        leftEyeEditRect.bottom = (leftEyeBounds.bottom > (leftEyeCenter.y + eyeSize / 2)) ? leftEyeBounds.bottom : (leftEyeCenter.y + eyeSize / 2);

        if (rightEyeCenter == null && rightEyeBounds != null) {
            rightEyeCenter = new Point(rightEyeBounds.centerX(), rightEyeBounds.centerY());
        }

        rightEyeEditRect = new Rect();
        rightEyeEditRect.left = (rightEyeBounds.left > (rightEyeCenter.x - eyeSize / 2)) ? (rightEyeCenter.x - eyeSize / 2) : rightEyeBounds.left;
        rightEyeEditRect.top = (rightEyeBounds.top > (rightEyeCenter.y - eyeSize / 2)) ? (rightEyeCenter.y - eyeSize / 2) : rightEyeBounds.top;
        rightEyeEditRect.right = (rightEyeBounds.right > (rightEyeCenter.x + eyeSize / 2)) ? rightEyeBounds.right : (rightEyeCenter.x + eyeSize / 2);
        rightEyeEditRect.bottom = (rightEyeBounds.bottom > (rightEyeCenter.y + eyeSize / 2)) ? rightEyeBounds.bottom : (rightEyeCenter.y + eyeSize / 2);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;

        if (eyeLensMaskBitmap != null && !eyeLensMaskBitmap.isRecycled()) {
            eyeLensMaskBitmap.recycle();
        }

        // The drawable is decoded as mutable and then replaced by an eyeSize square copy scaled
        // without filtering; createScaledBitmap throws if eyeSize is 0.
        eyeLensMaskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.eyelensmask, opt);

        eyeLensMaskBitmap = Bitmap.createScaledBitmap(eyeLensMaskBitmap, eyeSize, eyeSize, false);
        // Pixels are read row by row with the width as stride, so pixel (x,y) is at index
        // y*eyeSize+x.
        eyeLensMaskPixels = new int[eyeLensMaskBitmap.getWidth() * eyeLensMaskBitmap.getHeight()];
        eyeLensMaskBitmap.getPixels(eyeLensMaskPixels, 0, eyeLensMaskBitmap.getWidth(), 0, 0, eyeLensMaskBitmap.getWidth(), eyeLensMaskBitmap.getHeight());

        if (eyeLensBitmap != null && !eyeLensMaskBitmap.isRecycled()) {
            eyeLensBitmap.recycle();
        }

        eyeLensBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.eye_lens, opt);
        eyeLensBitmap = Bitmap.createScaledBitmap(eyeLensBitmap, eyeSize, eyeSize, false);

        if (leftEyeBuffer != null && !leftEyeBuffer.isRecycled()) {
            leftEyeBuffer.recycle();
        }
        // Each buffer matches its eye's edit rectangle and is recreated on every call, because
        // that rectangle can change between calls.
        leftEyeBuffer = Bitmap.createBitmap(leftEyeEditRect.width(), leftEyeEditRect.height(), Bitmap.Config.ARGB_8888);

        if (rightEyeBuffer != null && !rightEyeBuffer.isRecycled()) {
            rightEyeBuffer.recycle();
        }
        rightEyeBuffer = Bitmap.createBitmap(rightEyeEditRect.width(), rightEyeEditRect.height(), Bitmap.Config.ARGB_8888);
        lensReady = true;
    }

    public void prepareCurves() {
        // Returns early without setting curveReady. With no curvePoints nothing is built; with no
        // secondCurvePoints only smoothCurvePath is set.
        if (this.curvePoints == null || this.curvePoints.size() == 0) {
            return;
        }
        this.smoothCurvePath = MakeupRenderer.toPath(this.curvePoints);
        if (this.secondCurvePoints == null || this.secondCurvePoints.size() == 0) {
            return;
        }

        // Each tangent is a third of the difference between neighboring points, so neighbors
        // (10,20) and (40,50) give (10,10).
        float SMOOTHNESS_TANGENT = 3.0f;

        this.secondCurvePath = MakeupRenderer.toPath(this.secondCurvePoints);
        // Tangents for the last two points; the computed points are not kept
        for (int index = this.curvePoints.size() - 2; index < this.curvePoints.size(); index++) {
            if (index >= 0) {
                CurvePoint endpoint = new CurvePoint();
                endpoint.pointX = this.curvePoints.get(index).getPoint().x;
                endpoint.pointY = this.curvePoints.get(index).getPoint().y;
                if (index == 0) {
                    CurvePoint next = new CurvePoint();
                    next.pointX = this.curvePoints.get(index + 1).getPoint().x;
                    next.pointY = this.curvePoints.get(index + 1).getPoint().y;
                    endpoint.tangentX = (next.pointX - endpoint.pointX) / SMOOTHNESS_TANGENT;
                    endpoint.tangentY = (next.pointY - endpoint.pointY) / SMOOTHNESS_TANGENT;
                } else if (index == this.curvePoints.size() - 1) {
                    CurvePoint previous = new CurvePoint();
                    previous.pointX = this.curvePoints.get(index - 1).getPoint().x;
                    previous.pointY = this.curvePoints.get(index - 1).getPoint().y;
                    endpoint.tangentX = (endpoint.pointX - previous.pointX) / SMOOTHNESS_TANGENT;
                    endpoint.tangentY = (endpoint.pointY - previous.pointY) / SMOOTHNESS_TANGENT;
                } else {
                    CurvePoint next = new CurvePoint();
                    CurvePoint previous = new CurvePoint();
                    next.pointX = this.curvePoints.get(index + 1).getPoint().x;
                    next.pointY = this.curvePoints.get(index + 1).getPoint().y;
                    previous.pointX = this.curvePoints.get(index - 1).getPoint().x;
                    previous.pointY = this.curvePoints.get(index - 1).getPoint().y;
                    endpoint.tangentX = (next.pointX - previous.pointX) / SMOOTHNESS_TANGENT;
                    endpoint.tangentY = (next.pointY - previous.pointY) / SMOOTHNESS_TANGENT;
                }
            }
        }

        // Adds a moveTo at the first point and a cubic segment to each later point, on top of the
        // path already built from the same points. Each control point is the segment end offset by
        // that CurvePoint's tangent fields.
        boolean start = true;
        for (int index = 0; index < this.curvePoints.size(); index++) {
            CurvePoint current = new CurvePoint();
            current.pointX = this.curvePoints.get(index).getPoint().x;
            current.pointY = this.curvePoints.get(index).getPoint().y;
            if (start) {
                this.smoothCurvePath.moveTo(current.pointX, current.pointY);
                start = false;
            } else {
                CurvePoint previous = new CurvePoint();
                previous.pointX = this.curvePoints.get(index - 1).getPoint().x;
                previous.pointY = this.curvePoints.get(index - 1).getPoint().y;
                this.smoothCurvePath.cubicTo(previous.pointX + previous.tangentX, previous.pointY + previous.tangentY, current.pointX - current.tangentX, current.pointY - current.tangentY, current.pointX, current.pointY);
            }
        }
        // Both curve paths are shifted by curveRect's corner even though only smoothCurvePath was
        // measured, so the two paths share one local space.
        this.curveRect = MakeupRenderer.measureRegion(this.smoothCurvePath, this.analysisBitmap, 5);
        this.smoothCurvePath.offset((float) (-this.curveRect.left), (float) (-this.curveRect.top));
        this.secondCurvePath.offset((float) (-this.curveRect.left), (float) (-this.curveRect.top));
        this.curveBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.curveBlurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.curveBlurPaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));

        this.curveClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.curveClearPaint.setColor(Color.TRANSPARENT);
        this.curveClearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR erases to transparent wherever this paint draws, with a 2 px blurred edge.
        this.curveClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.curveClearPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));
        // Stops before allocating when the rectangle has no area, which leaves curveReady false.
        if (this.curveRect.width() * this.curveRect.height() <= 0) {
            return;
        }
        this.curvePixels = new int[this.curveRect.width() * this.curveRect.height()];

        // Copies the rectangle's pixels from analysisBitmap row by row with stride
        // curveRect.width(); getPixels throws if the rectangle reaches outside the bitmap.
        this.analysisBitmap.getPixels(this.curvePixels, 0, this.curveRect.width(), this.curveRect.left, this.curveRect.top, this.curveRect.width(), this.curveRect.height());

        if (this.curveBitmap != null && !this.curveBitmap.isRecycled()) {
            this.curveBitmap.recycle();
        }
        this.curveBitmap = Bitmap.createBitmap(this.curveRect.width(), this.curveRect.height(), Bitmap.Config.ARGB_8888);
        if (this.curveBitmap == null || this.curveBitmap.isRecycled()) {
            return;
        }
        this.curveCanvas = new Canvas(this.curveBitmap);
        this.curvePaint = new Paint();
        this.curveReady = true;
    }

    public void restoreOriginal() {
        // Paints backupBitmap over editBitmap at the origin with no paint. Both bitmaps start as
        // same-size copies of the source, so this replaces whatever was drawn into editBitmap
        // since.
        this.editCanvas.drawBitmap(this.backupBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Holds a point and its tangent. The tangents start at 0, and toString prints only the point.
     */
    public class CurvePoint {
        public float pointX;
        public float pointY;
        public float tangentX;
        public float tangentY;

        @Override
        public String toString() {
            return this.pointX + ", " + this.pointY;
        }
    }

    public enum ResultAction {
        NONE,
        APPLY,
        CANCEL
    }

    /**
     * centerX, centerY and markerRadius are in image pixels and go through viewMatrix in onDraw.
     * touchX and touchY are in view pixels and go to drawMagnifier. A markerType of -1 draws a
     * lens-sized handle instead of a plain circle.
     */
    public class BrushPoint {

        public int touchX;
        public int touchY;
        public int centerX;
        public int centerY;
        public int markerRadius;
        public int markerType;
        public int markerColor;

    }

    /**
     * After each drawMagnifier call exactly one flag is true: insideFlag shows the magnifier in
     * innerZoneRect and outsideFlag in outerZoneRect. Both start false, which drawMagnifier treats
     * as inside.
     */
    public class DragState {
        public boolean insideFlag;
        public boolean outsideFlag;

        public DragState() {
            insideFlag = false;
            outsideFlag = false;
        }
    }

    public void prepareOverlay() {
        // Any previous overlay bitmap is recycled before the new size is checked.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        // overlayRect must be set beforehand; when it is null the method does nothing more.
        if (this.overlayRect != null) {
            if (this.overlayRect.width() == 0 || this.overlayRect.height() == 0) {
                return;
            }
            // This second check also rejects a rectangle whose width and height have opposite
            // signs.
            if (this.overlayRect.width() * this.overlayRect.height() <= 0) {
                return;
            }
            this.overlayBitmap = Bitmap.createBitmap(this.overlayRect.width(), this.overlayRect.height(), Bitmap.Config.ARGB_8888);
            if (this.overlayBitmap == null || this.overlayBitmap.isRecycled()) {
                return;
            }
            this.overlayCanvas = new Canvas(this.overlayBitmap);
            // A closed rectangle covering the whole overlay bitmap in its local coordinates.
            this.overlayPath = new Path();
            this.overlayPath.moveTo(this.overlayRect.width() * 0.0f, this.overlayRect.height() * 0.0f);
            this.overlayPath.lineTo(this.overlayRect.width() * 1.0f, this.overlayRect.height() * 0.0f);
            this.overlayPath.lineTo(this.overlayRect.width() * 1.0f, this.overlayRect.height() * 1.0f);
            this.overlayPath.lineTo(this.overlayRect.width() * 0.0f, this.overlayRect.height() * 1.0f);
            this.overlayPath.lineTo(this.overlayRect.width() * 0.0f, this.overlayRect.height() * 0.0f);
            this.overlayPath.close();
            this.overlayBlurPaint = new Paint();
            // The blur radius is a sixth of the width in integer division, so a 300 px wide
            // overlay gives 50.
            this.overlayBlurPaint.setMaskFilter(new BlurMaskFilter((float) (this.overlayRect.width() / 6), BlurMaskFilter.Blur.NORMAL));
            // Allocated on the first call only; later calls reuse the array as it is.
            if (this.overlayPixels == null) {
                this.overlayPixels = new int[this.overlayRect.width() * this.overlayRect.height()];
            }

            this.overlayPaint = new Paint();
            // A missing landmark list ends the method here with overlayReady false; paths built
            // before that point stay assigned.
            if (this.leftEyePoints == null || this.leftEyePoints.size() == 0) {
                return;
            }
            this.leftEyeOutlinePath = MakeupRenderer.toPath(this.leftEyePoints);
            if (this.rightEyePoints == null || this.rightEyePoints.size() == 0) {
                return;
            }
            this.rightEyeOutlinePath = MakeupRenderer.toPath(this.rightEyePoints);
            if (this.curvePoints == null || this.curvePoints.size() == 0) {
                return;
            }

            this.curvePath = MakeupRenderer.toPath(this.curvePoints);
            // Four corner triangles. For a 300 by 200 overlay: top left (0,0),(100,0),(0,100); top
            // right (198,0),(300,0),(300,100); bottom right (300,200),(150,200),(300,100); bottom
            // left (0,200),(150,200),(0,100).
            this.topLeftCorner = new Path();
            this.topLeftCorner.moveTo((float) 0, (float) 0);
            this.topLeftCorner.lineTo((float) (this.overlayRect.width() / 3), (float) 0);
            this.topLeftCorner.lineTo((float) 0, (float) (this.overlayRect.height() / 2));
            this.topLeftCorner.lineTo((float) 0, (float) 0);
            this.topLeftCorner.close();
            this.topRightCorner = new Path();
            this.topRightCorner.moveTo(((float) this.overlayRect.width()) * 0.66f, (float) 0);
            this.topRightCorner.lineTo((float) this.overlayRect.width(), (float) 0);
            this.topRightCorner.lineTo((float) this.overlayRect.width(), (float) (this.overlayRect.height() / 2));
            this.topRightCorner.lineTo(((float) this.overlayRect.width()) * 0.66f, (float) 0);
            this.topRightCorner.close();
            this.bottomRightCorner = new Path();
            this.bottomRightCorner.moveTo((float) this.overlayRect.width(), (float) this.overlayRect.height());
            this.bottomRightCorner.lineTo((float) (this.overlayRect.width() / 2), (float) this.overlayRect.height());
            this.bottomRightCorner.lineTo((float) this.overlayRect.width(), (float) (this.overlayRect.height() / 2));
            this.bottomRightCorner.lineTo((float) this.overlayRect.width(), (float) this.overlayRect.height());
            this.bottomRightCorner.close();
            this.bottomLeftCorner = new Path();
            this.bottomLeftCorner.moveTo((float) 0, (float) this.overlayRect.height());
            this.bottomLeftCorner.lineTo((float) (this.overlayRect.width() / 2), (float) this.overlayRect.height());
            this.bottomLeftCorner.lineTo((float) 0, (float) (this.overlayRect.height() / 2));
            this.bottomLeftCorner.lineTo((float) 0, (float) this.overlayRect.height());
            this.bottomLeftCorner.close();
            // The eye and curve paths move from image coordinates into the overlay's local space;
            // the corner triangles were built there already.
            this.leftEyeOutlinePath.offset((float) (-this.overlayRect.left), (float) (-this.overlayRect.top));
            this.rightEyeOutlinePath.offset((float) (-this.overlayRect.left), (float) (-this.overlayRect.top));
            this.curvePath.offset((float) (-this.overlayRect.left), (float) (-this.overlayRect.top));
            this.overlayReady = true;
        }
    }

    /**
     * Needs innerZoneRect, outerZoneRect, magnifierRectF, imageMagnifierRect, sourceRect,
     * inverseMatrix and viewMatrix to be non-null; of these, this class creates only viewMatrix.
     * touchX and touchY are view coordinates.
     */
    public final void drawMagnifier(Canvas canvas, int touchX, int touchY) {
        // Move the magnifier to the other zone when the touch enters the zone it is shown in
        if (this.innerZoneRect.contains(touchX, touchY) && this.dragState.insideFlag) {
            this.dragState.insideFlag = false;
            this.dragState.outsideFlag = true;
        } else if (this.outerZoneRect.contains(touchX, touchY) && this.dragState.outsideFlag) {
            this.dragState.insideFlag = true;
            this.dragState.outsideFlag = false;
        } else if (!this.dragState.insideFlag && this.dragState.outsideFlag) {
            // Otherwise the zone stays as it was, and the starting state with both flags false
            // becomes inside.
            this.dragState.insideFlag = false;
            this.dragState.outsideFlag = true;
        } else {
            this.dragState.insideFlag = true;
            this.dragState.outsideFlag = false;
        }

        int top = 0;
        int left;
        // The square starts magnifierHalfSize above and left of the touch, clamped at 0. With a
        // half size of 100, a touch at x 30 gives 0..200 and a touch at x 250 gives 150..350.
        if (touchX >= this.magnifierHalfSize) {
            left = touchX - this.magnifierHalfSize;
        } else {
            left = 0;
        }

        if (touchY >= this.magnifierHalfSize) {
            top = touchY - this.magnifierHalfSize;
        }

        this.magnifierRectF.left = (float)left;
        this.magnifierRectF.top = (float)top;
        this.magnifierRectF.right = (float)(left + this.magnifierHalfSize * 2);
        this.magnifierRectF.bottom = (float)(top + this.magnifierHalfSize * 2);
        // viewMatrix is inverted on every call to map the view square back to image pixels.
        this.viewMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapRect(this.imageMagnifierRect, this.magnifierRectF);
        // Keep the sampled area inside the image
        if (this.imageMagnifierRect.left < 0.0F) {
            RectF bounds = this.imageMagnifierRect;
            // Shifts the rectangle right by the overflow and keeps its width: left -20 and right
            // 80 become 0..100.
            bounds.right -= bounds.left;
            this.imageMagnifierRect.left = 0.0F;
        }

        if (this.imageMagnifierRect.top < 0.0F) {
            RectF bounds = this.imageMagnifierRect;
            bounds.bottom -= bounds.top;
            this.imageMagnifierRect.top = 0.0F;
        }

        if (this.imageMagnifierRect.right > (float)this.sourceBitmap.getWidth()) {
            RectF bounds = this.imageMagnifierRect;
            // Shifts the rectangle left by the overflow: with a 1000 px wide image, 930..1030
            // becomes 900..1000.
            bounds.left -= bounds.right - (float)this.sourceBitmap.getWidth();
            this.imageMagnifierRect.right = (float)this.sourceBitmap.getWidth();
        }

        if (this.imageMagnifierRect.bottom > (float)this.sourceBitmap.getHeight()) {
            RectF bounds = this.imageMagnifierRect;
            bounds.top -= bounds.bottom - (float)this.sourceBitmap.getHeight();
            this.imageMagnifierRect.bottom = (float)this.sourceBitmap.getHeight();
        }

        RectF imageRect = this.imageMagnifierRect;
        Rect roundedRect = this.sourceRect;
        // Rounded into sourceRect, which drawBitmap then scales into the chosen zone rectangle.
        imageRect.round(roundedRect);
        if (this.dragState.insideFlag) {
            canvas.drawBitmap(this.backupBitmap, this.sourceRect, this.innerZoneRect, this.bitmapPaint);
        } else {
            canvas.drawBitmap(this.backupBitmap, this.sourceRect, this.outerZoneRect, this.bitmapPaint);
        }

    }

    @SuppressLint({"WrongThread"})
    public String saveImage() {
        // The name is the current time in milliseconds plus .png, appended directly to
        // tempFolderPath, so the folder string needs a trailing separator for the file to land
        // inside it. Missing parent directories are created first.
        String folder = MakeupAssets.tempFolderPath;
        StringBuilder fileName = new StringBuilder();
        fileName.append(String.valueOf(System.currentTimeMillis()));
        fileName.append(".png");
        String path = folder + fileName.toString();
        (new File(path)).getParentFile().mkdirs();

        try (FileOutputStream stream = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect; the try block closes the
            // stream even when compress fails.
            this.editBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (Exception e) {
            // Failures are only printed, and the path is returned whether or not a file was
            // written.
            e.printStackTrace();
        }

        return path;
    }

    public final void updateViewMatrix(int width, int height) {
        // Zero sizes, as before layout, leave the previous matrix in place.
        if (width > 0 && height > 0) {
            float imageWidth = (float)this.sourceBitmap.getWidth();
            float imageHeight = (float)this.sourceBitmap.getHeight();
            float viewWidth = (float)width;
            float viewHeight = (float)height;
            // Fit-center scaling: a 2000 by 1000 image in a 1000 by 1000 view gives scale 0.5 and
            // offsets 0 and 250, centering the image with bars above and below.
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            this.viewMatrix = new Matrix();
            this.viewMatrix.reset();
            this.viewMatrix.postScale(scale, scale);
            this.viewMatrix.postTranslate((viewWidth - imageWidth * scale) / 2.0F, (viewHeight - imageHeight * scale) / 2.0F);
            // Requests a redraw with the new matrix.
            this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws with the viewMatrix built by updateViewMatrix.
        canvas.drawBitmap(this.editBitmap, this.viewMatrix, this.bitmapPaint);

        if (this.markers != null) {
            for (BrushPoint marker : this.markers) {
                // Marker centers are in image pixels and are mapped through viewMatrix; mapRadius
                // scales the radii the same way.
                float[] position = new float[]{(float)marker.centerX, (float)marker.centerY};
                this.viewMatrix.mapPoints(position);

                this.markerPaint.setColor(marker.markerColor);
                // Type -1 draws a translucent disc of radius eyeSize/2 plus a dot of radius
                // eyeSize/10, so an eyeSize of 60 gives 30 and 6 image pixels.
                if (marker.markerType == -1) {
                    canvas.drawCircle(position[0], position[1], this.viewMatrix.mapRadius((float)(eyeSize / 2)), handleFillPaint);
                    canvas.drawCircle(position[0], position[1], this.viewMatrix.mapRadius((float)(eyeSize / 10)), this.markerPaint);
                } else {
                    // Other types draw a filled circle in the marker's color with a 1 px black
                    // outline.
                    canvas.drawCircle(position[0], position[1], this.viewMatrix.mapRadius((float)marker.markerRadius), this.markerPaint);
                    canvas.drawCircle(position[0], position[1], this.viewMatrix.mapRadius((float)marker.markerRadius), this.strokePaint);
                }
            }
        }

        // Magnifiers are drawn last, so they sit on top of the image and the markers.
        if (this.magnifiers != null) {
            for (BrushPoint magnifier : this.magnifiers) {
                this.drawMagnifier(canvas, magnifier.touchX, magnifier.touchY);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Rebuilds the matrix whenever the view size changes.
        this.updateViewMatrix(width, height);
    }

    @Override
    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
        // Adds nothing to the inherited behavior.
        super.setOnCreateContextMenuListener(listener);
    }
}
