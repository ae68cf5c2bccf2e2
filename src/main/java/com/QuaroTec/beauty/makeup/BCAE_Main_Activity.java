/*
 * Serves as the home screen, whose buttons open a photo in the beauty, makeup or body-shape
 * editors, the saved-photos list or the camera. Beauty and makeup picks go through an ImagePicker
 * under request code 291, and its callbacks path-check the file before a Runnable on the UI thread
 * opens the editor chosen by makeupMode. Body-shape picks use a plain ACTION_GET_CONTENT intent
 * under code 50000 and hand a screen-fitted bitmap on through the static bitmap field. Every
 * button first calls checkPermissions(), and MakeupAssets' static flags are set before each launch
 * to mark which feature started it.
 */
package com.QuaroTec.beauty.makeup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;

import app.image.picker.ImagePicker;
import app.image.picker.ImagePickerCallback;
import app.image.picker.ImagePickerCancel;
import app.image.picker.ImagePickerResult;

import app.makeup.face.MakeupAssets;

import com.MinoMex.BCAE_ExitActivity;
import com.QuaroTec.camera.BCAE_Act_Camera;
import com.ZenveRio.shape.editer.BCAE_Activity_Changer;
import com.RenriVex.photo.BCAE_MyPhotos;
import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.facebook.ads.NativeAdLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BCAE_Main_Activity extends Activity implements ImagePickerCallback {
    /**
     * Static, so showToast() can cancel whatever message any instance showed last before showing a
     * new one.
     */
    public static Toast toast;
    /**
     * Body-shape image, loaded and scaled in onActivityResult before BCAE_Activity_Changer is
     * started.
     */
    public static Bitmap bitmap;
    public static int screenWidth;
    /**
     * Set on a beauty or makeup tap and cleared by a Runnable posted 1000 ms later, so repeat taps
     * within that second do not open a second picker.
     */
    public boolean busy = false;
    /**
     * Read by SelectedImageTask when the pick returns: true opens BCAE_MakeUp_Activity, false
     * opens BCAE_Beauty_Activity.
     */
    public boolean makeupMode = false;


    public Context activityContext;
    public ProgressDialog progressDialog;
    public ImagePicker pickerLoader;

    /**
     * File path reported by the picker right after it starts, kept so reopenPicker() can restore
     * it on a fresh loader.
     */
    public String imagePath;
    public String selectedPath;

    public int pickerRequestCode;
    /**
     * Bounds for the body-shape bitmap, worked out in onCreate from the display size minus fixed
     * dp margins.
     */
    public float maxWidth;
    public float maxHeight;

/*...................................GALARY BEAUTY........................................*/
    public void Beauty(View v) {

        // When any permission is missing, checkPermissions() has already asked for it, so the tap
        // is dropped and must be repeated after granting.
        if (!checkPermissions())
            return;

        MakeupAssets.sharedFlagOne = Boolean.TRUE;
        MakeupAssets.sharedFlagTwo = Boolean.FALSE;
        makeupMode = false;

        if (!busy) {
            busy = true;
            // Only this posted reset clears busy, so it must stay paired with setting it to true.
            v.postDelayed(new BeautyBusyResetTask(), 1000);
            launchPicker();
        }
    }

/*..................................GALARY BODYSHAPE......................................*/
    public void Bodyshape(View v) {

        if (!checkPermissions())
            return;

        MakeupAssets.sharedFlagOne = Boolean.FALSE;
        MakeupAssets.sharedFlagTwo = Boolean.TRUE;

        Intent pictureActionIntent = new Intent();
        pictureActionIntent.setType("image/*");
        pictureActionIntent.setAction(Intent.ACTION_GET_CONTENT);
        // No busy guard here, so quick double taps can start the gallery twice.
        startActivityForResult(pictureActionIntent, 50000);
    }
/*...................................GALARY MAKEUP........................................*/
    public void Makeup(View v) {

        if (!checkPermissions())
            return;

        MakeupAssets.sharedFlagOne = Boolean.FALSE;
        MakeupAssets.sharedFlagTwo = Boolean.FALSE;
        makeupMode = true;

        if (!busy) {
            busy = true;
            v.postDelayed(new MakeupBusyResetTask(), 1000);
            launchPicker();
        }
    }
/*......................................MY CREATION.......................................*/
    public void Creation(View v) {

        if (!checkPermissions())
            return;

        MakeupAssets.sharedFlagOne = Boolean.FALSE;
        MakeupAssets.sharedFlagTwo = Boolean.FALSE;

        // Navigation happens only inside onAdClosed, so the next screen opens after the
        // interstitial callback fires.
        AdManager.getInstance().showInterstitial(BCAE_Main_Activity.this, new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(activityContext, BCAE_MyPhotos.class));
            }
        });
    }
