package touch;

import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImagePhotoView;

/**
 * Watches the touches of a reader page (ImagePhotoView.setOnWatchTouchListener) without taking
 * them. When a gesture ends with the page zoomed in, the page is re-decoded at full resolution
 * (loadFullImage, which only acts on pages shown reduced), and while the reader keeps its zoom
 * (scale lock) the zoom reached is stored as the reader's scaleValue, which later pages restore.
 */
public class WatchTouchListener implements View.OnTouchListener {
    public final ImagePhotoView photoView;

    public WatchTouchListener(ImagePhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        if (photoView.getAttacher() == null || photoView.getDrawable() == null) {
            return false;
        }
        float realScale = photoView.getRealScale();
        if (realScale > 1.0f) {
            photoView.loadFullImage();
        }
        if (photoView.getContext() instanceof ImgActivity) {
            ImgActivity activity = (ImgActivity) photoView.getContext();
            if (activity.scaleLocked) {
                activity.scaleValue = realScale;
            }
        }
        return false;
    }
}
