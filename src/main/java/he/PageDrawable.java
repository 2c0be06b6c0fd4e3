package he;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * A page too large to decode whole (ImgActivity.detectImageType 1, a "readable region" page): the
 * reduced preview bitmap fills the bounds, and on each draw the part of the page that is on screen
 * is decoded from the BitmapRegionDecoder at the sample size the current zoom needs and drawn over
 * it. The scroll views and the zoom recycler invalidate the view after every scroll or zoom so the
 * sharp part follows the visible area. The last decoded region is kept until the area or the
 * sample size changes.
 */
public class PageDrawable extends BitmapDrawable {
    public final BitmapRegionDecoder decoder;
    public final int fullWidth;
    public final int fullHeight;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Bitmap regionBitmap;
    public final Rect regionRect = new Rect();
    public int regionSample;

    public PageDrawable(Resources res, Bitmap preview, BitmapRegionDecoder decoder) {
        super(res, preview);
        this.decoder = decoder;
        this.fullWidth = decoder != null ? decoder.getWidth() : preview.getWidth();
        this.fullHeight = decoder != null ? decoder.getHeight() : preview.getHeight();
        setFilterBitmap(true);
    }

    @Override
    public int getIntrinsicWidth() {
        return fullWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return fullHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (decoder == null || decoder.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // The clip in drawable coordinates is the part of the page on screen.
        Rect clip = new Rect();
        if (!canvas.getClipBounds(clip) || !clip.intersect(bounds)) {
            return;
        }
        Matrix matrix = canvas.getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float screenScale = Math.abs(values[Matrix.MSCALE_X]) * bounds.width() / (float) fullWidth;
        if (screenScale <= 0f) {
            return;
        }
        // Sample size: the largest power of two that still gives at least one page pixel per
        // screen pixel.
        int sample = 1;
        while (sample * 2 <= 1f / screenScale) {
            sample *= 2;
        }
        Bitmap preview = getBitmap();
        if (preview != null && preview.getWidth() > 0 && fullWidth / preview.getWidth() <= sample) {
            // The preview is already as sharp as this zoom needs.
            return;
        }
        float toPage = fullWidth / (float) bounds.width();
        Rect pageRect = new Rect((int) ((clip.left - bounds.left) * toPage), (int) ((clip.top - bounds.top) * toPage),
                (int) Math.ceil((clip.right - bounds.left) * toPage), (int) Math.ceil((clip.bottom - bounds.top) * toPage));
        pageRect.intersect(0, 0, fullWidth, fullHeight);
        if (pageRect.isEmpty()) {
            return;
        }
        if (regionBitmap == null || sample != regionSample || !regionRect.equals(pageRect)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap decoded;
            try {
                decoded = decoder.decodeRegion(pageRect, options);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                return;
            }
            if (decoded == null) {
                return;
            }
            if (regionBitmap != null) {
                regionBitmap.recycle();
            }
            regionBitmap = decoded;
            regionRect.set(pageRect);
            regionSample = sample;
        }
        RectF dst = new RectF(bounds.left + regionRect.left / toPage, bounds.top + regionRect.top / toPage,
                bounds.left + regionRect.right / toPage, bounds.top + regionRect.bottom / toPage);
        canvas.drawBitmap(regionBitmap, null, dst, paint);
    }
}
