/*
 * Shows one saved image full screen with a native ad and offers two share actions. onCreate reads
 * the "imagePath" extra, starts a FileScanner so the media scanner indexes the file, loads the
 * image with Glide and wires two click listeners. Both listeners resolve a content URI through
 * getMediaUri and send it in an ACTION_SEND intent, one through a chooser and one restricted to a
 * single package. FileScanner connects to MediaScannerConnection, scans once connected and
 * disconnects when the scan completes.
 */
package com.RenriVex.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdManager;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;

import java.io.File;

public class BCAE_LargeImageActivity extends Activity {

    // Looks up the MediaStore content URI of an image file, inserting it if it is not indexed yet.
    public static Uri getMediaUri(Context context, File imageFile) {
        // The lookup matches this absolute path against the DATA column, so it only finds a row
        // stored under exactly the same path string.
        String filePath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] {filePath}, null);
        // With a matching row, the _ID is appended to the fixed images base URI; for example, id
        // 42 gives that base with "/42" added.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            // The cursor is closed on both branches before anything is returned.
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no indexed row, a new MediaStore row is inserted with only DATA set, and insert
            // returns its URI; if the file does not exist, null is returned.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /**
     * Set from the intent extra in onCreate and read again by both click listeners when they run.
     */
    public String imagePath;
    public LinearLayout shareAllLayout;
    public LinearLayout whatsappLayout;

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first, ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_activity_large_image);

        AdManager.getInstance().showNativeAd(BCAE_LargeImageActivity.this, (FrameLayout) findViewById(R.id.fl_adplaceholder3),
                (NativeAdLayout) findViewById(R.id.native_ad_container3));

        ((TextView) findViewById(R.id.textViewHeader)).setText("Share Photo");

        Bundle bundle = getIntent().getExtras();
        // The caller passes the file path under the "imagePath" key; BCAE_ShowCreationViewActivity
        // does this when opening this screen.
        imagePath = bundle.getString("imagePath");

        final File file = new File(imagePath);

        // The scan is asynchronous, so getMediaUri may run before the file is indexed; in that
        // case its insert branch creates the row instead.
        new FileScanner(getApplicationContext(), file, null);

        this.whatsappLayout = (LinearLayout) findViewById(R.id.share_image_whatsapp);
        this.shareAllLayout = (LinearLayout) findViewById(R.id.share_image_shareall);
        Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.share_image_bitmaps));

        // Shares through the system chooser, letting the user pick any app that accepts an image.
        shareAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    Uri uri = getMediaUri(getApplicationContext(), new File(imagePath));
                    intent.setType("image/*");

                    // The caption holds the app name plus a store listing address built from this
                    // package name.
                    intent.putExtra(Intent.EXTRA_TEXT, " Created By : " + BCAE_LargeImageActivity.this.getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + BCAE_LargeImageActivity.this.getPackageName());

                    intent.putExtra("android.intent.extra.STREAM", uri);
                    // Any exception thrown while building or starting the intent is logged and
                    // shown as a retry toast.
                    startActivity(Intent.createChooser(intent, "Share image using"));

                } catch (Exception e) {
                    Log.i("Exception", String.valueOf(e.getMessage()));
                    Toast.makeText(BCAE_LargeImageActivity.this, "Please try again...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                try {

                    Uri contentUri = getMediaUri(getApplicationContext(), new File(imagePath));

                    final Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/*");
                    if (imagePath != null) {
                        i.putExtra(Intent.EXTRA_STREAM, contentUri);

                        // setPackage limits the intent to one app; if it is not installed,
                        // startActivity throws, and the catch below shows a toast.
                        i.setPackage("com.whatsapp");
                        // The text caption is added only below API 24; from 24 on, only the image
                        // stream is sent.
                        if(Build.VERSION.SDK_INT < 24){
                            i.putExtra(Intent.EXTRA_TEXT, " Created By : " + BCAE_LargeImageActivity.this.getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id="+BCAE_LargeImageActivity.this.getPackageName());
                        }
                        startActivity(i);

                    }
                } catch (Exception e) {

                    Toast toast = Toast.makeText(BCAE_LargeImageActivity.this, "Please try again...", Toast.LENGTH_SHORT);
                    // Centers the toast and halves its default offsets.
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                }
            }
        });

    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the home/up item is handled here, by going back and finishing; every other item falls
     * through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        super.onBackPressed();
        finish();
        return true;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    // Asks the media scanner to scan a single file.
    public final class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scanner;
        public String mimeType;

        /**
         * Connecting in the constructor starts the whole scan; because this instance is the
         * client, the callbacks below drive it, and the caller keeps no reference.
         */
        public FileScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        /**
         * scanFile is called only after the connection is up; a null mimeType lets the scanner
         * infer the type from the file extension.
         */
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        /**
         * Disconnects after the single scan, releasing the binding to the scanner service.
         */
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }
}
