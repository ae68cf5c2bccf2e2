/*
 * Shows a photo from the camera, or opens a gallery picker when no capture path is passed in. For
 * a capture, onCreate loads a bitmap scaled to the screen width. PreviewTask then rotates it by
 * device rotation and camera id, square-crops or copies it, mirrors front-camera shots and copies
 * the pixels through a memory-mapped temp file. Finally the last camera filter is applied, and the
 * result is shown and saved as a JPEG named by uniqueId. The bottom bar discards the shot and
 * returns to the camera, rotates the saved result, or opens the beauty editor on the saved path.
 * Picked images are checked for null, GIF or an undecodable file before going to the editor.
 */
package com.QuaroTec.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.filter.FilterRenderer;
import app.image.picker.ImagePicker;
import app.image.picker.ImagePickerCallback;
import app.image.picker.ImagePickerCancel;
import app.image.picker.ImagePickerResult;
import app.makeup.face.BitmapLoader;
import app.makeup.face.MakeupAssets;
import app.makeup.media.scan.MediaScanner;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class BCAE_Act_Camera_Preview extends Activity implements
		ImagePickerCallback, View.OnClickListener {

	// UI
	public ImageView previewImage, deleteImage, rotateImage, editImage;
	public TextView deleteLabel, rotateLabel, editLabel;
	public LinearLayout removeBar, rotateBar, editBar, bottomBar;
	public Bitmap sourceBitmap = null;
	public int highlightColor, normalColor;
	public Intent intent;

	public ProgressDialog progressDialog;

	public Context context;
	public String tempPath = null;
	/**
	 * Fixed for the life of this activity instance, so saveBitmap writes every save to the same
	 * file and openBeautyEditor rebuilds that exact path.
	 */
	public String uniqueId = UUID.randomUUID().toString();
	public String capturePath = null;

	public Bitmap croppedBitmap = null;
	/**
	 * Read from the "flag" extra: 1 selects a centred square crop in PreviewTask, 0 keeps the full
	 * frame.
	 */
	public int flagMode = 0;
	public Bitmap flippedBitmap = null;

	/**
	 * A value of 1 makes PreviewTask use 270 instead of 90 for the upright bucket and mirror the
	 * image horizontally.
	 */
	public int cameraId = 0;

	public static Toast toast;

	/**
	 * Shared by the remove and edit buttons: set on click and cleared 2000 ms later by the reset
	 * runnables, so a second tap on either during that window is ignored.
	 */
	public boolean clickLocked = false;

	public Bitmap beautyBitmap = null;

	public Bitmap rotatedBitmap = null;

	/**
	 * Device rotation from the "rotation" extra, bucketed into 90-degree ranges by PreviewTask.
	 */
	public int rotationDegree = 0;

	public DisplayMetrics displayMetrics;

	public enum FlipMode {
		no_flip, HORIZONTAL;
	}

	// Copy the pixels through a memory-mapped temp file and rebuild the bitmap
	public static Bitmap remapBitmap(Bitmap bitmap) {

		RandomAccessFile file = null;

		Bitmap result = null;
		try {
			File folder = new File(MakeupAssets.tempFolderPath);
			if (!folder.exists())
				folder.mkdirs();

			// The mapping is exactly getRowBytes() * height bytes. For example, a 1080x1920
			// ARGB_8888 bitmap has 4320 row bytes and maps 8,294,400 bytes.
			file = new RandomAccessFile(MakeupAssets.tempFolderPath
					+ "temp.tmp", "rw");
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Bitmap.Config config = bitmap.getConfig();
			FileChannel channel = file.getChannel();
			MappedByteBuffer buffer = channel.map(
					FileChannel.MapMode.READ_WRITE, 0,
					bitmap.getRowBytes() * height);
			bitmap.copyPixelsToBuffer(buffer);
			// The argument is recycled here, so on success the caller must use only the returned
			// bitmap, which is new and has the same width, height and config.
			bitmap.recycle();

			System.gc();

			result = Bitmap.createBitmap(width, height, config);
			// copyPixelsToBuffer left the position at the end of the buffer; without the rewind
			// copyPixelsFromBuffer would start reading past the pixel data.
			buffer.position(0);
			result.copyPixelsFromBuffer(buffer);

			channel.close();
			file.close();

			File toDelete = new File(MakeupAssets.tempFolderPath + "temp.tmp");
			toDelete.delete();

			return result;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed map or copy closes the temp file, which also closes its channel, and
			// removes it.
			try {
				file.close();
			} catch (IOException e1) {
			}
			new File(MakeupAssets.tempFolderPath + "temp.tmp").delete();
		}
		// Reached on either exception; FileNotFoundException is caught first, so that case skips
		// the close-and-delete cleanup and just returns the argument.
		return bitmap;
	}

	public String pickedPath;
	public String resultPath;

	public ImagePicker picker;
	public int requestCode;
	public int sdkVersion;
	public Bitmap resultBitmap;

	@Override
	public void onImagePicked(ImagePickerResult result) {

		// Dismisses the dialog that onActivityResult showed before handing the result to the
		// picker; pickedPath is kept so onError can pick its message.
		dismissProgress();
		pickedPath = result.getFilePath();
		handleImagePath(pickedPath);
	}

	/**
	 * Cancellation needs nothing here because onActivityResult already reacts to RESULT_CANCELED.
	 */
	@Override
	public void onPickCancelled(ImagePickerCancel cancel) {

	}

	/**
	 * Delete a file AND scan its actual location to remove it from
	 * gallery/thumbnail cache etc
	 */

	public void deleteFileAndScan(File file) {
		// Stored in a field because deleteMediaFile passes it to MediaScanner in its not-indexed
		// branch.
		sdkVersion = android.os.Build.VERSION.SDK_INT;

		// Directories are walked depth-first: each child is deleted recursively and also removed
		// from MediaStore before the directory itself is deleted.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				deleteFileAndScan(child);
				deleteMediaFile(child.getPath());
			}
		}

		file.delete();
		deleteMediaFile(file.getPath());
		// Scans the now-missing path so the media index drops it; DeleteScanListener ignores the
		// result.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { file.getPath() }, null,
				new DeleteScanListener());
	}

	public class DeleteScanListener implements
			MediaScannerConnection.OnScanCompletedListener {
		DeleteScanListener() {
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
	}

	// Highlight currecnt button and set others to normal- DELETE BUTTON
	public final void highlightDelete() {

		// highlightColor marks the pressed button, and normalColor marks the others.
		deleteImage.setColorFilter(highlightColor);
		rotateImage.setColorFilter(normalColor);
		editImage.setColorFilter(normalColor);

		deleteLabel.setTextColor(highlightColor);
		rotateLabel.setTextColor(normalColor);
		editLabel.setTextColor(normalColor);

	}

	// Highlight currecnt button and set others to normal - Edit BUtton
	public final void highlightEdit() {
		// Same scheme as highlightDelete: only the edit icon and label get highlightColor.
		deleteImage.setColorFilter(normalColor);
		rotateImage.setColorFilter(normalColor);
		editImage.setColorFilter(highlightColor);

		deleteLabel.setTextColor(normalColor);
		rotateLabel.setTextColor(normalColor);
		editLabel.setTextColor(highlightColor);
	}

	// Highlight currecnt button and set others to normal- Rotate BUtton
	public final void highlightRotate() {
		deleteImage.setColorFilter(normalColor);
		rotateImage.setColorFilter(highlightColor);
		editImage.setColorFilter(normalColor);

		deleteLabel.setTextColor(normalColor);
		rotateLabel.setTextColor(highlightColor);
		editLabel.setTextColor(normalColor);
	}

	public final void openPicker() {

		// The same code that onActivityResult checks before handing the intent to the picker.
		requestCode = 291;

		picker = new ImagePicker(this, requestCode, true);
		picker.setCallback(this);

		picker.startPicking();
		try {
			// Saved so createPicker can restore the picker's file path when the result arrives and
			// picker is null.
			resultPath = picker.getFilePath();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void deleteMediaFile(String filePath) {
		// Looks up the image row whose DATA column equals the path, with the path bound as a
		// selection argument.
		String[] projection = new String[] { MediaStore.Images.Media._ID };
		String[] args = { filePath };
		Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(imagesUri, projection, MediaStore.Images.Media.DATA + " = ?",
				args, null);
		// Only the first matching row is deleted, through the content URI built from its _ID.
		if (cursor.moveToFirst()) {
			long imageId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			Uri uri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
			contentResolver.delete(uri, null, null);
		} else {
			// File not found in media store DB
			File file = new File(filePath);
			// The path is not indexed, so the file is deleted directly and then rescanned with the
			// sdkVersion set by deleteFileAndScan.
			file.delete();
			new MediaScanner().scanFile(
					getApplicationContext(), filePath, sdkVersion);
		}
		// Closed after either branch.
		cursor.close();
	}

	// Delete captured image and exit !
	public final void cleanUpAndReturnToCamera() {
		// Order is capture file, temp file, then the whole app files directory including the
		// directory itself. After that all five intermediate bitmaps are recycled before switching
		// back to the camera.
		try {
			if (capturePath != null) {
				File localFile = new File(capturePath);
				deleteFileAndScan(localFile);
			}

			if (tempPath != null) {
				File localFile = new File(tempPath);
				deleteFileAndScan(localFile);
			}
			File dir = new File(context.getFilesDir().getPath());
			deleteFileAndScan(dir);

			recycleBitmap(sourceBitmap);
			recycleBitmap(rotatedBitmap);
			recycleBitmap(flippedBitmap);
			recycleBitmap(beautyBitmap);
			recycleBitmap(croppedBitmap);

			startActivity(new Intent(BCAE_Act_Camera_Preview.this,
					BCAE_Act_Camera.class));
			finish();

		} catch (Exception e) {
			startActivity(new Intent(BCAE_Act_Camera_Preview.this,
					BCAE_Act_Camera.class));
			finish();

		}
	}

	public void dismissProgress() {
		// progressDialog is null until showProgressDialog runs; the empty catch lets this be
		// called either way.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	public boolean isGifPath(String path) {
		// Case-sensitive: only ".GIF" and ".gif" match, so "photo.Gif" is not treated as a GIF.
		return path.endsWith(".GIF") || path.endsWith(".gif");
	}

	/**
	 * Delete captured image and open Beauty Editor
	 */
	public final void cleanUpAndOpenBeautyEditor() {

		try {
			// Only the files directory, capture file and temp file are deleted; the saved JPEG in
			// appFolderPath is left for openBeautyEditor to pass on.
			File dir = new File(context.getFilesDir().getPath());
			deleteFileAndScan(dir);

			if (capturePath != null) {
				File localFile = new File(capturePath);
				deleteFileAndScan(localFile);
			}

			if (tempPath != null) {
				File localFile = new File(tempPath);
				deleteFileAndScan(localFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if a deletion threw; unlike the remove path, this one neither recycles bitmaps
		// nor finishes the activity.
		openBeautyEditor();
	}

	/**
	 * This method flip bitmap based on mode
	 */
	public Bitmap flipBitmap(Bitmap bitmap, FlipMode mode) {
		Matrix matrix = new Matrix();
		// Returns the same instance without copying, so for the rear camera PreviewTask's
		// flippedBitmap and croppedBitmap are one object.
		if (mode == FlipMode.no_flip) {
			return bitmap;
		}
		if (mode == FlipMode.HORIZONTAL) {
			// Flip X values
			matrix.preScale(-1f, 1f);
		}
		// Filtering is enabled for the matrix transform; the scale of -1 on X mirrors left to
		// right.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	// Set Fonts and listener
	public final void initViews() {

		// Colors for highlighting button clicked
		highlightColor = getResources().getColor(
				R.color.btn_do_not_touch_color);
		normalColor = getResources().getColor(
				R.color.btn_touch_color);
		// Set Fonts

		Typeface tpFont = Typeface.createFromAsset(getAssets(),
				MakeupAssets.fontPath); // Typeface of required font

		removeBar = (LinearLayout) findViewById(R.id.cameraPreviewLinRemove);
		rotateBar = (LinearLayout) findViewById(R.id.cameraPreviewLinROtate);
		editBar = (LinearLayout) findViewById(R.id.cameraPreviewLinEdit);
		deleteImage = (ImageView) findViewById(R.id.cameraPreviewImgDelete);
		rotateImage = (ImageView) findViewById(R.id.cameraPreviewImgROtate);
		editImage = (ImageView) findViewById(R.id.cameraPreviewImgEdit);
		deleteLabel = (TextView) findViewById(R.id.cameraPreviewTxtDelete);
		rotateLabel = (TextView) findViewById(R.id.cameraPreviewTxtRotate);
		editLabel = (TextView) findViewById(R.id.cameraPreviewTxtEdit);

		deleteLabel.setTypeface(tpFont);
		rotateLabel.setTypeface(tpFont);
		editLabel.setTypeface(tpFont);
		// The bar layouts, not the icons, receive clicks; onClick switches on these bar IDs.
		removeBar.setOnClickListener(this);
		rotateBar.setOnClickListener(this);
		editBar.setOnClickListener(this);

	}

	/** On activity result for gallery image selection */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (resultCode == RESULT_OK
				&& requestCode == 291) {
			// picker can be null here, and createPicker rebuilds it with the path saved by
			// openPicker.
			if (picker == null)
				createPicker();

			// The dialog is dismissed later by onImagePicked or onError.
			showProgressDialog();
			picker.handleResult(requestCode, imageReturnedIntent);

		}

		// Independent of the first check: every cancelled result except request code 3 sends the
		// user back to the camera.
		if (resultCode == RESULT_CANCELED && requestCode != 3) {
			startActivity(new Intent(BCAE_Act_Camera_Preview.this,
					BCAE_Act_Camera.class));
			finish();
		}

	}

	/** Call superclass method and cleanup */
	@Override
	public void onBackPressed() {
		// super finishes the activity first; cleanup then deletes files and starts the camera
		// activity.
		super.onBackPressed();
		cleanUpAndReturnToCamera();
	}

	/** Button actions */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Remove and edit are guarded by clickLocked; rotate is not, so each rotate tap rotates
		// and re-saves immediately.
		case R.id.cameraPreviewLinRemove:
			if (!clickLocked) {
				clickLocked = true;
				v.postDelayed(new ResetRemoveClickRunnable(), 2000);
				highlightDelete();
				cleanUpAndReturnToCamera();
			}
			break;

		case R.id.cameraPreviewLinROtate:
			highlightRotate();
			rotateClockwise();
			break;
		case R.id.cameraPreviewLinEdit:
			if (!clickLocked) {
				clickLocked = true;
				v.postDelayed(new ResetEditClickRunnable(), 2000);
				highlightEdit();
				cleanUpAndOpenBeautyEditor();
			}
			break;
		default:
			break;
		}

	}

	public class ResetRemoveClickRunnable implements Runnable {

		ResetRemoveClickRunnable() {
		}
		@Override
		public void run() {

			clickLocked = false;

		}
	}

	public class ResetEditClickRunnable implements Runnable {

		ResetEditClickRunnable() {
		}
		@Override
		public void run() {

			clickLocked = false;

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hh_act_camera_preview);
		context = this;

		displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// image loader
		BitmapLoader bitmapLoader = new BitmapLoader();

		initViews();

		previewImage = (ImageView) findViewById(R.id.cameraPreviewBitmap);

		bottomBar = (LinearLayout) findViewById(R.id.cameraPreviewLinBottom);

		intent = getIntent();

		// The extras default to 0, so the guards only replace a field when a nonzero value was
		// sent.
		if (intent.getIntExtra("flag", 0) != 0)
			flagMode = intent.getIntExtra("flag", 0);

		if (intent.getIntExtra("rotation", 0) != 0)
			rotationDegree = intent.getIntExtra("rotation", 0);

		if (intent.getIntExtra("cameraId", 0) != 0)
			cameraId = intent.getIntExtra("cameraId", 0);

		if (intent.getStringExtra("file_cap") != null)
			capturePath = intent.getStringExtra("file_cap");

		// A capture path means preview mode with the bottom bar; without one the gallery picker is
		// opened instead.
		if (capturePath != null) {

			bottomBar.setVisibility(View.VISIBLE);
			// Scaled to the screen width before any rotation or crop.
			sourceBitmap = bitmapLoader.loadScaledBitmap(capturePath,
					displayMetrics.widthPixels);
			new PreviewTask().execute();
		} else {
			openPicker();
		}

	}
	
	public class PreviewTask extends AsyncTask<Void, Void, Bitmap> {
		public ProgressDialog dialog;

		@Override
		public Bitmap doInBackground(Void... params) {

			// Examples: rotation 0 or 350 gives 90 for the rear camera and 270 for the front, 90
			// gives 180, 180 gives 270, and 270 gives 0. The boundary 45 belongs to the first
			// bucket.
			if (rotationDegree > 315 || rotationDegree <= 45) {
				if (cameraId == 1) {
					rotatedBitmap = rotateBitmap(sourceBitmap, 270);
				} else {
					rotatedBitmap = rotateBitmap(sourceBitmap, 90);
				}
			} else if (rotationDegree > 45 && rotationDegree <= 135)
				rotatedBitmap = rotateBitmap(sourceBitmap, 180);
			else if (rotationDegree > 135 && rotationDegree <= 225)
				rotatedBitmap = rotateBitmap(sourceBitmap, 270);
			else if (rotationDegree > 225 && rotationDegree <= 315)
				rotatedBitmap = rotateBitmap(sourceBitmap, 0);
			// With no density set, the bitmap is not rescaled for the display density when drawn.
			rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);

			// Crop bitmap

			if (flagMode == 1) { // landscape

				// Centre square crop. A 1920x1080 image gets x offset (1920-1080)/2 = 420 and
				// width 1920-840 = 1080, so the result is 1080x1080. The else branch does the same
				// vertically for tall images.
				if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
					croppedBitmap = Bitmap.createBitmap(
							rotatedBitmap,
							(rotatedBitmap.getWidth() - rotatedBitmap
									.getHeight()) / 2,
							0,
							rotatedBitmap.getWidth()
									- (rotatedBitmap.getWidth() - rotatedBitmap
											.getHeight()),
							rotatedBitmap.getHeight());
				} else {
					croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0,
							(rotatedBitmap.getHeight() - rotatedBitmap
									.getWidth()) / 2, rotatedBitmap.getWidth(),
							rotatedBitmap.getHeight()
									- (rotatedBitmap.getHeight() - rotatedBitmap
											.getWidth()));
				}
			} else if (flagMode == 0) { // portrait
				croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
						rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
			}
			// Mirror the front camera image
			if (cameraId == 1) {
				flippedBitmap = flipBitmap(croppedBitmap, FlipMode.HORIZONTAL);
				// remapBitmap recycles flippedBitmap on success, which is croppedBitmap too in the
				// no_flip branch; the later recycleBitmap calls skip recycled bitmaps.
				beautyBitmap = remapBitmap(flippedBitmap);
			} else {
				flippedBitmap = flipBitmap(croppedBitmap, FlipMode.no_flip);
				beautyBitmap = remapBitmap(flippedBitmap);
			}

			// Runs off the UI thread; the fields set here are read on the main thread by
			// onPostExecute and cleanup.
			return beautyBitmap;
		}

		@Override
		public void onPostExecute(Bitmap result) {

			// Applies BCAE_Act_Camera.lastFilter, keeps the result in resultBitmap for later
			// rotation, then saves it under uniqueId.
			FilterRenderer renderer = new FilterRenderer(
					BCAE_Act_Camera_Preview.this);
			renderer.setImage(result);
			renderer.setFilter(BCAE_Act_Camera.lastFilter);
			resultBitmap = renderer.getFilteredBitmap();
			previewImage.setImageBitmap(resultBitmap);
			saveBitmap(resultBitmap);
		

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot interact until onPostExecute dismisses it.
			dialog = new ProgressDialog(BCAE_Act_Camera_Preview.this);
			dialog.setMessage("Please wait..");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();

		}

	}
	

	// Rotate the image
	public final void rotateClockwise() {

		// Each tap turns the current result a further 90 degrees; four taps bring it back to its
		// first orientation. Every turn overwrites the same uniqueId file.
		resultBitmap = rotateBitmap(resultBitmap, 90);
		previewImage.setImageBitmap(resultBitmap);
		saveBitmap(resultBitmap);
		if (tempPath != null) {
			File localFile = new File(tempPath);
			deleteFileAndScan(localFile);
		}

	}

	// Shown when a GIF is picked
	public class UnsupportedGifRunnable implements Runnable {

		@Override
		public void run() {

			showToast("Image format not supported..");

		}

	}

	// Show given msg in toast
	public void showToast(String message) {
		// The static toast is shared, so a new message replaces any one still showing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	// Open Beauty Editor
	public class OpenBeautyEditorRunnable implements Runnable {

		public final String imagePath;

		public OpenBeautyEditorRunnable(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		public void run() {

			// Used for picked images; unlike openBeautyEditor it also finishes this activity.
			Intent intent = new Intent(context,
					com.QuaroTec.beauty.makeup.BCAE_Beauty_Activity.class); // Open Beauty
																		// Editor
																		// class
			intent.putExtra("imagePath", imagePath); // put image path to intent
			startActivity(intent);
			finish();
			System.gc();
		}
	}

	// Create image picker
	public final void createPicker() {
		// Reuses the requestCode field and restores the path that openPicker saved in resultPath.
		picker = new ImagePicker(this, requestCode, true);
		picker.setCallback(this);
		picker.restoreFilePath(resultPath);
	}

	public class UnsupportedImageRunnable implements Runnable {
		@Override
		public void run() {

			showToast("Image format not supported..");
		}
	}

	// Rotate Bitmap
	public Bitmap rotateBitmap(Bitmap bitmap, float angle) {
		Matrix matrix = new Matrix();
		// Rotation about the origin; createBitmap sizes the output to the rotated bounds, so 90 or
		// 270 swaps the sides, e.g. 1080x1920 becomes 1920x1080.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onError(final String cause) {
		// Posted to the UI thread because dialogs and toasts must be touched there; the message
		// depends on whether a path was already picked.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				showToast(pickedPath == null ? "Please select the image"
						: "Image not supported");
			}
		});
	}

	// Save Bitmap
	public void saveBitmap(Bitmap finalBitmap) {

		// The file name must match the path that openBeautyEditor builds.
		String root = MakeupAssets.appFolderPath;
		File myDir = new File(root);
		myDir.mkdirs();
		File file = new File(root + uniqueId + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				// JPEG at quality 100. A null bitmap throws NullPointerException, which is
				// swallowed, so the stream is still closed and the file still scanned.
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} catch (NullPointerException e) {
			} finally {
				bos.close();
			}
			MediaScannerConnection.scanFile(this,
					new String[] { file.getPath() }, null,
					new SaveScanListener());
		} catch (FileNotFoundException e) {
			showToast("Photo could not be saved");
		} catch (IOException e) {
			showToast("Photo could not be saved");
		}
		// Runs after every save, including saves from rotateClockwise; recycleBitmap skips null
		// and already-recycled bitmaps.
		recycleBitmap(sourceBitmap);
		recycleBitmap(rotatedBitmap);
		recycleBitmap(flippedBitmap);
		recycleBitmap(beautyBitmap);
		recycleBitmap(croppedBitmap);

	}

	public class SaveScanListener implements
			MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
	}

	// open beauty Editor
	public final void openBeautyEditor() {

		// The same path saveBitmap wrote; this activity stays open beneath the editor.
		String imagePath = MakeupAssets.appFolderPath + uniqueId
				+ ".jpg";
		Intent intent = new Intent(context, com.QuaroTec.beauty.makeup.BCAE_Beauty_Activity.class);
		intent.putExtra("imagePath", imagePath);
		startActivity(intent);

	}

	public final void showProgressDialog() {

		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Downloading file");
		progressDialog.setMessage("please wait.");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	/**
	 * Check if resource is an image
	 * 
	 * @param imagePath
	 *            the path to image
	 * @return true if resource is an image
	 */
	public final boolean isImageFile(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads the header dimensions without allocating pixels; a failure to
		// open the file is logged, not thrown.
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(imagePath)) {
			BitmapFactory.decodeStream(in, null,
					options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return options.outWidth != 0 && options.outHeight != 0;
	}

	/**
	 * Handle image path
	 */
	public final void handleImagePath(String path) {
		// A null path shows the unsupported-image toast and a GIF shows the GIF toast. A decodable
		// file opens the editor, and any other path does nothing.
		Runnable runnable = null;

		if (path == null) {
			runnable = new UnsupportedImageRunnable();
		} else if (isGifPath(path)) {
			runnable = new UnsupportedGifRunnable();
		} else if (isImageFile(path)) {
			runOnUiThread(new OpenBeautyEditorRunnable(path));
		}

		if (runnable != null) {
			runOnUiThread(runnable);
		}

	}

	public final void recycleBitmap(Bitmap bmp) {
		// The null and isRecycled guards let the same bitmap be passed many times, as the cleanup
		// paths do.
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}
}
