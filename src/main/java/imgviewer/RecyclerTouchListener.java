/*
 * Watches touches on the continuous-scroll recycler without consuming any, so scrolling and item
 * taps proceed normally while the activity still hears about the end of each gesture.
 */
package imgviewer;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImageRecyclerView;

/**
 * Item-touch listener of the continuous-scroll reader: never takes the touch, but schedules the
 * reader's page update when a drag ends.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    public final ImgActivity activity;
    public final ImageRecyclerView recyclerView;

    public RecyclerTouchListener(ImgActivity activity, ImageRecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        int action = event.getActionMasked();
        // Both UP and CANCEL end a gesture, so a cancelled drag still triggers the page update.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && activity.hasPages()) {
            activity.postDelayedPageUpdate();
        }
        // Returning false keeps the recycler's own touch handling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
