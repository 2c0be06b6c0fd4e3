/*
 * On OK, resets the recent list through AppSettings and sends message 0 to finishHandler. In
 * between, it deletes the history older than a cutoff computed from the checked span, or clears
 * all of it. The two-argument form fills the radio fields in initView and reads them only when OK
 * is clicked.
 */
package ui;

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
 * Builds and shows a dialog that clears the recent list and removes the history of the chosen span
 * (the last hour, five hours, day or week, or all of it). ListActivity instead fills the public fields itself through the one-argument form.
 */
public class ClearHistoryDialog extends AlertDialog.Builder {
	
	public RadioGroup rangeGroup;
	public RadioButton hourButton;
	public RadioButton fiveHourButton;
	public RadioButton dayButton;
	public RadioButton weekButton;
	public RadioButton allButton;
	
	/** ListActivity's form: it inflates the view, fills the fields and sets the buttons itself. */
	public ClearHistoryDialog(Context context) {
		super(context);
	}
	
	public ClearHistoryDialog(final Context context, final Handler finishHandler) {
		
		super(context);
		setTitle(R.string.dialog_clearhistory_title);
		initView(context);
		
		setCancelable(false);
		// All the work happens in the click, so the cutoff is measured from the moment OK is
		// pressed, not from when the dialog opened.
		setPositiveButton(R.string.dialog_ok_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				AppSettings settings = new AppSettings(context);
				// The recent list is reset for every choice, even when no range radio is checked.
				settings.resetRecent();
			
				int checked = rangeGroup.getCheckedRadioButtonId();
				int hour1 = hourButton.getId();
				int hour5 = fiveHourButton.getId();
				int day1 = dayButton.getId();
				int week1 = weekButton.getId();
				int all = allButton.getId();
				// cal starts at the current time and each branch moves it back. The one-hour
				// choice at 10:00 gives a 09:00 cutoff, which deleteBefore receives as its
				// millisecond count in decimal text.
				Calendar cal = Calendar.getInstance();
                //history
                if(checked == hour1) {
                	cal.add(Calendar.HOUR, -1);
                	// Each branch opens and closes its own store, so no handle outlives the click.
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.close();
                }
                else if(checked == hour5) {
                	cal.add(Calendar.HOUR, -5);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.close();
                }
                else if(checked == day1) {
                	// Calendar.DATE steps calendar days, so the day and week spans keep the same
                	// local time of day rather than counting fixed 24-hour blocks.
                	cal.add(Calendar.DATE, -1);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.close();
                }
                else if(checked == week1) {
                	cal.add(Calendar.DATE, -7);
                	HistoryStore store = HistoryStore.open(context, true);
                	store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
                	store.close();
                }
                else if(checked == all) {
                	HistoryStore store = HistoryStore.open(context, true);
                	store.clear();
                	store.close();
                }

                // Sent whichever branch ran, including when none did.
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
	
	/**
	 * No radio is checked here, so the starting choice depends on the layout.
	 */
	private void initView(Context context) {
		
		View dialogView = View.inflate(context, R.layout.item_dialog_clearhistory, null);
		
		rangeGroup = (RadioGroup) dialogView.findViewById(R.id.pop_clearhistopry_rdgup);
		hourButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1h);
		fiveHourButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_5h);
		dayButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1d);
		weekButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_1w);
		allButton = (RadioButton) dialogView.findViewById(R.id.pop_clearhistory_rdo_all);
		setView(dialogView);
	}
}
