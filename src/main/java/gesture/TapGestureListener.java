package gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImageViewPager;

import pager.PagerView;

/**
 * The reader's tap detector (ImgActivity.gestureDetector, kind 2), fed by the touch overlay over
 * the pages. A single tap on the page while the controls are shown closes an open gallery strip,
 * or else hides the controls; with the controls hidden it shows them again, unless the in-app
 * menu area is on, whose button keeps that job. Scrolls and flings are the pager's. A double tap
 * on a page the pager holds (zoom lock, page at rest) is replayed to the page with the lock lifted, so
 * its attacher's DoubleTapHandler zooms it; a page that gets its touches zooms itself.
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
        if (activity.pagerView == null || !activity.controlsVisible && activity.inAppUser && activity.menuAreaEnabled) {
            return false;
        }
        if (!activity.controlsVisible) {
            activity.toggleControls(((PagerView) activity.pagerView).getCurrentItem(), Boolean.TRUE);
            return true;
        }
        View gallery = activity.galleryLayout;
        if (gallery != null && gallery.getVisibility() == View.VISIBLE) {
            gallery.setVisibility(View.GONE);
            return true;
        }
        activity.toggleControls(((PagerView) activity.pagerView).getCurrentItem(), Boolean.FALSE);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!(activity.pagerView instanceof ImageViewPager) || !((ImageViewPager) activity.pagerView).holdsTouches()) {
            return false;
        }
        ImageViewPager pager = (ImageViewPager) activity.pagerView;
        View pagerLayout = (View) pager.getParent();
        pager.setZoomLockMode(false);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            long down = time + i / 2 * 100;
            MotionEvent replay = MotionEvent.obtain(down, time + i * 50,
                    i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
            pagerLayout.dispatchTouchEvent(replay);
            replay.recycle();
        }
        pager.setZoomLockMode(true);
        return true;
    }
}
