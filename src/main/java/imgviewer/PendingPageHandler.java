/*
 * Holds a page jump for later. It is built with the target display index, scroll offset and
 * spread, and when its message arrives it calls navigateToPage on the given looper's thread.
 */
package imgviewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltazo.comicscreen.ImgActivity;

/**
 * A page jump asked for before the pages were ready (scheduleLoad), run when its message arrives
 * once the pages are shown.
 */
public class PendingPageHandler extends Handler {
    public final ImgActivity activity;
    public final int mode;
    public final int targetIndex;
    public final float offset;
    public final int spread;

    public PendingPageHandler(ImgActivity activity, Looper looper, int mode, int targetIndex, float offset, int spread) {
        super(looper);
        this.activity = activity;
        this.mode = mode;
        this.targetIndex = targetIndex;
        this.offset = offset;
        this.spread = spread;
    }

    @Override
    public void handleMessage(Message message) {
        // The jump is dropped if the activity is closing or nothing is displayed yet.
        if (activity.isFinishing() || activity.pagerController == null || activity.displayPages.isEmpty()) {
            return;
        }
        int index = targetIndex;
        // An out-of-range index falls back to the first page; 12 with 10 pages shown goes to 0.
        if (index < 0 || index >= activity.displayPages.size()) {
            index = 0;
        }
        activity.navigateToPage(offset, index, spread);
    }
}
