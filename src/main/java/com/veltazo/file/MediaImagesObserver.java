/*
 * Watches the external MediaStore images table and, on each change, sends an empty message to the
 * caller's handler 500 ms later. register must run before unregister, because unregister passes
 * the observer that register created.
 */
package com.veltazo.file;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

public class MediaImagesObserver {

	Context context;
	Handler handler;
	ChangeObserver observer;

	public MediaImagesObserver(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void register() {
		this.observer = new ChangeObserver(this.handler);
		this.context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				false, observer);
	}

	public void unregister() {
		this.context.getContentResolver().unregisterContentObserver(observer);
	}

	public class ChangeObserver extends ContentObserver {
		public ChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			// The message's what is 0; every change queues one more delayed message.
			MediaImagesObserver.this.handler.sendEmptyMessageDelayed(0, 500L);
		}
	}
}
