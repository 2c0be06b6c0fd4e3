/*
 * Asks again for the pages around the current one after a network loss ends. onLost records the
 * loss, and the next onAvailable clears it and, on the UI thread, prefetches the current, next and
 * previous pages, then schedules a load at the current item and offset.
 */
package imgviewer;

import android.net.ConnectivityManager;
import android.net.Network;

import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * Network callback of a reader showing a network book: when the network comes back, the current
 * page and its neighbours are requested again.
 */
public class ImgNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ImgActivity activity;
    /**
     * Set only by onLost, so an onAvailable that no loss came before does nothing.
     */
    public boolean lost = false;

    public ImgNetworkCallback(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLost(Network network) {
        lost = true;
    }

    @Override
    public void onAvailable(Network network) {
        if (!lost) {
            return;
        }
        lost = false;
        // Network callbacks arrive off the main thread, so the pager is read and loads are started
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reader that is closing, empty or without a source skips the reload.
                if (activity.isFinishing() || !activity.hasPages() || activity.pageLoader == null) {
                    return;
                }
                int current = ((PagerView) activity.pagerView).getCurrentItem();
                activity.prefetchPage(activity.pageLoader, current);
                activity.prefetchPage(activity.pageLoader, current + 1);
                activity.prefetchPage(activity.pageLoader, current - 1);
                activity.scheduleLoad(activity.pageMode, current, -1, ((PagerView) activity.pagerView).getCurrentItemOffset());
            }
        });
    }
}
