/*
 * Lets the user place accessory stickers from several categories onto a photo, each sized and
 * positioned from detected face landmarks, and then pass the result to a filter screen. onCreate
 * loads the photo and starts FaceDetectTask, which runs landmark detection off the UI thread and
 * fills the eye and cheek landmark lists and faceBounds. Tapping a category in onClick picks an
 * asset array and list adapter, and a compute*Layout method turns the landmarks into the shared
 * sticker position, size and padding fields. A tap in the item list then reaches
 * StickerSelectListener, which renders the chosen drawable at that size and adds one or two
 * StickerImageView children to canvasLayout. Done flattens the canvas into originalBitmap, and the
 * header button also saves it to a file and opens the filter screen once an ad closes.
 */
package com.QuaroTec.beauty.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.makeup.face.BitmapLoader;
import app.makeup.face.ColorAdapter;
import app.makeup.face.FaceLandmarks;
import app.makeup.face.LandmarkPoint;
import app.makeup.face.MakeupAssets;
import app.makeup.face.MakeupRenderer;
import app.makeup.face.MakeupStyleAdapter;
import app.makeup.face.RecyclerTapListener;
import app.image.region.PointStore;
import app.image.region.Region;

import com.QuaroTec.camera.BCAE_Act_Filters_SavePic;
import com.QuaroTec.supportedclass.StickerImageView;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.tzutalin.dlib.PeopleDet;

