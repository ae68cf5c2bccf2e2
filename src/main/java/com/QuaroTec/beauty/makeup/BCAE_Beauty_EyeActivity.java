/*
 * Runs an eye-retouching screen: it loads the photo named by the imagePath extra through
 * BitmapLoader at screen width, hosts it in a MakeUpView, and reads face landmarks kept in static
 * fields of BCAE_Beauty_Activity to locate the eyes. There are four tools: color, enlarge,
 * brightness and dark circle. Each tool sets mode and starts an AsyncTask that redraws
 * backupCanvas from analysisBitmap and applies one effect at seekProgress strength. Releasing the
 * seek bar or tapping a color reruns the task for the current mode. Submit saves the preview and
 * reloads it as the new analysisBitmap, close drops it, and the header saves and returns the file
 * Uri. All tasks share the view's bitmaps and canvases, so they are queued one at a time on
 * AsyncTask's serial executor.
 */
package com.QuaroTec.beauty.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaroTec.supportedclass.MakeUpView;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import app.makeup.face.BitmapLoader;
import app.makeup.face.ColorAdapter;
import app.makeup.face.FaceLandmarks;
import app.makeup.face.LandmarkPoint;
import app.makeup.face.MakeupAssets;
import app.makeup.face.MakeupRenderer;
import app.makeup.face.RecyclerTapListener;
import app.ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All editing state lives in public fields that the nested tasks and listeners read and write. The
 * mode field selects which effect task a seek-bar release or color tap reruns: 0 before any tool,
 * 1 color, 2 enlarge, 3 brightness, 4 dark circle.
 */
