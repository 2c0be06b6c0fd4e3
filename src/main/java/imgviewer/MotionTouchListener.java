package imgviewer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Touch listener of the overlay over the pages: a gesture whose down event the page buttons take
 * goes there whole; others feed the reader's tap detector and go on to the pager.
 */
public class MotionTouchListener implements View.OnTouchListener {
    public final ImgActivity activity;
    public final FrameLayout pagerLayout;
    public final FrameLayout softLayout;
    public boolean toButtons = false;

    public MotionTouchListener(ImgActivity activity, FrameLayout pagerLayout, FrameLayout softLayout) {
        this.activity = activity;
        this.pagerLayout = pagerLayout;
        this.softLayout = softLayout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View block = activity.pageButtonBlock;
            toButtons = block != null && block.getVisibility() == View.VISIBLE && softLayout.dispatchTouchEvent(event);
            if (toButtons) {
                return true;
            }
        } else if (toButtons) {
            softLayout.dispatchTouchEvent(event);
            return true;
        }
        if (activity.gestureDetector != null) {
            activity.gestureDetector.onTouchEvent(event);
        }
        pagerLayout.dispatchTouchEvent(event);
        return true;
    }
}
