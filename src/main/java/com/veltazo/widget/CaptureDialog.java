/*
 * Shows a preview of a captured page, or of two pages merged into one image, and saves it as a
 * timestamped copy in the public Pictures/Capture folder. The constructor names the temporary
 * files, builds and shows the dialog, then calls loadImages, whose worker thread writes the work
 * image to beforePath. A Handler bound to the constructing thread then displays that image and
 * calls finishLoading, which enables OK and the crop box. Checking the crop box asks ImgActivity
 * to compare beforePath with afterPath, and CaptureResultHandler either shows afterPath or
 * unchecks the box. OK copies whichever file is current into the capture folder.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.file.FadeInImageListener;
import com.veltazo.init.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class CaptureDialog extends AlertDialog.Builder {
	
    AlertDialog dialog;
	TextView pathText;
	ImageView image;
	ProgressBar loading;
	CheckBox cropCheck;
	
	/**
	 * beforePath is the image previewed and saved while crop is off; afterPath is the one shown
	 * and saved while crop is on.
	 */
	String captureDir, beforePath, afterPath; 
	
	private Button positiveButton;
	
	DisplayImageOptions displayOptions;
	FadeInImageListener imageListener;
	
	final Activity activity;
	
	@SuppressWarnings("deprecation")
	public CaptureDialog(final Activity activity, boolean first, int mode, String before, String after, final ViewGroup content)
	{
		super(activity);
		this.activity = activity;
		
		long fileLength = 0;
		
		// Temporary names are keyed by the summed byte lengths of the source files: 1000 and 2500
		// bytes give 3500_bf.jpg and 3500_af.jpg, so captures with the same total reuse and
		// overwrite the same temporary files.
		if(!after.isEmpty()) {

			File f1 = new File(before);
			File f2 = new File(after);

			fileLength = f1.length() + f2.length();

		}
		else {

			File f1 = new File(before);

			fileLength = f1.length();
		}
		
		String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Capture/";
		File dirF = new File(storagePath);
		// The save handler copies into this folder, so it must exist first; mkdirs also creates
		// missing parents.
		if(!dirF.exists()) dirF.mkdirs();
		
		// The app directory holds the temporary _bf and _af files, so it is created before the
		// worker writes there.
		dirF = new File(AppStorage.getAppDir(activity));
		if(!dirF.exists()) dirF.mkdirs();
		
		beforePath = AppStorage.getAppDir(activity) + String.valueOf(fileLength) + "_bf.jpg";
		afterPath = AppStorage.getAppDir(activity) + String.valueOf(fileLength) + "_af.jpg";
		captureDir = storagePath;

		// captureDir is set just above, so the path label shows the Capture folder.
		initView(activity);
		setupCropListener();
		
		setCancelable(true);
		// The null listener only creates the button; setupSaveButton later replaces its click
		// handler, so pressing OK runs the save and the handler dismisses the dialog itself.
		setPositiveButton(R.string.dialog_ok_msg, null);
		setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

		// create comes before show, and show before setupSaveButton, because getButton returns
		// null until the dialog is shown.
		dialog = this.create();
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// The loader's Handler posts to this thread's queue, so finishLoading cannot run until the
		// constructor returns, by which time setupSaveButton has set positiveButton.
		loadImages(first, mode, before, after, content);
		setupSaveButton();
	}

	private void initView(Activity activity) {

		View dialogView = View.inflate(activity, R.layout.item_dialog_capture, null);
		
		pathText = (TextView) dialogView.findViewById(R.id.pop_capture_path_txt);
		image = (ImageView) dialogView.findViewById(R.id.pop_capture_img);
		loading = (ProgressBar) dialogView.findViewById(R.id.pop_capture_loading);
		cropCheck = (CheckBox) dialogView.findViewById(R.id.pop_capture_crop_chk);
		setView(dialogView);
		
		pathText.setText(captureDir);
	}
	
	private void setupCropListener() {
		
		// The box stays disabled until finishLoading, so the crop toggle cannot use beforePath or
		// displayOptions before the worker has filled them.
		cropCheck.setEnabled(false);
		
		cropCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Unchecking, whether by the user or by CaptureResultHandler, redisplays
            	// beforePath.
            	if(isChecked)
    				((ImgActivity)activity).compareImages(beforePath, afterPath, new CaptureResultHandler());
            	else
            		ImageLoader.getInstance().displayImage("file://" + beforePath, image, displayOptions, imageListener);
            }
		});
	}
	
	private void setupSaveButton() {
		
		positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setEnabled(false);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BitmapFactory.Options opt;
				
				if(!cropCheck.isChecked()) opt = FileUtils.readImageBounds(beforePath);
				else opt = FileUtils.readImageBounds(afterPath);
				
				String format = ".jpg";
				
				// The extension follows the decoded MIME type: image/png gives .png and image/jpeg
				// gives .jpeg; a missing or non-image type keeps .jpg.
				if(opt.outMimeType != null && opt.outMimeType.contains("image/"))
					format = opt.outMimeType.replace("image/", ".");
				
				String dateFormat = "yyyyMMdd_HHmmss";
		        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		        // Names have one-second resolution, so two saves within the same second build the
		        // same path.
		        String fileName = sdf.format(System.currentTimeMillis());
		        
		        String savePath = captureDir + fileName + format;
				
				if(!cropCheck.isChecked()) FileUtils.copyFileTo(beforePath, savePath);
				else FileUtils.copyFileTo(afterPath, savePath);
				
				FileUtils.refreshMediaIndex(activity, savePath, false);
				
				String msg = activity.getResources().getString(R.string.dialog_capture_msg);
				Toast.makeText(activity, savePath + "\n" + msg, Toast.LENGTH_SHORT).show();
				
				dialog.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void loadImages(final boolean first, final int mode, final String before, final String after, final ViewGroup content) {
		
		new Thread(new Runnable() {
			
			// As a field of the Runnable, this Handler is built on the thread that calls
			// loadImages, so handleMessage runs there and not on the worker.
			Handler handler = new Handler() {
				@Override
                public void handleMessage(Message msg) {
					ImageLoader.getInstance().displayImage("file://" + beforePath, image, displayOptions, imageListener);
					finishLoading();
                }
			};

			@Override
			public void run() {
				imageListener = new FadeInImageListener();
				// Memory and disk caching are off, so each display reads the file as it is on disk
				// now; the temporary paths are reused between captures.
				displayOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheInMemory(false)
					.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.considerExifParams(true).build();
				
				// Mode 3: save the bitmaps currently shown in the viewer
				if(mode == 3) {
					if(after.isEmpty()) {
						// The view's drawable must be a BitmapDrawable, or the cast throws on the
						// worker thread.
						Bitmap bitmap = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.img_img)).getDrawable()).getBitmap();

						try {
							FileOutputStream out = new FileOutputStream(beforePath);
							boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							// compress reports an encoding failure by returning false rather than
							// throwing, so the false result is turned into an IOException to take
							// the same exit.
							if (!written) throw new IOException("work image not written");
						}
						// Without the work image there is nothing to preview or save.
						catch (IOException e) { e.printStackTrace(); dialog.dismiss(); return; }
					}
					else {
						ImageView iv1 = ((ImageView) content.findViewById(R.id.img_img));
						ImageView iv2 = ((ImageView) content.findViewById(R.id.img_img_sub));
						BitmapDrawable bd1 = (BitmapDrawable)iv1.getDrawable();
						BitmapDrawable bd2 = (BitmapDrawable)iv2.getDrawable();
						Bitmap bitmap1 = bd1.getBitmap();
						Bitmap bitmap2 = bd2.getBitmap();
						
						// When first is true, img_img's bitmap is the first merge argument; when
						// it is false, the order is swapped.
						if(first)
							FileUtils.mergeBitmapsSaveJpeg(bitmap1, bitmap2, beforePath);
						else 
							FileUtils.mergeBitmapsSaveJpeg(bitmap2, bitmap1, beforePath);
					}
				}
				else {
					if(after.isEmpty()) {
						// With one file and nothing to merge, the source itself becomes
						// beforePath, so no temporary copy is written and OK copies the source.
						beforePath = before;
					}
					else {
						// The target size is the shorter side by the longer side of content, so
						// orientation does not matter: 1920x1080 and 1080x1920 both give
						// 1080x1920.
						ImageSize targetSize = new ImageSize(
							Math.min(content.getMeasuredWidth(), content.getMeasuredHeight()),
							Math.max(content.getMeasuredWidth(), content.getMeasuredHeight()));
						
						Bitmap b1 = ImageLoader.getInstance().loadImageSync("file://" + before, targetSize);
						Bitmap b2 = ImageLoader.getInstance().loadImageSync("file://" + after, targetSize);
						
						if(first)
							FileUtils.mergeBitmapsSaveJpeg(b1, b2, beforePath);
						else
							FileUtils.mergeBitmapsSaveJpeg(b2, b1, beforePath);
					}
				}
				
				// The empty message only signals that beforePath is ready.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	public void finishLoading() {
		loading.setVisibility(View.GONE);
		positiveButton.setEnabled(true);
		cropCheck.setEnabled(true);
	}
	
	/**
	 * Built inside the crop listener, so replies from compareImages are handled on the thread that
	 * toggled the box.
	 */
	private class CaptureResultHandler extends Handler {
		
		@Override
		public void handleMessage(Message message)
		{
			// An arg1 of 0 unchecks the box, which makes the crop listener redisplay beforePath;
			// any other value shows afterPath.
			if(message.arg1 == 0) cropCheck.setChecked(false);
			else ImageLoader.getInstance().displayImage("file://" + afterPath, image, displayOptions, imageListener);
		}
	}
}