import ui.progress.dialog.DialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Almost all state is held in public mutable fields shared by onClick, the compute*Layout methods
 * and StickerSelectListener. A compute method only works after FaceDetectTask has filled the
 * landmark lists and faceBounds; before that it throws, and onClick's catch shows the face toast.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class BCAE_MakeUp_Activity extends Activity implements OnClickListener  {

	/**
	 * Each of these is registered in initViews with this activity as its click listener, and
	 * onClick tells them apart by view id.
	 */
	public LinearLayout sunglassesButton, hairButton, crownButton, necklaceButton, hairBandButton, earringButton, bindiButton, eyebrowButton;

	public TextView color1Text, color2Text, eyebrowText, hairText, sunglassesText, crownText, necklaceText, hairBandText, bindiText, headerText, earringText;

	/**
	 * Each icon is recoloured together with its TextView by the highlight methods.
	 */
	public ImageView eyebrowIcon, hairIcon, sunglassesIcon, crownIcon, necklaceIcon, hairBandIcon, bindiIcon, earringIcon;

	/**
	 * Both colours are read from colour resources in initViews: selectedColor marks the chosen
	 * menu item and activeColor marks every other one.
	 */
	public int selectedColor, activeColor; // for icons and texts

	/**
	 * Shown and hidden as a pair with bottomBar: a category tap shows bottomBar and makes this
	 * invisible, and Done, Close and makeupBottomButton reverse that.
	 */
	public HorizontalScrollView bottomScroll;

	public RelativeLayout bottomBar;
	
	/**
	 * A tap on this layout deselects every sticker, through RelBitmapClickListener.
	 */
	public RelativeLayout bitmapLayout;
	
	public ImageView photoView;

	/**
	 * Both fields start as the same loaded bitmap; commitEdits later replaces only originalBitmap
	 * with the flattened canvas, and that is what saveTempBitmap writes out.
	 */
	public Bitmap photoBitmap, originalBitmap;
	/**
	 * Parent of every placed StickerImageView. initViews sizes it to the bitmap's pixel size, so
	 * landmark coordinates serve directly as sticker positions.
	 */
	public FrameLayout canvasLayout;
	
	public Context context;
	
	public LinearLayout closeButton, doneButton;
	
	/**
	 * The last single sticker placed outside dual and earring modes; the recolour branch of
	 * StickerSelectListener draws into it.
	 */
	public StickerImageView currentSticker;
	/**
	 * When true, an item tap adds a new sticker. When false, a tap recolours currentSticker. It is
	 * set to false only by the makeupLinColor2 handler, and only while hairSelected is true.
	 */
	public boolean placeNewSticker;
	/**
	 * Set to the value of hairMode each time a single sticker is placed; makeupLinColor2 offers
	 * colours only when it is true.
	 */
	public Boolean hairSelected;
	
	// sticker position within bitmap
	public int stickerX, stickerY, stickerWidth, stickerHeight, stickerPadding;
	
	/**
	 * Full-size drawable ids for the current category, indexed by the tapped list position, so
	 * position i in the thumbnail adapter picks assetIds[i].
	 */
	public int[] assetIds;
	
	public MakeupStyleAdapter styleAdapter;
	public RecyclerView itemList;
	
	// in earring mode two stickers are placed, one on each side of the face
	public boolean earringMode;
	
	//bounds for dual mode left/right sticker
	public int browLeftX, browLeftY, browRightX, browRightY;
	
	//bounds for earing left/right sticker
	public int earringLeftX, earringLeftY, earringRightX, earringRightY;
	
	/**
	 * Shows MakeupRenderer.lightColors; a tapped position indexes that same array in the recolour
	 * branch.
	 */
	public ColorAdapter colorAdapter;
	
	/**
	 * The last tapped item rendered at stickerWidth × stickerHeight. In dual and earring modes
	 * both stickers are given this one object.
	 */
	public Bitmap stickerBitmap = null;
	
	/**
	 * These three statics are recreated in onCreate before detection starts and are then filled by
	 * FaceDetectTask.
	 */
	public static List<LandmarkPoint> landmarkPoints;
	/**
	 * Left, top, right and bottom of the detected face box, in that order.
	 */
	public static int[] faceBox;
	public static Rect faceRect;
	
	public LinearLayout color2Button, hairColorButton, colorPanel;
	
	/**
	 * File path in app storage that the landmark model is copied to and read from.
	 */
	public String shapeModelPath;
	
	/**
	 * These lists start empty and are replaced by FaceLandmarks results. While they are empty, any
	 * get() in a compute method throws IndexOutOfBoundsException.
	 */
	public List<LandmarkPoint> leftEyeLandmarks=new ArrayList<LandmarkPoint>() , leftCheekLandmarks=new ArrayList<LandmarkPoint>();
	public List<LandmarkPoint> rightCheekLandmarks=new ArrayList<LandmarkPoint>();
	public List<LandmarkPoint> rightEyeLandmarks=new ArrayList<LandmarkPoint>();
	/**
	 * Stays null until detection succeeds, so computeCrownLayout and computeHairLayout throw
	 * before then.
	 */
	public Rect faceBounds;

	/**
	 * The first sticker tap places a single new sticker, with no pair mode and no hair colouring
	 * active.
	 */
	public BCAE_MakeUp_Activity() {
		dualStickerMode = false;
		earringMode = false;
		placeNewSticker = true;
		stickerBitmap = null;
		hairSelected = Boolean.FALSE;
		hairMode = Boolean.FALSE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView; requesting one afterwards makes
		// the framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		context = this;

		getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image path comes from the launching intent, and the screen width in pixels is passed
		// to the loader.
		photoBitmap = originalBitmap = new BitmapLoader().loadScaledBitmap(getIntent().getStringExtra("imagePath"),dm.widthPixels);
		
		setContentView(R.layout.hh_act_make_up);

		AdManager.getInstance().init(this);
	    AdManager.getInstance().loadBanner(this, (LinearLayout) findViewById(R.id.banner_container5));

		// Has to run after the bitmap is loaded, because initViews reads its width and height to
		// size canvasLayout.
		initViews();
		
		// Recreated here because FaceDetectTask appends to landmarkPoints and writes into faceBox
		// and faceRect instead of allocating them.
		landmarkPoints = new ArrayList<LandmarkPoint>();
		faceBox = new int[4];
		faceRect = new Rect();

		//launch face detection
		new FaceDetectTask().execute();
	}
	
	/**
	 * The blocking progress dialog is shown in onPreExecute and dismissed in onPostExecute. The
	 * detection itself runs in doInBackground and writes its results into activity fields.
	 */
	@SuppressLint("NewApi")
	public class FaceDetectTask extends AsyncTask<Void, Void, Void> {

		public AlertDialog progressDialog;
		
		/**
		 * The dialog is built when the task is constructed, on the UI thread in onCreate, because
		 * it uses the activity context.
		 */
		public FaceDetectTask()
		{
			DialogBuilder builder = new DialogBuilder();
			builder.setContext(context);
			builder.setCancelable(false);
			builder.setMessage("Detecting Face...");
			
			progressDialog = builder.create();
		}
		/**
		 * Any exception, whether from the model copy, detection or FaceLandmarks, is caught here,
		 * so the landmark fields keep their earlier values (empty lists and a null faceBounds).
		 */
		@Override
		public Void doInBackground(Void... params) {

			try{
			
			   // shape model path, copied from the raw resources on first run
			   shapeModelPath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
			
			    File modelFile = new File(shapeModelPath);
			    // The model is copied only when the file is missing. A failed copy deletes its
			    // partial file, so a later run copies it again.
			    if(!modelFile.exists())
			    {
			    	copyShapeModel();
			    }
				// Runs detection on photoBitmap with the model file just ensured; the landmark
				// coordinates are therefore in that bitmap's pixel space.
				List<Region> faces = new PeopleDet().detBitmapFace(photoBitmap, shapeModelPath);
				
				// With several faces, faceBox and faceRect end up holding the last face, while
				// landmarkPoints collects the points of every face, each face's indices starting
				// again at 0.
				for (Region face : faces) {

					faceBox[0] = face.getLeft();
					faceBox[1] = face.getTop();
					faceBox[2] = face.getRight();
					faceBox[3] = face.getBottom();
					faceRect.left = faceBox[0];
					faceRect.top = faceBox[1];
					faceRect.right = faceBox[2];
					faceRect.bottom = faceBox[3];
					// The shared PointStore.points list is emptied and then replaced by this
					// face's point list.
					PointStore.points.clear();
					PointStore.points = face.getPoints();
					for (int i = 0; i != face.getPoints().size(); i++) {
						PointF pointF = new PointF();
						pointF.set(PointStore.points.get(i).x,
								PointStore.points.get(i).y);
						
						// Each point is stored with its index within the face, which FaceLandmarks
						// uses to split out the eye and cheek groups.
						landmarkPoints.add(new LandmarkPoint(pointF, i));
					}

				}
				// This runs even if no face was found, with empty points and a zero box.
				FaceLandmarks landmarks = new FaceLandmarks(landmarkPoints, faceBox);
								
				leftEyeLandmarks = landmarks.getLeftEyePoints();
				rightEyeLandmarks =  landmarks.getRightEyePoints() ;
				leftCheekLandmarks=landmarks.getLeftCheekPoints();
				rightCheekLandmarks = landmarks.getRightCheekPoints() ;
				faceBounds = landmarks.getBounds();

			}catch(Exception e)
			{
				e.printStackTrace();
				// Toasts and dialogs must be touched on the UI thread, and this code is still on
				// the background thread.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						BCAE_MakeUp_Activity.this.showToast("Could not find face...");
						// onPostExecute still runs after this, because doInBackground returns
						// normally, so dismiss is called a second time.
						progressDialog.dismiss();
					}
					
				});				
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			progressDialog.dismiss();
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
	}//inner FaceDetectTask

	/**
	 * Streams the raw model resource to shapeModelPath in 4096-byte chunks. A failure is printed
	 * and the partial file deleted; both streams are closed in every case.
	 */
	public void copyShapeModel() {
		
		//copy shape detection model
		InputStream shapeStream = getResources().openRawResource(
				R.raw.shape_predictor_68_face_landmarks);
		
		// Kept outside the try so the finally block can close it; it stays null if opening the
		// file fails.
		FileOutputStream shapeOutput = null;
		
		try {
			shapeOutput =  new FileOutputStream(shapeModelPath);
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			// read returns -1 at end of stream, and the loop also stops on a read of 0.
			while ((bytesRead = shapeStream.read(buffer)) > 0) {
				shapeOutput.write(buffer, 0, bytesRead);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is removed so the exists() check in FaceDetectTask does not skip
			// the copy next time.
			new File(shapeModelPath).delete();
		} finally {
			if(shapeStream != null)
			{
				try {
					shapeStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			try {
				if(shapeOutput != null)
					shapeOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Static, so showToast can cancel a message shown earlier even by another instance of this
	 * activity.
	 */
	public static Toast toast = null;
	/**
	 * Set to true only when an eyebrow pair is placed.
	 */
	public static boolean stickerAdded = false;
	// in dual mode two stickers are placed, one on each eyebrow
	public static boolean dualStickerMode = false;
	
	public LinearLayout headerButton;

	/**
	 * The catch at the end turns any exception from a handler, including a missing face, into the
	 * "Could not find face..." toast.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {

		try {

			switch (v.getId()) {

			
			// The compute call needs detected landmarks; without them it throws before the panel
			// is shown.
			case R.id.linMakeupHair:{
				
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				// Placement uses ringImages and the list shows smallHeadImages, so a tap at
				// position i places ringImages[i].
				assetIds = MakeupAssets.ringImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.smallHeadImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightHairBand();
				// Sizes this sticker with the crown geometry.
				computeCrownLayout();
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);			
				bottomScroll.setVisibility(View.INVISIBLE);

				// The callback is empty, so nothing waits on the ad; the panel is already visible.
				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this,new AdManager.AdCallback() {
					@Override
					public void onAdClosed() {
					}
				});

			} break;
				
			case R.id.linMakeupCrown: {
				
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.crownImages;
				styleAdapter = new MakeupStyleAdapter(context,
						MakeupAssets.smallCrownImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightCrown();						
				computeCrownLayout();
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);
				
				bottomScroll.setVisibility(View.INVISIBLE);

				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this,new AdManager.AdCallback(){
					@Override
					public void onAdClosed() {
					}});

			} break;
			// Bindi placement is centred between the eyes; see computeBindiLayout.
			case R.id.linbindi:{
				
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.bindiHandloImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.bindiHandloSmallImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightBindi();					
				
				computeBindiLayout();
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);				
				bottomScroll.setVisibility(View.INVISIBLE);
				
				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {	
					
					@Override
					public void onAdClosed() {
					}
				});

			}break;
				
			// earringMode makes the next item tap place two stickers at the left and right cheek
			// positions.
			case R.id.linMakeupEaring: {
				
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.earringImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.smallEarringImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightEarring();
				
				dualStickerMode = false;
				earringMode = true;
				computeEarringLayout();
				bottomBar.setVisibility(View.VISIBLE);				
				bottomScroll.setVisibility(View.INVISIBLE);
				
				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {					
					@Override
					public void onAdClosed() {
					}
				});

			} break;
			// dualStickerMode takes precedence over earringMode in StickerSelectListener and
			// places two stickers, at the browLeft and browRight positions.
			case R.id.lineyebrow: {
				
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.eyebrowImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.eyebrowSmallImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightEyebrow();
				computeEyebrowLayout();
								
				dualStickerMode = true;
				earringMode = false;				
				bottomBar.setVisibility(View.VISIBLE);
				bottomScroll.setVisibility(View.INVISIBLE);
			
				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {					
					@Override
					public void onAdClosed() {
					}
				});
				

			} break;

			// The only category that shows colorPanel and sets hairMode, so only stickers placed
			// from here can later be recoloured. It returns without showing an ad.
			case R.id.linMakeupHair1: {
				
				highlightColorOne();
				hairMode = true;
				
				colorPanel.setVisibility(View.VISIBLE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.hairImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.smallHairImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightHair();
				computeHairLayout();						
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);
				bottomScroll.setVisibility(View.INVISIBLE);
					
				// Returning here skips the shared catch-free path after the switch; it has the
				// same effect as break.
				return;
			}

			case R.id.linMakeupNecklace:{

				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);
				
				placeNewSticker = true;
				assetIds = MakeupAssets.neckImages;
				styleAdapter = new MakeupStyleAdapter(context,MakeupAssets.smallNecklaceImages, true);
				itemList.setAdapter(styleAdapter);
					
				highlightNecklace();
				computeNecklaceLayout();
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);

				bottomScroll.setVisibility(View.INVISIBLE);

				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {	
					@Override
					public void onAdClosed() {
					}
				});

			} break;

			case R.id.linMakeupSunglasses: {	
					
				//hide color selection
				hairMode = false;
				colorPanel.setVisibility(View.GONE);				
				
				placeNewSticker = true;
				assetIds = MakeupAssets.sunglassesImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.smallSunglassesImages, true);
				itemList.setAdapter(styleAdapter);
				
				highlightSunglasses();		
				
				computeSunglassesLayout();
				dualStickerMode = false;
				earringMode = false;
				bottomBar.setVisibility(View.VISIBLE);		
				
				bottomScroll.setVisibility(View.INVISIBLE);

				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {	
					@Override
					public void onAdClosed() {
					}
				});

			} break;

			
			// Flattens the canvas, saves it and opens the filter screen.
			case R.id.makeupLinHeader:{					

				hairSelected = false;
				hairMode = false;
				
				// Must run before saveTempBitmap, which writes originalBitmap, so that the saved
				// image includes the stickers.
				commitEdits();			
				String imagePath = saveTempBitmap();
				
				// The flatten and save above have already run by now; the guard only keeps the
				// filter screen from opening twice within one second.
				if(busy) 
					return;
				
				busy = true;
				// ResetBusyFlagRunnable clears the flag 1000 ms later, on the UI thread.
				v.postDelayed(new ResetBusyFlagRunnable(), 1000);
				
				openFilterScreen(imagePath);
				
				// Only the reference is dropped; the placed stickers still draw this bitmap.
				if(stickerBitmap != null)
				{
					// The placed stickers still show this bitmap, so it is only let go, not
					// recycled.
					stickerBitmap = null;
				}
	
			}break;
			
			// Closes the item panel without flattening anything; the stickers stay as they are.
			case R.id.makeupBottomButton:{
				
				hairMode = false;
			
				bottomBar.setVisibility(View.GONE);
				bottomScroll.setVisibility(View.VISIBLE);

			}break;
			
			// Bakes the stickers into originalBitmap and photoView before closing the panel.
			case R.id.makeupLinDone: {
				
				hairMode = false;
				hairSelected = false;
				
				commitEdits();
				
				bottomBar.setVisibility(View.GONE);
				bottomScroll.setVisibility(View.VISIBLE);
			
				if(stickerBitmap != null)
				{
					stickerBitmap = null;
				}			
				

			} break;

			// Unlike Done, this neither removes nor flattens the placed stickers; it only hides
			// their borders and closes the panel.
			case R.id.makeupLinCLose: {
				
				hairMode = false;
				hairSelected = false;
				
				hideStickerBorders();
				hideStickerBorders();
				
				bottomBar.setVisibility(View.GONE);
				bottomScroll.setVisibility(View.VISIBLE);
				
				if(stickerBitmap != null)
				{
					stickerBitmap = null;
				}
				
			} break;
			
			// Switches the list back from colour swatches to hair styles, so the next tap places a
			// new hair sticker.
			case R.id.makeupLinColorHair1:{
				
				highlightColorOne();
				
				hairMode = true;
				
				placeNewSticker = true;
				assetIds = MakeupAssets.hairImages;
				styleAdapter = new MakeupStyleAdapter(context, MakeupAssets.smallHairImages, true);
				itemList.setAdapter(styleAdapter);
				
				AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {	
					@Override
					public void onAdClosed() {
						
					}
				});			
				
			}return;
			
			// Colours can only be offered once a hair sticker has been placed, because the
			// recolour branch draws into currentSticker and stickerBitmap.
			case R.id.makeupLinColor2:{

				if(hairSelected)
				{
					highlightColorTwo();
					
					// From now on a list tap recolours currentSticker instead of adding a sticker;
					// picking any category resets this to true.
					placeNewSticker = false;
					colorAdapter = new ColorAdapter(context, MakeupRenderer.lightColors, false);
					itemList.setAdapter(colorAdapter);
				}else
				{
					showToast("select hair pattern first");
				}
				
									
			}return;
			
			// A tap on the empty canvas area clears the selection.
			case R.id.makeupFrameLayoutBitmap:
			{
				//deselect
				deselectAllStickers();
			}return;
			
			default:
				break;
			
			}
		} catch (Exception e) {

			showToast("Could not find face...");

		}

	}
	
	/**
	 * Set by the header handler and cleared by ResetBusyFlagRunnable; both run on the UI thread.
	 */
	public boolean busy = false;
	
	public class ResetBusyFlagRunnable implements Runnable{

		@Override
		public void run() {
			busy = false;
		}
		
	}
	
	/**
	 * In every highlight method, the chosen menu item gets selectedColor and all others get
	 * activeColor.
	 */
	@SuppressLint("NewApi")
	public final void highlightBindi() {
		
		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(selectedColor);
		
		crownIcon.setColorFilter(activeColor);
		
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(selectedColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(activeColor);
		
		
		
	}

	/**
	 * Same pattern as highlightBindi, with the earring item chosen.
	 */
	@SuppressLint("NewApi")
	public final void highlightEarring() {

		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(activeColor);
		
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(selectedColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(selectedColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(activeColor);
		
	}

	@SuppressLint("NewApi")
	public final void highlightEyebrow() {

		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(selectedColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(activeColor);
		
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(selectedColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(activeColor);
		
	}

	@SuppressLint("NewApi")
	public final void highlightSunglasses() {
		
		sunglassesIcon.setColorFilter(selectedColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		crownIcon.setColorFilter(activeColor);
		
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(selectedColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
				
		hairText.setTextColor(activeColor);
		hairBandText.setTextColor(activeColor);
		
	}

	/**
	 * Used for the hair category; the hair-band category uses highlightHairBand instead.
	 */
	@SuppressLint("NewApi")
	public final void highlightHair() {
		
		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(activeColor);
		
		hairIcon.setColorFilter(selectedColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(selectedColor);
		
	}
	
	/**
	 * Only the two colour-tab labels change; the category highlight is left as it was.
	 */
	public final void highlightColorTwo()
	{
		color2Text.setTextColor(selectedColor);
		color1Text.setTextColor(activeColor);
	}
	
	public final void highlightColorOne()
	{
		color2Text.setTextColor(activeColor);
		color1Text.setTextColor(selectedColor);
	}
	
	
	@SuppressLint("NewApi")
	public final void highlightHairBand() {
		
		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(activeColor);
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(selectedColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(selectedColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(activeColor);
		
	}

	@SuppressLint("NewApi")
	public final void highlightNecklace() {
		
		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		necklaceIcon.setColorFilter(selectedColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(activeColor);
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(selectedColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(activeColor);
		hairText.setTextColor(activeColor);
		
	}

	@SuppressLint("NewApi")
	public final void highlightCrown() {
		
		sunglassesIcon.setColorFilter(activeColor);
        eyebrowIcon.setColorFilter(activeColor);
		necklaceIcon.setColorFilter(activeColor);
		
		bindiIcon.setColorFilter(activeColor);
		
		crownIcon.setColorFilter(selectedColor);
		hairIcon.setColorFilter(activeColor);
		hairBandIcon.setColorFilter(activeColor);
		earringIcon.setColorFilter(activeColor);
		
		sunglassesText.setTextColor(activeColor);
		
		hairBandText.setTextColor(activeColor);

		earringText.setTextColor(activeColor);
		eyebrowText.setTextColor(activeColor);
		necklaceText.setTextColor(activeColor);
		
		bindiText.setTextColor(activeColor);
		
		crownText.setTextColor(selectedColor);
		hairText.setTextColor(activeColor);
		
	}

	/**
	 * Width is 1.2 times the face width and height is 17/40 of the width; the sticker is shifted
	 * left by an eighth of its width and its bottom edge sits on the face top. For a face width of
	 * 200: width 240, height 102, x = left − 30, y = top − 102.
	 */
	public final void computeCrownLayout() {

		stickerPadding =120;

		float crownWidth = faceBounds.width();

		stickerWidth = (int) (crownWidth * 1.2f);
		stickerHeight = stickerWidth * 17 / 40;

		stickerX = (int) (faceBounds.left - stickerWidth / 8f);

		stickerY = faceBounds.top - stickerHeight;

	}

	/**
	 * Padding is 0 here, unlike the other layouts.
	 */
	public final void computeHairLayout() {

		stickerPadding =0;

		// A square twice the face width, centred horizontally on the face, with its top raised by
		// two thirds of the face height. For a face at left 100, top 300, 200 wide and 240 high:
		// 400 × 400, x = 100 + 100 − 200 = 0, y = 300 − 160 = 140.
		float hairWidth = faceBounds.width()*2;

		stickerWidth = (int) (hairWidth);
		stickerHeight = stickerWidth;

		stickerX = faceBounds.left + faceBounds.width() /2 - stickerWidth/ 2;
		stickerY = (int) (faceBounds.top - faceBounds.height()/1.5f);

	}

	public final void computeNecklaceLayout() {

		stickerPadding =120;
		// Right cheek point 1 must lie right of left cheek point 1, or the width is zero or negative.
		float jawWidth = (rightCheekLandmarks.get(1).getPoint().x - leftCheekLandmarks
				.get(1).getPoint().x);

		stickerWidth = (int) jawWidth;
		// Height is 7/5 of the cheek-to-cheek width. A width of 100 gives height 140, and the top
		// sits 140/2.5 = 56 px below left cheek point 1.
		stickerHeight = stickerWidth * 7 / 5;

		// The left edge sits on left cheek point 1, so the width reaches exactly to right cheek
		// point 1.
		stickerX = (int) (leftCheekLandmarks.get(1).getPoint().x);

		stickerY = (int) ((int) leftCheekLandmarks.get(1).getPoint().y + stickerHeight / 2.5f);

	
	}

	/**
	 * Each sticker is centred horizontally on the midpoint of eye points 0 and 3 and vertically on
	 * eye point 2. With a cheek gap of 160, a left-eye midpoint x of 300 and point 2 at y 400, the
	 * sticker is 160 × 80 at browLeft (220, 360).
	 */
	public final void computeEyebrowLayout() {

		stickerPadding =120;
			// Both eyebrow stickers share one size: width is the cheek-to-cheek gap and height half
			// of it, because a single bitmap is drawn for both.
			float eyeBrowX1 = (leftEyeLandmarks.get(3).getPoint().x + leftEyeLandmarks.get(0).getPoint().x)/2 ;	
			stickerHeight = (int) (leftEyeLandmarks.get(2).getPoint().y - leftEyeLandmarks.get(1).getPoint().y) ;
				//use cheek x gaps for width
			float jawWidth = (rightCheekLandmarks.get(1).getPoint().x - leftCheekLandmarks .get(1).getPoint().x); 
			stickerWidth = (int) jawWidth;
			stickerHeight = stickerWidth/2;
			
			//left eyebrow
			browLeftX = (int) (eyeBrowX1 - stickerWidth/2);
			
			browLeftY = (int) ((leftEyeLandmarks.get(2).getPoint().y -  stickerHeight/2));
			// The right-eye pass uses the same cheek-gap size, so stickerWidth and stickerHeight
			// end with the same values as after the left pass.
			float eyeBrowX2 = (rightEyeLandmarks.get(3).getPoint().x + rightEyeLandmarks.get(0).getPoint().x)/2 ;
			stickerHeight = (int) (rightEyeLandmarks.get(2).getPoint().y - rightEyeLandmarks.get(1).getPoint().y) ;
			//use cheek x gaps for width
			float jawWidth1 = (rightCheekLandmarks.get(1).getPoint().x - leftCheekLandmarks .get(1).getPoint().x); 
			stickerWidth = (int) jawWidth1 /1;
			stickerHeight = stickerWidth/2;
			//right eyebrow
			browRightX = (int) (eyeBrowX2 - stickerWidth/2);
			browRightY = (int) ((rightEyeLandmarks.get(2).getPoint().y -  stickerHeight/2));
	}
		
	public final void computeBindiLayout()
	{

		stickerPadding =120;
		// x is centred between left eye point 3 and right eye point 0. y centres the sticker on left eye point
		// 1; for width 120 the height is 60, so the top is 30 px above that point.
		float centreX = (leftEyeLandmarks.get(3).getPoint().x + rightEyeLandmarks.get(0).getPoint().x)/2 ;	
		stickerHeight = (int) (leftEyeLandmarks.get(2).getPoint().y - leftEyeLandmarks.get(1).getPoint().y) ;
		
		//use cheek x gaps for width
		float jawWidth = (rightCheekLandmarks.get(1).getPoint().x - leftCheekLandmarks .get(1).getPoint().x); 
		stickerWidth = (int) jawWidth;
		stickerHeight = stickerWidth/2;
		stickerX = (int) (centreX - stickerWidth/2);
		stickerY = (int) ((leftEyeLandmarks.get(1).getPoint().y -  stickerHeight/2));
		
	
	}
	
	/**
	 * Both earrings get one size, as both are drawn from one bitmap; each is centred horizontally
	 * on its cheek point 1.
	 */
	public final void computeEarringLayout()
	{

		stickerPadding =120;
		

		// Height is the vertical gap from left cheek point 1 down to point 0. If point 0 is not
		// lower, the size is zero or negative, and creating the sticker bitmap throws.
		stickerHeight = (int) (leftCheekLandmarks.get(0).getPoint().y - leftCheekLandmarks.get(1).getPoint().y);
	
		// The width is derived from the height. For a height of 70 the width comes to 50, so each
		// earring starts 25 px left of its cheek point.
		stickerWidth = (int) (stickerHeight * (0.71428573f)); 
		
		earringLeftX = (int)(leftCheekLandmarks.get(1).getPoint().x - stickerWidth/2);
		// For a height of 70 the left top is 70/3.5 = 20 px above left cheek point 1. The right
		// side uses integer division by 3, giving 23 px.
		earringLeftY = (int)((int) leftCheekLandmarks.get(1).getPoint().y - stickerHeight/3.5f);
		earringRightX = (int)(rightCheekLandmarks.get(1).getPoint().x - stickerWidth/2);
		earringRightY = (int) rightCheekLandmarks.get(1).getPoint().y - stickerHeight/3;

		
	
	}
	
	
	
	public final void computeSunglassesLayout() {
		
		stickerPadding =120;
		
		// Same sizing as the bindi. The sticker is centred vertically on left eye point 0 instead.
		float centreX = (leftEyeLandmarks.get(3).getPoint().x + rightEyeLandmarks.get(0).getPoint().x)/2 ;	
		stickerHeight = (int) (leftEyeLandmarks.get(5).getPoint().y - leftEyeLandmarks.get(1).getPoint().y) ;
		
		//use cheek x gaps for width
		float jawWidth = (rightCheekLandmarks.get(1).getPoint().x - leftCheekLandmarks .get(1).getPoint().x); 
		stickerWidth = (int) jawWidth;
		stickerHeight = stickerWidth/2;
		stickerX = (int) (centreX - stickerWidth/2);
		stickerY = (int) ((leftEyeLandmarks.get(0).getPoint().y -  stickerHeight/2));
	
	}
	
	/**
	 * Only StickerImageView children are touched; other children of the canvas are skipped.
	 */
	public void deselectAllStickers()
	{
		for(int i=0; i<canvasLayout.getChildCount(); i++)
		{
			if(canvasLayout.getChildAt(i) instanceof StickerImageView)
			{
				((StickerImageView)canvasLayout.getChildAt(i)).deselect();
			}
		}
	}

	/**
	 * The file name is the app folder path plus the current time in milliseconds, so taps in
	 * different milliseconds produce different files.
	 */
	public final String saveTempBitmap()
	{
		String uniqueName = MakeupAssets.appFolderPath + String.valueOf(System.currentTimeMillis()) + ".jpg";
		
		File imageFile = new File(uniqueName);
		// Creates the app folder on first use; if it already exists, this does nothing.
		imageFile.getParentFile().mkdirs();

		try	{
			FileOutputStream fOut = new FileOutputStream(uniqueName);
			// PNG is lossless, so the quality argument of 100 has no effect.
			originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (Exception e) { e.printStackTrace(); }
		// The path is returned even if writing failed; openFilterScreen checks that the file
		// exists before using it.
		return uniqueName;
	}
		
	/**
	 * Must run on the UI thread, because it reads the view hierarchy's drawing cache.
	 */
	public final void commitEdits() {
		// flatten the canvas layout (photo and stickers) into a new bitmap

		deselectAllStickers();
		canvasLayout.refreshDrawableState();

		// The cache is built from what canvasLayout currently draws, which is the photo plus every
		// sticker child.
		canvasLayout.setDrawingCacheEnabled(true);
	
		// originalBitmap is taken from the cache before destroyDrawingCache runs, because the
		// cache is gone afterwards.
		originalBitmap = Bitmap.createBitmap(canvasLayout
								.getDrawingCache());		
	
		// From here photoView shows the flattened image.
		photoView.setImageBitmap(originalBitmap);
		
		canvasLayout.destroyDrawingCache();
		
		hideStickerBorders();
		hideStickerBorders();
	}

	
	/**
	 * The filter screen opens only from the ad callback, so if the ad never closes, it never
	 * opens.
	 */
	public final void openFilterScreen(final String path)
	{
		
		File imageFile = new File(path);
		if(imageFile.exists())
		{
		
			AdManager.getInstance().showAd(BCAE_MakeUp_Activity.this, new AdManager.AdCallback() {				
				@Override
				public void onAdClosed() {
				
					//launch now.
					Intent i=new Intent(BCAE_MakeUp_Activity.this,BCAE_Act_Filters_SavePic.class);
					// The filter activity receives the saved file under the same "imagePath" extra
					// that this activity reads in onCreate.
					i.putExtra("imagePath", path);
					startActivity(i);
				}
			});					
					
		}else
		{
			showToast("Please try again.");
		}
	}

	/**
	 * Only delegates to the superclass; the one-argument onCreate does all the setup.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}
	
	/**
	 * Relies on photoBitmap being loaded already and on setContentView having run, because every
	 * findViewById refers to that layout.
	 */
	public final void initViews() {
		
	
		canvasLayout = (FrameLayout)findViewById(R.id.makeupFrameLayoutBitmap);
		canvasLayout.setOnClickListener(this);
		
		photoView = (ImageView) findViewById(R.id.makeupImgBitmap);
		photoView.setImageBitmap(photoBitmap);

		// Setting the canvas to the bitmap's exact pixel size keeps sticker coordinates in the
		// same space as the landmark coordinates.
		ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
		params.width = photoBitmap.getWidth();
		params.height = photoBitmap.getHeight();
		
		canvasLayout.setLayoutParams(params);
		
		selectedColor = getResources().getColor(R.color.btn_do_not_touch_color);
		activeColor = getResources().getColor(R.color.btn_touch_color);
		
		color2Button = (LinearLayout) findViewById(R.id.makeupLinColor2);
		hairColorButton = (LinearLayout) findViewById(R.id.makeupLinColorHair1);
		
		colorPanel = (LinearLayout) findViewById(R.id.makeupLinColor1);
				
		sunglassesButton = (LinearLayout) findViewById(R.id.linMakeupSunglasses);
		bindiButton = (LinearLayout) findViewById(R.id.linbindi);
		eyebrowButton = (LinearLayout) findViewById(R.id.lineyebrow);
		hairButton = (LinearLayout) findViewById(R.id.linMakeupHair1);
		crownButton = (LinearLayout) findViewById(R.id.linMakeupCrown);
		necklaceButton = (LinearLayout) findViewById(R.id.linMakeupNecklace);
		hairBandButton = (LinearLayout) findViewById(R.id.linMakeupHair	);
		headerButton = (LinearLayout) findViewById(R.id.makeupLinHeader);
		earringButton = (LinearLayout) findViewById(R.id.linMakeupEaring);
		
		
		sunglassesButton.setOnClickListener(this);
		bindiButton.setOnClickListener(this);
		eyebrowButton.setOnClickListener(this);
		hairButton.setOnClickListener(this);
		crownButton.setOnClickListener(this);
		necklaceButton.setOnClickListener(this);
		hairBandButton.setOnClickListener(this);
		headerButton.setOnClickListener(this);
		earringButton.setOnClickListener(this);
		color2Button.setOnClickListener(this);
		hairColorButton.setOnClickListener(this);
		
		sunglassesIcon = (ImageView) findViewById(R.id.imgMakeupSunglasses);
		eyebrowIcon = (ImageView) findViewById(R.id.imgeyebrow);
		hairIcon = (ImageView) findViewById(R.id.imgMakeupHair);
		hairBandIcon = (ImageView) findViewById(R.id.imgMakeupHairBand);
		crownIcon = (ImageView) findViewById(R.id.imgMakeupCrown);
		necklaceIcon = (ImageView) findViewById(R.id.imgMakeupNecklace);
		bindiIcon = (ImageView) findViewById(R.id.imgbindi);
		earringIcon = (ImageView) findViewById(R.id.imgMakeupEaring);
		
		// main menu options/text views
		sunglassesText = (TextView) findViewById(R.id.txtMakeupSunglasses);
		eyebrowText = (TextView) findViewById(R.id.txteyebrow);
		hairText = (TextView) findViewById(R.id.txtMakeupHair	);
		hairBandText = (TextView) findViewById(R.id.txtMakeupHairBand);
		crownText = (TextView) findViewById(R.id.txtMakeupCrown);
		necklaceText = (TextView) findViewById(R.id.txtMakeupNecklace);
		bindiText = (TextView) findViewById(R.id.txtbindi);
		headerText = (TextView) findViewById(R.id.makeupTxtHeader);
		earringText = (TextView) findViewById(R.id.txtMakeupEaring);
		
		color2Text = (TextView) findViewById(R.id.makeupTxtColor2);
		color1Text = (TextView) findViewById(R.id.makeupTxtColor1);
		
		// One typeface loaded from assets is shared by every menu label and both colour tabs.
		Typeface fontBalsamick = Typeface.createFromAsset(getAssets(),MakeupAssets.fontPath);
		sunglassesText.setTypeface(fontBalsamick);
		eyebrowText.setTypeface(fontBalsamick);
		hairText.setTypeface(fontBalsamick);
		crownText.setTypeface(fontBalsamick);
		necklaceText.setTypeface(fontBalsamick);
		bindiText.setTypeface(fontBalsamick);
	    headerText.setTypeface(fontBalsamick);
	    hairBandText.setTypeface(fontBalsamick);
		earringText.setTypeface(fontBalsamick);
		
		color2Text.setTypeface(fontBalsamick);
		color1Text.setTypeface(fontBalsamick);
		
	
		// The item list scrolls horizontally and holds either thumbnails or colour swatches,
		// depending on the adapter set in onClick.
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		itemList = (RecyclerView) findViewById(R.id.makeupItemRecycleView);
		itemList.setLayoutManager(layoutManager);
		
		
		// The list starts on the sunglasses category, with its full-size images also used as
		// thumbnails, but no layout is computed until a category is tapped.
		assetIds = MakeupAssets.sunglassesImages;
		styleAdapter = new MakeupStyleAdapter(context, assetIds, true);
		itemList.setAdapter(styleAdapter);

		// Taps are detected by a touch listener rather than in the adapters, so one listener
		// serves both thumbnail and colour lists.
		itemList.addOnItemTouchListener(new RecyclerTapListener(context, new StickerSelectListener()));

		closeButton = (LinearLayout) findViewById(R.id.makeupLinCLose);
		closeButton.setOnClickListener(this);

		
		doneButton = (LinearLayout) findViewById(R.id.makeupLinDone);
		doneButton.setOnClickListener(this);

		bottomBar = (RelativeLayout) findViewById(R.id.makeupRelBottom);
		
		
		bitmapLayout = (RelativeLayout) findViewById(R.id.makeupRelBitmap);
		bitmapLayout.setOnClickListener(new RelBitmapClickListener());
		
		bottomScroll = (HorizontalScrollView)findViewById(R.id.makeupHSC);
	}

	
	/**
	 * Deselects every sticker when the surrounding layout is tapped.
	 */
	public class RelBitmapClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			deselectAllStickers();
		}
	}
	
	/**
	 * Checks the modes in order: dual first, then earring, then single placement or recolour
	 * depending on placeNewSticker.
	 */
	public class StickerSelectListener implements RecyclerTapListener.ItemClickListener
	{
		@Override
		public void onItemClick(View v, int position) {
			
			if(dualStickerMode)
			{
				hairSelected = false;
				hideStickerBorders();
				hideStickerBorders();
				// Throws if the layout gave a zero or negative size, because Bitmap.createBitmap
				// rejects such sizes.
				stickerBitmap = drawableToBitmap(getResources().getDrawable(assetIds[position]), stickerWidth, stickerHeight);
				
				// The left and right stickers share one bitmap and one padding and differ only in
				// position.
				StickerImageView leftBrow = new StickerImageView(context, browLeftX, browLeftY, stickerBitmap, stickerPadding);
				canvasLayout.addView(leftBrow);
				leftBrow.setImageBitmap(stickerBitmap);
				stickerAdded = true;
				
				StickerImageView rightBrow = new StickerImageView(context, browRightX, browRightY, stickerBitmap, stickerPadding);
				rightBrow.setImageBitmap(stickerBitmap);
				canvasLayout.addView(rightBrow);
				
			}else if(earringMode)
			{
				
				hairSelected = false;
				hideStickerBorders();
				hideStickerBorders();
				stickerBitmap = drawableToBitmap(getResources().getDrawable(assetIds[position]), stickerWidth, stickerHeight);
				// Same as dual mode, but placed at the two earring positions.
				StickerImageView leftEarring = new StickerImageView(context, earringLeftX, earringLeftY, stickerBitmap, stickerPadding);
				StickerImageView rightEarring = new StickerImageView(context, earringRightX, earringRightY, stickerBitmap,stickerPadding);
				
				leftEarring.setImageBitmap(stickerBitmap);
				rightEarring.setImageBitmap(stickerBitmap);
				
				canvasLayout.addView(leftEarring);
				canvasLayout.addView(rightEarring);
			}
			else
			{
				if(placeNewSticker)
				{
					// Only a sticker placed while hairMode is true enables the colour tab.
					hairSelected = (hairMode) ? true : false;
					
					stickerBitmap = drawableToBitmap(getResources().getDrawable(assetIds[position]), stickerWidth, stickerHeight);
					// Positioned at the single-sticker fields set by the most recent
					// compute*Layout call.
					currentSticker = new StickerImageView(context, stickerX, stickerY, stickerBitmap,stickerPadding);
					currentSticker.setImageBitmap(stickerBitmap);
					
					//deselect previous selection
					deselectAllStickers();
					
					// The new sticker is not yet a child here, so neither loop touches it, and it
					// is added afterwards.
					hideStickerBorders();
					canvasLayout.addView(currentSticker);
				}else
				{
										
					// Recolouring always starts from the uncoloured stickerBitmap, so choosing
					// colours one after another does not stack the tints.
					Bitmap coloredBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Paint paint = new Paint();

					// LightingColorFilter multiplies each pixel's RGB by the tapped colour;
					// position indexes the same array the ColorAdapter shows.
					LightingColorFilter mask = new LightingColorFilter( MakeupRenderer.lightColors[position] , 1);
					paint.setColorFilter(mask);
					
					// The view is given the blank bitmap first, and the drawing below fills it in
					// before the next frame is drawn.
					currentSticker.setImageBitmap(coloredBitmap);
					Canvas canvas = new Canvas(coloredBitmap);
					canvas.drawBitmap(stickerBitmap, 0, 0, paint);				
				}
			}
			
		}

		/**
		 * Only delegates to Object.clone.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
		
	}
		
	/**
	 * Draws the drawable stretched to newWidth × newHeight into a new ARGB_8888 bitmap; both sizes
	 * must be positive.
	 */
	public Bitmap drawableToBitmap(Drawable drawable, int newWidth, int newHeight)
	{
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight,Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
		// The bounds set the drawn size, so the drawable is scaled to fill the whole bitmap.
		drawable.setBounds(0, 0, newWidth, newHeight);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/* hide the borders of every sticker on the canvas layout,
	 * so that they are not drawn into the flattened photo bitmap.
	 */
	public void hideStickerBorders()
	{
		for(int i=0; i<canvasLayout.getChildCount(); i++)
		{
			if(canvasLayout.getChildAt(i) instanceof StickerImageView)
			{
				((StickerImageView)canvasLayout.getChildAt(i)).hideBorder();
			}
		}
	}
	public Boolean hairMode;
	
	/**
	 * The shown toast is kept so a new message replaces it instead of waiting in the queue.
	 */
	public void showToast(final String msg)
	{
		if (toast != null) toast.cancel();
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

}
