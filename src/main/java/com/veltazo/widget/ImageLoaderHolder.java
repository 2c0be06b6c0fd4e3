/*
 * Gathers what list screens need to show images: the shared ImageLoader, a FadeInImageListener,
 * and display options that cache in memory but not on disk. The options also apply EXIF
 * orientation, scale exactly, decode to 32-bit ARGB and deliver callbacks through a Handler bound
 * to the constructing thread.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veltazo.file.FadeInImageListener;

public class ImageLoaderHolder {
	public ImageLoader imageLoader = null;
	public FadeInImageListener imageCache;
	public DisplayImageOptions displayOptions;

	public ImageLoaderHolder(Activity activity) {
		imageCache = new FadeInImageListener();
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler())
				.build();
	}

}
