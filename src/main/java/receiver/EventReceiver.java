/*
 * Redraws the list on time zone, date or locale changes (the progress texts carry read dates).
 * It registers itself when built; ListActivity unregisters it in onDestroy.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veltazo.comicscreen.ListActivity;

public class EventReceiver extends BroadcastReceiver {
    public final ListActivity activity;
    public final int kind;

    public EventReceiver(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        activity.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.listAdapter != null) {
            activity.listAdapter.notifyDataSetChanged();
        }
        if (activity.currentTab == 2) {
            activity.loadHistoryRecent();
        } else if (activity.currentTab == 3) {
            ListActivity.loadHistoryList(activity);
        }
    }
}
