/*
 * Refreshes ChkActivity's order list from purchaseItems; an empty list shows info1 (no
 * subscription) or info2 (no billing).
 */
package tasks;

import android.view.View;
import android.widget.ArrayAdapter;

import com.veltazo.comicscreen.ChkActivity;

public class ChkRefreshTask implements Runnable {
    public final ChkActivity activity;
    public final boolean loading;
    public final int kind;

    public ChkRefreshTask(ChkActivity activity, boolean loading, int kind) {
        this.activity = activity;
        this.loading = loading;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The adapter is rebuilt from purchaseItems on every run, so the list shows that list's
        // current contents.
        activity.orderListView.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, activity.purchaseItems));
        activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        boolean ready = activity.billingClient != null && activity.billingClient.isReady();
        boolean empty = activity.purchaseItems.isEmpty();
        // info1 needs a ready billing client and info2 needs one that is missing or not ready, so
        // at most one of them shows, and neither shows while loading.
        activity.info1Text.setVisibility(!loading && ready && empty ? View.VISIBLE : View.GONE);
        activity.info2Text.setVisibility(!loading && !ready ? View.VISIBLE : View.GONE);
    }
}
