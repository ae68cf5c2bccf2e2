/*
 * Exit screen opened by back from the more-apps screen: a full-screen, untitled layout with a
 * four-column grid of promoted apps and two buttons. The grid reads the static apps list that the
 * more-apps screen's config parse fills, so it shows whatever the last parse left and is empty if
 * none ran. No goes to the more-apps screen, while Yes and the back key both go to the rate
 * screen; each path finishes this activity.
 */
package com.MinoMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.promo.ExitAppsAdapter;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

public class BCAE_ExitActivity extends Activity {
    public RecyclerView moreAppsGrid;
    public TextView noButton;
    public TextView yesButton;

    @Override
    public void onBackPressed() {
        // Back acts like Yes and removes this screen from the stack.
        startActivity(new Intent(this, BCAE_RateActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hh_activity_exit);
        moreAppsGrid = (RecyclerView) findViewById(R.id.grid_More_Appse);
        noButton = (TextView) findViewById(R.id.btnNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BCAE_ExitActivity.this, BCAE_MoreAppActivity.class);
                BCAE_ExitActivity.this.startActivity(i);
                BCAE_ExitActivity.this.finish();
            }
        });
        yesButton = (TextView) findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BCAE_ExitActivity.this, BCAE_RateActivity.class);
                BCAE_ExitActivity.this.startActivity(i);
                BCAE_ExitActivity.this.finish();
            }
        });
        moreAppsGrid.setLayoutManager(new GridLayoutManager(this, 4));
        ExitAppsAdapter appsAdapter = new ExitAppsAdapter(this, BCAE_MoreAppActivity.apps);
        moreAppsGrid.setAdapter(appsAdapter);
    }
}
