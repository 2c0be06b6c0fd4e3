package photo;

import android.graphics.RectF;

import com.veltazo.widget.ImagePhotoView;

import zoom.ZoomAttacher;

/**
 * A task posted on a photo view after its zoom was set: kind 1 moves the zoomed page to its top
 * edge, so a kept zoom opens each page at its beginning.
 */
public class ScrollToTopTask implements Runnable {
    public final ImagePhotoView photoView;
    public final int kind;

    public ScrollToTopTask(ImagePhotoView photoView, int kind) {
        this.photoView = photoView;
        this.kind = kind;
    }

    @Override
    public void run() {
        ZoomAttacher attacher = photoView.getAttacher();
        if (kind != 1 || attacher == null) {
            return;
        }
        RectF rect = attacher.getDisplayRect();
        if (rect != null && rect.top < 0) {
            attacher.onDrag(0, -rect.top);
        }
        photoView.invalidate();
    }
}
