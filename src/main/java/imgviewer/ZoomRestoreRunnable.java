package imgviewer;

import android.widget.ImageView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImagePhotoView;

/**
 * Re-applies the kept zoom (scaleLocked with scaleValue above 1) to a page image after it was put
 * into a scroll wrapper: mode 0 for a vertical wrapper, mode 1 for a horizontal one. It runs once
 * the wrapper is laid out and uses the same steps as for an unwrapped page (adjustPhotoView).
 */
public class ZoomRestoreRunnable implements Runnable {
    public final ImgActivity activity;
    public final ImageView imageView;
    public final int mode;

    public ZoomRestoreRunnable(ImgActivity activity, ImageView imageView, int mode) {
        this.activity = activity;
        this.imageView = imageView;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (imageView instanceof ImagePhotoView && activity.scaleLocked && activity.scaleValue > 1.0F) {
            activity.adjustPhotoView((ImagePhotoView) imageView);
        }
    }
}
