/*
 * Runs on the looper of the thread that built the task: dismisses the password dialog if success
 * is true, otherwise shakes the field and shows the mismatch error.
 */
package com.veltazo.archive;

import android.os.Handler;
import android.os.Message;

import com.veltazo.comicscreen.R;

class PasswordResultHandler extends Handler{
	
	final PasswordCheckTask task;
	
	PasswordResultHandler(PasswordCheckTask task){
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(task.success){
			task.listener.dialog.dismiss();
		}else{
			task.listener.editText.startAnimation(task.listener.animation);
			task.listener.editText.setError(task.listener.activity.getResources().getString(R.string.dialog_password_mismatch));
		}
	}
	
}
