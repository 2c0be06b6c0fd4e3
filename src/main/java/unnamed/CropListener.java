/*
 * CropActivity's page processor, run on the loader's worker thread: keeps the bitmap and finds
 * the page's content bounds; placeWindow moves the crop window onto fractions of the page.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.veltazo.comicscreen.CropActivity;

public class CropListener implements BitmapProcessor {
    public final int kind;
    public final CropActivity activity;

    public CropListener(int kind, CropActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        activity.sourceBitmap = bitmap;
        Rect bounds = CropActivity.calcCropBounds(activity, bitmap);
        // The 1x1 rectangle at the origin is calcCropBounds' answer for "nothing found".
        activity.autoBounds = bounds.equals(new Rect(0, 0, 1, 1)) ? null : bounds;
        return bitmap;
    }

    /** frac holds width and height (not right and bottom) in right/bottom, as toNormalizedRect does. */
    public static void placeWindow(CropActivity activity, RectF frac, boolean vert, boolean hori) {
        if (activity.sourceBitmap == null) {
            return;
        }
        Rect rect = ImageViewUtil.getBitmapRectCenterInside(activity.sourceBitmap, activity.cp);
        if (hori) {
            Edge.LEFT.setCoordinate(rect.left + frac.left * rect.width());
            Edge.RIGHT.setCoordinate(rect.left + (frac.left + frac.right) * rect.width());
        }
        if (vert) {
            Edge.TOP.setCoordinate(rect.top + frac.top * rect.height());
            Edge.BOTTOM.setCoordinate(rect.top + (frac.top + frac.bottom) * rect.height());
        }
        ViewGroup group = activity.cp;
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).invalidate();
        }
    }

    /** The crop window as fractions of the page, in the form placeWindow takes. */
    public static RectF windowFractions(CropActivity activity) {
        Rect rect = ImageViewUtil.getBitmapRectCenterInside(activity.sourceBitmap, activity.cp);
        float left = (Edge.LEFT.getCoordinate() - rect.left) / rect.width();
        float top = (Edge.TOP.getCoordinate() - rect.top) / rect.height();
        return new RectF(left, top, Edge.getWidth() / rect.width(), Edge.getHeight() / rect.height());
    }

    /** The content bounds widened by the seek bars' percentages, or the whole page if none. */
    public static RectF autoFractions(CropActivity activity) {
        if (activity.autoBounds == null) {
            return new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        }
        return CropActivity.toNormalizedRect(activity, activity.autoBounds);
    }
}