/*........................................CAMERA..........................................*/
    public void Camera(View v) {

        if (!checkPermissions())
            return;

        AdManager.getInstance().showInterstitial(BCAE_Main_Activity.this, new AdManager.AdCallback() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(activityContext, BCAE_Act_Camera.class));
            }
        });
    }

    @Override
    public void onImagePicked(ImagePickerResult image) {
        // Dismisses the dialog that onActivityResult showed before calling handleResult.
        dismissProgress();
        selectedPath = image.getFilePath();
        handleSelectedPath(selectedPath);

    }

    @Override
    public void onPickCancelled(ImagePickerCancel reason) {
    }

    @Override
    public void onError(String reason) {
        // Posted to the UI thread because ErrorTask touches the progress dialog and a toast.
        runOnUiThread(new ErrorTask());
    }

    public final void launchPicker() {
        // Must match the 291 checked in onActivityResult, and reopenPicker() reuses this field.
        pickerRequestCode = 291;
        pickerLoader = new ImagePicker(this, pickerRequestCode, true);
        pickerLoader.setCallback(this);
        pickerLoader.startPicking();
        try {
            // Failures here are only printed, leaving imagePath at its earlier value.
            imagePath = pickerLoader.getFilePath();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, including the case where progressDialog was never created.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public boolean isGif(String path) {
        // Case-sensitive: ".gif" and ".GIF" match, but a mixed form such as ".Gif" does not.
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    @SuppressLint("InlinedApi")
    public final boolean checkPermissions() {
        // Below API 23 permissions come from install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        // Requests only the ones not yet granted, under code 555; returning false tells the caller
        // to stop.
        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 555);
        return false;
    }

    public final void showPermissionDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        Button settings = (Button) dialog.findViewById(R.id.btn_permition_dos);
        Button later = (Button) dialog.findViewById(R.id.btn_permition_later);

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Points the settings screen at this app's own details page so the user can grant
                // permissions there.
                i.setData(Uri.fromParts("package", getPackageName(), null));
                BCAE_Main_Activity.this.startActivity(i);
                Toast.makeText(getApplicationContext(), "Please Give Permission First !!!", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    public final void reopenPicker() {
        pickerLoader = new ImagePicker(this, pickerRequestCode, true);
        pickerLoader.setCallback(this);
        pickerLoader.restoreFilePath(imagePath);
    }

    public final void showProgress() {
        // The dialog is not cancelable and cannot be closed by touch, so it stays up until
        // dismissProgress() runs.
        progressDialog = new ProgressDialog(activityContext, android.R.style.Theme_Holo_Light_Dialog);
        progressDialog.setTitle("Photo Selection");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void launchActivity(Intent i) {
        startActivity(i);
    }

    public final boolean isDecodableImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read to fill outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that cannot be opened or parsed is rejected when either dimension is zero.
        return options.outWidth != 0 && options.outHeight != 0;
    }

    public final void handleSelectedPath(String path) {
        // A null path from the picker gets the format toast and stops here.
        if (path == null) {
            runOnUiThread(new FormatErrorTask());
            return;
        }
        // Order matters: the GIF check comes first, so GIFs are rejected without being read. A
        // non-GIF that fails isDecodableImage gets no message.
        if (isGif(path))
            runOnUiThread(new UnsupportedFormatTask());
        else if (isDecodableImage(path)) {
            runOnUiThread(new SelectedImageTask(path));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the beauty / makeup image picker
        if (resultCode == RESULT_OK && requestCode == 291) {
            // handleResult is called on pickerLoader right after, so a missing loader is first
            // rebuilt from the stored request code and imagePath.
            if (pickerLoader == null)
                reopenPicker();
            // The progress dialog is shown before the data is handed on, so onImagePicked(), or
            // ErrorTask on failure, can dismiss it.
            showProgress();
            pickerLoader.handleResult(requestCode, data);
        }
        // result of the body shape gallery pick
        if (resultCode == RESULT_OK && requestCode == 50000) {
            try {
                // Loaded within maxWidth by maxHeight, then scaled again to fit those same bounds
                // as ints. Any failure, such as null data, is printed and the editor is not
                // opened.
                bitmap = MakeupAssets.loadScaledBitmap(BCAE_Main_Activity.this, data.getData(), maxWidth, maxHeight);
                bitmap = MakeupAssets.scaleBitmapToFit(bitmap, (int) maxWidth, (int) maxHeight);
                startActivity(new Intent(BCAE_Main_Activity.this, BCAE_Activity_Changer.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit screen instead of finishing this activity.
        startActivity(new Intent(BCAE_Main_Activity.this, BCAE_ExitActivity.class));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flag is set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hh_activity_main);
        activityContext = this;

        AdManager.getInstance().init(this);
        AdManager.getInstance().loadNativeAd(this, (FrameLayout) findViewById(R.id.fl_adplaceholder1),(NativeAdLayout) findViewById(R.id.native_ad_container1));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Leaves a 4 dp side margin and 109 dp vertical margin; for example, on a 1080-pixel-wide
        // screen where dpToPx(this, 4) returns 11, maxWidth is 1069.
        maxWidth = displayMetrics.widthPixels - MakeupAssets.dpToPx(this, 4);
        maxHeight = displayMetrics.heightPixels - MakeupAssets.dpToPx(this, 109);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Static copy of the same width bound as an int, readable without an instance.
        screenWidth = metrics.widthPixels - MakeupAssets.dpToPx(this, 4);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(new DisplayMetrics());


        // Asks for all three permissions at startup under code 1; the answer is handled in
        // onRequestPermissionsResult the same way as code 555.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the first permission in the request order. A
        // denial there brings up the dialog that links to app settings.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            showPermissionDialog();
    }

    public class BeautyBusyResetTask implements Runnable {
        @Override
        public void run() {
            busy = false;
        }
    }

    public class MakeupBusyResetTask implements Runnable {
        @Override
        public void run() {
            busy = false;
        }
    }

    public class ErrorTask implements Runnable {

        @Override
        public void run() {
            dismissProgress();
            // Text depends on whether onImagePicked had already stored a path before the failure.
            showToast(selectedPath == null ? "Please select the image" : "Image not supported");
        }
    }

    /**
     * Used when the picker returns a null path.
     */
    public class FormatErrorTask implements Runnable {
        @Override
        public void run() {
            showToast("Image format not supported..");
        }
    }

    /**
     * Used for GIF files, which handleSelectedPath turns away by extension.
     */
    public class UnsupportedFormatTask implements Runnable {
        @Override
        public void run() {
            showToast("Image format not supported..");
        }
    }

    public class SelectedImageTask implements Runnable {
        /**
         * Path passed to the editor as the "imagePath" extra.
         */
        public final String path;

        public SelectedImageTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // makeupMode was set by whichever button started the pick; both branches show an
            // interstitial and open the editor only once it closes.
            if (makeupMode)
                AdManager.getInstance().showInterstitial(BCAE_Main_Activity.this, new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(activityContext, BCAE_MakeUp_Activity.class);
                        intent.putExtra("imagePath", path);
                        launchActivity(intent);
                    }
                });
            else {
                AdManager.getInstance().showInterstitial(BCAE_Main_Activity.this, new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(activityContext, BCAE_Beauty_Activity.class);
                        intent.putExtra("imagePath", path);
                        launchActivity(intent);
                    }
                });
            }
        }
    }

}
