/*
 * Loads an image into a crop view, finds its content bounds with OpenCV edge detection, and widens
 * them by user-set percentages into a normalized rectangle. onCreate reads preferences and intent
 * extras, hands each seek bar and button to a listener object along with an index, sets control
 * visibility by caller, and then starts an asynchronous load whose processor is a CropListener
 * bound to this activity. calcCropBounds and toNormalizedRect are static and take the activity
 * explicitly. toNormalizedRect reads sourceBitmap and the percent fields, so sourceBitmap must be
 * set before it runs. onDestroy recycles that bitmap.
 */
package com.veltazo.comicscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import common.ViewerOptions;
import compat.CompatActivity;
import fileops.LocaleContextWrapper;
import unnamed.ActivityCallback;
import unnamed.AnimatorListener;
import unnamed.ClickListener;
import unnamed.CropListener;
import unnamed.CropSettings;
import unnamed.ImageLoadCallback;
import unnamed.SeekBarListener;
import unnamed.SettingsProvider;

public class CropActivity extends CompatActivity
{
	/**
	 * Built in onCreate from a configured DisplayImageOptions.Builder.
	 */
	public DisplayImageOptions cropOptions;
	
	public ImageLoader iloader = null;
	
	public CropImageView cp = null;
	
	public SeekBar sb1, sb2;
	
	// Preference values
	public boolean ctrlsShown;
	public boolean autoChecked;
	public int percentVert, percentHori;
	
	public boolean cropPending;
	
	// Activity called history 
	public int caller;
	// cropTo path 
	public String cudir;
	// Messenger passed in by the caller
	public Messenger captureHandler;
	// Page mode and spread options
	public int pageOption; public int spread;
	
	/**
	 * Returns content bounds in bitmap pixel coordinates: rows come from all edges, columns only
	 * from edges outside the top and bottom bands. If no edges are found, or any OpenCV or
	 * native-link failure occurs, it returns the 1x1 rectangle at the origin.
	 */
	public static Rect calcCropBounds(CropActivity x, Bitmap bm_i) {
		
	    Bitmap bm = bm_i;
	
	    // OpenCV's native code (org.bytedeco's opencv_java) must be loaded before the first OpenCV
	    // class is used; a failure is only printed and later caught by the outer handler.
	    try {
	    	org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
	    } catch (Exception | UnsatisfiedLinkError e) {
	    	e.printStackTrace();
	    }
	
	    // The pixel copy below takes ARGB_8888, so other configs are converted first, and the
	    // pixels are then read as RGBA (the byte order of ARGB_8888 in memory).
	    if (bm.getConfig() != Bitmap.Config.ARGB_8888)
	        bm = bm_i.copy(Bitmap.Config.ARGB_8888, false);
	
		Mat mat_tmp = null, mat_imgsrc = null, mat_idx = null, mat_eidx = null;
		try {
	
	        mat_tmp = new Mat(bm.getHeight(), bm.getWidth(), CvType.CV_8UC4);
	        mat_imgsrc = new Mat();
	        mat_idx = new Mat();
	        mat_eidx = new Mat();
	        
	        java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocate(bm.getByteCount());
	        bm.copyPixelsToBuffer(pixels);
	        mat_tmp.put(0, 0, pixels.array());
	        // convert to grayscale
	        Imgproc.cvtColor(mat_tmp, mat_imgsrc, Imgproc.COLOR_RGBA2GRAY);
	
	        try {
		        // apply smoothing before edge detection
		        if (mat_imgsrc.width()>1000 && mat_imgsrc.height()>1000) {
			        Imgproc.GaussianBlur(mat_imgsrc, mat_imgsrc, new org.opencv.core.Size(9, 3), 5, 3);
		        } else if (mat_imgsrc.width()>500 && mat_imgsrc.height()>500) {
			        Imgproc.GaussianBlur(mat_imgsrc, mat_imgsrc, new org.opencv.core.Size(7, 3), 5, 3);
		        }
	        } catch (CvException e) {
	        	e.printStackTrace();
	        }
	
			 // Canny with thresholds 70 and 200, aperture 3 and the L1 gradient writes nonzero
			 // pixels at edges into mat_eidx.
			 Imgproc.Canny(mat_imgsrc, mat_eidx, 70, 200, 3, false);
	        // Collects the coordinates of every edge pixel into mat_idx; an empty result means the
	        // image has no edges.
	        Core.findNonZero(mat_eidx, mat_idx);
	
	        if (mat_idx.empty()) {		// fail-safe
	            return new Rect(0, 0, 1, 1);
	        }
	
	        // Box around all edges; only its vertical extent is used in the result.
	        org.opencv.core.Rect odetr = Imgproc.boundingRect(new MatOfPoint(mat_idx));
	
	        // blank out top and bottom bands before measuring the horizontal bounds
	        int margin = mat_imgsrc.rows()/17;
	   		Imgproc.rectangle(mat_eidx, new Point(0,0), new Point((double)mat_imgsrc.cols(),margin), new Scalar(0,0,0), -1);
	    	Imgproc.rectangle(mat_eidx, new Point(0,(double)mat_imgsrc.rows()-margin), new Point((double)mat_imgsrc.cols(),(double)mat_imgsrc.rows()), new Scalar(0,0,0), -1);
	        // mat_idx is reused and now holds only the edges left outside the bands.
	        Core.findNonZero(mat_eidx, mat_idx);
	
	        // If every edge lay inside the bands, idetr stays the empty rectangle at 0, so both
	        // left and right become 0.
	        org.opencv.core.Rect idetr = new org.opencv.core.Rect();
	        if (!mat_idx.empty())
	        	idetr = Imgproc.boundingRect(new MatOfPoint(mat_idx));
	
	        // Right and bottom are exclusive in android.graphics.Rect, so width and height are
	        // added to the origin.
	        Rect rdetr = new Rect(idetr.x, odetr.y, idetr.x+idetr.width, odetr.y+odetr.height);
	    	
	        return rdetr;
		} catch (Exception | UnsatisfiedLinkError | NoClassDefFoundError ex) {
			ex.printStackTrace();
	        return new Rect(0, 0, 1, 1);
		} finally {
			// The matrices' native buffers are freed here, on every return.
			for (Mat mat : new Mat[] {mat_tmp, mat_imgsrc, mat_idx, mat_eidx})
				if (mat != null) mat.release();
		}
	}
	
