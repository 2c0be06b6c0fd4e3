package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltazo.archive.HistoryStore;
import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

import java.util.Calendar;

/**
 * Builds and shows a dialog that clears the recent list and removes history older than the chosen
 * span.
 */
public class ClearHistoryDialog extends AlertDialog.Builder {
	
	private RadioGroup group;
	private RadioButton hour1Button;
	private RadioButton hour5Button;
	private RadioButton day1Button;
	private RadioButton week1Button;
	private RadioButton allButton;
	
	public ClearHistoryDialog(final Context context, final Handler finishHandler) {
		
		super(context);
		setTitle(R.string.dialog_clearhistory_title);
		initView(context);
		
		setCancelable(false);
		setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				AppSettings settings = new AppSettings(context);
				// The recent list is reset whichever option is chosen, even when no radio button
				// matches.
				settings.resetRecent();
			
				int checked = group.getCheckedRadioButtonId();
				int hour1 = hour1Button.getId();
				int hour5 = hour5Button.getId();
				int day1 = day1Button.getId();
				int week1 = week1Button.getId();
				int all = allButton.getId();
				Calendar cal = Calendar.getInstance();
                //history
                if(checked == hour1) {
                	// Calendar.HOUR is the 12-hour field, but add() still shifts the absolute time
                	// by whole hours.
                	cal.add(Calendar.HOUR, -1);
                	HistoryStore store = HistoryStore.open(context, true);
                	// The cutoff is passed as epoch milliseconds in decimal text. For one hour,
                	// that is the current time minus 3600000.
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.commit();
                }
                else if(checked == hour5) {
                	cal.add(Calendar.HOUR, -5);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.commit();
                }
                else if(checked == day1) {
                	cal.add(Calendar.DATE, -1);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.commit();
                }
                else if(checked == week1) {
                	cal.add(Calendar.DATE, -7);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.commit();
                }
                else if(checked == all) {
                	// "All" ignores the cutoff and empties the store.
                	HistoryStore store = HistoryStore.open(context, true);
                	store.clearAll();
                	store.commit();
                }

                // The caller is notified after every OK, including when nothing was deleted.
                finishHandler.sendEmptyMessage(0);
			}
		});
		
		setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = create();
		dialog.show();
	}
	
	private void initView(Context context) {
		
		View dialogView = View.inflate(context, R.layout.item_dialog_clearhistory, null);
		
		group = (RadioGroup) dialogView.findViewById(R.id.pop_clearhistopry_rdgup);
		hour1Button = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1h);
		hour5Button = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_5h);
		day1Button = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1d);
		week1Button = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1w);
		allButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_all);
		setView(dialogView);
	}
}
