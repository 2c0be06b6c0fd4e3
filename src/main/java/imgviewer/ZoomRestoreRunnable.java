package imgviewer;

import android.widget.ImageView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImagePhotoView;

/**
 * Re-applies the kept zoom to a page image once its scroll wrapper is laid out: mode 0 vertical,
 * mode 1 horizontal wrapper.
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
