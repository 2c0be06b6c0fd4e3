package common;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImagePhotoView;

import zoom.ZoomAttacher;

/**
 * A task posted on a page view by kind: 12 re-applies the reader's kept zoom to a photo view once
 * it is laid out.
 */
public class KeptZoomTask implements Runnable {
    public final int kind;
    public final ImgActivity activity;
    public final ImagePhotoView photoView;
    public final boolean animate;

    public KeptZoomTask(int kind, ImgActivity activity, ImagePhotoView photoView, boolean animate) {
        this.kind = kind;
        this.activity = activity;
        this.photoView = photoView;
        this.animate = animate;
    }

    @Override
    public void run() {
        ZoomAttacher attacher = photoView.getAttacher();
        if (kind != 12 || attacher == null || !activity.scaleLocked || activity.scaleValue <= 1.0F) {
            return;
        }
        float scale = Math.min(Math.max(activity.scaleValue, attacher.minScale), attacher.maxScale);
        attacher.setScale(scale, animate);
    }
}
