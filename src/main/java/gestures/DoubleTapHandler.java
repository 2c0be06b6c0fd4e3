package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veltazo.widget.ImagePhotoView;

/**
 * The double-tap listener an ImagePhotoView installs on its zoom attacher (kind 17, the only one
 * in use): a double tap zooms to the scale ImagePhotoView.computeZoomScale works out from the
 * reader's double-tap mode, animated around the tap point. Single taps are left to the reader's
 * own gesture detector.
 */
public class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {
    public final ImagePhotoView photoView;
    public final int kind;

    public DoubleTapHandler(ImagePhotoView photoView, int kind) {
        this.photoView = photoView;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (photoView.getAttacher() == null || photoView.getDrawable() == null) {
            return false;
        }
        float x = e.getX();
        float y = e.getY();
        float scale = photoView.computeZoomScale(photoView.getScale(), x, y);
        photoView.getAttacher().setScale(scale, x, y, true);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
