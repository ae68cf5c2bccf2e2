/*
 * Runs a full-screen camera preview through a GL filter renderer, where the user can pick one of
 * 21 effects, set a self-timer, toggle a square frame, switch cameras and take a photo, or pick a
 * gallery image to send to the filters screen. A capture starts at the capture button or the
 * volume-down key and goes through startCountdown and a delayed CaptureRunnable, then focus and
 * takePicture, then saveBitmap (after a storage permission request if one is needed), and ends in
 * openPreview, which passes the file path, frame mode, orientation and camera id to the preview
 * activity. CameraController opens the camera in onResume and releases it in onPause, and
 * timerActive with savedCountdown carries a pending timed capture across that pause. Effect index
 * i links effectNames[i], filterIcons[i], the thumbnail view whose id is i, and the filter type
 * loaded for it.
 */
package com.QuaroTec.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import app.camera.CameraHelper;
import app.filter.FilterRenderer;
import app.gpu.ImageFilter;
import app.image.picker.ImagePicker;
import app.image.picker.ImagePickerCallback;
import app.image.picker.ImagePickerCancel;
import app.image.picker.ImagePickerResult;
import app.makeup.face.MakeupAssets;
import app.makeup.filter.FilterEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Implements ImagePickerCallback, so gallery picks come back through onImagePicked,
 * onPickCancelled and onError.
 */
@SuppressLint("InflateParams")
public class BCAE_Act_Camera extends Activity implements ImagePickerCallback {

//	----------------------------------------------------------
// 						SET UP
// 	----------------------------------------------------------
	// ==========================================================
    // Fields
    // ==========================================================
	
    public boolean capturing = false;
    /**
     * Holds the decoded photo between takePicture and saveBitmap, so the result for storage
     * request 110 can still save it after the user answers the permission dialog.
     */
    public Bitmap capturedBitmap = null;
    /**
     * Set true when a capture is scheduled; onPause, onResume, cancelAndFinish and the volume-down
     * handler read it to cancel, reschedule or refuse a capture.
     */
    public boolean timerActive = false;
    /**
     * The last non-zero number startCountdown displayed; onPause copies it into savedCountdown so
     * onResume restarts the countdown from there.
     */
    public int countdown = 0;
    public int savedCountdown = 0;

    public Context context;

	/**
	 * Index of the last randomly chosen effect; it starts at 0, so onCreate highlights the first
	 * thumbnail.
	 */
	public int randomIndexValue = 0;
	/**
	 * Entry i labels thumbnail i and names effect i; it must keep the same length as filterIcons
	 * (21), because populateOverlays and the click handlers index both with one value.
	 */
	public String[] effectNames = {"NONE", "1977", "AMARO", "BRANNAN", "EARLYBIRD", 
			"HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",	"NASHVILLE", 
			"RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL", "XPROLL", 
			"MONOCHROME", "VIGNETTE", "GRAYSCALE", "SEPIA"};

	/**
	 * 0 means full frame and 1 means square with the black strips shown; it is sent to the preview
	 * activity as the "flag" extra.
	 */
	public int frameMode = 0;	
	/**
	 * pickImage sets this to 291, the same literal onActivityResult checks.
	 */
	public int pickRequestCode;
	/**
	 * Path reported by the picker right after startPicking; createPicker hands it to a new picker
	 * when imagePicker is null.
	 */
	public String pickedPath;
 
	public ImagePicker imagePicker;
	public String imagePath;
	public ProgressDialog progressDialog;
	
//	Default overlay images
	public Integer[] filterIcons = { 
		R.drawable.photofilter1, 
		R.drawable.photofilter2, 
		R.drawable.photofilter3,
		R.drawable.photofilter4, 
		R.drawable.photofilter5, 
		R.drawable.photofilter6,
		R.drawable.photofilter7, 
		R.drawable.photofilter8, 
		R.drawable.photofilter9,
		R.drawable.photofilter10, 
		R.drawable.photofilter11, 
		R.drawable.photofilter12,
		R.drawable.photofilter13, 
		R.drawable.photofilter14, 
		R.drawable.photofilter15,
		R.drawable.photofilter16,
		R.drawable.photofilter17,
		R.drawable.photofilter18,
		R.drawable.photofilter19,
		R.drawable.photofilter20,
		R.drawable.photofilter21 };

	/**
	 * elapsedRealtime of the last camera switch that was carried out, used by the 2500 ms switch
	 * guard.
	 */
	public long lastClickTime = 0; 

	public CameraController controller;
	/**
	 * Both are static, so they outlive this instance: orientation holds the latest sensor angle
	 * and is sent as "rotation", and lastFacing tells resumeCamera which camera to reopen.
	 */
	public static int orientation, lastFacing;
	
	/**
	 * One shared instance, so removeCallbacks in onPause and cancelAndFinish can find exactly the
	 * capture that was posted.
	 */
	public Runnable captureRunnable = new CaptureRunnable();
	/**
	 * Index 0 (camera) is checked in onCreate; index 1 (storage) is checked in takePicture before
	 * saving.
	 */
	public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public GLSurfaceView glSurface;

	public TextView timeSetText, effectsText = null;;
	public Animation fadeAnimation;
	public TextView countdownText = null;
	/**
	 * Self-timer length taken from the seek bar; with 0 the capture is posted with no delay and
	 * startCountdown only clears the text.
	 */
	public int timerSeconds = 0;
	public LinearLayout seekBarLayout, filterLayout, bottomLayout1, bottomLayout2, filterPanel;
	public ImageView overlayImage, selectedThumb, spaceImage;
	public ImageButton filterButton, captureButton, switchButton, timerButton, randomFilterButton, closeButton, squareButton,
	            rectButton, galleryButton;
	public View backView, overlayView, stripTop, stripBottom;
	public SeekBar timerSeekBar;
	