	/**
	 * Pads the bounds, clamps them to the bitmap, and returns fractions of its size; the RectF's
	 * right and bottom fields hold width and height fractions, not coordinates. Example: width
	 * 1000, left 100, right 850, percentHori 20 gives max(100,150)=150 and padding 30, so left is
	 * 70 and right 880, returning left 0.07 and width 0.81.
	 */
	public static RectF toNormalizedRect(CropActivity x, Rect rdetr_i) {
	
		int xl = rdetr_i.left;
		int yt = rdetr_i.top;
		int xr = rdetr_i.right;
		int yb = rdetr_i.bottom;
	
		// bitmap size
		int srcx = x.sourceBitmap.getWidth();
		int srcy = x.sourceBitmap.getHeight();
	    
	    // Padding is a percentage of the larger outer margin on that axis, truncated by integer
	    // division; 0 percent leaves the bounds unchanged.
	    int hpixels = x.percentHori*Math.max(xl,(srcx-xr))/100;
	    int vpixels = x.percentVert*Math.max(yt,(srcy-yb))/100;
	    
	    xl-=hpixels;
	    xr+=hpixels;
	    yt-=vpixels;
	    yb+=vpixels;
	    
		// Clamping keeps the fractions within 0 to 1 even when padding runs past the edges.
		if (xl<0) xl=0;
		if (xr>srcx) xr=srcx;
		if (yt<0) yt=0;
		if (yb>srcy) yb=srcy;
	    
		return new RectF((float)xl/(float)srcx,
		(float)yt/(float)srcy,
		(float)(xr-xl)/(float)srcx,
		(float)(yb-yt)/(float)srcy);
	}
	
