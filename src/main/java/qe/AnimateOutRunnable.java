/*
 * Restores the drawable, derives a zoom matrix from the page's rect in the scroller, widens the
 * scale limits to admit it, and applies it last.
 */
package qe;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageScrollViewV;

/**
 * Second half of ImageScrollViewV.animateViewOut: gives the photo view its page drawable back,
 * zoomed so the page stands where it stood in the scroller (raising the maximum scale if needed).
 */
public class AnimateOutRunnable implements Runnable {
    public final ImagePhotoView view;
    public final Drawable oldDrawable;
    public final float targHeight;
    public final float mediumScale;
    public final float maxScale;
    public final float oldScale;
    public final RectF resultRect;
    public final float scrollY;
    public final ImageScrollViewV scrollView;

    public AnimateOutRunnable(ImagePhotoView view, Drawable oldDrawable, float targHeight, float mediumScale, float maxScale,
            float oldScale, RectF resultRect, float scrollY, ImageScrollViewV scrollView) {
        this.view = view;
        this.oldDrawable = oldDrawable;
        this.targHeight = targHeight;
        this.mediumScale = mediumScale;
        this.maxScale = maxScale;
        this.oldScale = oldScale;
        this.resultRect = resultRect;
        this.scrollY = scrollY;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // The drawable goes back first, so getDisplayRect then returns the unzoomed fit rect.
        view.setImageDrawable(oldDrawable);
        if (view.getAttacher() == null) {
            return;
        }
        RectF fitRect = view.getDisplayRect();
        float scale;
        Matrix supp = new Matrix();
        // Scales the fit rect onto resultRect and undoes the scroll. For example, fit height 400
        // and result height 800 give scale 2; result top 1000, scrollY 600 and fit top 0 give a
        // vertical shift of 400.
        if (fitRect != null && fitRect.height() > 0 && resultRect.height() > 0) {
            scale = resultRect.height() / fitRect.height();
            supp.postScale(scale, scale, 0, 0);
            supp.postTranslate(resultRect.left - fitRect.left * scale, resultRect.top - scrollY - fitRect.top * scale);
        } else {
            // Without usable rects, the scale comes from targHeight times oldScale and only the
            // scroll is undone.
            scale = targHeight * oldScale;
            supp.postScale(scale, scale, 0, 0);
            supp.postTranslate(0, -scrollY);
        }
        // The maximum never shrinks and is raised to at least the applied scale.
        float max = Math.max(maxScale, view.getMaximumScale());
        if (scale > max) {
            max = scale;
        }
        view.setMaximumScale(max);
        // The medium scale is set only when it lies strictly between the minimum and the new
        // maximum.
        if (mediumScale > view.getMinimumScale() && mediumScale < max) {
            view.getAttacher().setMediumScale(mediumScale);
        }
        view.setSuppMatrix(supp);
    }
}
