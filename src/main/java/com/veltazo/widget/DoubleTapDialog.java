/*
 * Edits the double-tap mode and its zoom scale percent, writing both to AppSettings only when OK
 * is pressed and then sending message 0 to finishHandler. The mode maps to a radio: 0 off, 1 fit,
 * 2 zoom, 3 zoom-fit. Saved values are loaded into the widgets after create and before show.
 * Default resets the widgets to mode 0 and 180 without saving, and Cancel leaves the settings
 * untouched.
 */
package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

public class DoubleTapDialog extends AlertDialog.Builder {

	private RadioGroup modeGroup;
	private RadioButton offRadio;
	private RadioButton fitRadio;
	private RadioButton zoomRadio;
	private RadioButton zoomFitRadio;
	
	private LinearLayout scaleLayout;
	private TextView scaleLabel;
	private RangeSeekBar scaleSeek;
	private TextView scaleText;
	
	private AlertDialog dialog;
	
	public DoubleTapDialog(final Context context, final AppSettings settings, final Handler finishHandler) {
		
        super(context);
        
        setTitle(R.string.dialog_doubletap_title);
        initView(context);
        
        setCancelable(false);
        
        // Both values are read from the widgets at click time, so a reset made with Default is
        // stored only through this button.
        setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				settings.setImgDoubleTapMode(getMode());
				settings.setImgDoubleTapScale(getScale());
				
				finishHandler.sendEmptyMessage(0);
			}
		});
        // The null listener only creates the button; setResetListener gives it its own click
        // handler after show, so Default resets the widgets without closing the dialog.
        setNeutralButton(R.string.dialog_default_msg, null);
        setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
			}
		});

        dialog = create();
        // The mode listener is attached in initView, so checking the saved mode here also enables
        // or disables the scale widgets.
        selectMode(settings.getImgDoubleTapMode());
        setScale(settings.getImgDoubleTapScale());
        
        dialog.show();
        
        // This must follow show, because getButton returns null before the dialog is shown.
        setResetListener(dialog);
	}
	
	private void initView(Context context) {
    	
    	View dialogView = View.inflate(context, R.layout.item_dialog_doubletap, null);
    	
    	modeGroup = (RadioGroup) dialogView.findViewById(R.id.pop_doubletap_rdgup);
    	offRadio = (RadioButton) dialogView.findViewById(R.id.pop_doubletap_rdo_off);
    	fitRadio = (RadioButton) dialogView.findViewById(R.id.pop_doubletap_rdo_fit);
    	zoomRadio = (RadioButton) dialogView.findViewById(R.id.pop_doubletap_rdo_zoom);
    	zoomFitRadio = (RadioButton) dialogView.findViewById(R.id.pop_doubletap_rdo_zoomfit);
    	
    	scaleLayout = (LinearLayout) dialogView.findViewById(R.id.pop_doubletap_scale_layout);
    	scaleLabel = (TextView) dialogView.findViewById(R.id.pop_doubletap_scale_label);
    	scaleSeek = (RangeSeekBar) dialogView.findViewById(R.id.pop_doubletap_scale_seek);
    	scaleText = (TextView) dialogView.findViewById(R.id.pop_doubletap_scale_txt);

		setupListeners();
        setView(dialogView);
	}
	
	private void setResetListener(AlertDialog dialog) {
		
		Button b = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				selectMode(0);
				setScale(180);
			}
		});
	}
	
	private void setupListeners() {
		
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Scale only applies to the two zoom modes, so its widgets are greyed out for off
				// and fit.
				if(checkedId == zoomRadio.getId() || checkedId == zoomFitRadio.getId()) {
					scaleLayout.setEnabled(true);
					scaleLabel.setEnabled(true);
					scaleSeek.setEnabled(true);
					scaleText.setEnabled(true);
				}
				else {
					scaleLayout.setEnabled(false);
					scaleLabel.setEnabled(false);
					scaleSeek.setEnabled(false);
					scaleText.setEnabled(false);
				}
			}
		});
		
		scaleSeek.setMin(120);
		scaleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seek) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seek) { }
			
			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				// The label follows each progress value the seek bar reports.
				scaleText.setText(String.valueOf(progress) + "%");
			}
		});
	}
	
	/**
	 * Values outside 0 to 3 check nothing; getMode then reads 0, and the scale widgets keep
	 * whatever enabled state they had.
	 */
	private void selectMode(int option) {
		
		switch(option){
		case 0:	modeGroup.check(offRadio.getId());			break;
		case 1:	modeGroup.check(fitRadio.getId());			break;
		case 2:	modeGroup.check(zoomRadio.getId());			break;
		case 3:	modeGroup.check(zoomFitRadio.getId());	break;
		}
	}
	
	/**
	 * This reverses selectMode; offRadio, and the case where nothing is checked, both map to 0.
	 */
	private int getMode() {
		
        int checkedId = modeGroup.getCheckedRadioButtonId();
        
        if(checkedId==fitRadio.getId()) return 1;
        else if(checkedId==zoomRadio.getId()) return 2;
        else if(checkedId==zoomFitRadio.getId()) return 3;
        else return 0;
	}
	
	private void setScale(int value) {
		
		scaleSeek.setRangeProgress(value);
		// The label is set here directly, so it shows value whether or not the seek bar reports a
		// change.
		scaleText.setText(String.valueOf(value) + "%");
	}

	private int getScale() {
		
		return scaleSeek.getRangeProgress();
	}
}
