/*
 * Sets up the global ImageLoader singleton with four worker threads at priority 4,
 * first-in-first-out task order and slow-network handling; this must run before ImageLoaderHolder
 * uses the instance.
 */
package com.veltazo.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderConfig {
	
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(4)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.handleSlowNetwork(true);
	}
}