@SuppressLint("ClickableViewAccessibility")
public class BCAE_Beauty_EyeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so a new message also cancels a toast left by an earlier instance of this screen.
     */
    public static Toast currentToast;
    public Activity activity = this;
    public boolean done;
    /**
     * Owns the images the handlers use. analysisBitmap holds the committed image, backupCanvas and
     * backupBitmap receive each tool's preview, and editCanvas is what the compare and close
     * handlers redraw before invalidating.
     */
    public MakeUpView makeUpView;

    /**
     * Four ints, in the order left, top, right, bottom, for the largest face rectangle chosen in
     * EyeDetectTask. It stays all zero when no rectangle has a positive area.
     */
    public int[] faceRect;
    /**
     * Turns strength into paint alpha in ColorPaintTask. At the initial progress 23 the alpha is
     * 23 × 5 = 115, and at the maximum 35 it is 175, both inside the 0–255 alpha range.
     */
    public int alphaScale = 5;
    /**
     * Result code sent back, together with the saved image's Uri, when the header button finishes
     * the activity.
     */
    public int resultCode = 100;
    /**
     * Current effect strength. SeekListener updates it on every progress change, and each task
     * reads it when it runs. It starts at 23, matching the seek bar's initial progress.
     */
    public int seekProgress = 23;
    /**
     * Upper bound for the seek bar, reapplied on close, submit and header clicks.
     */
    public int maxProgress = 35;
    public int mode;
    /**
     * Index into MakeupRenderer.eyeColors used by ColorPaintTask. It is set to 5 when the color
     * tool opens and to the tapped position after that.
     */
    public int selectedIndex;
    public int initialShadeMode;

    public Context context;
    public Context hostContext = this;
    public String savedPath;

    /**
     * The photo as loaded. While the compare button is pressed on the option screen, this is the
     * image shown.
     */
    public Bitmap sourceBitmap;

    /**
     * Replaced in EyeDetectTask by the list held in BCAE_Beauty_Activity.
     */
    public List<LandmarkPoint> landmarkPoints = new ArrayList<>();
    /**
     * True from EyeDetectTask.onPreExecute until its onPostExecute.
     */
    public boolean running;

    public int selectedColor, unselectedColor, windowFeature = 1, defaultSize = 3;
    /**
     * divisor feeds three separate calculations. It halves the eye size to center the lens on each
     * eye, scales how far overlayRect grows upward, and doubles the strength passed to
     * brightenEye.
     */
    public int divisor = 2, edgeCount = 4;

    public ColorAdapter colorAdapter;
    public LinearLayout optionLayout, bottomLayout;

    /**
     * Played on whichever of bottomLayout or optionLayout is being made visible.
     */
    public Animation slideUpAnim;
    /**
     * Slide-in for compareImage, played only when it changes from invisible to visible.
     */
    public Animation rightInnerAnim;

    /**
     * Sized in onCreate to the bitmap's exact width and height and centered, so the view area
     * matches the bitmap pixel for pixel.
     */
    public LinearLayout bitmapContainer;

    public RecyclerView recyclerView;

    public SeekBar seekBar;

    public ImageView colorIcon, darkCircleIcon;
    public ImageView largeIcon;
    public ImageView brightnessIcon;

    public TextView headerLabel;
    public TextView colorLabel, darkCircleLabel;
    public TextView largeLabel;
    public TextView brightnessLabel;

    public ImageView compareImage;

    public LinearLayout colorLayout, darkCircleLayout;
    public LinearLayout largeLayout;
    public LinearLayout brightnessLayout;

    public LinearLayout submitLayout;
    public LinearLayout headerLayout;
    public LinearLayout closeLayout;
    public LinearLayout recyclerContainer, seekbarLayout;

    public BCAE_Beauty_EyeActivity() {
    }

    /**
     * The chosen tool is drawn in selectedColor and all the others in unselectedColor. The three
     * highlight methods below follow the same rule.
     */
    public final void highlightDarkCircle() {
        colorIcon.setColorFilter(unselectedColor);
        colorLabel.setTextColor(unselectedColor);
        largeIcon.setColorFilter(unselectedColor);
        largeLabel.setTextColor(unselectedColor);
        brightnessIcon.setColorFilter(unselectedColor);
        brightnessLabel.setTextColor(unselectedColor);
        darkCircleIcon.setColorFilter(selectedColor);
        darkCircleLabel.setTextColor(selectedColor);
    }

    public final void highlightBrightness() {
        colorIcon.setColorFilter(unselectedColor);
        colorLabel.setTextColor(unselectedColor);
        largeIcon.setColorFilter(unselectedColor);
        largeLabel.setTextColor(unselectedColor);
        brightnessIcon.setColorFilter(selectedColor);
        brightnessLabel.setTextColor(selectedColor);
        darkCircleIcon.setColorFilter(unselectedColor);
        darkCircleLabel.setTextColor(unselectedColor);
    }

    public final void highlightColor() {
        colorIcon.setColorFilter(selectedColor);
        colorLabel.setTextColor(selectedColor);
        largeIcon.setColorFilter(unselectedColor);
        largeLabel.setTextColor(unselectedColor);
        brightnessIcon.setColorFilter(unselectedColor);
        brightnessLabel.setTextColor(unselectedColor);
        darkCircleIcon.setColorFilter(unselectedColor);
        darkCircleLabel.setTextColor(unselectedColor);
    }

    public final void highlightLarge() {
        colorIcon.setColorFilter(unselectedColor);
        colorLabel.setTextColor(unselectedColor);
        largeIcon.setColorFilter(selectedColor);
        largeLabel.setTextColor(selectedColor);
        brightnessIcon.setColorFilter(unselectedColor);
        brightnessLabel.setTextColor(unselectedColor);
        darkCircleIcon.setColorFilter(unselectedColor);
        darkCircleLabel.setTextColor(unselectedColor);
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout. The
     * selected and unselected colors loaded here are the ones the highlight methods apply.
     */
    public final void initViews() {
        Typeface sansPro = Typeface.createFromAsset(getAssets(), MakeupAssets.fontPath);
        selectedColor = getResources().getColor(R.color.btn_do_not_touch_color);
        unselectedColor = getResources().getColor(R.color.btn_touch_color);

        colorIcon = findViewById(R.id.beautyEyeImgColor);
        largeIcon = findViewById(R.id.beautyEyeImgLarge);
        brightnessIcon = findViewById(R.id.beautyEyeImgBrightness);
        darkCircleIcon = findViewById(R.id.beautyEyeImgDarkCircle);


        colorLabel = findViewById(R.id.beautyEyeTxtColor);
        colorLabel.setTypeface(sansPro);
        largeLabel = findViewById(R.id.beautyEyeTxtLarge);
        largeLabel.setTypeface(sansPro);
        brightnessLabel = findViewById(R.id.beautyEyeTxtBrightness);
        brightnessLabel.setTypeface(sansPro);
        headerLabel = findViewById(R.id.beautyEyeTxtHeader);
        headerLabel.setTypeface(sansPro);
        darkCircleLabel = findViewById(R.id.beautyEyeTxtDarkCircle);
        darkCircleLabel.setTypeface(sansPro);
    }

    /**
     * Cancels the previous toast before showing the new one, so only the latest message stays on
     * screen.
     */
    public void showToast(String msg) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    @Override
    public void onClick(View v) {
        // The compare button appears, with its
        // slide-in animation, on the first tool or action click.
        if (this.compareImage.getVisibility() == View.INVISIBLE) {
            this.compareImage.setVisibility(View.VISIBLE);
            this.compareImage.startAnimation(this.rightInnerAnim);
        }
        switch (v.getId()) {
            // Each tool case does the same steps: highlight its button, reset the seek bar to 15,
            // show the bottom panel over the options, set mode, and start its task. SeekBar calls
            // onProgressChanged for programmatic changes too, so seekProgress becomes 15 before
            // the task reads it.
            case R.id.beautyEyeLinBrightness:
                highlightBrightness();

                this.seekBar.setProgress(15);
                if (this.recyclerView.getVisibility() == View.VISIBLE) {
                    this.recyclerView.setVisibility(View.GONE);
                }
                if (this.seekBar.getVisibility() == View.INVISIBLE) {
                    this.seekBar.setVisibility(View.VISIBLE);
                }
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.optionLayout.setVisibility(View.INVISIBLE);
                this.bottomLayout.startAnimation(this.slideUpAnim);

                // Brightness mode. ApplyTask at strength 15 passes 15 × divisor = 30 to
                // brightenEye.
                this.mode = 3;
                new ApplyTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            // Close behaves differently by screen. On the option screen it leaves the activity.
            // Inside a tool it redraws analysisBitmap onto editCanvas, dropping the uncommitted
            // preview, and returns to the options.
            case R.id.beautyEyeLinClose:
                this.seekBar.setMax(this.maxProgress);
                if (this.optionLayout.getVisibility() == View.VISIBLE) {
                    finish();
                    return;
                }

                makeUpView.editCanvas.drawBitmap(makeUpView.analysisBitmap, 0, 0, null);

                this.bottomLayout.setVisibility(View.INVISIBLE);
                this.optionLayout.setVisibility(View.VISIBLE);
                this.optionLayout.startAnimation(this.slideUpAnim);
                return;
            case R.id.beautyEyeLinColor:
                highlightColor();
                this.seekBar.setProgress(15);

                if (this.recyclerView.getVisibility() == View.GONE || this.recyclerView.getVisibility() == View.INVISIBLE) {
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
                // Installs a new adapter over the same eyeColors array each time the color tool
                // opens. The tap listener is on the RecyclerView itself, so it survives the swap.
                this.colorAdapter = new ColorAdapter(this.context, MakeupRenderer.eyeColors, false);
                this.recyclerView.setAdapter(this.colorAdapter);
                this.optionLayout.setVisibility(View.INVISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                if (this.seekBar.getVisibility() == View.INVISIBLE) {
                    this.seekBar.setVisibility(View.VISIBLE);
                }
                this.bottomLayout.startAnimation(this.slideUpAnim);

                // Default shade before any tap. It must be set before ColorPaintTask starts,
                // because the task uses it as an array index.
                this.selectedIndex = 5;
                this.mode = 1;
                new ColorPaintTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            case R.id.beautyEyeLinDarkCircle:
                highlightDarkCircle();

                this.seekBar.setProgress(15);
                // Dark-circle mode. The recycler is hidden because this effect has only a
                // strength, not a color.
                this.mode = 4;
                if (this.recyclerView.getVisibility() == View.VISIBLE) {
                    this.recyclerView.setVisibility(View.GONE);
                }
                this.bottomLayout.setVisibility(View.VISIBLE);
                if (this.seekBar.getVisibility() == View.INVISIBLE) {
                    this.seekBar.setVisibility(View.VISIBLE);
                }
                this.optionLayout.setVisibility(View.INVISIBLE);
                this.bottomLayout.startAnimation(this.slideUpAnim);

                new DarkCircleTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            // Header: saves the current image through saveImage and returns its file Uri with
            // resultCode 100, then finishes.
            case R.id.beautyEyeLinHeader:
                this.seekBar.setMax(this.maxProgress);
                // The seek bar max is restored before saving; the saved path becomes the result's
                // data.
                this.savedPath = makeUpView.saveImage();
                Intent result = new Intent();
                result.setData(Uri.fromFile(new File(this.savedPath)));
                setResult(this.resultCode, result);
                finish();
                return;
            case R.id.beautyEyeLinLarge:
                highlightLarge();
                this.seekBar.setProgress(15);
                if (this.recyclerView.getVisibility() == View.VISIBLE) {
                    this.recyclerView.setVisibility(View.GONE);
                }
                this.bottomLayout.setVisibility(View.VISIBLE);
                if (this.seekBar.getVisibility() == View.INVISIBLE) {
                    this.seekBar.setVisibility(View.VISIBLE);
                }
                this.optionLayout.setVisibility(View.INVISIBLE);
                this.bottomLayout.startAnimation(this.slideUpAnim);

                // Enlarge mode. LargeEyeTask uses the same strength of 15 directly, with no
                // multiplier.
                this.mode = 2;
                new LargeEyeTask(makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            // Submit decodes the saved image back into analysisBitmap. Every later tool, and the
            // close and compare handlers, then start from this committed result instead of the
            // earlier image.
            case R.id.beautyEyeLinSubmit:
                makeUpView.analysisBitmap = BitmapFactory.decodeFile(makeUpView.saveImage());
                this.bottomLayout.setVisibility(View.INVISIBLE);
                this.optionLayout.setVisibility(View.VISIBLE);
                this.optionLayout.startAnimation(this.slideUpAnim);
                this.seekBar.setMax(this.maxProgress);
                return;

            default:
                return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before setContentView adds
        // content, so this call must stay first.
        requestWindowFeature(windowFeature);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_act_beauty_eye);
        this.context = this;

        AdManager.getInstance().showBanner(BCAE_Beauty_EyeActivity.this
                ,(LinearLayout) findViewById(R.id.banner_container3)
        );

        getIntent().getStringExtra("imagePath");

        bitmapContainer = findViewById(R.id.beautyEyeLinBitmap);
        colorLayout = findViewById(R.id.beautyEyeLinColor);
        colorLayout.setOnClickListener(this);
        largeLayout = findViewById(R.id.beautyEyeLinLarge);
        largeLayout.setOnClickListener(this);
        brightnessLayout = findViewById(R.id.beautyEyeLinBrightness);
        brightnessLayout.setOnClickListener(this);

        darkCircleLayout = findViewById(R.id.beautyEyeLinDarkCircle);
        darkCircleLayout.setOnClickListener(this);
        compareImage = findViewById(R.id.beautyEyeImgCompare);
        compareImage.setOnTouchListener(this);
        submitLayout = findViewById(R.id.beautyEyeLinSubmit);

        headerLayout = findViewById(R.id.beautyEyeLinHeader);
        closeLayout = findViewById(R.id.beautyEyeLinClose);
        submitLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);


        initViews();
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_down);
        this.slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_up);
        this.rightInnerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_right_inner);
        DisplayMetrics dms = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dms);

        // The bitmap's own width and height then size bitmapContainer, so the overlay view matches
        // the image exactly.
        this.sourceBitmap = new BitmapLoader().loadScaledBitmap(getIntent().getStringExtra("imagePath"), dms.widthPixels);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.bitmapContainer.setLayoutParams(params);

        this.recyclerView = findViewById(R.id.beautyEyeRecycleView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A default adapter is set here so the list has items before the color tool first opens.
        this.colorAdapter = new ColorAdapter(this.context, MakeupRenderer.eyeColors, false);
        this.recyclerView.setAdapter(this.colorAdapter);
        this.recyclerView.addOnItemTouchListener(new RecyclerTapListener(this.hostContext ,new ColorItemClickListener()));

        // The view wraps sourceBitmap and must exist before any task is created, since every task
        // keeps a reference to it.
        makeUpView = new MakeUpView(this, this.sourceBitmap);
        this.bitmapContainer.addView(makeUpView);
        // Detection and the effect tasks all run on the serial executor, one at a time.
        new EyeDetectTask(makeUpView, false).execute();
        this.seekBar = findViewById(R.id.beautyEyeSeekBar);
        this.seekbarLayout = findViewById(R.id.beautyEyeLinSeekbar);
        this.recyclerContainer = findViewById(R.id.beautyEyeLinRecycleView);
        this.bottomLayout = findViewById(R.id.beautyEyeLinBottom);
        this.optionLayout = findViewById(R.id.beautyEyeOption);

        // setProgress runs before the listener is attached, so it does not write seekProgress;
        // both fields already start at 23.
        this.seekBar.setMax(this.maxProgress);
        this.seekBar.setProgress(this.seekProgress);
        this.seekBar.setOnSeekBarChangeListener(new SeekListener());
    }

    // Pressing the compare button shows the earlier image, releasing it restores the current one
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Canvas canvas;
        Bitmap bitmap;
        switch (event.getAction()) {
            // On the option screen, a press shows sourceBitmap, the photo as loaded. Inside a
            // tool, it shows analysisBitmap, the last committed state without the current preview.
            case MotionEvent.ACTION_DOWN:
                if (this.optionLayout.getVisibility() == View.VISIBLE) {
                    makeUpView.editCanvas.drawBitmap(this.sourceBitmap, 0, 0, null);
                } else {
                    makeUpView.editCanvas.drawBitmap(makeUpView.analysisBitmap, 0, 0, null);
                }
                break;
            // Release restores what was on screen before the press: the tool's preview in
            // backupBitmap, or analysisBitmap on the option screen.
            case MotionEvent.ACTION_UP:
                if (this.optionLayout.getVisibility() != View.VISIBLE) {
                    canvas = makeUpView.editCanvas;
                    bitmap = makeUpView.backupBitmap;
                } else {
                    canvas = makeUpView.editCanvas;
                    bitmap = makeUpView.analysisBitmap;
                }
                canvas.drawBitmap(bitmap, 0, 0, null);
                break;
            // Other actions, such as moves, return true without redrawing. This keeps the rest of
            // the gesture coming to this listener.
            default:
                return true;
        }
        // Only down and up reach this invalidate, so the view repaints exactly when the shown
        // image was swapped.
        makeUpView.invalidate();
        return true;
    }

    /**
     * Works out the eye geometry in the background from the stored landmarks and face bounds. On
     * the UI thread it then prepares the view's per-eye data, which the other tasks read.
     */
    public class EyeDetectTask extends AsyncTask<Void, Void, Boolean> {
        public MakeUpView makeUpView;

        public EyeDetectTask(MakeUpView view, boolean valid) {
            this.makeUpView = view;
        }

        @Override
        public void onPreExecute() {
            BCAE_Beauty_EyeActivity.this.running = true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Reuses the landmark list and bounds array from BCAE_Beauty_Activity instead of
                // detecting again. An exception anywhere in this block shows the not-found toast
                // and finishes the activity.
                BCAE_Beauty_EyeActivity.this.landmarkPoints = BCAE_Beauty_Activity.landmarkPoints;
                int[] bounds = BCAE_Beauty_Activity.faceBounds;
                BCAE_Beauty_EyeActivity.this.faceRect = new int[4];

                // keep the largest of the detected rectangles (left, top, right, bottom per entry)
                int largestArea = 0;
                // bounds holds groups of four ints. With 8 entries, rectangles (10,20,110,140) and
                // (0,0,50,50) give areas 100 × 120 = 12000 and 2500, so the first is kept. A
                // partial trailing group is skipped by the integer division.
                for (int i = 0; i < bounds.length / 4; i++) {
                    int area = (bounds[(i * 4) + 2] - bounds[i * 4]) * (bounds[(i * 4) + 3] - bounds[(i * 4) + 1]);
                    if (area > largestArea) {
                        BCAE_Beauty_EyeActivity.this.faceRect[0] = Math.max(0, bounds[(i * 4) + 0]);
                        BCAE_Beauty_EyeActivity.this.faceRect[1] = Math.min(bounds[(i * 4) + 1], BCAE_Beauty_EyeActivity.this.sourceBitmap.getWidth());
                        BCAE_Beauty_EyeActivity.this.faceRect[2] = Math.max(0, bounds[(i * 4) + 2]);
                        BCAE_Beauty_EyeActivity.this.faceRect[3] = Math.min(bounds[(i * 4) + 3], BCAE_Beauty_EyeActivity.this.sourceBitmap.getHeight());
                        largestArea = area;
                    }
                }
                // FaceLandmarks combines the landmarks with the chosen rectangle. Its eye point
                // lists are appended to the view's lists, and its bounds become overlayRect.
                this.makeUpView.faceData = new FaceLandmarks(BCAE_Beauty_EyeActivity.this.landmarkPoints, BCAE_Beauty_EyeActivity.this.faceRect);
                this.makeUpView.leftEyePoints.addAll(this.makeUpView.faceData.getLeftEyePoints());
                this.makeUpView.rightEyePoints.addAll(this.makeUpView.faceData.getRightEyePoints());
                this.makeUpView.overlayRect = this.makeUpView.faceData.getBounds();

                // Widens overlayRect step by step, and each step sees the sides already changed.
                // Start from left 100, top 100, right 500, bottom 300. Left becomes 100 − 400/8 =
                // 50, top becomes 100 − 200/2 = 0, right becomes 500 + 450/8 = 556, and bottom
                // becomes 300 + 300/8 = 337. Each side is clamped to the bitmap size and never
                // goes below 0.
                this.makeUpView.overlayRect.left = Math.max(0, this.makeUpView.overlayRect.left - (this.makeUpView.overlayRect.width() / 8));
                this.makeUpView.overlayRect.top = Math.max(0, this.makeUpView.overlayRect.top - (this.makeUpView.overlayRect.height() / BCAE_Beauty_EyeActivity.this.divisor));
                this.makeUpView.overlayRect.right = Math.max(0, Math.min(BCAE_Beauty_EyeActivity.this.sourceBitmap.getWidth(), this.makeUpView.overlayRect.right + (this.makeUpView.overlayRect.width() / 8)));
                this.makeUpView.overlayRect.bottom = Math.max(0, Math.min(BCAE_Beauty_EyeActivity.this.sourceBitmap.getHeight(), this.makeUpView.overlayRect.bottom + (this.makeUpView.overlayRect.height() / 8)));

            } catch (Exception e) {
                // A Toast needs the main thread, so the message and finish are posted there from
                // this background thread.
                BCAE_Beauty_EyeActivity.this.runOnUiThread(new ShowNotFoundRunnable());
            }
            // Returns true in both outcomes, so onPostExecute always runs the preparation steps.
            return Boolean.valueOf(true);
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result.booleanValue()) {
                BCAE_Beauty_EyeActivity.this.done = true;
                BCAE_Beauty_EyeActivity.this.running = false;
                BCAE_Beauty_EyeActivity.this.done = false;

                // Each prepare step runs only while its ready flag is still false, so a step
                // already done on this view is not repeated.
                if (!this.makeUpView.lensReady) {
                    this.makeUpView.prepareEyeLenses();
                }
                if (!this.makeUpView.regionReady) {
                    this.makeUpView.prepareEyeRegions();
                }
                if (!this.makeUpView.clipReady) {
                    this.makeUpView.prepareEyeClips();
                }
                if (!this.makeUpView.maskReady) {
                    this.makeUpView.prepareEyeMasks();
                }
            }
        }

        public class ShowNotFoundRunnable implements Runnable {
            @Override
            public void run() {
                BCAE_Beauty_EyeActivity.this.showToast("Could not find eyes...");
                BCAE_Beauty_EyeActivity.this.finish();
            }
        }
    }

    /**
     * Recolors both irises. It tints the lens mask with eyeColors[selectedIndex], limits the lens
     * to each eye's outline, and blends the result onto backupCanvas with alpha seekProgress ×
     * alphaScale.
     */
    public class ColorPaintTask extends AsyncTask<Void, Void, Void> {
        public MakeUpView makeUpView;

        public ColorPaintTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Starts from the committed image, so each run replaces the previous tint instead of
            // stacking on it.
            this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.analysisBitmap, 0, 0, null);
            if (this.makeUpView.eyeLensMaskPixels != null) {
                // tintPixels changes the view's pixel array in place. setPixels then copies it
                // into eyeLensMaskBitmap, using the bitmap width as the row stride.
                MakeupRenderer.tintPixels(this.makeUpView.eyeLensMaskPixels, MakeupRenderer.eyeColors[selectedIndex]);
                this.makeUpView.eyeLensMaskBitmap.setPixels(this.makeUpView.eyeLensMaskPixels, 0, this.makeUpView.eyeLensMaskBitmap.getWidth(), 0, 0, this.makeUpView.eyeLensMaskBitmap.getWidth(), this.makeUpView.eyeLensMaskBitmap.getHeight());
                if (this.makeUpView.eyeLensBitmap != null && !this.makeUpView.eyeLensBitmap.isRecycled()) {
                    this.makeUpView.scratchCanvas = new Canvas(this.makeUpView.eyeLensBitmap);
                    if (!(this.makeUpView.eyeLensMaskBitmap == null || this.makeUpView.eyeLensMaskBitmap.isRecycled())) {
                        this.makeUpView.scratchCanvas.drawBitmap(this.makeUpView.eyeLensMaskBitmap, 0.0f, 0.0f, null);
                        if (!(this.makeUpView.leftEyeBuffer == null || this.makeUpView.leftEyeBuffer.isRecycled())) {
                            // Copies the left eye's edit rectangle of analysisBitmap into
                            // leftEyeBuffer, starting at 0,0.
                            Canvas maskCanvas = new Canvas(this.makeUpView.leftEyeBuffer);
                            maskCanvas.drawBitmap(this.makeUpView.analysisBitmap, this.makeUpView.leftEyeEditRect, new Rect(0, 0, this.makeUpView.leftEyeEditRect.width(), this.makeUpView.leftEyeEditRect.height()), null);

                            Paint maskPaint = new Paint();
                            if (!(this.makeUpView.leftEyePoints == null || this.makeUpView.leftEyePoints.size() == 0)) {
                                // The outline path is shifted into buffer coordinates. Filling it
                                // with INVERSE_EVEN_ODD and CLEAR erases everything outside the
                                // eye, leaving only eye pixels opaque.
                                Path leftLensPath = MakeupRenderer.buildPath(this.makeUpView.leftEyePoints);
                                leftLensPath.offset((float) (-this.makeUpView.leftEyeEditRect.left), (float) (-this.makeUpView.leftEyeEditRect.top));
                                leftLensPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                maskCanvas.drawPath(leftLensPath, maskPaint);

                                Paint paint = new Paint();
                                // SRC_IN keeps the lens only where the buffer still has pixels, so
                                // the color lands inside the eye outline.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                if (!(this.makeUpView.eyeLensBitmap == null || this.makeUpView.eyeLensBitmap.isRecycled() || this.makeUpView.leftEyeCenter == null)) {
                                    Bitmap bitmap = this.makeUpView.eyeLensBitmap;
                                    float coord = (float) this.makeUpView.leftEyeCenter.x;
                                    int size = BCAE_Beauty_EyeActivity.this.makeUpView.eyeSize;
                                    int div = BCAE_Beauty_EyeActivity.this.divisor;
                                    // Centers the lens on the eye. With eyeSize 61 and divisor 2,
                                    // size / div is 30 by integer division, so the lens left edge
                                    // is center.x − 30. That value is then shifted by the edit
                                    // rectangle's left into buffer space; the top is found the
                                    // same way.
                                    float left = coord - ((float) (size / div));
                                    float editLeft = (float) this.makeUpView.leftEyeEditRect.left;
                                    coord = (float) this.makeUpView.leftEyeCenter.y;
                                    size = BCAE_Beauty_EyeActivity.this.makeUpView.eyeSize;
                                    div = BCAE_Beauty_EyeActivity.this.divisor;
                                    maskCanvas.drawBitmap(bitmap, left - editLeft, (coord - ((float) (size / div))) - ((float) this.makeUpView.leftEyeEditRect.top), paint);
                                    // Resets backupCanvas from analysisBitmap once more, just
                                    // before the eye buffers are composited onto it.
                                    this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.analysisBitmap, 0, 0, null);
                                    Paint backupPaint = new Paint();
                                    this.makeUpView.strength = BCAE_Beauty_EyeActivity.this.seekProgress;
                                    // After a tool click the alpha is 15 × 5 = 75. The 2 px normal
                                    // blur softens where the tinted eye meets the face.
                                    backupPaint.setAlpha(this.makeUpView.strength * BCAE_Beauty_EyeActivity.this.alphaScale);
                                    backupPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL));
                                    if (!(this.makeUpView.leftEyeBuffer == null || this.makeUpView.leftEyeBuffer.isRecycled())) {
                                        this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.leftEyeBuffer, (float) this.makeUpView.leftEyeEditRect.left, (float) this.makeUpView.leftEyeEditRect.top, backupPaint);
                                        // The right eye repeats the same steps with its own
                                        // buffer, rectangle and points, reusing maskPaint and
                                        // paint. It is reached only when every left-eye check
                                        // above passed.
                                        if (!(this.makeUpView.rightEyeBuffer == null || this.makeUpView.rightEyeBuffer.isRecycled())) {
                                            maskCanvas = new Canvas(this.makeUpView.rightEyeBuffer);
                                            maskCanvas.drawBitmap(this.makeUpView.analysisBitmap, this.makeUpView.rightEyeEditRect, new Rect(0, 0, this.makeUpView.rightEyeEditRect.width(), this.makeUpView.rightEyeEditRect.height()), null);
                                            if (!(this.makeUpView.rightEyePoints == null || this.makeUpView.rightEyePoints.size() == 0)) {
                                                Path rightLensPath = MakeupRenderer.buildPath(this.makeUpView.rightEyePoints);
                                                rightLensPath.offset((float) (-this.makeUpView.rightEyeEditRect.left), (float) (-this.makeUpView.rightEyeEditRect.top));
                                                rightLensPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                                                maskCanvas.drawPath(rightLensPath, maskPaint);
                                                if (!(this.makeUpView.eyeLensBitmap == null || this.makeUpView.eyeLensBitmap.isRecycled() || this.makeUpView.rightEyeCenter == null)) {
                                                    bitmap = this.makeUpView.eyeLensBitmap;
                                                    coord = (float) this.makeUpView.rightEyeCenter.x;
                                                    size = BCAE_Beauty_EyeActivity.this.makeUpView.eyeSize;
                                                    div = BCAE_Beauty_EyeActivity.this.divisor;
                                                    left = coord - ((float) (size / div));
                                                    editLeft = (float) this.makeUpView.rightEyeEditRect.left;
                                                    coord = (float) this.makeUpView.rightEyeCenter.y;
                                                    size = BCAE_Beauty_EyeActivity.this.makeUpView.eyeSize;
                                                    div = BCAE_Beauty_EyeActivity.this.divisor;
                                                    maskCanvas.drawBitmap(bitmap, left - editLeft, (coord - ((float) (size / div))) - ((float) this.makeUpView.rightEyeEditRect.top), paint);
                                                    if (!(this.makeUpView.rightEyeBuffer == null || this.makeUpView.rightEyeBuffer.isRecycled())) {
                                                        this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.rightEyeBuffer, (float) this.makeUpView.rightEyeEditRect.left, (float) this.makeUpView.rightEyeEditRect.top, backupPaint);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, where restoreOriginal and invalidate update the
            // visible view after the background drawing.
            this.makeUpView.restoreOriginal();
            this.makeUpView.invalidate();
        }
    }

    /**
     * Rebuilds the preview from analysisBitmap, then calls enlargeEye for each eye whose region is
     * non-empty, at the current strength. enlargeEye gets backupBitmap together with backupCanvas,
     * the canvas drawing into it.
     */
    public class LargeEyeTask extends AsyncTask<Void, Void, Void> {
        public MakeUpView makeUpView;

        public LargeEyeTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Strength is copied when the task starts. A seek change made while it runs only takes
            // effect on the next queued run.
            this.makeUpView.strength = seekProgress;
            this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.analysisBitmap, 0, 0, null);
            if (!this.makeUpView.leftEyeRegion.isEmpty()) {
                MakeupRenderer.enlargeEye(this.makeUpView.backupCanvas, this.makeUpView.backupBitmap, this.makeUpView.leftEyePoints, this.makeUpView.leftEyeRegion, this.makeUpView.strength, this.makeUpView.bitmapPaint);
            }
            if (!this.makeUpView.rightEyeRegion.isEmpty()) {
                MakeupRenderer.enlargeEye(this.makeUpView.backupCanvas, this.makeUpView.backupBitmap, this.makeUpView.rightEyePoints, this.makeUpView.rightEyeRegion, this.makeUpView.strength, this.makeUpView.bitmapPaint);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            this.makeUpView.restoreOriginal();
            this.makeUpView.invalidate();
        }
    }

    /**
     * Lightens the under-eye areas. removeDarkCircle builds a bitmap for each eye from its mask
     * bitmap and smoothed path at seekProgress, and that bitmap is drawn onto backupCanvas at the
     * eye's mask rectangle.
     */
    public class DarkCircleTask extends AsyncTask<Void, Void, Void> {
        public MakeUpView makeUpView;

        public DarkCircleTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Void doInBackground(Void... params) {
            this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.analysisBitmap, 0, 0, null);

            Bitmap result = MakeupRenderer.removeDarkCircle(this.makeUpView.maskCanvas, this.makeUpView.leftEyeMaskBitmap, this.makeUpView.leftEyeSmoothPath, this.makeUpView.fillPaint, this.makeUpView.xferPaint, seekProgress);
            // The right eye is processed only when the left result is present and not recycled.
            if (!(result == null || result.isRecycled())) {
                this.makeUpView.backupCanvas.drawBitmap(result, (float) this.makeUpView.leftEyeMaskRect.left, (float) this.makeUpView.leftEyeMaskRect.top, null);
                result = MakeupRenderer.removeDarkCircle(this.makeUpView.maskCanvas, this.makeUpView.rightEyeMaskBitmap, this.makeUpView.rightEyeSmoothPath, this.makeUpView.fillPaint, this.makeUpView.xferPaint, seekProgress);
                if (!(result == null || result.isRecycled())) {
                    this.makeUpView.backupCanvas.drawBitmap(result, (float) this.makeUpView.rightEyeMaskRect.left, (float) this.makeUpView.rightEyeMaskRect.top, null);
                    result.recycle();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            this.makeUpView.restoreOriginal();
            this.makeUpView.invalidate();
        }
    }

    /**
     * Brightens each eye whose path is set, passing strength × divisor: strength 15 gives 30, and
     * the maximum 35 gives 70.
     */
    public class ApplyTask extends AsyncTask<Void, Void, Void> {
        public MakeUpView makeUpView;

        public ApplyTask(MakeUpView view) {
            this.makeUpView = view;
        }

        @Override
        public Void doInBackground(Void... params) {
            this.makeUpView.strength = seekProgress;
            this.makeUpView.backupCanvas.drawBitmap(this.makeUpView.analysisBitmap, 0, 0, null);
            if (this.makeUpView.leftEyePath != null) {
                // Both eyes draw onto the same backupCanvas with shared paints. This is safe only
                // because the serial executor runs these tasks one at a time.
                MakeupRenderer.brightenEye(this.makeUpView.backupCanvas, this.makeUpView.maskCanvas, this.makeUpView.analysisBitmap, this.makeUpView.leftEyePath, this.makeUpView.leftEyeClipRect, this.makeUpView.fillPaint, this.makeUpView.xferPaint, this.makeUpView.bitmapPaint, this.makeUpView.strength * divisor);
            }
            if (this.makeUpView.rightEyePath != null) {
                MakeupRenderer.brightenEye(this.makeUpView.backupCanvas, this.makeUpView.maskCanvas, this.makeUpView.analysisBitmap, this.makeUpView.rightEyePath, this.makeUpView.rightEyeClipRect, this.makeUpView.fillPaint, this.makeUpView.xferPaint, this.makeUpView.bitmapPaint, divisor * this.makeUpView.strength);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            this.makeUpView.restoreOriginal();
            this.makeUpView.invalidate();
        }
    }

    /**
     * Tracks progress live but recomputes the effect only on release. A long drag therefore queues
     * one task, not one per step.
     */
    public class SeekListener implements SeekBar.OnSeekBarChangeListener {
        SeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BCAE_Beauty_EyeActivity.this.seekProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Mode 0, before any tool is opened, falls to default and starts nothing.
            switch (BCAE_Beauty_EyeActivity.this.mode) {
                case 1:
                    new ColorPaintTask(BCAE_Beauty_EyeActivity.this.makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    return;

                case 2:
                    new LargeEyeTask(BCAE_Beauty_EyeActivity.this.makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    return;

                case 3:
                    new ApplyTask(BCAE_Beauty_EyeActivity.this.makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    return;

                case 4:
                    new DarkCircleTask(BCAE_Beauty_EyeActivity.this.makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Stores the tapped position as selectedIndex. ColorPaintTask reruns only while the color tool
     * is active; in other modes the tap just updates the index.
     */
    public class ColorItemClickListener implements RecyclerTapListener.ItemClickListener {
        ColorItemClickListener() {
        }

        @Override
        public void onItemClick(View view, int position) {
            BCAE_Beauty_EyeActivity.this.selectedIndex = position;
            switch (BCAE_Beauty_EyeActivity.this.mode) {
                case 1:
                    new ColorPaintTask(BCAE_Beauty_EyeActivity.this.makeUpView).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    return;
                default:
                    return;
            }
        }
    }
}
