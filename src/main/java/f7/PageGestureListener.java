package f7;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageScrollViewH;

/**
 * For a horizontal page scroller (kind 1): true when a drag starts on a photo view zoomed beyond
 * its fit scale, so ImageScrollViewH leaves the gesture to the page.
 */
public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ImageScrollViewH scrollView;
    public final int kind;

    public PageGestureListener(ImageScrollViewH scrollView, int kind) {
        this.scrollView = scrollView;
        this.kind = kind;
    }

    public boolean isZoomedPhotoAt(MotionEvent e) {
        if (e == null) {
            return false;
        }
        View hit = ImageScrollViewH.findHitView(scrollView, e);
        if (hit instanceof ImagePhotoView) {
            ImagePhotoView photoView = (ImagePhotoView) hit;
            return photoView.getAttacher() != null && photoView.getDrawable() != null
                    && photoView.getScale() > photoView.getMinimumScale() + 0.01f;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return isZoomedPhotoAt(e1 != null ? e1 : e2);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return isZoomedPhotoAt(e1 != null ? e1 : e2);
    }
}
