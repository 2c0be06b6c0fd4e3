package qe;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageScrollViewH;

/**
 * Double tap for a horizontal page scroller: while the zoom lock has the scroller claim all
 * events, this zooms the photo view under the tap as its own DoubleTapHandler would.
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
        float x = e.getX() + scrollView.getScrollX() - photoView.getLeft();
        float y = e.getY() + scrollView.getScrollY() - photoView.getTop();
        float scale = photoView.computeZoomScale(photoView.getScale(), x, y);
        photoView.getAttacher().setScale(scale, x, y, true);
        return true;
    }
}
