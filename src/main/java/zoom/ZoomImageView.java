package zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import touch.WatchTouchListener;

/**
 * The reader's zoomable ImageView (a PhotoView-style view): pinch, drag, fling and double-tap zoom
 * through its ZoomAttacher, which sets the image matrix. The scale type a caller sets is kept by
 * the attacher and applied through the base matrix, while the view itself always draws by MATRIX.
 * Subclasses reach the attacher through the protected zoomAttacher field; it is null while the
 * ImageView constructor runs, so the overrides below check it.
 */
public class ZoomImageView extends AppCompatImageView {
    protected ZoomAttacher zoomAttacher;
    private ScaleType pendingScaleType;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomAttacher = new ZoomAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            zoomAttacher.setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
        zoomAttacher.update();
    }

    public ZoomAttacher getAttacher() {
        return zoomAttacher;
    }

    @Override
    public ScaleType getScaleType() {
        if (zoomAttacher == null) {
            return pendingScaleType != null ? pendingScaleType : ScaleType.FIT_CENTER;
        }
        return zoomAttacher.scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (zoomAttacher == null) {
            pendingScaleType = scaleType;
        } else {
            zoomAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public Matrix getImageMatrix() {
        if (zoomAttacher == null) {
            return super.getImageMatrix();
        }
        return zoomAttacher.getImageMatrix();
    }

    /**
     * A new drawable is fitted afresh, except that a zoomed view keeps its zoom when the drawable
     * only replaces the shown one by a copy of the same proportions (a page re-decoded at full
     * size), so the swap does not move the page.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Matrix keep = null;
        Drawable old = getDrawable();
        if (zoomAttacher != null && old != null && drawable != null && old != drawable
                && sameProportions(old, drawable) && Math.abs(zoomAttacher.getScale() - 1f) > 0.001f) {
            keep = new Matrix();
            zoomAttacher.getSuppMatrix(keep);
        }
        super.setImageDrawable(drawable);
        if (zoomAttacher != null) {
            zoomAttacher.update();
            if (keep != null) {
                zoomAttacher.setSuppMatrix(keep);
            }
        }
    }

    public static boolean sameProportions(Drawable a, Drawable b) {
        if (a.getIntrinsicWidth() <= 0 || a.getIntrinsicHeight() <= 0 || b.getIntrinsicWidth() <= 0 || b.getIntrinsicHeight() <= 0) {
            return false;
        }
        float ratioA = a.getIntrinsicWidth() / (float) a.getIntrinsicHeight();
        float ratioB = b.getIntrinsicWidth() / (float) b.getIntrinsicHeight();
        return Math.abs(ratioA - ratioB) <= ratioA * 0.01f;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (zoomAttacher != null) {
            zoomAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (zoomAttacher != null) {
            zoomAttacher.update();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoomAttacher == null) {
            return super.canScrollHorizontally(direction);
        }
        return zoomAttacher.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (zoomAttacher == null) {
            return super.canScrollVertically(direction);
        }
        return zoomAttacher.canScrollVertically(direction);
    }

    public RectF getDisplayRect() {
        return zoomAttacher.getDisplayRect();
    }

    public boolean setSuppMatrix(Matrix matrix) {
        return zoomAttacher.setSuppMatrix(matrix);
    }

    public float getScale() {
        return zoomAttacher.getScale();
    }

    public float getMinimumScale() {
        return zoomAttacher.minScale;
    }

    public float getMediumScale() {
        return zoomAttacher.mediumScale;
    }

    public float getMaximumScale() {
        return zoomAttacher.maxScale;
    }

    public void setMaximumScale(float maximumScale) {
        zoomAttacher.setMaximumScale(maximumScale);
    }

    public void setZoomTransitionDuration(int milliseconds) {
        zoomAttacher.zoomDuration = milliseconds;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        zoomAttacher.doubleTapListener = listener;
    }

    /**
     * The listener sees every touch on this view before the zoom gestures; its answer is ignored.
     */
    public void setOnWatchTouchListener(WatchTouchListener listener) {
        zoomAttacher.watchTouchListener = listener;
    }
}
