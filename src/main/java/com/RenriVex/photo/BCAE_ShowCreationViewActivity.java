/*
 * Shows one saved image with a native ad and offers two actions: share it or delete it. onCreate
 * reads the "imagePath" extra, loads the image with Glide and preloads an interstitial. The share
 * action shows the interstitial, then opens BCAE_LargeImageActivity with the same path. The delete
 * action removes the file, starts a FileScanner so the media index updates for that path, and
 * closes the screen.
 */
package com.RenriVex.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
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

public class BCAE_ShowCreationViewActivity extends Activity {
    public String imagePath;
    public LinearLayout shareAllLayout;
    public LinearLayout deleteLayout;

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_creationview);

        AdManager.getInstance().showNativeAd(this, (FrameLayout) findViewById(R.id.fl_adplaceholder4),
                (NativeAdLayout) findViewById(R.id.native_ad_container4));

        // Preloaded so the share click can show the interstitial without waiting.
        AdManager.getInstance().loadInterstitialAd(BCAE_ShowCreationViewActivity.this);

        ((TextView) findViewById(R.id.textViewHeader)).setText("Share Photo");

        // BCAE_MyPhotos puts the tapped file's absolute path under this key.
        this.imagePath = getIntent().getExtras().getString("imagePath");

        // The delete handler is attached to the view whose id is share_image_whatsapp.
        this.deleteLayout = (LinearLayout) findViewById(R.id.share_image_whatsapp);
        this.shareAllLayout = (LinearLayout) findViewById(R.id.share_image_shareall);
        Glide.with(this).load(this.imagePath).into((ImageView) findViewById(R.id.share_image_bitmaps));
        shareAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The share screen opens only from onAdClosed; this activity stays open, so
                    // going back from the share screen returns here.
                    AdManager.getInstance().showInterstitialAd(BCAE_ShowCreationViewActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(BCAE_ShowCreationViewActivity.this, BCAE_LargeImageActivity.class);
                            intent.putExtra("imagePath", imagePath);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });


        // This button deletes the shown image.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            public void onClick(View v) {

                try {

                    File fdelete = new File(imagePath);
                    // delete returns false when the file is missing or cannot be removed; the user
                    // then sees a retry toast and stays on this screen.
                    if (!fdelete.delete()) {
                        Toast.makeText(BCAE_ShowCreationViewActivity.this, "Please try again...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(BCAE_ShowCreationViewActivity.this, "File deleted successfully", Toast.LENGTH_LONG).show();
                    // Scanning the deleted path lets the media scanner update its entry for a file
                    // that no longer exists; the application context keeps the scan valid after
                    // finish destroys this activity.
                    new FileScanner(getApplicationContext(), new File(imagePath), null);
                    finish();

                } catch (Exception e) {

                }

            }
        });


    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the home/up item is handled here, by going back and finishing; every other item goes to
     * the default handling.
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
        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        /**
         * Connects immediately; the callbacks below scan the path and then disconnect, so callers
         * keep no reference.
         */
        public FileScanner(Context con, File file, String mime) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(con, this);
            this.connection.connect();
        }

        public void onMediaScannerConnected() {
            // The scan waits until the connection is ready; mimeType is null unless set, so the
            // scanner works out the type itself.
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            // One scan per instance, so the connection is released as soon as it reports
            // completion.
            this.connection.disconnect();
        }
    }
}
