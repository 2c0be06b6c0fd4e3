package imgviewer;

import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Touch listener of two reader views. Mode 0 sits on the top-menu page indicator: the dots only
 * show which icon page is open, so their touches are taken and a tap does not switch pages. Mode 1
 * sits on the page-button wall: a touch there releases any page button still shown as pressed and
 * goes on to the wall's click listener.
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
