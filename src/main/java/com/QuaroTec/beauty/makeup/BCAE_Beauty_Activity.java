/*
 * Shows a photo passed in by path, lets the user pick a makeup tool, and opens that tool's editing
 * screen. On create it loads the image, saves a working copy into the temp folder and starts a
 * background task that runs the dlib landmark detector, filling the static face box and landmark
 * list plus eye and cheek point lists. Tapping a tool tints it with doNotTouchColor and the others
 * with touchColor, shows an ad through AdManager and, once the ad closes, starts the child screen
 * with the temp image path. Returned results replace the shown bitmap. Back press recycles the
 * bitmap, clears the landmarks and deletes the temp folder, dropping each file's MediaStore entry.
 */
package com.QuaroTec.beauty.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdManager;
import app.ads.AdManager.AdCallback;
import app.makeup.media.scan.MediaScanner;
import app.image.region.PointStore;
import app.image.region.Region;

import app.makeup.face.BitmapLoader;
import app.makeup.face.FaceLandmarks;
import app.makeup.face.LandmarkPoint;
import app.makeup.face.MakeupAssets;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.QuaroTec.camera.BCAE_Act_Filters_SavePic;
import com.tzutalin.dlib.PeopleDet;

import ui.progress.dialog.DialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BCAE_Beauty_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Face box as left, top, right, bottom, allocated with length 4 in onCreate and written by
	 * DetectFaceTask; being static, it holds the latest detection for as long as the class stays
	 * loaded.
	 */
	public static int[] faceBounds;
	/**
	 * Holds the same box as faceBounds, copied field by field in DetectFaceTask, so the two match
	 * after detection.
	 */
	public static Rect faceRect;
	/**
	 * Detected landmarks in detector order, each tagged with its index within its own region;
	 * re-created in onCreate and cleared on back press.
	 */
	public static List<LandmarkPoint> landmarkPoints;
	
	/**
	 * Last toast shown, kept so showToast can cancel it before showing the next one.
	 */
	public static Toast toast;
	/**
	 * Set in onCreate before DetectFaceTask is built, because the task's progress dialog is
	 * created with this context.
	 */
	public Context activityContext;
	
	/**
	 * Request codes set in the constructor: eye 100, lips 200, blemish 300, blur 400, white 500.
	 */
	public int requestCodeEye;
	public int requestCodeBlemish;
	public int requestCodeLips;
	public int requestCodeBlur;
	public int requestCodeWhite;
	
	public LinearLayout blemishLayout;
	public LinearLayout lipsColorLayout;
	public LinearLayout eyeLayout;
	public LinearLayout blushLayout;
	public LinearLayout whiteLayout;
	public LinearLayout dslrLayout;
	public LinearLayout foundationLayout;
	public LinearLayout headerLayout;
	
	public Bitmap bitmap;
	public String imagePath;
	
	public TextView blemishLabel;
	public TextView lipsLabel;
	public TextView eyeLabel;
	public TextView blushLabel;
	public TextView whiteLabel;
	public TextView dslrLabel;
	public TextView headerLabel;
	public TextView foundationLabel;
	
	public ImageView bitmapView;
	public ImageView blemishImage;
	public ImageView lipsImage;
	public ImageView eyeImage;
	public ImageView blushImage;
	public ImageView whiteImage;
	public ImageView dslrImage;
	public ImageView foundationImage;
	
	/**
	 * Tint for unselected tools, while doNotTouchColor marks the selected one; both are read from
	 * color resources in initViews, so the highlight methods depend on initViews having run.
	 */
	public int touchColor;
	public int doNotTouchColor;
	/**
	 * Platform API level, handed to MediaScanner when a file that has no MediaStore row is
	 * removed.
	 */
	public int sdkVersion;
	/**
	 * Location of the landmark model in internal storage, set at the start of detection before any
	 * copy is made.
	 */
	public String shapeModelPath;
	
	/**
	 * Filled from FaceLandmarks at the end of detection; these stay null if detection throws
	 * before they are assigned.
	 */
	public Rect faceRegion;
	public List<LandmarkPoint> leftEyePoints;
	public List<LandmarkPoint> rightEyePoints;
	public List<LandmarkPoint> leftCheekPoints;
	public List<LandmarkPoint> rightCheekPoints;

	/**
	 * Uri of the last image decoded by loadBitmapFromIntent.
	 */
	public Uri imageUri = null;
	
	public BCAE_Beauty_Activity() {
		requestCodeBlemish = 300;
		requestCodeBlur = 400;
		requestCodeEye = 100;
		requestCodeLips = 200;
		requestCodeWhite = 500;
	}

	/**
	 * Depth-first delete: each child is removed before its parent, so a directory is already empty
	 * when its own delete runs. Each child path is also passed to removeFromMediaStore after its
	 * recursive delete. sdkVersion is refreshed here because removeFromMediaStore hands it on to
	 * the scanner.
	 */
	@SuppressLint("NewApi")
	public void deleteRecursively(File dir) {

		sdkVersion = Build.VERSION.SDK_INT;
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				deleteRecursively(file);
				removeFromMediaStore(file.getPath());
			}
		}
		dir.delete();
	}

	/**
	 * Reads the picked image Uri from the result Intent and decodes it through MediaStore,
	 * recording the Uri and its path. Returns null when the Intent carries no Uri or decoding
	 * throws, because the catch swallows the error; a null Intent also ends here as null.
	 */
	public final Bitmap loadBitmapFromIntent(Intent data, int resultCode, int requestCode) {
		Bitmap bitmap = null;
		try {

			Uri selectedImage = data.getData();
			if (selectedImage != null) {

				Bitmap loaded = MediaStore.Images.Media.getBitmap(this
						.getContentResolver(), selectedImage);
				imageUri = selectedImage;
				imagePath = selectedImage.getPath().toString();
				bitmap = loaded;

			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Each highlight method tints one tool icon and its label with doNotTouchColor and the other
	 * six with touchColor, so one tool looks selected; this one selects the DSLR tool.
	 */
	@SuppressLint("NewApi")
	public final void highlightDslr() {

		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(touchColor);
		blushImage.setColorFilter(touchColor);
		dslrImage.setColorFilter(doNotTouchColor);
		foundationImage.setColorFilter(touchColor);
		whiteImage.setColorFilter(touchColor);
		eyeImage.setColorFilter(touchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(touchColor);
		eyeLabel.setTextColor(touchColor);
		blushLabel.setTextColor(touchColor);
		dslrLabel.setTextColor(doNotTouchColor);
		foundationLabel.setTextColor(touchColor);
		whiteLabel.setTextColor(touchColor);

	}

	/**
	 * Selects the blush tool in the same way.
	 */
	@SuppressLint("NewApi")
	public final void highlightBlush() {
		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(touchColor);
		blushImage.setColorFilter(doNotTouchColor);
		dslrImage.setColorFilter(touchColor);
		foundationImage.setColorFilter(touchColor);
		whiteImage.setColorFilter(touchColor);
		eyeImage.setColorFilter(touchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(touchColor);
		eyeLabel.setTextColor(touchColor);
		blushLabel.setTextColor(doNotTouchColor);
		dslrLabel.setTextColor(touchColor);
		foundationLabel.setTextColor(touchColor);
		whiteLabel.setTextColor(touchColor);
	}

	/**
	 * Selects the eye tool.
	 */
	@SuppressLint("NewApi")
	public final void highlightEye() {
		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(touchColor);
		blushImage.setColorFilter(touchColor);
		dslrImage.setColorFilter(touchColor);
		foundationImage.setColorFilter(touchColor);
		whiteImage.setColorFilter(touchColor);
		eyeImage.setColorFilter(doNotTouchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(touchColor);
		eyeLabel.setTextColor(doNotTouchColor);
		blushLabel.setTextColor(touchColor);
		dslrLabel.setTextColor(touchColor);
		foundationLabel.setTextColor(touchColor);
		whiteLabel.setTextColor(touchColor);
	}

	/**
	 * Selects the foundation tool.
	 */
	@SuppressLint("NewApi")
	public final void highlightFoundation() {

		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(touchColor);
		blushImage.setColorFilter(touchColor);
		dslrImage.setColorFilter(touchColor);
		foundationImage.setColorFilter(doNotTouchColor);
		whiteImage.setColorFilter(touchColor);
		eyeImage.setColorFilter(touchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(touchColor);
		eyeLabel.setTextColor(touchColor);
		blushLabel.setTextColor(touchColor);
		dslrLabel.setTextColor(touchColor);
		foundationLabel.setTextColor(doNotTouchColor);
		whiteLabel.setTextColor(touchColor);

	}

	/**
	 * Selects the lip color tool.
	 */
	@SuppressLint("NewApi")
	public final void highlightLipsColor() {
		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(doNotTouchColor);
		blushImage.setColorFilter(touchColor);
		dslrImage.setColorFilter(touchColor);
		foundationImage.setColorFilter(touchColor);
		whiteImage.setColorFilter(touchColor);
		eyeImage.setColorFilter(touchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(doNotTouchColor);
		eyeLabel.setTextColor(touchColor);
		blushLabel.setTextColor(touchColor);
		dslrLabel.setTextColor(touchColor);
		foundationLabel.setTextColor(touchColor);
		whiteLabel.setTextColor(touchColor);
	}

	/**
	 * Selects the whitening tool.
	 */
	@SuppressLint("NewApi")
	public final void highlightWhite() {
		blemishImage.setColorFilter(touchColor);
		lipsImage.setColorFilter(touchColor);
		blushImage.setColorFilter(touchColor);
		dslrImage.setColorFilter(touchColor);
		foundationImage.setColorFilter(touchColor);
		whiteImage.setColorFilter(doNotTouchColor);
		eyeImage.setColorFilter(touchColor);

		blemishLabel.setTextColor(touchColor);
		lipsLabel.setTextColor(touchColor);
		eyeLabel.setTextColor(touchColor);
		blushLabel.setTextColor(touchColor);
		dslrLabel.setTextColor(touchColor);
		foundationLabel.setTextColor(touchColor);
		whiteLabel.setTextColor(doNotTouchColor);
	}

	// Copies the bundled face landmark model from raw resources to shapeModelPath.
	public void copyShapeModel() {
		FileOutputStream out = null;
		InputStream is = getResources().openRawResource(
				R.raw.shape_predictor_68_face_landmarks);

		try {
			out = new FileOutputStream(shapeModelPath);
			// 4 KB buffer; read returns -1 at end of stream, which ends the loop.
			byte[] buf = new byte[1024 * 4];
			int len;
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partly copied model is removed, so the next start copies it again.
			new File(shapeModelPath).delete();
		} finally {

			// Closing in finally releases both streams whether or not the copy succeeded; input is
			// closed first, then output.
			try {
				if (is != null)
					is.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals filePath and deletes that row
	 * through its content Uri. When no row matches, the file itself is deleted and the path is
	 * handed to MediaScanner together with sdkVersion. The cursor is closed after either branch.
	 */
	public final void removeFromMediaStore(String filePath) {
		String[] columns = { MediaStore.Audio.Media._ID };
		String[] selector = { filePath };

		ContentResolver resolver;

		resolver = getContentResolver();
		// The "= ?" placeholder binds the path as a selection argument instead of putting it into
		// the SQL text.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, MediaStore.Images.Media.DATA + " = ?", selector, null);
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			Uri deleteUri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn));
			resolver.delete(deleteUri, null, null);
		} else {
			File file = new File(filePath);
			file.delete();

			MediaScanner mScanner = new MediaScanner();
			mScanner.scanFile(BCAE_Beauty_Activity.this, filePath, sdkVersion);
		}

		cursor.close();
	}

	/**
	 * Loads the custom font and the two tint colors, then binds the seven tool icons and eight
	 * labels and applies the font to each label. It looks views up by id, so it must run after
	 * setContentView.
	 */
	public final void initViews() {
		Typeface mFont = Typeface.createFromAsset(getAssets(),
				MakeupAssets.fontPath);
		doNotTouchColor = getResources().getColor(R.color.btn_do_not_touch_color);
		touchColor = getResources().getColor(R.color.btn_touch_color);

		blemishImage = (ImageView) findViewById(R.id.beautyImgBlemish);
		eyeImage = (ImageView) findViewById(R.id.beautyImgEye);
		lipsImage = (ImageView) findViewById(R.id.beautyImgLipsColor);
		blushImage = (ImageView) findViewById(R.id.beautyImgBlush);
		dslrImage = (ImageView) findViewById(R.id.beautyImgDSLR);
		whiteImage = (ImageView) findViewById(R.id.beautyImgWhite);
		foundationImage = (ImageView) findViewById(R.id.beautyImgFoundation);

		blemishLabel = (TextView) findViewById(R.id.beautyTxtBlemish);
		blemishLabel.setTypeface(mFont);
		eyeLabel = (TextView) findViewById(R.id.beautyTxtEye);
		eyeLabel.setTypeface(mFont);
		lipsLabel = (TextView) findViewById(R.id.beautyTxtLips);
		lipsLabel.setTypeface(mFont);
		blushLabel = (TextView) findViewById(R.id.beautyTxtBlush);
		blushLabel.setTypeface(mFont);
		dslrLabel = (TextView) findViewById(R.id.beautyTxtDSLR);
		dslrLabel.setTypeface(mFont);
		whiteLabel = (TextView) findViewById(R.id.beautyTxtWhite);
		whiteLabel.setTypeface(mFont);
		headerLabel = (TextView) findViewById(R.id.beautyTxtHeader);
		headerLabel.setTypeface(mFont);
		foundationLabel = (TextView) findViewById(R.id.beautyTxtFoundation);
		foundationLabel.setTypeface(mFont);
	}

	/**
	 * Cancelling the previous static toast makes a new message replace one still on screen instead
	 * of queuing behind it; the application context keeps the toast from holding a reference to
	 * this activity.
	 */
	public void showToast(String message) {

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Runs face detection off the UI thread: onPreExecute shows a non-cancelable dialog,
	 * doInBackground fills the shared face fields, and onPostExecute dismisses the dialog. The
	 * task reads the bitmap field, so onCreate starts it only after the bitmap is loaded.
	 */
	@SuppressLint("NewApi")
	public class DetectFaceTask extends AsyncTask<Void, Void, Void> {
		public AlertDialog progressDialog;

		/**
		 * The dialog is built here rather than in onPreExecute, so the task must be created after
		 * activityContext is set.
		 */
		public DetectFaceTask() {

			DialogBuilder builder = new DialogBuilder();
			builder.setContext(activityContext);
			builder.setCancelable(false);
			builder.setMessage("Detecting Face...");

			progressDialog = builder.create();

		}

		@Override
		public Void doInBackground(Void... params) {

			try {
				// The model sits in the app's files directory and is copied from raw resources
				// only when absent, so later runs skip the copy.
				shapeModelPath = new File(getFilesDir().getAbsolutePath()
						+ "/" + "shape_detector.dat").toString();

				if (!new File(shapeModelPath).exists())
					copyShapeModel();

				PeopleDet faceDet = new PeopleDet();
				// For each region, the box is copied into faceBounds and faceRect, and every point
				// is wrapped with its index. With two faces, the box ends as the second face's,
				// while landmarkPoints holds both faces' points, with indexes restarting at 0 for
				// the second.
				List<Region> regions = faceDet.detBitmapFace(bitmap, shapeModelPath);
				for (Region region : regions) {

					faceBounds[0] = region.getLeft();
					faceBounds[1] = region.getTop();
					faceBounds[2] = region.getRight();
					faceBounds[3] = region.getBottom();

					faceRect.left = faceBounds[0];
					faceRect.top = faceBounds[1];
					faceRect.right = faceBounds[2];
					faceRect.bottom = faceBounds[3];

					PointStore.points.clear();
					PointStore.points = region.getPoints();
					for (int i = 0; i != region.getPoints().size(); i++) {

						PointF point = new PointF();
						point.set(PointStore.points.get(i).x,
								PointStore.points.get(i).y);
						landmarkPoints.add(new LandmarkPoint(point, i));
					}
				}

				// FaceLandmarks receives all collected points and the last box, and supplies the
				// eye and cheek point lists and the face bounds.
				FaceLandmarks landmarks = new FaceLandmarks(landmarkPoints,
						faceBounds);
				leftEyePoints = landmarks.getLeftEyePoints();
				rightEyePoints = landmarks.getRightEyePoints();
				leftCheekPoints = landmarks.getLeftCheekPoints();
				rightCheekPoints = landmarks.getRightCheekPoints();
				faceRegion = landmarks.getBounds();

			} catch (Exception e) {

				e.printStackTrace();
				// Any exception shows the no-face toast and dismisses the dialog on the UI thread,
				// where toasts and dialogs have to be handled; onPostExecute still runs afterwards
				// and dismisses it again.
				runOnUiThread(new NoFaceToastRunnable());

			}

			return null;
		}

		/**
		 * Posted only from the catch in doInBackground, through runOnUiThread.
		 */
		public class NoFaceToastRunnable implements Runnable {

			@Override
			public void run() {
				showToast("Could not find face...");
				progressDialog.dismiss();
			}

		}

		/**
		 * Runs on the UI thread once doInBackground returns, whether detection succeeded or not.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is up for the whole
		 * detection.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

	}

	/**
	 * When resultCode equals any of the five request code values, the current bitmap is recycled
	 * and replaced by the image decoded from the returned Intent; if that decode fails, bitmap
	 * becomes null and the view is cleared. With RESULT_CANCELED, the existing bitmap is shown
	 * again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == requestCodeBlemish || resultCode == requestCodeBlur
				|| resultCode == requestCodeLips
				|| resultCode == requestCodeEye
				|| resultCode == requestCodeWhite) {

			// Recycling before the new decode frees the old pixels first, and nulling the field
			// keeps the recycled bitmap from being used.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
			bitmap = loadBitmapFromIntent(data, resultCode, requestCode);
			bitmapView.setImageBitmap(bitmap);
		}
		if (resultCode == RESULT_CANCELED) {
			bitmapView.setImageBitmap(bitmap);
		}

	}

	/**
	 * super finishes the activity first; the cleanup then clears the shared landmarks, detaches
	 * and recycles the bitmap, and deletes the temp folder that holds the working copy. Exceptions
	 * are swallowed, so an error during cleanup does not reach the caller.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			landmarkPoints.clear();

			if (bitmap != null && !bitmap.isRecycled()) {
				// The view drops its image before recycle, so it does not try to draw a recycled
				// bitmap.
				bitmapView.setImageDrawable(null);
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}

			File dir = new File(MakeupAssets.tempFolderPath);

			if (dir.exists())
				deleteRecursively(dir);

		} catch (Exception e) {

		}
	}

	/**
	 * Each tool case highlights its button, shows an ad and opens the tool's screen only in
	 * onAdClosed, passing the temp image path. Lip color, foundation and blush all open
	 * BCAE_Beauty_LipActivity, told apart by the MakeupType in the isBlushChecked extra, and all
	 * use the lips request code 200.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.beautyLinLipsColor:

			highlightLipsColor();

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent intent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Beauty_LipActivity.class);
					intent.putExtra("imagePath", imagePath);
					intent.putExtra("isBlushChecked",
							MakeupType.LIPCOLOR);
					startActivityForResult(intent, BCAE_Beauty_Activity.getLipsRequestCode(BCAE_Beauty_Activity.this));
				}
			});

			break;

		case R.id.beautyLinFoundation:

			highlightFoundation();

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent intent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Beauty_LipActivity.class);
					intent.putExtra("imagePath", imagePath);
					intent.putExtra("isBlushChecked",
							MakeupType.FOUNDATION);
					startActivityForResult(intent, BCAE_Beauty_Activity.getLipsRequestCode(BCAE_Beauty_Activity.this));
				}
			});

			break;
		case R.id.beautyLinEye:

			// Opens the eye screen with request code 100.
			highlightEye();

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent eyeIntent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Beauty_EyeActivity.class);
					eyeIntent
							.putExtra("imagePath", imagePath);
					startActivityForResult(eyeIntent, BCAE_Beauty_Activity.getEyeRequestCode(BCAE_Beauty_Activity.this));
				}
			});

			break;
		case R.id.beautyLinBlush:

			highlightBlush();

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent blushIntent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Beauty_LipActivity.class);
					blushIntent.putExtra("imagePath", imagePath);
					blushIntent.putExtra("isBlushChecked",
							MakeupType.BLUSH);
					startActivityForResult(blushIntent, BCAE_Beauty_Activity.getLipsRequestCode(BCAE_Beauty_Activity.this));
				}
			});

			break;
		case R.id.beautyLinWhite:

			// Opens the whitening screen at once, with no ad, using request code 500.
			highlightWhite();
			Intent whiteIntent = new Intent(BCAE_Beauty_Activity.this,
					BCAE_Beauty_WhiteActivity.class);
			whiteIntent.putExtra("imagePath", imagePath);
			startActivityForResult(whiteIntent, requestCodeWhite);

			break;
		case R.id.beautyLinDSLR:

			// Opens the blur screen with request code 400.
			highlightDslr();

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent blurIntent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Beauty_Blur_Activity.class);
					blurIntent.putExtra("imagePath",
							imagePath);
					startActivityForResult(blurIntent, BCAE_Beauty_Activity.getBlurRequestCode(BCAE_Beauty_Activity.this));
				}
			});

			break;
		case R.id.beautylinHeader:

			AdManager.getInstance().showAd(this, new AdCallback() {

				@Override
				public void onAdClosed() {
					Intent intent = new Intent(BCAE_Beauty_Activity.this,
							BCAE_Act_Filters_SavePic.class);
					intent.putExtra("imagePath", imagePath);
					startActivity(intent);
				}
			});

			break;

		default:
			break;
		}

	}

	/**
	 * requestWindowFeature has to be called before setContentView, so it comes first.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hh_act_beauty);
		activityContext = BCAE_Beauty_Activity.this;

		AdManager.getInstance().init(this);

		// The shared detection fields are re-created here, before DetectFaceTask starts, so each
		// visit begins with an empty landmark list and a fresh box.
		landmarkPoints = new ArrayList<LandmarkPoint>();
		faceBounds = new int[4];
		faceRect = new Rect();

		AdManager.getInstance().loadBanner(this,
				(LinearLayout) findViewById(R.id.banner_container1));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		sdkVersion = Build.VERSION.SDK_INT;

		// The incoming image is loaded with the screen width as the target size, then saved into
		// the temp folder. imagePath is switched to that copy, which every child screen receives
		// and onBackPressed deletes.
		Intent intentData = getIntent();
		imagePath = intentData
				.getStringExtra("imagePath");

		BitmapLoader loader = new BitmapLoader();
		bitmap = loader.loadScaledBitmap(imagePath, metrics.widthPixels);
		imagePath = loader.saveToFolder(activityContext,
				MakeupAssets.tempFolderPath, bitmap);

		bitmapView = (ImageView) findViewById(R.id.beautyBitmap);
		headerLayout = (LinearLayout) findViewById(R.id.beautylinHeader);

		bitmapView.setImageBitmap(bitmap);

		initViews();

		blemishLayout = (LinearLayout) findViewById(R.id.beautyLinBlemish);
		lipsColorLayout = (LinearLayout) findViewById(R.id.beautyLinLipsColor);
		eyeLayout = (LinearLayout) findViewById(R.id.beautyLinEye);
		blushLayout = (LinearLayout) findViewById(R.id.beautyLinBlush);
		whiteLayout = (LinearLayout) findViewById(R.id.beautyLinWhite);
		dslrLayout = (LinearLayout) findViewById(R.id.beautyLinDSLR);
		foundationLayout = (LinearLayout) findViewById(R.id.beautyLinFoundation);

		blemishLayout.setOnClickListener(this);
		lipsColorLayout.setOnClickListener(this);
		eyeLayout.setOnClickListener(this);
		blushLayout.setOnClickListener(this);
		whiteLayout.setOnClickListener(this);
		dslrLayout.setOnClickListener(this);
		foundationLayout.setOnClickListener(this);

		// Detection starts only once the bitmap field is set and the views exist, because the task
		// reads the bitmap and its dialog needs activityContext.
		DetectFaceTask task = new DetectFaceTask();
		task.execute();

		// The header opens the save screen through SaveClickListener.
		headerLayout.setOnClickListener(new SaveClickListener());
	}

	/**
	 * Once the ad closes, opens the save screen with the temp image path and finishes this
	 * activity. finish() does not go through onBackPressed, so the temp copy stays on disk for the
	 * save screen.
	 */
	public class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			AdManager.getInstance().showAd(BCAE_Beauty_Activity.this,
					new AdCallback() {

						@Override
						public void onAdClosed() {

							Intent intent = new Intent(BCAE_Beauty_Activity.this,
									BCAE_Act_Filters_SavePic.class);

							intent.putExtra("imagePath",
									imagePath);
							
							startActivity(intent);
							finish();

						}
					});

			
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Passed as the isBlushChecked extra to choose among the three tools that share
	 * BCAE_Beauty_LipActivity.
	 */
	public enum MakeupType {
		LIPCOLOR, BLUSH, FOUNDATION,
	};
	
	/**
	 * Static accessors the anonymous AdCallback classes use to read the current instance's request
	 * codes: lips 200, eye 100, blur 400.
	 */
	public static int getLipsRequestCode(BCAE_Beauty_Activity beautyActivity) {
		return beautyActivity.requestCodeLips;
	}

	public static int getEyeRequestCode(BCAE_Beauty_Activity beautyActivity) {
		return beautyActivity.requestCodeEye;
	}

	public static int getBlurRequestCode(BCAE_Beauty_Activity beautyActivity) {
		return beautyActivity.requestCodeBlur;
	}
	
}
