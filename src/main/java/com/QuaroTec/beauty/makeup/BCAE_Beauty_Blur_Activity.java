package com.QuaroTec.beauty.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.makeup.face.BitmapLoader;
import app.makeup.face.MakeupAssets;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.imagezoom.ImageViewTouchAndDraw;

import java.io.File;

/**
 * DSLR blur: a blurred copy of the photo lies under the photo, and the brush wipes the photo away
 * where the background should be blurred, keeping the rest sharp. Zoom pans and zooms both layers.
 */
@SuppressLint({"ClickableViewAccessibility"})
public class BCAE_Beauty_Blur_Activity extends Activity implements View.OnTouchListener {
    public int SHARE_ID = 400;
    /**
     * The blurred copy is made by halving the photo this many times and scaling it back up.
     */
    public int blurSteps = 3;

    public int selected_color;
    public int unselected_color;

    public TextView txtBlur;
    public TextView txtZoom;
    public TextView txtHeader;

    public LinearLayout linBlur;
    public LinearLayout linZoom;
    public LinearLayout linHeader;

    public ImageViewTouchAndDraw ivBottom;
    public ImageViewTouchAndDraw ivUpper;

    public boolean modified = false;
    public boolean zooming = false;

    public int width;
    public int height;

    public Bitmap original;
    public Bitmap blurred;
    public Bitmap mutable;

    public Canvas myCanvas;
    public Paint magicBrush;
    public Path mPath;
    public float lastX, lastY;

    public class BlurClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            txtBlur.setTextColor(selected_color);
            txtZoom.setTextColor(unselected_color);
            zooming = false;
        }
    }

    public class ZoomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            txtBlur.setTextColor(unselected_color);
            txtZoom.setTextColor(selected_color);
            zooming = true;
        }
    }

    public class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // An untouched photo is not saved; the hub keeps showing its own.
            if (!modified) {
                finish();
                return;
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.drawBitmap(mutable, 0, 0, null);
            String path = new BitmapLoader().saveToFolder(BCAE_Beauty_Blur_Activity.this, MakeupAssets.tempFolderPath, result);

            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(path)));
            setResult(SHARE_ID, intent);
            finish();
        }
    }

    /**
     * Each halving averages two by two pixels; scaling the small copy back up with filtering
     * spreads every averaged pixel smoothly over its neighbours.
     */
    public Bitmap applyBlur(Bitmap bitmap) {
        Bitmap small = bitmap;
        for (int i = 0; i < blurSteps; i++) {
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
        }
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public void initBrush() {
        // As in the whitening editor: DST_IN with alpha 0 wipes the upper layer to transparent
        // along the stroke, with feathered edges, so the layer below shows through.
        magicBrush = new Paint();
        magicBrush.setAlpha(0);
        magicBrush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        magicBrush.setAntiAlias(true);
        magicBrush.setStyle(Paint.Style.STROKE);
        magicBrush.setStrokeJoin(Paint.Join.ROUND);
        magicBrush.setStrokeCap(Paint.Cap.ROUND);
        magicBrush.setStrokeWidth(55f);
        magicBrush.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        mPath = new Path();

        mutable = original.copy(Bitmap.Config.ARGB_8888, true);
        // A photo decoded from a JPEG has no alpha; the brush needs it to wipe to transparent.
        mutable.setHasAlpha(true);
        myCanvas = new Canvas(mutable);

        ivBottom.setImageBitmapReset(blurred, true, null);
        ivUpper.setImageBitmapReset(mutable, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_act_beauty_blur);

        AdManager.getInstance().showBanner(this, (LinearLayout) findViewById(R.id.banner_container7));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        original = new BitmapLoader().loadScaledBitmap(getIntent().getStringExtra("imagePath"), metrics.widthPixels);
        width = original.getWidth();
        height = original.getHeight();

        Typeface font = Typeface.createFromAsset(getAssets(), MakeupAssets.fontPath);
        selected_color = getResources().getColor(R.color.btn_do_not_touch_color);
        unselected_color = getResources().getColor(R.color.btn_touch_color);
        txtBlur = findViewById(R.id.beautyBlurTxtBlur);
        txtBlur.setTypeface(font);
        txtZoom = findViewById(R.id.beautyBlurTxtZoom);
        txtZoom.setTypeface(font);
        txtHeader = findViewById(R.id.beautyBlurTxtHeader);
        txtHeader.setTypeface(font);

        linBlur = findViewById(R.id.beautyBlurLinBlur);
        linZoom = findViewById(R.id.beautyBlurLinZoom);
        linHeader = findViewById(R.id.beautyBlurLinHeader);
        ivBottom = findViewById(R.id.beautyBlurViewBottom);
        ivUpper = findViewById(R.id.beautyBlurViewUpper);

        blurred = applyBlur(original);
        initBrush();

        ivUpper.setOnTouchListener(this);
        linBlur.setOnClickListener(new BlurClickListener());
        linZoom.setOnClickListener(new ZoomClickListener());
        linHeader.setOnClickListener(new SaveClickListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // In zoom mode both layers get the touch so they pan and zoom together.
        if (zooming) {
            ivBottom.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            ivUpper.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            ivBottom.onTouchEvent(event);
            return ivUpper.onTouchEvent(event);
        }

        modified = true;
        // The stroke is drawn in view coordinates through the inverse of the shown matrix, so it
        // lands on the bitmap pixels under the finger at any zoom.
        Matrix toBitmap = new Matrix();
        ivUpper.getImageMatrix().invert(toBitmap);
        myCanvas.setMatrix(toBitmap);

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // As in the whitening editor, each segment curves to the midpoint and is drawn at
                // once, so strokes build up in mutable.
                if (Math.abs(x - lastX) >= 1 || Math.abs(y - lastY) >= 1) {
                    mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    myCanvas.drawPath(mPath, magicBrush);
                    mPath.reset();
                    mPath.moveTo((x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.reset();
                break;
        }

        ivUpper.setImageBitmap(mutable);
        return true;
    }
}
