/*
 * A full-screen, title-less screen with two text buttons. The store link is built from this app's
 * own package name, and Exit ends the screens through finishAffinity.
 */
package com.MinoMex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

/**
 * Last screen before leaving: Rate opens the app's store page, Exit closes every screen of the
 * app.
 */
public class BCAE_RateActivity extends Activity {
    public TextView rateButton;
    public TextView exitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be dropped before setContentView, since Android throws when a window
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hh_activity_rate);
        rateButton = (TextView) findViewById(R.id.btnRate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPackageName makes the link point at whatever package this app is installed
                // under.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                BCAE_RateActivity.this.startActivity(i);
            }
        });
        exitButton = (TextView) findViewById(R.id.btnExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity finishes this activity and those beneath it in the current task
                // that share its affinity.
                BCAE_RateActivity.this.finishAffinity();
            }
        });
    }
}
