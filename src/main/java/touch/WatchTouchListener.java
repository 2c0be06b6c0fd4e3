package touch;

import android.view.MotionEvent;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.widget.ImagePhotoView;

/**
 * Watches a reader page's touches without taking them: a gesture ending zoomed in loads the page
 * at full resolution and, under the scale lock, stores the zoom as scaleValue.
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