	@Override
	public final void onCreate(Bundle instate) {
		
		super.onCreate(instate);
		
		// Back presses go to ActivityCallback with code 1 rather than the default handling.
		getOnBackPressedDispatcher().addCallback(this, new ActivityCallback(this, 1));
		
		setContentView(R.layout.activity_cropper);
		
		iloader = ImageLoader.getInstance();
		
		DisplayImageOptions.Builder coopt = new DisplayImageOptions.Builder();
		
		coopt.cacheInMemory(true);
		coopt.postProcessor(new CropListener(7, this));
		coopt.considerExifParams(true);
		coopt.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		coopt.bitmapConfig(Bitmap.Config.ARGB_8888);
		
		cropOptions = coopt.build();
		
		// Preferences must be read before the seek bars are set below and before toNormalizedRect
		// uses the percentages.
		ViewerOptions prefs = new ViewerOptions(this, null, 2);
		autoChecked = prefs.autoCropEnabled;
		ctrlsShown = prefs.cropKeepAspect;
		cropRatio = prefs.cropMargins;
		percentVert = prefs.cropThreshold;
		percentHori = prefs.cropLevel;
		
		// Missing extras fall back to 0 for ints and null for strings and the messenger.
		Intent intent = (new Intent(getIntent()));
		// The caller availing crop procedure:
		caller = intent.getIntExtra("intent_caller", 0);
		// Filename to crop from 
		String ifile = intent.getStringExtra("crop_from_path");
	
		// Lock the current orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		
		// Preference mode
		pageOption = intent.getIntExtra("opt_page_mode", 0);
		spread = intent.getIntExtra("spread", 0);
		cudir = intent.getStringExtra("crop_to_path");
		captureHandler = intent.getParcelableExtra("capturehandler");
	
		// Removal of Status-Bar, full-screen
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Clearing the force-not-fullscreen flag first lets the fullscreen flag take effect.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// Get all control view objects
		controlsLayout = (LinearLayout) findViewById(R.id.crop_seek_layout);
		sb1 = (SeekBar) findViewById(R.id.crop_seek_vertical);
		sb2 = (SeekBar) findViewById(R.id.crop_seek_horizontal);
		bttn1 = (ImageButton) findViewById(R.id.crop_btn_vert);
		bttn2 = (ImageButton) findViewById(R.id.crop_btn_hori);
		bttn3 = (ImageButton) findViewById(R.id.crop_btn_reset);
		bttn4 = (ImageButton) findViewById(R.id.crop_btn_apply);
		
		chkr0 = (CheckBox) findViewById(R.id.crop_chk_auto);
		lab1 = (TextView) findViewById(R.id.crop_txt_vert);
		lab2 = (TextView) findViewById(R.id.crop_txt_hori);
		lab3 = (TextView) findViewById(R.id.crop_txt_reset);
		lab0 = (TextView) findViewById(R.id.crop_txt_auto);
		autoLayout = (LinearLayout) findViewById(R.id.crop_layout_auto);
		
		// Get offsets
		CropSettings coffs = SettingsProvider.loadCropSettings(this);
		// Offsets come from saved crop settings and are kept on public fields for other classes.
		yoff = coffs.yOffset;
		xoff = coffs.xOffset;
		// Add listeners
		sb1.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
		sb2.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
		// Buttons 1 to 3 get click codes 2 to 4; bttn4 and chkr0 get theirs (1 and 0) from
		// ImageLoadCallback once the page has loaded.
		bttn1.setOnClickListener(new ClickListener(this, 2)); 
		bttn2.setOnClickListener(new ClickListener(this, 3)); 
		bttn3.setOnClickListener(new ClickListener(this, 4)); 
		
		// Visibility alterations and animations
		if (caller==0) {
			// With caller 0 and controls shown, the layout is visible, but animateControls(true,
			// false) at once fades bttn1 to bttn3 and their labels to alpha 0. Caller 1 hides the
			// controls and the auto-crop row entirely; other caller values keep the layout's own
			// visibility.
			if (ctrlsShown) controlsLayout.setVisibility(View.VISIBLE);
			else controlsLayout.setVisibility(View.INVISIBLE);
			
			if (ctrlsShown) animateControls(true, false); 
		} else if (caller==1) {
			controlsLayout.setVisibility(View.GONE);
			autoLayout.setVisibility(View.GONE);
			lab0.setVisibility(View.GONE);
		}
	
		// The seek bars start at the saved percentages that toNormalizedRect uses.
		sb1.setProgress(percentVert);
		sb2.setProgress(percentHori);
	
		// The view must be found before the asynchronous load below, which targets it.
		cp = (CropImageView) findViewById(R.id.crop_img);
		cp.setGuidelines(2);
		
	    // Load the image; ImageLoadCallback puts it into the crop view
	    iloader.loadImage(imgviewer.ImagePagerAdapter.pageUri(ifile), cropOptions, new ImageLoadCallback(this, 1));
	}
	
	@Override
	public final void attachBaseContext(Context cx_orig) {
		// Every resource lookup in this activity goes through the wrapped context.
		super.attachBaseContext(LocaleContextWrapper.wrap(cx_orig));
	}
	
	public float[] cropRatio;
	
	@Override
	public final boolean onKeyDown(int k, KeyEvent key) {
		switch (k) {
		// The menu key is consumed so no menu opens; other keys fall through to the superclass.
		case KeyEvent.KEYCODE_MENU:
			// Absorb menu event
			return true;
		}
		return super.onKeyDown(k, key);
	}
	
	// Control view objects and xoff/yoff
	public LinearLayout controlsLayout;
	public LinearLayout autoLayout;
	public CheckBox chkr0;
	public ImageButton bttn1, bttn2, bttn3, bttn4;
	public TextView lab0, lab1, lab2, lab3; public int xoff, yoff;
	
