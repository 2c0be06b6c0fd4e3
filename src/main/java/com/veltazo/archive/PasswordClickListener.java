/*
 * OK handler for the document password dialog. It passes the typed text to callbacks.setPassword,
 * then starts a new thread running PasswordCheckTask. PasswordResultHandler later dismisses the
 * dialog or flags the field, reading these fields.
 */
package com.veltazo.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import common.PageSource;

import dialogs.DialogHelper;

public class PasswordClickListener implements View.OnClickListener{

	final EditText editText;
	final PageSource callbacks;
	final AlertDialog dialog;
	final Animation animation;
	final Activity activity;
	final DialogHelper owner;
	
	public PasswordClickListener(DialogHelper owner, EditText editText 
			, PageSource callbacks, AlertDialog dialog, Animation animation, Activity activity){
		this.owner = owner;
		this.editText = editText;
		this.callbacks = callbacks;
		this.dialog = dialog;
		this.animation = animation;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String password = editText.getText().toString();
		
		// A NullPointerException from setPassword is printed and ignored, so the check thread
		// still starts.
		try{
			callbacks.setPassword(password);
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}
		
		// Check the password off the UI thread
		Thread checkThread = new Thread(new PasswordCheckTask(this));
		checkThread.start();
	}
}
