/*
 * Paints lip colour, foundation or blush onto the photo, using the face bounds and landmark points
 * that BCAE_Beauty_Activity leaves in static fields. onCreate loads the photo at screen width,
 * picks the palette from the MakeupType extra, builds a MakeUpView and starts FaceDetectTask. That
 * task copies the landmarks into the view and, on the UI thread, prepares the curves, the overlay
 * or the cheek selection for the chosen type. A swatch tap or a released seek bar then runs
 * ColorPaintTask on the serial executor. Close, apply and save discard, bake in or write out the
 * shown image, and mode records whether a colour is still pending.
 */
package com.QuaroTec.beauty.makeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaroTec.beauty.makeup.BCAE_Beauty_Activity.MakeupType;
import com.QuaroTec.supportedclass.MakeUpView;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import app.ads.AdManager;
import app.makeup.face.BitmapLoader;
import app.makeup.face.ColorAdapter;
import app.makeup.face.FaceLandmarks;
import app.makeup.face.MakeupAssets;
import app.makeup.face.RecyclerTapListener;

import java.io.File;

/**
 * Lip colour, foundation and blush, told apart by the MakeupType extra "isBlushChecked". The
 * chosen colour is painted on the lips, the face or both cheeks found by the hub's face detection,
 * at the strength of the seek bar.
 */
