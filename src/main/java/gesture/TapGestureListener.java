package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * The reader's tap detector (ImgActivity.gestureDetector, kind 2), fed by the touch overlay over
 * the pages. A single tap on the page while the controls are shown closes an open gallery strip,
 * or else hides the controls; with the controls hidden taps are left to the page buttons and the
 * menu button, which bring them back. Scrolls, flings and double taps are the pager's.
 */
public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ImgActivity activity;
    public final int kind;

    public TapGestureListener(ImgActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!activity.controlsVisible || activity.pagerView == null) {
            return false;
        }
        View gallery = activity.galleryLayout;
        if (gallery != null && gallery.getVisibility() == View.VISIBLE) {
            gallery.setVisibility(View.GONE);
            return true;
        }
        activity.toggleControls(((PagerView) activity.pagerView).getCurrentItem(), Boolean.FALSE);
        return true;
    }
}
