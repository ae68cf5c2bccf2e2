/*
 * Shows the image file named by the "imagePath" intent extra, scaled to fit the screen, in a
 * GPUImageView, together with a row of 21 filter icons. onCreate sizes the bitmap and then builds
 * the row with addFilterItems. It must call setFilterClickListeners after that, because the
 * listeners find the icons again by the ids addFilterItems gives them. A click runs
 * FilterClickListener, which picks a filter by icon position, stores it in the shared
 * currentFilter and re-renders the view. The save control writes the filtered picture under a
 * timestamp name, and onPictureSaved reports it with a toast.
 */
package com.QuaroTec.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdManager;
import app.gpu.ImageFilter;
import app.makeup.face.MakeupAssets;
import app.makeup.filter.FilterEngine;
import app.makeup.filter.FilterEngine.FilterLoadListener;
import app.makeup.filter.FilterEngine.FilterType;

import com.aappslook.photoeditor.beauty.camera.BeautySelfieCamera.R;
import com.gpuimage.GPUImageView;

public class BCAE_Act_Filters extends Activity implements GPUImageView.OnPictureSavedListener {

	public View itemView;
	public LinearLayout filterContainer;
	public ImageView filterImage;
	/**
	 * Icons and labels are parallel arrays: entry i of each belongs to the icon with view id i and
	 * to switch case i in FilterClickListener.onClick, so both must keep the same length and
	 * order.
	 */
	public Integer[] filterIcons;
	public String[] filterNames;
	public TextView effectText;
	public GPUImageView gpuImage;
	/**
	 * imagePath is the source file, read once in onCreate; fileName holds the name used by the
	 * latest save.
	 */
	public String imagePath ,fileName;
	/**
	 * The filter last installed on gpuImage, shared by every FilterClickListener; it stays null
	 * until the first click.
	 */
	public ImageFilter currentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hh_actfilter);
		AdManager.getInstance().loadAds(BCAE_Act_Filters.this);
		gpuImage = (GPUImageView) findViewById(R.id.gpuimage);
		imagePath = getIntent().getStringExtra("imagePath");
		// The extra must name a decodable image, because decodeFile returns null otherwise and the
		// getWidth call below would throw.
		Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        float width = display.widthPixels;
        float height = display.heightPixels;
    	float bitmapWidth = myBitmap.getWidth();
    	float bitmapHeight = myBitmap.getHeight();
    	// Both ratios are kept so either side can be derived from the other; a 4000x3000 bitmap
    	// gives 1.333 and 0.75.
    	float widthToHeight = bitmapWidth / bitmapHeight;
    	float heightToWidth = bitmapHeight / bitmapWidth;
    	
		// Fit to the screen width, or to the screen height for tall images
		if (bitmapWidth > width || !(bitmapHeight > height) && (widthToHeight > .75f || !(heightToWidth > 1.5f)))
		{
			// && binds tighter than ||, so the width is fitted when the bitmap is wider than the
			// screen, or when it is no taller than the screen and not a narrow portrait (ratio
			// above 0.75, or height at most 1.5 times width). On a 1080x1920 screen a 4000x3000
			// bitmap becomes 1080x810, and a 500x400 one is scaled up to 1080x864.
			height = width * heightToWidth;
		}
		else
		{
			// Reached by a bitmap no wider than the screen but taller than it, or by a narrow
			// portrait; a 600x2400 bitmap on a 1080x1920 screen becomes 480x1920.
			width = height * widthToHeight;
		}
		
		
		// The float sizes are truncated to whole pixels, and the view's layout size is then set to
		// the scaled bitmap's size so the two match exactly.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap, (int) width, (int) height, false);
		gpuImage.getLayoutParams().height = scaledBitmap.getHeight();
		gpuImage.getLayoutParams().width = scaledBitmap.getWidth();
		gpuImage.setImage(scaledBitmap);
		TextView txtheader=(TextView)findViewById(R.id.filtertextheader);
		Typeface headerFont = Typeface.createFromAsset(getAssets(),
				MakeupAssets.fontPath);
		txtheader.setTypeface(headerFont);
		filterContainer = (LinearLayout) findViewById(R.id.cameraLinFilter2);
		filterNames = new String[] { "NONE", "1977", "AMARO", "BRANNAN",
				"EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",
				"NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL", "XPROLL", "MONOCHROME", "VIGNETTE", "GRAYSCALE", "SEPIA" };
		filterIcons = new Integer[] { R.drawable.photofilter1, R.drawable.photofilter2,
				R.drawable.photofilter3, R.drawable.photofilter4, R.drawable.photofilter5, R.drawable.photofilter6, R.drawable.photofilter7,
				R.drawable.photofilter8, R.drawable.photofilter9, R.drawable.photofilter10,
				R.drawable.photofilter11, R.drawable.photofilter12, R.drawable.photofilter13, R.drawable.photofilter14, R.drawable.photofilter15, R.drawable.photofilter16, R.drawable.photofilter17, R.drawable.photofilter18,
				R.drawable.photofilter19, R.drawable.photofilter20 , R.drawable.photofilter21  };
		
		effectText = (TextView) findViewById(R.id.cameraTxtEffects);

		// Order matters: the icons must be inflated and given their ids before the listeners look
		// them up by id.
		addFilterItems();
		setFilterClickListeners();
		
		// The save control only starts the write; the result arrives later in onPictureSaved.
		findViewById(R.id.linfilter).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				savePicture();
				
			}
		});
		
	}
	public void savePicture() {
		// Named after the millisecond clock, so each save gets a new file unless two saves fall in
		// the same millisecond.
		fileName = System.currentTimeMillis() + ".jpg";
		// Passing this registers the activity as the listener, which is how onPictureSaved gets
		// called for this save.
		gpuImage.saveToPictures(MakeupAssets.appFolderName, fileName, this);
	}

	@Override
	public void onPictureSaved(Uri uri) {
		Toast.makeText(this, R.string.filters_photo_saved, Toast.LENGTH_SHORT).show();
	}
	
	@SuppressLint("InflateParams")
	public final void addFilterItems() {
		for (int i = 0; i < filterIcons.length; i++) {
			// Inflated without a parent and added by hand below; itemView and filterImage are
			// overwritten on each pass and end up referring to the last icon.
			itemView = getLayoutInflater().inflate(R.layout.item_filter, null);
			filterImage = (ImageView) itemView.findViewById(R.id.overlayImg);
			TextView txtname = (TextView) itemView.findViewById(R.id.overlayTxt);
			txtname.setText(filterNames[i]);
			txtname.setTextSize(8);
			txtname.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The loop index becomes the view id: setFilterClickListeners and onClick find each
			// icon again with findViewById(i), and FilterClickListener reads it back as its
			// position.
			filterImage.setId(i);
			filterImage.setImageResource(filterIcons[i]);
			filterImage.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			filterImage.setPadding(10, 10, 10, 10);
			filterContainer.addView(itemView);
		}
	}

	public final void setFilterClickListeners() {
		for (int i = 0; i < filterIcons.length; i++) {
			// Searches the activity's whole view tree, so the icon ids 0 to 20 must stay unique
			// within it.
			ImageView overlayItemView = (ImageView) findViewById(i);
			overlayItemView.setOnClickListener(new FilterClickListener(
					overlayItemView));
		}
	}

	/**
	 * One listener per icon; position is fixed at construction from the icon's id and selects both
	 * the label text and the filter.
	 */
	public class FilterClickListener implements View.OnClickListener {

		public ImageView filterView = null;
		public int position;

		public FilterClickListener(ImageView overlayView) {
			filterView = overlayView;
			position = filterView.getId();
		}
		/**
		 * Asks FilterEngine for the numbered filter; the callback installs whatever it delivers
		 * and only then re-renders, so the image changes when loading reports back.
		 */
		public void applyFilter(int index) {
			new FilterEngine().load(index, getApplicationContext(), new FilterLoadListener() {
				
				@Override
				public void onFilterLoaded(ImageFilter filter) {
					setCurrentFilter(filter);
	                gpuImage.requestRender();
					
				}
			});;
			
		}
		 /**
		  * Replaces the filter only when none is set yet, or when the new one is non-null and of a
		  * different class. Picking a filter of the same class as the current one leaves the view
		  * unchanged, and a null result never replaces an existing filter.
		  */
		 public void setCurrentFilter(ImageFilter filter) {
		        if (currentFilter == null || filter != null && !currentFilter.getClass().equals(filter.getClass())) {
		            currentFilter = filter;
		            gpuImage.setFilter(currentFilter);
		        }
		    }

		@Override
		public void onClick(View v) {
			// Gives the clicked icon the top bar colour and resets every other icon to white, so
			// only one icon looks selected.
			for (int i = 0; i < filterIcons.length; i++) {
				 ((ImageView) findViewById(i)).setBackgroundColor(i == v.getId() ? getResources()
                         .getColor(R.color.colortopbar) : Color.WHITE);
			}

			effectText.setVisibility(View.VISIBLE);
			effectText.setText(filterNames[position]);
			effectText.setTextSize(30);
			// Hides the label after 5000 ms. Earlier hide tasks are not removed, so after two
			// quick clicks the first click's task can hide the newer label early.
			effectText.postDelayed(new HideEffectTextTask(), 5000);

			// Cases 0 and 17 to 20 build a fixed filter type directly and render at once; cases 1
			// to 16 pass the position to applyFilter, which renders when loading completes.
			switch (position) {
				case 0://NONE: white balance
					 setCurrentFilter(FilterEngine.create(BCAE_Act_Filters.this, FilterType.WHITE_BALANCE));
					 gpuImage.requestRender();
					break;
				case 1://1977
					applyFilter(1);
					break;
				case 2://AMARO
					applyFilter(2);
					break;
				case 3://BRANNAN
						applyFilter(3);
						break;
				case 4://EARLYBIRD
						applyFilter(4);
						break;
				case 5://HEFE
						applyFilter(5);
						break;
				case 6://HUDSON
						applyFilter(6);
						break;
				case 7://INKWELL
					applyFilter(7);
					break;
				case 8://LOMO
						applyFilter(8);
						break;
				case 9://LORD KELVIN
						applyFilter(9);
						break;
				case 10://NASHVILLE
						applyFilter(10);
						break;
				case 11://RISE
						applyFilter(11);
						break;
				case 12://SIERRA
						applyFilter(12);
						break;
				case 13://SUTRO
						applyFilter(13);
						break;
				case 14://TOASTER
						applyFilter(14);
						break;
				case 15://VALENCIAL
						applyFilter(15);
						break;
				case 16://XPROLL
						applyFilter(16);
						break;
				case 17://Monochrome
					 setCurrentFilter(FilterEngine.create(BCAE_Act_Filters.this, FilterType.MONOCHROME));
					 gpuImage.requestRender();
					break;
				case 18://Vignette
					 setCurrentFilter(FilterEngine.create(BCAE_Act_Filters.this, FilterType.VIGNETTE));
					 gpuImage.requestRender();
					break;
				case 19:////Greyscale
					 setCurrentFilter(FilterEngine.create(BCAE_Act_Filters.this, FilterType.GRAYSCALE));
					 gpuImage.requestRender();
					break;
				case 20:////Sepia
					 setCurrentFilter(FilterEngine.create(BCAE_Act_Filters.this, FilterType.SEPIA));
					 gpuImage.requestRender();
					break;
				default:
					break;
			}
		}

		/**
		 * Posted with a delay from onClick; it only hides the label and does not touch the filter
		 * state.
		 */
		public class HideEffectTextTask implements Runnable {
			@Override
			public void run() {
				effectText.setVisibility(View.INVISIBLE);
			}
		}
	}


}
