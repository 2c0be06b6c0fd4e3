/*
 * Watches storage volumes being mounted, unmounted or removed while the list is open, and rebuilds
 * the host list so the volumes shown match the device. It registers itself when built;
 * ListActivity unregisters it in onDestroy.
 */
package listui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veltazo.comicscreen.ListActivity;

public class StorageReceiver extends BroadcastReceiver {
    public final ListActivity activity;

    public StorageReceiver(ListActivity activity) {
        this.activity = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        activity.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            activity.loadHostList();
        }
    }
}