public class BCAE_Beauty_LipActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; showToast cancels the previous toast first, so
     * quick messages replace each other instead of queueing.
     */
    public static Toast currentToast;

    /**
     * Swatch colours as ARGB ints; onCreate hands one of the three arrays to the adapter, and
     * selectedIndex indexes into that same array.
     */
    public static int[] lipColors = {
            0xFFC2185B, 0xFFD81B60, 0xFFE53935, 0xFFB71C1C, 0xFF880E4F, 0xFFAD1457,
            0xFFF06292, 0xFFFF7043, 0xFF8D3B4A, 0xFF6A1B9A, 0xFFE57373, 0xFF5D1A2E
    };
    public static int[] foundationColors = {
            0xFFF6D7C3, 0xFFF1C7A8, 0xFFEAB896, 0xFFE0A882, 0xFFD39972, 0xFFC68863,
            0xFFB47751, 0xFF9E6542, 0xFF875336, 0xFF6E432B
    };
    public static int[] blushColors = {
            0xFFF48FB1, 0xFFF06292, 0xFFFF8A80, 0xFFFF8A65, 0xFFFFAB91, 0xFFE57373,
            0xFFEC407A, 0xFFD84315, 0xFFCE93D8, 0xFFBA68C8
    };

    public MakeUpView makeUpView;
    public MakeupType makeupType;
    public int[] colors;
    /**
     * Result code passed to setResult together with the saved file's Uri when the header is
     * tapped.
     */
    public int resultCode = 200;
    /**
     * The slider value times alphaScale is the opacity of the colour, as in the eye editor.
     */
    public int alphaScale = 5;
    /**
     * Starting slider value; with alphaScale 5 it gives opacity 23 * 5 = 115. The slider's top
     * value of 35 gives 175, so the cap at 255 in ColorPaintTask is not reached with these values.
     */
    public int seekProgress = 23;
    public int maxProgress = 35;
    /**
     * The blush shape handed to MakeUpView.prepareSelection: the whole cheek outline, shrunk
     * toward the middle of the cheek.
     */
    public int maskType = 3;
    /**
     * 1 while a colour is shown that is not yet applied, 0 otherwise.
     */
    public int mode;
    /**
     * Position of the last tapped swatch in colors; ColorPaintTask reads it on its worker thread.
     */
    public int selectedIndex;
    /**
     * The hub's face bounds as left, top, right, bottom, clamped so that they stay inside
     * sourceBitmap.
     */
    public int[] faceRect;

    public Context context;
    public String savedPath;
    /**
     * Its width and height also size bitmapContainer, so the view area matches the bitmap that the
     * landmarks refer to.
     */
    public Bitmap sourceBitmap;

    public ColorAdapter colorAdapter;
    public RecyclerView recyclerView;
    public SeekBar seekBar;
    public TextView headerLabel;
    public LinearLayout bitmapContainer;
    public LinearLayout headerLayout;
    public LinearLayout closeLayout;
    public LinearLayout submitLayout;

    public void showToast(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beautyLipLinClose:
                // Close drops a colour that is not applied yet; with none shown it leaves the
                // screen.
                if (this.mode == 0) {
                    finish();
                    return;
                }
                // The last applied image, analysisBitmap, is drawn back over the whole edit
                // canvas, which removes the previewed colour.
                makeUpView.editCanvas.drawBitmap(makeUpView.analysisBitmap, 0, 0, null);
                makeUpView.invalidate();
                this.mode = 0;
                return;
            case R.id.beautyLipLinSubmit:
                // Apply makes the shown image the base that the next colour is painted on.
                makeUpView.analysisBitmap = BitmapFactory.decodeFile(makeUpView.saveImage());
                this.mode = 0;
                return;
            case R.id.beautyLipLinHeader:
                // The saved file's path goes back to the caller as the result Intent's data Uri.
                this.savedPath = makeUpView.saveImage();
                Intent result = new Intent();
                result.setData(Uri.fromFile(new File(this.savedPath)));
                setResult(this.resultCode, result);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_act_beauty_lip);
        this.context = this;

        AdManager.getInstance().showBanner(this, (LinearLayout) findViewById(R.id.banner_container2));

        // Any value other than FOUNDATION or BLUSH, including null when the extra is missing,
        // falls through to the lip palette.
        this.makeupType = (MakeupType) getIntent().getSerializableExtra("isBlushChecked");
        if (this.makeupType == MakeupType.FOUNDATION) {
            this.colors = foundationColors;
        } else if (this.makeupType == MakeupType.BLUSH) {
            this.colors = blushColors;
        } else {
            this.colors = lipColors;
        }

        headerLabel = findViewById(R.id.beautyLipTxtHeader);
        headerLabel.setTypeface(Typeface.createFromAsset(getAssets(), MakeupAssets.fontPath));
        headerLayout = findViewById(R.id.beautyLipLinHeader);
        closeLayout = findViewById(R.id.beautyLipLinClose);
        submitLayout = findViewById(R.id.beautyLipLinSubmit);
        headerLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        // The photo is scaled to the screen width as in the hub, so the hub's landmarks fit it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.sourceBitmap = new BitmapLoader().loadScaledBitmap(getIntent().getStringExtra("imagePath"), metrics.widthPixels);
        this.bitmapContainer = findViewById(R.id.beautyLipLinBitmap);
        // The container gets the bitmap's exact size and is centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.bitmapContainer.setLayoutParams(params);

        this.recyclerView = findViewById(R.id.beautyLipRecycleView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.colorAdapter = new ColorAdapter(this.context, this.colors, false);
        this.recyclerView.setAdapter(this.colorAdapter);
        // Taps on swatches reach ColorItemClickListener with the adapter position of the swatch.
        this.recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, new ColorItemClickListener()));

        makeUpView = new MakeUpView(this, this.sourceBitmap);
        this.bitmapContainer.addView(makeUpView);
        // Landmarks are read off the UI thread; the shape preparation that depends on them runs
        // afterwards in onPostExecute.
        new FaceDetectTask(makeUpView).execute();

        this.seekBar = findViewById(R.id.beautyLipSeekBar);
        // The slider runs from 0 to 35 and starts at seekProgress.
        this.seekBar.setMax(this.maxProgress);
        this.seekBar.setProgress(this.seekProgress);
        this.seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    /**
     * Any exception while reading the hub's static data, for example a missing bounds or landmark
     * array, counts as no face found.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Boolean> {
        public MakeUpView makeUpView;

        public FaceDetectTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                int[] bounds = BCAE_Beauty_Activity.faceBounds;
                // Example: bounds {-10, 40, 800, 900} on a 720 by 960 bitmap become {0, 40, 720,
                // 900}.
                faceRect = new int[]{Math.max(0, bounds[0]), Math.max(0, bounds[1]),
                        Math.min(bounds[2], sourceBitmap.getWidth()), Math.min(bounds[3], sourceBitmap.getHeight())};
                this.makeUpView.faceData = new FaceLandmarks(BCAE_Beauty_Activity.landmarkPoints, faceRect);
                this.makeUpView.leftEyePoints.addAll(this.makeUpView.faceData.getLeftEyePoints());
                this.makeUpView.rightEyePoints.addAll(this.makeUpView.faceData.getRightEyePoints());
                this.makeUpView.curvePoints.addAll(this.makeUpView.faceData.getOuterLipPoints());
                this.makeUpView.secondCurvePoints.addAll(this.makeUpView.faceData.getInnerLipPoints());
                this.makeUpView.leftCheekPoints.addAll(this.makeUpView.faceData.getLeftCheekPoints());
                this.makeUpView.rightCheekPoints.addAll(this.makeUpView.faceData.getRightCheekPoints());
                // overlayRect is later the offset at which the foundation overlay bitmap is drawn
                // onto the backup canvas.
                this.makeUpView.overlayRect = this.makeUpView.faceData.getBounds();
            } catch (Exception e) {
                // No face from the hub: there is nothing to paint on.
                runOnUiThread(new ShowNotFoundRunnable());
                // Returning false makes onPostExecute skip all shape preparation.
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // ColorPaintTask paints only when the flag matching the type (overlayReady,
            // secondReady or curveReady) is set, so nothing is coloured until the matching
            // preparation has run.
            if (!result.booleanValue()) {
                return;
            }
            if (makeupType == MakeupType.FOUNDATION) {
                this.makeUpView.prepareOverlay();
            } else if (makeupType == MakeupType.BLUSH) {
                this.makeUpView.prepareSelection(maskType);
            } else {
                this.makeUpView.prepareCurves();
            }
        }
    }

    public class ShowNotFoundRunnable implements Runnable {
        @Override
        public void run() {
            // Posted through runOnUiThread because it is raised from the background task, and both
            // the toast and finish belong on the UI thread.
            showToast("Could not find face...");
            finish();
        }
    }

    /**
     * Paints the chosen colour over the applied image in the backup bitmap and shows it: each
     * region is filled with soft edges in its own bitmap and laid on at the slider's opacity.
     */
    public class ColorPaintTask extends AsyncTask<Void, Void, Void> {
        public MakeUpView makeUpView;

        public ColorPaintTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Void doInBackground(Void... params) {
            MakeUpView view = this.makeUpView;
            // Example: progress 20 gives alpha 20 * 5 = 100, which is then set on the paint that
            // lays the region over the image.
            int color = colors[selectedIndex];
            int alpha = Math.min(255, seekProgress * alphaScale);
            // Each run first resets the backup to analysisBitmap, so tapping another swatch or
            // moving the slider replaces the previous preview instead of stacking colours.
            view.backupCanvas.drawBitmap(view.analysisBitmap, 0, 0, null);
            if (makeupType == MakeupType.FOUNDATION) {
                if (view.overlayReady) {
                    // The face rect is filled, then its corners, the eyes and the lips are
                    // cleared out again.
                    view.overlayBitmap.eraseColor(Color.TRANSPARENT);
                    view.overlayBlurPaint.setColor(color);
                    view.overlayCanvas.drawPath(view.overlayPath, view.overlayBlurPaint);
                    Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // The corners fade out as softly as the overlay's own edge.
                    Paint softClearPaint = new Paint(clearPaint);
                    softClearPaint.setMaskFilter(view.overlayBlurPaint.getMaskFilter());
                    Path[] cleared = {view.topLeftCorner, view.topRightCorner, view.bottomRightCorner, view.bottomLeftCorner,
                            view.leftEyeOutlinePath, view.rightEyeOutlinePath, view.curvePath};
                    for (int i = 0; i < cleared.length; i++) {
                        // Indices 0 to 3 are the face corners and are cleared with the soft paint;
                        // the eye outlines and the lip curve are cleared with hard edges.
                        view.overlayCanvas.drawPath(cleared[i], i < 4 ? softClearPaint : clearPaint);
                    }
                    view.overlayPaint.setAlpha(alpha);
                    view.backupCanvas.drawBitmap(view.overlayBitmap, view.overlayRect.left, view.overlayRect.top, view.overlayPaint);
                }
            } else if (makeupType == MakeupType.BLUSH) {
                if (view.secondReady) {
                    view.pathBitmap.eraseColor(Color.TRANSPARENT);
                    view.pathBlurPaint.setColor(color);
                    view.pathCanvas.drawPath(view.selectedPath, view.pathBlurPaint);
                    view.secondBitmap.eraseColor(Color.TRANSPARENT);
                    view.secondCanvas.drawPath(view.secondPath, view.pathBlurPaint);
                    view.pathPaint.setAlpha(alpha);
                    // Both cheeks share one blur paint and one opacity, and each cheek bitmap is
                    // drawn at the top-left corner of its own rect.
                    view.backupCanvas.drawBitmap(view.pathBitmap, view.selectedRect.left, view.selectedRect.top, view.pathPaint);
                    view.backupCanvas.drawBitmap(view.secondBitmap, view.secondRect.left, view.secondRect.top, view.pathPaint);
                }
            } else if (view.curveReady) {
                // The lips are filled and the mouth between their inner lines is cleared again.
                view.curveBitmap.eraseColor(Color.TRANSPARENT);
                view.curveBlurPaint.setColor(color);
                view.curveCanvas.drawPath(view.smoothCurvePath, view.curveBlurPaint);
                // Drawing the inner lip path with the clear paint leaves the open mouth
                // uncoloured.
                view.curveCanvas.drawPath(view.secondCurvePath, view.curveClearPaint);
                view.curvePaint.setAlpha(alpha);
                view.backupCanvas.drawBitmap(view.curveBitmap, view.curveRect.left, view.curveRect.top, view.curvePaint);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The view is refreshed on the UI thread once the backup has been painted in the
            // background.
            this.makeUpView.restoreOriginal();
            this.makeUpView.invalidate();
        }
    }

    public class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the value is stored while dragging; repainting waits until the finger is
            // lifted, which avoids running a task on every step.
            seekProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The strength is repainted only while a colour is shown.
            if (mode == 1) {
                // The serial executor runs paint tasks one after another, so two tasks never draw
                // into the shared canvases at the same time.
                new ColorPaintTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    public class ColorItemClickListener implements RecyclerTapListener.ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // mode 1 marks a pending colour, so Close reverts it and later slider releases repaint
            // it.
            selectedIndex = position;
            mode = 1;
            new ColorPaintTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
