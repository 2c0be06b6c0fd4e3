package qe;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageScrollViewH;

/**
 * Sees every touch a horizontal page scroller dispatches. While the pager's zoom lock is on the
 * scroller claims all events, so the page image inside never gets its own double tap: this
 * listener then zooms the photo view under the tap to the reader's double-tap scale
 * (ImagePhotoView.computeZoomScale), the same as the photo view's own DoubleTapHandler does when
 * it receives the touches itself.
 */
public class ImageScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ImageScrollViewH scrollView;

    public ImageScrollGestureListener(ImageScrollViewH scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (scrollView.viewPager == null || !scrollView.viewPager.getZoomLockMode()) {
            return false;
        }
        View hit = ImageScrollViewH.findHitView(scrollView, e);
        if (!(hit instanceof ImagePhotoView)) {
            return false;
        }
        ImagePhotoView photoView = (ImagePhotoView) hit;
        if (photoView.getAttacher() == null || photoView.getDrawable() == null) {
            return false;
        }
        // The tap point in the photo view's own coordinates.
        float x = e.getX() + scrollView.getScrollX() - photoView.getLeft();
        float y = e.getY() + scrollView.getScrollY() - photoView.getTop();
        float scale = photoView.computeZoomScale(photoView.getScale(), x, y);
        photoView.getAttacher().setScale(scale, x, y, true);
        return true;
    }
}