	/**
	 * A new Handler is made for each capture; onPause and cancelAndFinish remove captureRunnable
	 * from it.
	 */
	public Handler timerHandler;
	
	public ImageFilter currentFilter;
	/**
	 * openPreview copies currentFilter here before finishing, so the filter stays reachable from a
	 * static field after this activity is gone.
	 */
	public static ImageFilter lastFilter;
	/**
	 * Static so that showToast can cancel the toast still on screen before it shows the next one.
	 */
	public static Toast toast;
    public RelativeLayout mainLayout;
	public FilterRenderer filterRenderer;
    public OrientationEventListener orientationListener;
	
	public CameraHelper cameraHelper;

//	----------------------------------------------------------
// 						METHODS
// 	----------------------------------------------------------
	// ==========================================================
    // Action methods
    // ==========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hh_act_camera);

		context = this;				
		
		// Only the camera permission is requested at start (code 111), and a denial closes the
		// screen; storage is requested later, at save time, with code 110.
		if (!hasPermission(permissions[0]))
        	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 111);


		timerButton = (ImageButton) findViewById(R.id.cameraIBTimer);
		filterButton = (ImageButton) findViewById(R.id.cameraIBFilter);
		switchButton = (ImageButton) findViewById(R.id.cameraSwitch);
		captureButton = (ImageButton) findViewById(R.id.cameraCapture);
		randomFilterButton = (ImageButton) findViewById(R.id.cameraIBRandomFilter);
		filterLayout = (LinearLayout) findViewById(R.id.cameraLinFilter2);
		filterPanel = (LinearLayout) findViewById(R.id.cameraLinFIlter);
		closeButton = (ImageButton) findViewById(R.id.cameraIBClose);
		squareButton = (ImageButton) findViewById(R.id.cameraIBSquare);
		rectButton = (ImageButton) findViewById(R.id.cameraIBRect);
		galleryButton = (ImageButton) findViewById(R.id.cameraIBGallery);
		glSurface = (GLSurfaceView) findViewById(R.id.cameraGLSurfaceView);
		mainLayout = (RelativeLayout) findViewById(R.id.cameraRelMain);
		effectsText = (TextView) findViewById(R.id.cameraTxtEffects);		
		timeSetText = (TextView) findViewById(R.id.cameraTxtTimeSet);
		stripTop = findViewById(R.id.cameraViewStrip1);
		stripBottom = findViewById(R.id.cameraViewStrip2);
		backView = findViewById(R.id.cameraViewBack);
		timerSeekBar = (SeekBar) findViewById(R.id.cameraSeekbar);
		seekBarLayout = (LinearLayout) findViewById(R.id.cameraLinSeekbar);
		bottomLayout1 = (LinearLayout) findViewById(R.id.cameraLinBottom1);
		bottomLayout2 = (LinearLayout) findViewById(R.id.cameraLinBottom2); 
		spaceImage = (ImageView) findViewById(R.id.cameraImgSPace);
				
		// The helper must exist before CameraController is used, because every controller method
		// goes through it; no camera is opened here, only in onResume.
		cameraHelper = new CameraHelper(this);
		controller = new CameraController();
		
		// The renderer is bound to the GL surface before any filter is applied, because
		// applyFilter and requestRender below both go through it.
		filterRenderer = new FilterRenderer(context);
		filterRenderer.setGLSurfaceView(glSurface);
		
    	// Keeps the static orientation current; onPause disables it and onResume enables it again.
    	orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();

		// The switch button stays visible only on devices that have both a front and a back
		// camera.
		if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera())
			switchButton.setVisibility(View.GONE);

		loadFilter(0);
		effectsText.setVisibility(View.VISIBLE);
		effectsText.setText(effectNames[0]);
		effectsText.setTextSize(30);
		// The label for effect 0 is hidden after 5000 ms, and the backView cover is hidden after
		// 1000 ms.
		effectsText.postDelayed(new HideEffectsTextRunnable(), 5000);
		backView.postDelayed(new HideDisplayRunnable(), 1000);
		// The timer button's listener shows the seek bar that sets timerSeconds.
		timerButton.setOnClickListener(new EffectsClickListener());
		randomFilterButton.setOnClickListener(new RandomFilterClickListener());
		squareButton.setOnClickListener(new RectClickListener());
		rectButton.setOnClickListener(new SquareClickListener());
		
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests that come less than 2500 ms after the last accepted switch are dropped;
				// for example, a click 1000 ms later does nothing and leaves lastClickTime
				// unchanged.
				if ((SystemClock.elapsedRealtime() - lastClickTime) >= 2500)
				{	
					lastClickTime = SystemClock.elapsedRealtime();
					controller.switchCamera();
				}
			}
		});

		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks a capture as pending before scheduling it, so the lifecycle methods and
				// the volume-down handler can see it.
				timerActive = true;
				randomFilterButton.setImageResource(R.drawable.camera_shuffle);
				galleryButton.setImageResource(R.drawable.camera_album);
				rectButton.setImageResource(R.drawable.camera_rectangle);
				squareButton.setImageResource(R.drawable.camera_square);
				timerButton.setImageResource(R.drawable.camera_timer);
				// The controls stay disabled until enableControls runs, either in onResume when no
				// timed capture is pending or in cancelAndFinish.
				disableControls();
				seekBarLayout.setVisibility(View.GONE);
				galleryButton.setEnabled(false);
				// The countdown text and the capture both use timerSeconds; with 3, the text shows
				// 3, 2 and 1, each fading over 1000 ms, and captureRunnable fires at 3000 ms.
				startCountdown(timeSetText, timerSeconds);
				timerHandler = new Handler();
				timerHandler.postDelayed(captureRunnable, timerSeconds * 1000);
			}
		});
		
		// Closes the filter panel with the same steps onBackPressed uses when the panel is open,
		// and allows capturing again.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterPanel.setVisibility(View.INVISIBLE);
				bottomLayout1.setVisibility(View.VISIBLE);
				bottomLayout2.setVisibility(View.VISIBLE);
				spaceImage.setVisibility(View.VISIBLE);
				captureButton.setEnabled(true);
			}
		});
		
		// Capture stays disabled while the panel is open, and bindFilterClicks attaches new
		// thumbnail listeners each time the panel opens.
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				randomFilterButton.setImageResource(R.drawable.camera_shuffle);
				galleryButton.setImageResource(R.drawable.camera_album);
				rectButton.setImageResource(R.drawable.camera_rectangle);
				squareButton.setImageResource(R.drawable.camera_square);
				timerButton.setImageResource(R.drawable.camera_timer);
				bottomLayout1.setVisibility(View.GONE);
				bottomLayout2.setVisibility(View.INVISIBLE);
				spaceImage.setVisibility(View.GONE);
				seekBarLayout.setVisibility(View.GONE);			
				filterPanel.setVisibility(View.VISIBLE);
				captureButton.setEnabled(false);
				bindFilterClicks();
			}
		});
		
		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
					pickImage();
			}
		});
		// The thumbnails must be inflated with ids 0-20 before highlightSelected, which finds them
		// by id.
		populateOverlays();
		highlightSelected(randomIndexValue);

		// Because currentFilter is still null at this point, applyFilter installs the
		// white-balance filter whatever happens; later filters replace it only if their class
		// differs.
		applyFilter(FilterEngine.create(this, FilterEngine.FilterType.WHITE_BALANCE));
		filterRenderer.requestRender();
		
	}

	/**
	 * Asks FilterEngine for the effect at this index; the filter is applied and a frame redrawn
	 * only when the listener callback delivers it.
	 */
	public void loadFilter(final int type) {
		new FilterEngine().load(type, getApplicationContext(), new FilterEngine.FilterLoadListener() {
			
			@Override
			public void onFilterLoaded(final ImageFilter filter) {
				applyFilter(filter);
				filterRenderer.requestRender();
			}
		});
	}
 
   /**
    * If a timed capture was pending at pause, the countdown and the capture restart from
    * savedCountdown (paused at 2, the capture fires 2000 ms after resume); otherwise all controls
    * are re-enabled. The camera is reopened on every resume.
    */
   @Override
	public void onResume() {
		// A capture with zero seconds is not rescheduled here, even if timerActive is set.
		if(timerSeconds >0 && timerActive){
			disableControls();
			timeSetText.setText(String.valueOf(savedCountdown));
			startCountdown(timeSetText, savedCountdown);
			timerHandler.postDelayed(captureRunnable, savedCountdown*1000);
		}else{
			enableControls();	
		}
		
		super.onResume();
		controller.resumeCamera();
		orientationListener.enable();
	}

	@Override
	public void onPause() {
		// Cancels the pending capture, stops the fade animation and saves the displayed number so
		// onResume can continue from it.
		if(timerActive){
			timerHandler.removeCallbacks(captureRunnable);
			timerHandler.removeMessages(0);
			countdownText.clearAnimation();
			savedCountdown = countdown;
		}
		// The camera is released on every pause; resumeCamera opens it again.
		controller.pauseCamera();
		orientationListener.disable();
		super.onPause();
	}

	/**
	 * The volume-down key works as a shutter with the same steps as the capture button, and the
	 * back key goes to onBackPressed.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			// The capturing flag blocks a second volume-down capture for 10 s after the first, and
			// timerActive blocks one while a capture is already counting down.
			if(capturing == false && !timerActive){
				timerActive = true;
				randomFilterButton.setImageResource(R.drawable.camera_shuffle);
				galleryButton.setImageResource(R.drawable.camera_album);
				rectButton.setImageResource(R.drawable.camera_rectangle);
				squareButton.setImageResource(R.drawable.camera_square);
				timerButton.setImageResource(R.drawable.camera_timer);
				disableControls();
				seekBarLayout.setVisibility(View.GONE);
				galleryButton.setEnabled(false);
				startCountdown(timeSetText, timerSeconds);
				timerHandler = new Handler(); 
				timerHandler.postDelayed(captureRunnable, timerSeconds * 1000);
			}else{
		        Toast.makeText(this, "Capture photo in progress...", Toast.LENGTH_SHORT).show();
			}
            // Every press sets the flag, including refused ones, and each press posts its own
            // 10000 ms reset, so the reset from an earlier press can clear the flag first.
            capturing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    capturing = false;
                }
            }, 10000);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// Returning true for every key marks all keys as handled here, so none of them gets the
		// default key handling.
		return true;
	}
	
	/**
	 * With the filter panel open, back only closes the panel; otherwise it resets the button icons
	 * and leaves through cancelAndFinish.
	 */
	@Override
    public void onBackPressed() {
		if(filterPanel.getVisibility() == View.VISIBLE){
			//close click event
			bottomLayout1.setVisibility(View.VISIBLE);
			bottomLayout2.setVisibility(View.VISIBLE);
			spaceImage.setVisibility(View.VISIBLE);
			filterPanel.setVisibility(View.INVISIBLE);
			captureButton.setEnabled(true);
		}else{
			squareButton.setImageResource(R.drawable.camera_square);
			rectButton.setImageResource(R.drawable.camera_rectangle);
			galleryButton.setImageResource(R.drawable.camera_album);
			randomFilterButton.setImageResource(R.drawable.camera_shuffle);
			timerButton.setImageResource(R.drawable.camera_timer);
			cancelAndFinish();
		}
    }

	/**
	 * Removes a pending capture and clears the countdown texts before finishing; startCountdown
	 * with 0 only blanks the text, so the fade chain does not continue.
	 */
	public void cancelAndFinish(){
		if(timerActive){
			timerHandler.removeCallbacks(captureRunnable);
			timerHandler.removeMessages(0);		
			countdownText.setAnimation(null);
			countdownText.setText("");			
			timeSetText.setText("");
			timeSetText.setText(String.valueOf(0));
			startCountdown(timeSetText, 0);
		}    	
		enableControls();
    	this.finish();
	}
	
	 /**
	  * Code 110 is the storage request from takePicture: a grant saves the held capturedBitmap,
	  * and a denial closes the screen. Code 100 opens the preview activity with no extras when
	  * granted. Code 111 is the camera request from onCreate, and only a denial does anything,
	  * which is to close the screen.
	  */
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        switch (requestCode) {
	            case 110:
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    saveBitmap(capturedBitmap);
	                } else {
	                    finish();
	                }
	                break;
	            case 100:
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    startActivity(new Intent(context, BCAE_Act_Camera_Preview.class));
	                    this.finish();
	                }
	                break;
	            case 111:
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                } else {
	                    this.finish();
	                }
	                break;
	            default:
	                break;
	        }
	    }
		
