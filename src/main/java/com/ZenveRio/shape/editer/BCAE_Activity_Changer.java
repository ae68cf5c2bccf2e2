package com.ZenveRio.shape.editer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.makeup.face.MakeupAssets;
import app.makeup.media.scan.MediaScanner;

import com.QuaroTec.beauty.makeup.BCAE_Main_Activity;
import com.RenriVex.photo.BCAE_MyPhotos;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Body shape editor: shows the photo the main menu left in BCAE_Main_Activity.bitmap in the warp
 * view, whose mode the buttons choose (push 0, pull 1, smooth 2, drag 3). Save writes the warped
 * photo, at the photo's size, into the app's picture folder and opens My Creations.
 */
public class BCAE_Activity_Changer extends Activity implements View.OnClickListener {
    public BCAE_BodyView bodyView;
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_act_body_shape);

        bitmap = BCAE_Main_Activity.bitmap;
        bodyView = (BCAE_BodyView) findViewById(R.id.bodyView);
        bodyView.setWarpBitmap(bitmap);
        // The view takes the photo's size, so drawWarp shows all of it at scale 1.
        bodyView.getLayoutParams().width = bitmap.getWidth();
        bodyView.getLayoutParams().height = bitmap.getHeight();

        findViewById(R.id.btnPush).setOnClickListener(this);
        findViewById(R.id.btnPull).setOnClickListener(this);
        findViewById(R.id.btnSmooth).setOnClickListener(this);
        findViewById(R.id.btnDrag).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPush) {
            bodyView.setMode(0);
        } else if (id == R.id.btnPull) {
            bodyView.setMode(1);
        } else if (id == R.id.btnSmooth) {
            bodyView.setMode(2);
        } else if (id == R.id.btnDrag) {
            bodyView.setMode(3);
        } else if (id == R.id.btnReset) {
            bodyView.resetWarp();
        } else if (id == R.id.btnSave) {
            saveImage();
        }
    }

    public final void saveImage() {
        // drawWarp draws the mesh into warpedBitmap, so it gets a fresh bitmap of the photo's size.
        bodyView.warpedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bodyView.drawWarp(new Canvas(bodyView.warpedBitmap), true);

        new File(MakeupAssets.appFolderPath).mkdirs();
        String path = MakeupAssets.appFolderPath + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bodyView.getWarpBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            new MediaScanner().scanFile(this, path, Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(BCAE_Activity_Changer.this, BCAE_MyPhotos.class));
    }
}
