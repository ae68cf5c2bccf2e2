/*
 * Lists every file in MakeupAssets.appFolderPath in a grid and opens the tapped one in
 * BCAE_ShowCreationViewActivity after an interstitial ad. loadPhotos builds a fresh PhotoAdapter,
 * attaches it and fills it with absolute paths; it runs in onCreate and again in onResume, so the
 * grid reflects files deleted on the detail screen. PhotoAdapter inflates a cell for each position
 * and loads its image with Glide, and each cell's PhotoClickListener keeps its position so it can
 * look up the path after the ad closes.
 */
package com.RenriVex.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.AdManager;
import app.makeup.face.MakeupAssets;
import com.bumptech.glide.Glide;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;

import java.io.File;
import java.util.ArrayList;

public class BCAE_MyPhotos extends Activity
{
	public GridView gridView;
	public PhotoAdapter adapter;
	
	public void loadPhotos()
	{
		// A new adapter is created on every call, so calling this repeatedly replaces the list
		// instead of adding duplicate paths.
		adapter = new PhotoAdapter(BCAE_MyPhotos.this);
		gridView.setAdapter(adapter);
		
		try
		{
			// listFiles returns null when the folder is missing, the for loop then throws, and the
			// catch leaves the grid empty; every entry in the folder is added, with no filtering
			// by type.
			File[] listFile = new File(MakeupAssets.appFolderPath).listFiles();
			for (File file : listFile)
			{
				adapter.addPath(file.getAbsolutePath());
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.hh_activity_myphotos);

		AdManager.getInstance().showBannerAd(BCAE_MyPhotos.this, (LinearLayout) findViewById(R.id.banner_container6));
		// The interstitial is loaded here so it is ready to show when a photo is tapped.
		AdManager.getInstance().loadInterstitialAd(BCAE_MyPhotos.this);

		((TextView)findViewById(R.id.textViewHeader)).setText("Creation");
		
		gridView = (GridView)findViewById(R.id.gridView);
		loadPhotos();
		
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onPause()
	{
		super.onPause();
	}
	
	public void onResume()
	{
		super.onResume();
		// onResume also follows onCreate, so on first start the list is built twice, with the
		// second adapter replacing the first.
		loadPhotos();
	}
	
	public void onStart()
	{
		super.onStart();
	}
	
	public void onStop()
	{
		super.onStop();
	}
	
	public class PhotoAdapter extends BaseAdapter
	{
		public ArrayList<String> paths = new ArrayList<String>();
		public LayoutInflater inflater;
		
		public PhotoAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		public void addPath(String path)
		{
			paths.add(path);
		}
		
		@Override
		public int getCount()
		{
			return paths.size();
		}
		
		@Override
		public Object getItem(int index)
		{
			return null;
		}
		
		@Override
		public long getItemId(int index)
		{
			return index;
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int index, View view, ViewGroup parent)
		{
			// A new cell is inflated on every call and the recycled view is ignored, which is why
			// the ViewHolder lint warning is suppressed.
			view = inflater.inflate(R.layout.grid_item2, parent, false);
			
			ImageView imageView = (ImageView)view.findViewById(R.id.img_id);
			imageView.setOnClickListener(new PhotoClickListener(index));
			
			Glide.with(BCAE_MyPhotos.this).load(paths.get(index)).into(imageView);
			
			return view;
		}
		
		public class PhotoClickListener implements View.OnClickListener
		{
			public final int position;

			public PhotoClickListener(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				// Navigation happens only in onAdClosed, so opening the photo depends on AdManager
				// calling that callback; finish then removes this grid from the back stack.
				AdManager.getInstance().showInterstitialAd(BCAE_MyPhotos.this, new AdManager.AdCallback(){
					@Override
					public void onAdClosed() {
						Intent intent = new Intent(BCAE_MyPhotos.this, BCAE_ShowCreationViewActivity.class);
						intent.putExtra("imagePath", PhotoAdapter.this.paths.get(position));
						startActivity(intent);
						finish();
					}
				});
			}
		}
	}
}