// ==========================================================
// Action methods+Listners
// ==========================================================
//-----Listeners-----
	public class EffectsClickListener implements View.OnClickListener{
	/**
	 * Shows the timer seek bar and attaches a new change listener on each click.
	 */
	@Override
	    public void onClick(View v) {
			randomFilterButton.setImageResource(R.drawable.camera_shuffle);
			galleryButton.setImageResource(R.drawable.camera_album);
			rectButton.setImageResource(R.drawable.camera_rectangle);
			squareButton.setImageResource(R.drawable.camera_square);
			timerButton.setImageResource(R.drawable.camera_timer);
			seekBarLayout.setVisibility(View.VISIBLE);
			timerSeekBar.setOnSeekBarChangeListener(new EffectsSeekBarListener());
		}
	/**
	 * Sets the self-timer length in seconds from the seek bar progress.
	 */
	public class EffectsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		/**
		 * The progress is written to the text and then parsed back, so timerSeconds equals the
		 * progress; for example, progress 5 gives "5" and then 5 seconds.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			timeSetText.setText(String.valueOf(progress));
			timerSeconds = Integer.parseInt(timeSetText.getText().toString());
			}
		}
	}
	/**
	 * Picks a random effect index, loads it, shows its name for 5 s and moves the thumbnail
	 * highlight to it.
	 */
	public class RandomFilterClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			randomFilterButton.setImageResource(R.drawable.camera_shuffle);
			galleryButton.setImageResource(R.drawable.camera_album);
			rectButton.setImageResource(R.drawable.camera_rectangle);
			squareButton.setImageResource(R.drawable.camera_square);
			timerButton.setImageResource(R.drawable.camera_timer);
			// Any index from 0 to 20 goes through loadFilter here, including 0 and 17-20, which a
			// thumbnail click routes to FilterEngine.create instead.
			randomIndexValue = randomIndex(filterIcons);
			loadFilter(randomIndexValue);		
			effectsText.setVisibility(View.VISIBLE);
			effectsText.setText(effectNames[randomIndexValue]);
			effectsText.setTextSize(30);
			effectsText.postDelayed(new RandomFilterHideRunnable(), 5000);
			highlightFilter(randomIndexValue);		
		}
		public class RandomFilterHideRunnable implements Runnable {
			@Override
			public void run() {
				effectsText.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Sets frameMode 1 and sizes the top and bottom strips so the area between them is square; for
	 * example, a 1080x1920 layout gives strips (1920-1080)/2 = 420 px high, which leaves
	 * 1080x1080.
	 */
	public class SquareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {			
			randomFilterButton.setImageResource(R.drawable.camera_shuffle);
			galleryButton.setImageResource(R.drawable.camera_album);
			rectButton.setImageResource(R.drawable.camera_rectangle);
			squareButton.setImageResource(R.drawable.camera_square);
			timerButton.setImageResource(R.drawable.camera_timer);
			frameMode = 1;
			// The sizes are read when the button is clicked, so they come from the layout as it is
			// laid out then.
			int width = mainLayout.getWidth();
			int height = mainLayout.getHeight();
			ViewGroup.LayoutParams layoutParams = stripTop.getLayoutParams();
			int stripHeight = ( height - width ) / 2;
			layoutParams.height = stripHeight;
			layoutParams.width = width;
			stripTop.setLayoutParams(layoutParams);
			ViewGroup.LayoutParams layoutParamsBottom = stripBottom.getLayoutParams();
			layoutParamsBottom.height = stripHeight;
			layoutParamsBottom.width = width;
			stripBottom.setLayoutParams(layoutParamsBottom);
			squareButton.setVisibility(View.VISIBLE);
			rectButton.setVisibility(View.INVISIBLE);			
			stripTop.setVisibility(View.VISIBLE);
			stripBottom.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets frameMode 0, hides both strips and swaps which frame button is visible.
	 */
	public class RectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			randomFilterButton.setImageResource(R.drawable.camera_shuffle);
			galleryButton.setImageResource(R.drawable.camera_album);
			rectButton.setImageResource(R.drawable.camera_rectangle);
			squareButton.setImageResource(R.drawable.camera_square);
			timerButton.setImageResource(R.drawable.camera_timer);
			frameMode = 0;
			squareButton.setVisibility(View.INVISIBLE);
			rectButton.setVisibility(View.VISIBLE);			
			stripTop.setVisibility(View.INVISIBLE);
			stripBottom.setVisibility(View.INVISIBLE);
		}
	}
//-----Set up-----	
	public final void populateOverlays(){
		// Inflates one labelled thumbnail per icon and gives its image view the id i; that id is
		// the only link between a thumbnail and its effect index for bindFilterClicks and both
		// highlight methods.
		for (int i = 0; i < filterIcons.length; i++) {
			overlayView = getLayoutInflater().inflate(R.layout.item_overlay, null);
			overlayImage = (ImageView) overlayView.findViewById(R.id.overlayImg);
			TextView text = (TextView) overlayView.findViewById(R.id.overlayTxt);
			text.setText(effectNames[i]);
	        text.setTextSize(8);
	        text.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        overlayImage.setId(i);
	        overlayImage.setImageResource(filterIcons[i]);
	        overlayImage.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        overlayImage.setPadding(5, 5, 5, 5);
	        filterLayout.addView(overlayView);
		}
	}	
		
	/**
	 * Looks up each thumbnail by its index id and gives it a new listener; this runs each time the
	 * filter panel opens, which replaces the listeners set before.
	 */
	public void bindFilterClicks() {
		for (int i = 0; i < filterIcons.length; i++){
			ImageView imageView = (ImageView) findViewById(i);
			imageView.setOnClickListener(new FilterItemClickListener(imageView));
		}
	}	
	
	/**
	 * viewId is taken from the image's id when the listener is built, and is the effect index that
	 * onClick applies.
	 */
	public class FilterItemClickListener implements View.OnClickListener{
		
		public ImageView imageView;
		public int viewId;
		
		public FilterItemClickListener(ImageView image){
			viewId = image.getId();
			imageView = image;
		}
		
		@SuppressLint({ "NewApi", "WrongConstant" })
		@Override
		public void onClick(View v) {
			for (int i = 0; i < filterIcons.length; i++)
			{
				// The clicked thumbnail gets a black background and every other one white, as in
				// highlightFilter.
				int color = (i == v.getId() ? 0xFF000000 : 0xFFFFFFFF);				
				((ImageView) findViewById(i)).setBackgroundColor(color);
			}
			effectsText.setVisibility(View.VISIBLE);
			effectsText.setText(effectNames[viewId]);
			effectsText.setTextSize(30);
			effectsText.postDelayed(new FilterItemHideRunnable(), 5000);
			 
			// Ids 0 and 17-20 build a filter directly from a FilterEngine.FilterType value; ids 1-16 go
			// through loadFilter.
			switch(viewId){
			case 0:
				applyFilter(FilterEngine.create(BCAE_Act_Camera.this, FilterEngine.FilterType.WHITE_BALANCE));			
				filterRenderer.requestRender();
				break;		
			case 1:
				loadFilter(1);
				break;
			case 2:
				loadFilter(2);
				break;
			case 3:
				loadFilter(3);
				break;
			case 4:
				loadFilter(4);
				break;
			case 5:
				loadFilter(5);
				break;
			case 6:
				loadFilter(6);
				break;
			case 7:
				loadFilter(7);
				break;
			case 8:
				loadFilter(8);
				break;
			case 9:
				loadFilter(9);
				break;
			case 10:
				loadFilter(10);
				break;
			case 11:
				loadFilter(11);
				break;
			case 12:
				loadFilter(12);
				break;
			case 13:
				loadFilter(13);
				break;
			case 14:
				loadFilter(14);
				break;
			case 15:
				loadFilter(15);
				break;		
			case 16:
				loadFilter(16);
				break;
			case 17:	
				applyFilter(FilterEngine.create(BCAE_Act_Camera.this, FilterEngine.FilterType.MONOCHROME));		
				filterRenderer.requestRender();
				break;		
			case 18:
				applyFilter(FilterEngine.create(BCAE_Act_Camera.this, FilterEngine.FilterType.VIGNETTE));		
				filterRenderer.requestRender();
				break;			
			case 19:
				applyFilter(FilterEngine.create(BCAE_Act_Camera.this, FilterEngine.FilterType.GRAYSCALE));		
				filterRenderer.requestRender();
				break;
			case 20:
				applyFilter(FilterEngine.create(BCAE_Act_Camera.this, FilterEngine.FilterType.SEPIA));		
				filterRenderer.requestRender();
				break;	
			
			default:
				break;
			}	

		}
		public class FilterItemHideRunnable implements Runnable {
	        @Override
	        public void run() {
	        	effectsText.setVisibility(View.INVISIBLE);	        	
	        }
		}
	}
	/**
	 * Gives the thumbnail at position a black background and all the others white.
	 */
	public void highlightFilter(int position)
	{
		for (int i = 0; i < filterIcons.length; i++)
		{
			selectedThumb = (ImageView) findViewById(i);
			int color = (i == position ? 0xFF000000 : 0xFFFFFFFF);				
			selectedThumb.setBackgroundColor(color);
		}
	}	
	/**
	 * Sets only the given thumbnail to black and leaves the others as they are; onCreate uses it
	 * once, before any other highlighting.
	 */
	public final void highlightSelected(int position){
		selectedThumb = (ImageView) findViewById(position);
		selectedThumb.setBackgroundColor(0xFF000000);			
	}
//-----Runnables-----
	public class HideEffectsTextRunnable implements Runnable {
        @Override
        public void run() {
        	effectsText.setVisibility(View.INVISIBLE);	        	
        }
	}
	public class HideDisplayRunnable implements Runnable {
        @Override
        public void run() {
        	backView.setVisibility(View.INVISIBLE);	        	
        }
	}
	/**
	 * If startPreview set continuous-picture focus, the photo is taken at once; otherwise
	 * autofocus runs first. Any RuntimeException from taking the picture shows a toast, finishes
	 * this instance and starts it again with the same intent.
	 */
	public class CaptureRunnable implements Runnable {

	    @Override
	    public void run() {
	        // A camera that could not be opened fails the capture like an error in takePicture.
	        if (controller.camera == null) {
	            showToast("There is some problem in capturing the image, try again");
	            BCAE_Act_Camera.this.finish();
	            startActivity(getIntent());
	            return;
	        }
	        // The focus mode is read back from the camera, so it reflects what startPreview
	        // actually set.
	        final String focusMode = controller.camera.getParameters().getFocusMode();
	        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	            try {
					takePicture();
				} catch (RuntimeException e) {
					showToast("There is some problem in capturing the image, try again");
					BCAE_Act_Camera.this.finish();
					startActivity(getIntent());
				}	            
	        } else
	            controller.camera.autoFocus(new AutoFocusCaptureCallback());
	        }
	    
	    /**
	     * Takes the picture when autofocus reports back, whether or not focusing succeeded; the
	     * success flag is not read.
	     */
	    public class AutoFocusCaptureCallback implements Camera.AutoFocusCallback {
	        @Override
	        public void onAutoFocus(final boolean success, final Camera camera) {
					try {
						takePicture();
					} catch (RuntimeException e) {
						showToast("There is some problem in capturing the image, try again");
						BCAE_Act_Camera.this.finish();
						startActivity(getIntent());
					}
	        	}
	    	}
		}
	/**
	 * Returns a uniform index from 0 to length-1, so 0 to 20 for 21 icons; a new Random is made on
	 * each call.
	 */
	public static  int randomIndex(final Integer[] icons) {
	    final Random random = new Random();
	    return random.nextInt(icons.length);
	}
	
	/**
	 * Hands the saved file to the preview activity under the keys "file_cap", "flag", "rotation"
	 * and "cameraId", then finishes this screen.
	 */
	public void openPreview(final String path) {
		lastFilter = currentFilter;
		final Intent intent = new Intent(context, BCAE_Act_Camera_Preview.class);
		intent.putExtra("file_cap", path);
		intent.putExtra("flag", frameMode);
		intent.putExtra("rotation", orientation);
		intent.putExtra("cameraId", controller.cameraId);		
		BCAE_Act_Camera.this.startActivity(intent);
		this.finish();
	}
	
	public void takePicture() {
		// Only the JPEG callback is given; the two nulls skip the shutter and raw callbacks.
		controller.camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override

			public void onPictureTaken(final byte[] data, final Camera camera) {
				final Options opts = new Options();
				opts.inSampleSize = 1;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				// Decodes at full size (inSampleSize 1) into ARGB_8888.
				capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);					
                // From here on the GL view redraws only when asked, not continuously.
                glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				// If storage access is already allowed the photo is saved at once; otherwise
				// request 110 is sent, and onRequestPermissionsResult saves capturedBitmap after a
				// grant.
				if (hasPermission(permissions[1])) {
					saveBitmap(capturedBitmap);					
				} else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
				}
			}
		});
	}
	
	/**
	 * Writes the photo as a JPEG at quality 100 to the fixed name "temp.jpg" in the app folder,
	 * replacing the file each time, then opens the preview with that path.
	 */
	public void saveBitmap(final Bitmap bitmap) {
		String path = null;
		FileOutputStream fOut=null;
		BufferedOutputStream bos =null;
		String appFolderPath = MakeupAssets.appFolderPath;
		File folder = new File(appFolderPath);
		folder.mkdirs();
		try {
			path= appFolderPath + "temp" + ".jpg";
			fOut = new FileOutputStream(new File(path));					
			bos = new BufferedOutputStream(fOut);
			try {
				// A null bitmap makes compress throw a NullPointerException, which is caught here;
				// the finally block still closes the stream and the method goes on to the scan and
				// openPreview.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);					
				bos.flush();
				} catch (NullPointerException e) {
				} finally {
				bos.close();
				}
			// The scan is given the folder path rather than the file, its completion listener does
			// nothing, and openPreview does not wait for it.
			MediaScannerConnection.scanFile(context, new String[] { appFolderPath },  null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(final String path, final Uri uri) {
					}
				});
		} catch (IOException e) {			
			// A photo that could not be written takes the same path as a failed capture.
			showToast("There is some problem in capturing the image, try again");
			finish();
			startActivity(getIntent());
			return;
			} 							
		// Runs only after the photo was written.
		openPreview(path);
		}

	/**
	 * Shows seconds, fades the text out over 1000 ms, and FadeAnimationListener then calls back
	 * with seconds-1; at 0 the text is cleared and the chain stops. countdown is updated only for
	 * non-zero values.
	 */
	public void startCountdown(TextView textView, final int seconds) {
		countdownText = textView;
		if(seconds != 0){
		countdownText.setText(String.valueOf(seconds));			
			fadeAnimation = new AlphaAnimation(1, 0);
			fadeAnimation.setDuration(1000);
			countdown = seconds;
		    fadeAnimation.setAnimationListener(new FadeAnimationListener(seconds));
		    countdownText.startAnimation(fadeAnimation);
		}else{
			countdownText.setText("");
		}
	}
	/**
	 * Holds the number its animation displayed, so the next step can count down from it.
	 */
	public class FadeAnimationListener implements Animation.AnimationListener{
		public final int value;

		public FadeAnimationListener(int countdownValue) {
			this.value = countdownValue;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		    startCountdown(countdownText, value-1);
		}

		@Override
	    public void onAnimationRepeat(Animation animation) {
	    }

		@Override
		public void onAnimationStart(Animation animation) {
	    }
				   
	}	

	
	/**
	 * Asks for the widest 4:3 picture size that is at most 1280 pixels wide.
	 */
	public Size pickPictureSize(Camera.Parameters params) {
		return chooseLargestSize(params.getSupportedPictureSizes(), 1280);
		}

	public Camera.Size chooseLargestSize(List<Camera.Size> sizes, int max) {
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			// Uses integer division: 1280x960 gives 320 == 320 and matches, while 1280x720 gives
			// 320 and 240 and does not.
			boolean matches43size = (s.width / 4) == (s.height / 3);
			boolean isBiggerThenBest = (best == null || s.width > best.width);
			boolean isSmallerThenMax = s.width <= 1280;
			if (matches43size && isSmallerThenMax && isBiggerThenBest)
				best = s;
			}
		// If no size is both 4:3 and at most 1280 wide, the first size the camera lists is used.
		if (best == null) {
			best = sizes.get(0);
			}
		return best;
		}

	/**
	 * Covers the same eight buttons as enableControls; the filter panel's close button is in
	 * neither.
	 */
	public void disableControls() {
		switchButton.setEnabled(false);;
		captureButton.setEnabled(false);
		timerButton.setEnabled(false);
        rectButton.setEnabled(false);
        squareButton.setEnabled(false);
        randomFilterButton.setEnabled(false);
        filterButton.setEnabled(false);
        galleryButton.setEnabled(false);
	}
	public void enableControls() {
        switchButton.setEnabled(true);
        captureButton.setEnabled(true);
        timerButton.setEnabled(true);
        rectButton.setEnabled(true);
        squareButton.setEnabled(true);
        randomFilterButton.setEnabled(true);
        filterButton.setEnabled(true);
        galleryButton.setEnabled(true);
	
	}
	
	/**
	 * Stores the raw sensor angle in the static orientation; OrientationEventListener reports
	 * ORIENTATION_UNKNOWN (-1) when the device lies flat.
	 */
	public class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context, int rate) {
			super(context, rate);
			}
		@Override
	    public void onOrientationChanged(int angle) {
			orientation = angle;
	        }
		}
	
	/**
	 * Closes the progress dialog shown in onActivityResult and keeps the path, which onError uses
	 * to choose its message.
	 */
	@Override
	public void onImagePicked(final ImagePickerResult result) {
		dismissProgress();
		final String filePath = result.getFilePath();
		imagePath = filePath;
		openImage(filePath);
	}

	/**
	 * A null path or a .gif/.GIF path gets a "not supported" toast; any other path opens the
	 * filters screen only if isDecodable passes, and if it fails nothing happens.
	 */
	public final void openImage(String filePath) {
        	if(filePath != null && !isGif(filePath)){
        		if( isDecodable(filePath))
        			runOnUiThread(new OpenFilterRunnable(filePath));
        	}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("Image format not supported..");
					}
				});
        	}
		}
	
	@SuppressLint("WrongConstant")
	public void showToast(String message) {

		if (toast != null) {
			toast.cancel();
		}

		// The static toast is built with the application context, not with this activity.
		toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	public void onPickCancelled(ImagePickerCancel cancel) {
		
	}
	
	/**
	 * Checks only the extension, in all lower case or all upper case; a mixed case such as ".Gif"
	 * is not matched.
	 */
	public boolean isGif(String imagePath) {
		if(imagePath.endsWith(".GIF") || imagePath.endsWith(".gif"))
			return true;
		else
			return false;
	}

	/**
	 * Starts the filters activity with the "imagePath" extra; this camera screen is not finished.
	 */
	public class OpenFilterRunnable implements Runnable {
		public final String path;

		public OpenFilterRunnable(String filePath) {
			this.path = filePath;
		}

		@Override
		public void run() {
			Intent intent = new Intent(context, BCAE_Act_Filters.class);
			intent.putExtra("imagePath",path);
			startActivity(intent);
			System.gc();
		}
	}

	public void applyFilter(final ImageFilter filter) {

		final ImageFilter previousFilter = currentFilter;
		// The filter is replaced only when none is set yet, or when the new one is non-null and of
		// a different class; a null, or a filter of the same class as the current one, is ignored.
		if (previousFilter == null || (filter != null && !previousFilter.getClass().equals(filter.getClass()))) {
			currentFilter = filter;
			filterRenderer.setFilter(currentFilter);
		}
	}
	/**
	 * The dialog cannot be cancelled by the user; onImagePicked or onError dismisses it.
	 */
	public final void showProgress() {

		progressDialog = new ProgressDialog(context , android.R.style.Theme_Holo_Light_Dialog);
		progressDialog.setTitle("Photo Selection");
		progressDialog.setMessage("please wait...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	/**
	 * The catch also covers the case where progressDialog was never created.
	 */
	public void dismissProgress() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
	/**
	 * Decodes only the image bounds, with no pixel memory; a file that cannot be opened leaves
	 * both dimensions at 0, so the method returns false.
	 */
	public final boolean isDecodable(String imagePath){
		Options opts = new Options();
		opts.inJustDecodeBounds = true;

		try (FileInputStream in = new FileInputStream(imagePath)) {
			BitmapFactory.decodeStream(in,null,opts);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (opts.outWidth != 0 && opts.outHeight != 0)
			return true;
		return false;
	}


	/**
	 * Holds the open camera and its id; open returns null after showing a toast if the helper
	 * throws.
	 */
	public class CameraController {

		public Camera camera;
		public int cameraId;

		public CameraController() {
		}

		public final Camera open(final int cameraId) {
			try {
				return cameraHelper.openCamera(cameraId);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Camera is not available");
			}
			return null;
		}

		public void pauseCamera() {
			releaseCamera();
		}

		/**
		 * With exactly two cameras, the front camera is chosen when lastFacing is
		 * CAMERA_FACING_BACK (0); since the static field starts at 0, the first launch on such a
		 * device opens the front camera.
		 */
		public void resumeCamera() {
			if (cameraHelper.getNumberOfCameras() == 2 && lastFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
				cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			else
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

			startPreview(cameraId);
		}

		/**
		 * With no camera open, the NullPointerException is caught and nothing happens, so calling
		 * this twice in a row is harmless.
		 */
		public final void releaseCamera() {
			try {
				controller.camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (NullPointerException e) {
			}
		}
		/**
		 * Opens the camera if needed, picks a preview size near 640x480 and a 4:3 picture size,
		 * sets JPEG quality to 100 and continuous focus where supported, then hands the camera to
		 * the renderer. A NullPointerException anywhere, for example when open returned null, ends
		 * the setup silently and leaves camera null, which CaptureRunnable checks.
		 */
		public final void startPreview(final int cameraId) {
			try {
				Camera.Size size;
				if (camera == null) 
					camera = open(cameraId);			
				Camera.Parameters params = controller.camera.getParameters();
				size = findPreviewSize(params.getSupportedPreviewSizes(), 640, 480);
				Size pictureSize = pickPictureSize(params);
				params.setPreviewSize(size.width, size.height);
				params.setPictureSize(pictureSize.width, pictureSize.height);
				params.setJpegQuality(100);
				params.set("orientation", "portrait");
				if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);

			    final int rotation = cameraHelper.getCameraDisplayOrientation((Activity) context, cameraId);
			    final CameraHelper.CameraInfo info = new CameraHelper.CameraInfo();
			    cameraHelper.getCameraInfo(cameraId, info);
			    // The front camera's image is mirrored horizontally by the renderer.
			    final boolean flipHorizontal = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);			    
			    if (camera != null) {
					filterRenderer.setUpCamera(camera, rotation, flipHorizontal, false);
				}
				
			} catch (NullPointerException e) {
			}
		}
		public void switchCamera() {
			releaseCamera();
			// Front and back ids wrap modulo the camera count: with 2 cameras, id 0 becomes 1 and 1 becomes 0.
			// lastFacing is set to the facing opposite the new id, so resumeCamera, which picks
			// front only when lastFacing is back, reopens whichever camera was switched to.
			cameraId = (cameraId + 1) % cameraHelper.getNumberOfCameras();
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
				lastFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			else 
				lastFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			startPreview(cameraId);
		}
	}

	/**
	 * Returns true on API 22 and below, where no runtime check is needed; from API 23 on, it
	 * returns the granted state of the permission.
	 */
	public boolean hasPermission(String permission) {
		if (!needsPermissionCheck()
				|| ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}


	/**
	 * True above LOLLIPOP_MR1 (API 22), the levels where permissions are granted at runtime.
	 */
	public final boolean needsPermissionCheck() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) ? true : false;
	}
	
	public Size findPreviewSize(List<Size> sizes, int targetWidth, int targetHeight) {
		Size optimalSize =  null;
        double minHeightDiff = Double.MAX_VALUE  ;
        // The target ratio is 640/480 = 1.333; for example, 1280x720 (1.778) is out of range,
        // 800x600 passes with a height difference of 120, and 640x480 wins with a difference of 0.
        double targetRatio = (double) targetWidth / targetHeight;
        // A null list returns null, and startPreview's NullPointerException catch then ends the
        // setup.
        if (sizes == null) return null;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= 0.1) {
            	double heightDiff = Math.abs(size.height - targetHeight);
                if (heightDiff < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = heightDiff;
                }
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
        	double minDiff = Double.MAX_VALUE;	
        	for (Size size : sizes) {
        		double diff = Math.abs(size.height - targetHeight);
        		if (diff < minDiff) {
        			optimalSize = size;
        			minDiff = diff;
        			}
        		}
        	}
		return optimalSize;
	}

	
	/**
	 * Dismisses the progress dialog and shows a toast on the UI thread.
	 */
	@Override
	public void onError(String jobId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				String msg;
				// The message depends on whether a path was ever received in onImagePicked().
				if(imagePath==null)
					msg = "Please select the image";
				else
					msg = "Image not supported";
				showToast(msg);
			}
		});
	}

	/**
	 * Starts the picker with request code 291; the result comes back through onActivityResult and
	 * then the ImagePickerCallback methods.
	 */
	public void pickImage() {
		pickRequestCode = 291;
		imagePicker = new ImagePicker(this,pickRequestCode, true);
		imagePicker.setCallback(this);
		imagePicker.startPicking();
		try{
			pickedPath = imagePicker.getFilePath();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK for request 291 is handled; a cancelled pick does nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 291) {
				if(imagePicker == null ){
					createPicker();
				}
				// The progress dialog opens before handleResult, and onImagePicked or onError
				// closes it.
				showProgress();
				imagePicker.handleResult(requestCode, intent);
			}
		}
	}

	/**
	 * Builds a picker like pickImage does and restores the path kept in pickedPath.
	 */
	public final void createPicker() {
		imagePicker = new ImagePicker(this,pickRequestCode, true);
		imagePicker.setCallback(this);
		imagePicker.restoreFilePath(pickedPath);
	}

}
