/*
 * On a worker thread, stores callbacks.isPasswordCorrect() in success, then signals PasswordResultHandler,
 * which was created on the constructing thread's looper.
 */
package com.veltazo.archive;

import android.os.Handler;

class PasswordCheckTask implements Runnable {
	
	boolean success = false;
	final PasswordClickListener listener;
	Handler resultHandler;
	
	PasswordCheckTask(PasswordClickListener listener){
		this.listener = listener;
		resultHandler = new PasswordResultHandler(this);
	}
	
	@Override
	public void run() {
		success = listener.callbacks.isPasswordCorrect();
		resultHandler.sendEmptyMessage(0);
	}
	
}
