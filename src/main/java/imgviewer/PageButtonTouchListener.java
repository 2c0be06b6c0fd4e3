/*
 * Turns the reader one page back (mode 0) or forward (any other mode) when a press on a page
 * button ends inside it, and dims the button to half opacity while it is held.
 */
package imgviewer;

import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Touch listener of the on-screen page buttons, mode 0 "-" and 1 "+": the page turns when the
 * finger is lifted inside the button.
 */
public class PageButtonTouchListener implements View.OnTouchListener {
    public final ImgActivity activity;
    public final int mode;

    public PageButtonTouchListener(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setPressed(true);
            view.setAlpha(0.5F);
            // Returning true on the down event keeps the rest of the gesture coming to this
            // listener.
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            view.setPressed(false);
            view.setAlpha(1.0F);
            float x = event.getX();
            float y = event.getY();
            // Event coordinates are relative to the button, so 0 to width and 0 to height means
            // the finger was lifted over it; a lift outside it, or with no pages, only restores
            // the button's look.
            if (x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight() && activity.hasPages()) {
                if (mode == 0) {
                    activity.goPrevious(false);
                } else {
                    activity.goNext(false);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            view.setPressed(false);
            view.setAlpha(1.0F);
        }
        return true;
    }
}