	// Fades the control buttons and labels out (menuShown) or in
	public final void animateControls(boolean menuShown, boolean animated) {
		// Immediate, without animation
		if (!animated) {
			// menuShown true fades buttons 1 to 3 and labels 1 to 3 out, false fades them in; each
			// AnimatorListener gets its view and 0 for out or 1 for in. With animated false every
			// duration is 0, so the change is immediate, and bttn4 and chkr0 are never touched.
			if (menuShown) {
				bttn1.animate()
				.setDuration(0)
				.alpha(0.0f)
		    	.setListener(new AnimatorListener(bttn1, 0))
		    	.start();
		    	lab1.animate()
		    	.setDuration(0)
		    	.alpha(0.0f)
		    	.setListener(new AnimatorListener(lab1, 0))
		    	.start();
		    	bttn2.animate()
		    	.setDuration(0)
		    	.alpha(0.0f)
		    	.setListener(new AnimatorListener(bttn2, 0))
		    	.start();
		    	lab2.animate()
		    	.setDuration(0)
		    	.alpha(0.0f)
		    	.setListener(new AnimatorListener(lab2, 0))
		    	.start();
		    	bttn3.animate()
		    	.setDuration(0)
		    	.alpha(0.0f)
		    	.setListener(new AnimatorListener(bttn3, 0))
		    	.start();
		    	lab3.animate()
		    	.setDuration(0)
		    	.alpha(0.0f)
		    	.setListener(new AnimatorListener(lab3, 0))
		    	.start();
			} else {
				bttn1.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(bttn1, 1))
		    	.start();
		    	lab1.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(lab1, 1))
		    	.start();
		    	bttn2.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(bttn2, 1))
		    	.start();
		    	lab2.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(lab2, 1))
		    	.start();
		    	bttn3.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(bttn3, 1))
		    	.start();
		    	lab3.animate()
		    	.setDuration(0)
		    	.alpha(1.0f)
		    	.setListener(new AnimatorListener(lab3, 1))
		    	.start();
			}
			return;
		}
		
		
		// Durations are staggered: when fading out, the first pair finishes at 90 ms and the third
		// at 270 ms; when fading in, the order is reversed.
		if (menuShown) {			
			bttn1.animate()
			.setDuration(90)
			.alpha(0.0f)
	    	.setListener(new AnimatorListener(bttn1, 0))
	    	.start();
	    	lab1.animate()
	    	.setDuration(90)
	    	.alpha(0.0f)
	    	.setListener(new AnimatorListener(lab1, 0))
	    	.start();
	    	bttn2.animate()
	    	.setDuration(180)
	    	.alpha(0.0f)
	    	.setListener(new AnimatorListener(bttn2, 0))
	    	.start();
	    	lab2.animate()
	    	.setDuration(180)
	    	.alpha(0.0f)
	    	.setListener(new AnimatorListener(lab2, 0))
	    	.start();
	    	bttn3.animate()
	    	.setDuration(270)
	    	.alpha(0.0f)
	    	.setListener(new AnimatorListener(bttn3, 0))
	    	.start();
	    	lab3.animate()
	    	.setDuration(270)
	    	.alpha(0.0f)
	    	.setListener(new AnimatorListener(lab3, 0))
	    	.start();
		} else {
	    	bttn1.animate()
	    	.setDuration(270)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(bttn1, 1))
	    	.start();
	    	lab1.animate()
	    	.setDuration(270)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(lab1, 1))
	    	.start();
	    	bttn2.animate()
	    	.setDuration(180)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(bttn2, 1))
	    	.start();
	    	lab2.animate()
	    	.setDuration(180)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(lab2, 1))
	    	.start();
	    	bttn3.animate()
	    	.setDuration(90)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(bttn3, 1))
	    	.start();
	    	lab3.animate()
	    	.setDuration(90)
	    	.alpha(1.0f)
	    	.setListener(new AnimatorListener(lab3, 1))
	    	.start();
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
	    // Returns true without inflating anything, so the menu has no items.
	    return true;
	}    
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem mi) {
		
		switch (mi.getItemId()) {
			// The home action only finishes the activity, with no result set here.
			case android.R.id.home: {
				finish(); return true;
			}
			default: return super.onOptionsItemSelected(mi);
		}
	}
	
	// Stashed Bitmap
	public Bitmap sourceBitmap;
	// Content bounds of sourceBitmap found by calcCropBounds (null when none were found)
	public Rect autoBounds;
	
	@Override
	public final void onDestroy() {
		
		// The stashed bitmap is recycled and nulled, so toNormalizedRect must not run after this
		// point.
		if (sourceBitmap!=null) { sourceBitmap.recycle(); sourceBitmap=null; }
		
		super.onDestroy();
	}
}
