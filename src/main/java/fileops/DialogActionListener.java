/*
 * OK of the clear-history dialog: deletes the TB_HISTORY rows of the checked range, then tells the
 * list handler (code 4) to reload.
 */
package fileops;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.veltazo.archive.HistoryStore;

import java.util.Calendar;

import ui.ClearHistoryDialog;

public class DialogActionListener implements DialogInterface.OnClickListener {
    public final ClearHistoryDialog dialog;
    public final Context context;
    public final Handler handler;
    public final int kind;

    public DialogActionListener(ClearHistoryDialog dialog, Context context, Handler handler, int kind) {
        this.dialog = dialog;
        this.context = context;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Each button's id is compared in turn; if nothing is checked, no row is deleted, but the
        // store is still closed and the reload is still sent.
        int checked = dialog.rangeGroup.getCheckedRadioButtonId();
        // Starts at the current time and is moved back by the chosen span; the cutoff goes to
        // deleteBefore as epoch milliseconds in text form, so at 15:00 the hour option passes the
        // value for 14:00.
        Calendar cal = Calendar.getInstance();
        HistoryStore store = HistoryStore.open(context, true);
        if (checked == dialog.hourButton.getId()) {
            cal.add(Calendar.HOUR, -1);
            store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
        } else if (checked == dialog.fiveHourButton.getId()) {
            cal.add(Calendar.HOUR, -5);
            store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
        } else if (checked == dialog.dayButton.getId()) {
            // Adding to DATE keeps the wall-clock time, so across a daylight-saving change one day
            // can be 23 or 25 hours.
            cal.add(Calendar.DATE, -1);
            store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
        } else if (checked == dialog.weekButton.getId()) {
            cal.add(Calendar.DATE, -7);
            store.deleteBefore(String.valueOf(cal.getTimeInMillis()));
        } else if (checked == dialog.allButton.getId()) {
            store.clear();
        }
        // The store is closed before the reload is requested, so the list reloads only after the
        // deletes are done.
        store.close();
        handler.sendEmptyMessage(0);
    }
}
