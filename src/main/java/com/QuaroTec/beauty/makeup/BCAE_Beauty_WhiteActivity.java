/*
 * Shows a photo as two stacked layers, a filtered copy below and an editable copy of the original
 * above, and lets the user erase the upper layer with a soft brush so the lower layer shows
 * through. onCreate loads the image scaled to the screen width and runs the filter, and initBrush
 * fills the shared mutable bitmap with the original. Touches then go through onTouch to
 * startStroke, drawStrokeTo and endStroke, which draw into mutable through myCanvas. The two layer
 * buttons bake the current layers into mutable via refreshImages and composeLayers and then choose
 * which image lies underneath, while the zoom button makes touches pan and zoom both views instead
 * of drawing. The header saves the composite with renderResult and saveToTemp and returns its file
 * URI to the caller.
 */
package com.QuaroTec.beauty.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.filter.FilterRenderer;
import app.makeup.face.BitmapLoader;
import app.makeup.face.MakeupAssets;
import app.makeup.filters.beauty.BeautyFilterFactory;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.imagezoom.ImageViewTouch;
import com.imagezoom.ImageViewTouchAndDraw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint({"ClickableViewAccessibility"})
public class BCAE_Beauty_WhiteActivity extends Activity implements View.OnTouchListener {
    // Static, and in this class it is only released in onDestroy; nothing here writes it.
    public static Bitmap cached;
    // Result code sent by finishWithImage when the image was modified; unmodified exits use
    // RESULT_CANCELED.
    public int SHARE_ID = 500;
    public ImageView ivMiddle;
    public ImageView ivZoom;
    public ImageView ivDones;

    public int selected_color;
    public int unselected_color;

    public TextView txtMiddle;
    public TextView txtZoom;
    public TextView txtDones;
    public TextView txtHeader;

    public Context ctx;

    public LinearLayout linMiddle;
    public LinearLayout linZoom;
    public LinearLayout linDones;
    public LinearLayout linHeader;

    public ImageViewTouch ivBottom;
    public ImageViewTouch ivUpper;

    // Set by any touch on the upper layer and by the two layer buttons; it decides whether saving
    // renders a new file or hands back the input path.
    public Boolean modified = false;

    public String savedFilepath;
    public File mFile;

    // Only read by initBrush, so the first display uses mode 1; refreshImages takes its own mode
    // parameter, which shadows this field.
    public int mode = 1;

    public int height = 0;
    public int width = 0;

    // One-shot flag set by initBrush so the first refreshImages call only installs bitmaps instead
    // of baking layers.
    public boolean reloading = false;
    // When true, onTouch passes events to both views for pan and zoom and draws nothing.
    public boolean zooming = false;

    public Bitmap original = null;

    // Draws into mutable; onTouch replaces its matrix on every event so view coordinates land on
    // bitmap pixels.
    public Canvas myCanvas;
    public Canvas magicCanvas = null;
    public Paint magicBrush;

    // Previous touch point in view coordinates, used by drawStrokeTo as the curve's control point.
    public float lastX, lastY;
    public Bitmap beautified = null;
    public Bitmap merged = null;

    // Upper, editable layer shown in ivUpper; its transparent pixels reveal the ivBottom image.
    public Bitmap mutable = null;

    public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    public class MiddleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Bakes what is visible into the upper layer, then puts the beautified image
            // underneath so further strokes reveal the filtered version.
            highlightMiddle();
            modified = true;

