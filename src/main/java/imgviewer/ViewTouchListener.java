package imgviewer;

import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Mode 0: the top-menu page indicator takes its touches, so a tap does not switch pages. Mode 1:
 * the page-button wall releases any button still shown pressed.
 */
public class ViewTouchListener implements View.OnTouchListener {
    public final ImgActivity activity;
    public final int mode;

    public ViewTouchListener(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mode == 0) {
            return true;
        }
        if (activity.minusButtonView != null) {
            activity.minusButtonView.setPressed(false);
        }
        if (activity.plusButtonView != null) {
            activity.plusButtonView.setPressed(false);
        }
        return false;
    }
}