            zooming = false;
            refreshImages(1, 1);
        }
    }

    public class ZoomClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only switches touches to pan and zoom; the two layer buttons turn it off again.
            highlightZoom();

            if(!zooming)
                zooming = true;
        }
    }

    public class DonesClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Like the middle button, but puts the original underneath, so strokes on the baked
            // layer reveal the unfiltered image again.
            highlightDones();
            modified = true;

            zooming = false;
            refreshImages(1, 2);
        }
    }

    public class SaveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Without any edit, savedFilepath still holds the input path from onCreate, so the
            // caller gets its own file back.
            if (modified) {
                mutable = renderResult();
                savedFilepath = saveToTemp(mutable);
            }
            finishWithImage(savedFilepath);
        }
    }

    // Returns the file as intent data and closes; if the file is missing nothing happens and the
    // activity stays open. The result code is SHARE_ID only while modified is true, and the flag
    // is cleared right after setResult.
    public void finishWithImage(String path) {
        File f = new File(path);

        if(f.exists()) {
            Uri savedImageURI = Uri.fromFile(f);

            Intent intent = new Intent();
            intent.setData(savedImageURI);

            setResult((modified ? SHARE_ID : RESULT_CANCELED), intent);
            modified = false;
            finish();
        }
    }

    // The selected button is drawn in selected_color and the other two in unselected_color.
    public void highlightMiddle() {
        ivMiddle.setColorFilter(selected_color);
        txtMiddle.setTextColor(selected_color);

        ivZoom.setColorFilter(unselected_color);
        txtZoom.setTextColor(unselected_color);

        ivDones.setColorFilter(unselected_color);
        txtDones.setTextColor(unselected_color);
    }

    public void highlightZoom() {
        ivMiddle.setColorFilter(unselected_color);
        txtMiddle.setTextColor(unselected_color);

        ivZoom.setColorFilter(selected_color);
        txtZoom.setTextColor(selected_color);

        ivDones.setColorFilter(unselected_color);
        txtDones.setTextColor(unselected_color);
    }

    public void highlightDones() {
        ivMiddle.setColorFilter(unselected_color);
        txtMiddle.setTextColor(unselected_color);

        ivZoom.setColorFilter(unselected_color);
        txtZoom.setTextColor(unselected_color);

        ivDones.setColorFilter(selected_color);
        txtDones.setTextColor(selected_color);
    }

    // Flattens overlay over base into merged, then rebuilds mutable as a copy of merged so later
    // strokes work on the flattened image. Overlay is normally mutable itself, read from ivUpper,
    // so it has to be drawn into merged before mutable is recycled below. Both new bitmaps take
    // the size of original and are drawn at the origin without scaling.
    public void composeLayers(Bitmap base, Bitmap overlay) {
        if (merged != null) {
            merged.recycle();
            merged = null;
        }
        merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        magicCanvas = new Canvas();
        magicCanvas.setBitmap(merged);
        magicCanvas.drawBitmap(base, 0, 0, null);
        magicCanvas.drawBitmap(overlay, 0, 0, null);

        if (mutable != null) {
            mutable.recycle();
            mutable = null;
            mutable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // myCanvas is recreated here, so the matrix set by onTouch is gone until the next touch
        // sets one.
        myCanvas = new Canvas();
        myCanvas.setBitmap(mutable);
        myCanvas.drawBitmap(merged, 0, 0, null);

    }

    // Builds the saved image from whatever bitmap ivBottom currently shows, with the upper layer's
    // remaining pixels drawn over it, at the original's size.
    public Bitmap renderResult() {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        final Bitmap bottomBitmap = ((BitmapDrawable)ivBottom.getDrawable()).getBitmap();

        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        canvas.drawBitmap(mutable, 0, 0, null);

        return result;
    }


    // A nonzero bottom bakes the current strokes and then swaps the bottom layer. Mode 1 puts the
    // beautified image underneath and mode 2 the original.
    public void refreshImages(int bottom, int mode) {
        // On the first call, from initBrush, the views just receive their bitmaps; nothing is
        // baked because mutable still equals the untouched original.
        if (reloading) {
            reloading = false;
            switch (mode){
                case 1:
                    ivBottom.setImageBitmapReset(beautified, true, null);
                    ivUpper.setImageBitmapReset(mutable, true, null);
                    break;
                case 2:
                    ivBottom.setImageBitmapReset(original, true, null);
                    ivUpper.setImageBitmapReset(mutable, true, null);
                    break;
            }
            return;
        }

        if(bottom != 0) {
            // The bitmaps are read back from the views, so baking uses whichever bottom layer was
            // last chosen.
            Bitmap bottomBitmap = ((BitmapDrawable)ivBottom.getDrawable()).getBitmap();
            Bitmap upperBitmap = ((BitmapDrawable)ivUpper.getDrawable()).getBitmap();
            composeLayers(bottomBitmap, upperBitmap);

            switch (mode){
                case 1:
                    ivBottom.setImageBitmap(beautified);
                    ivUpper.setImageBitmap(mutable);
                    ivUpper.setOnTouchListener(this);
                    break;
                case 2:
                    ivBottom.setImageBitmap(original);
                    ivUpper.setImageBitmap(mutable);
                    ivUpper.setOnTouchListener(this);
                    break;
            }
        }
    }

    public final void initViews(){
        Typeface font = Typeface.createFromAsset(getAssets(), MakeupAssets.fontPath);

        selected_color = getResources().getColor(R.color.btn_do_not_touch_color);
        unselected_color = getResources().getColor(R.color.btn_touch_color);

        ivZoom = findViewById(R.id.beautyWhiteImgZoom);
        ivMiddle = findViewById(R.id.beautyWhiteImgMiddel);
        ivDones = findViewById(R.id.beautyWhiteImgDones);

        txtZoom = findViewById(R.id.beautyWhiteTxtZoom);
        txtZoom.setTypeface(font);

        txtMiddle = findViewById(R.id.beautyWhiteTxtMiddel);
        txtMiddle.setTypeface(font);

        txtDones = findViewById(R.id.beautyWhiteTxtDones);
        txtDones.setTypeface(font);

        txtHeader = findViewById(R.id.beautyWhiteTxtHeader);
        txtHeader.setTypeface(font);
    }

    // A zero-alpha paint under DST_IN multiplies the destination by the source alpha, so each
    // stroke clears mutable's pixels to transparent instead of adding color. The width starts at
    // 30, but startStroke sets 55 for every stroke. This must run after original, width and height
    // are set, since mutable is built from them.
    public void initBrush() {
        magicBrush = new Paint();
        magicBrush.setAlpha(0);
        magicBrush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        magicBrush.setAntiAlias(true);
        magicBrush.setStyle(Paint.Style.STROKE);
        magicBrush.setStrokeJoin(Paint.Join.ROUND);
        magicBrush.setStrokeCap(Paint.Cap.ROUND);
        magicBrush.setStrokeWidth(30f);

        //Blur
        // The blur feathers stroke edges so the revealed layer blends in instead of showing a hard
        // edge.
        magicBrush.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        magicBrush.setFilterBitmap(false);

        mPath = new Path();

        mutable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        myCanvas = new Canvas();
        myCanvas.setBitmap(mutable);
        myCanvas.drawBitmap(original, 0, 0, null);

        // Makes the following refreshImages call take its setup branch.
        reloading = true;
        refreshImages(0, mode);
    }

    // Writes to one fixed file, temp.png in the temp folder, deleting any earlier copy, so each
    // save overwrites the last. PNG is lossless, so the quality value 100 has no effect. Failures
    // are only printed and the path is returned either way; finishWithImage then checks that the
    // file exists.
    public String saveToTemp(Bitmap bitmap) {
        String mFolderPath = MakeupAssets.tempFolderPath;
        File mFolder = new File(mFolderPath);
        mFolder.mkdirs();

        savedFilepath = mFolderPath + File.separator + "temp.png";

        mFile = new File(savedFilepath);

        if (mFile.exists()) {
            mFile.delete();
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(mFile));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (NullPointerException e) {
            }
            fOut.close();

            // Asks the media scanner to index the file; the listener ignores the result.
            MediaScannerConnection.scanFile(this, new String[]{mFile.toString()}, null, new MediaScanListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return savedFilepath;
    }

    // Applies the beauty filter to the bitmap; returns null on failure
    public Bitmap applyBeauty(Bitmap bitmap) {
        // Catching OutOfMemoryError as well as Exception lets onCreate fall back to the original
        // image instead of crashing.
        try {
            BeautyFilterFactory factory = new BeautyFilterFactory();
            FilterRenderer renderer = new FilterRenderer(this);
            renderer.setFilter(factory.create(ctx));
            renderer.setImage(bitmap);
            return renderer.getFilteredBitmap();
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    // Returns the nine entries of the 3x3 matrix in row-major order, so index 0 is the x scale, 2
    // the x translation, 4 the y scale and 5 the y translation.
    public static float[] matrixValues(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        modified = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hh_act_beauty_white);

        ctx = this;

        AdManager.getInstance().showBanner(this, (LinearLayout) findViewById(R.id.banner_container4));

        savedFilepath = getIntent().getStringExtra("imagePath");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String path = getIntent().getStringExtra("imagePath");

        BitmapLoader loader = new BitmapLoader();
        original = loader.loadScaledBitmap(path, metrics.widthPixels);

        // Every working bitmap later takes this size, so all layers line up pixel for pixel.
        width = original.getWidth();
        height = original.getHeight();

        linZoom = findViewById(R.id.beautyWhiteLinZoom);
        linMiddle = findViewById(R.id.beautyWhiteLinMiddel);
        linDones = findViewById(R.id.beautyWhiteLinDones);

        ivBottom = (ImageViewTouchAndDraw) findViewById(R.id.beautyWhiteViewBottom);
        ivUpper = (ImageViewTouchAndDraw) findViewById(R.id.beautyWhiteViewUpper);

        linHeader = findViewById(R.id.beautyWhiteLinHeader);

        ivUpper.setOnTouchListener(this);

        // This must run before initBrush, whose first refreshImages shows beautified as the bottom
        // layer in mode 1. If the filter fails, the original stands in for it.
        beautified = applyBeauty(original);
        if (beautified == null) beautified = original;
        
        initBrush();
        initViews();

        linMiddle.setOnClickListener(new MiddleClickListener());
        linDones.setOnClickListener(new DonesClickListener());
        linHeader.setOnClickListener(new SaveClickListener());
        linZoom.setOnClickListener(new ZoomClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Free up some memory
        if(mutable!=null && !mutable.isRecycled()){
            mutable.recycle();
            mutable=null;
            System.gc();
        }
        if(cached!=null && !cached.isRecycled()){
            cached.recycle();
            cached=null;
            System.gc();
        }
        if(merged!=null && !merged.isRecycled()){
            merged.recycle();
            merged=null;
            System.gc();
        }

        if(beautified!=null && !beautified.isRecycled()){
            beautified.recycle();
            beautified=null;
            System.gc();
        }

        // If the filter failed, beautified is the same object as original and was recycled just
        // above, so the isRecycled check skips a second recycle.
        if(original!=null && !original.isRecycled()){
            original.recycle();
            original=null;
            System.gc();
        }
    }

    // Smooths the stroke with a quadratic curve whose control point is the previous touch and
    // whose end is the midpoint to the new touch. The segment is drawn at once and the path
    // restarts at that midpoint, so each piece is drawn only once. For example, last (10,10) and
    // new (20,14) draw a curve ending at (15,12). Moves under one pixel on both axes are ignored
    // and leave the last point unchanged.
    public final void drawStrokeTo(float xPoint, float yPoint) {
        float dx = Math.abs(xPoint - lastX);
        float dy = Math.abs(yPoint - lastY);

        if (dx >= 1 || dy >= 1) {
            mPath.quadTo(lastX, lastY, (xPoint + lastX )/ 2, (yPoint + lastY) / 2);
            myCanvas.drawPath(mPath, magicBrush);
            mPath.reset();
            mPath.moveTo((lastX + xPoint) / 2, (lastY + yPoint) / 2);

            lastX = xPoint;
            lastY = yPoint;
        }
    }

    public final void startStroke(float xPoint, float yPoint) {
        mPath.reset();
        mPath.moveTo(xPoint, yPoint);
        lastX = xPoint;
        lastY = yPoint;
        // This width is in view pixels and is scaled by myCanvas's matrix, so at twice zoom it
        // covers 27.5 bitmap pixels.
        magicBrush.setStrokeWidth(55f);
    }

    public final void endStroke() {
        // Nothing is drawn on lift, so the last half segment, from the final midpoint to the lift
        // point, is dropped.
        mPath.reset();
    }

    // Holds at most one pending curve segment; it is created in initBrush.
    public Path mPath;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch counts as an edit, including pan and zoom gestures.
        modified = true;
        ImageViewTouchAndDraw touchView = (ImageViewTouchAndDraw) view;

        touchView.setScaleType(ImageView.ScaleType.MATRIX);

        if(zooming) {
            // Both views switch to IMAGE draw mode and get the same event, so the layers pan and
            // zoom together.
            ivBottom.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                ((ImageViewTouchAndDraw) ivBottom).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                ((ImageViewTouchAndDraw) ivUpper).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                ivBottom.onTouchEvent(event);
                return touchView.onTouchEvent(event);
            } catch(IllegalArgumentException e ) {
                // An IllegalArgumentException from the gesture handling leaves the event
                // unconsumed.
                return false;
            }
        }

        // Map touch coordinates from view space into bitmap space
        Matrix mat = new Matrix();
        Matrix invertible = new Matrix(touchView.getImageMatrix());
        mat.reset();

        float[] forward = matrixValues(invertible);

        invertible.invert(invertible);
        float[] reverse = matrixValues(invertible);

        // The canvas matrix undoes the view's translation and then its scale. With scale 2 and
        // translation (100, 50), a touch at (300, 250) becomes (200, 200) and then (100, 100) in
        // the bitmap. For a matrix that only scales and translates, reverse[0] and reverse[4] are
        // 1/scaleX and 1/scaleY.
        mat.postTranslate(-forward[2], -forward[5]);
        mat.postScale(reverse[0], reverse[4]);

        myCanvas.setMatrix(mat);

        float xPoint = event.getX();
        float yPoint = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(xPoint, yPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                drawStrokeTo(xPoint, yPoint);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
        }

        // Setting the bitmap again makes the view show the strokes just drawn.
        touchView.setImageBitmap(mutable);
        return true;
    }
}
