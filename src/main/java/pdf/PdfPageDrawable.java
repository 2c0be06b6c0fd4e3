/*
 * Draws a PDF page bitmap through PhotoDrawable and adds two layers, both kept in the page
 * bitmap's own pixel space: links that getLinkAt hit-tests, and highlights that draw paints over
 * the page.
 */
package pdf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

import java.util.ArrayList;

import me.PhotoDrawable;

/**
 * A rendered PDF page with its links and text highlights, both in page bitmap pixels; getLinkAt
 * takes a point in the drawable's bounds.
 */
public class PdfPageDrawable extends PhotoDrawable {
    public ArrayList<PdfDocument.Link> links = new ArrayList<>();
    public ArrayList<RectF> highlights = new ArrayList<>();
    public final Paint highlightPaint = new Paint();

    public PdfPageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        // The fill is semi-transparent (alpha 0x55), so highlighted text stays readable beneath
        // it.
        highlightPaint.setColor(0x55ffeb3b);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    public PdfDocument.Link getLinkAt(float x, float y) {
        if (links == null || links.isEmpty()) {
            return null;
        }
        Rect bounds = getBounds();
        float px = x;
        float py = y;
        // With empty bounds the point is used as is, which avoids dividing by zero.
        if (bounds.width() > 0 && bounds.height() > 0) {
            // Maps the point from drawable bounds into bitmap pixels: bounds 500 wide over a
            // 1000-pixel bitmap turn x 100 into px 200.
            px = (x - bounds.left) * getIntrinsicWidth() / (float) bounds.width();
            py = (y - bounds.top) * getIntrinsicHeight() / (float) bounds.height();
        }
        // Links are checked in list order, so where areas overlap the first link wins.
        for (PdfDocument.Link link : links) {
            RectF area = link.getBounds();
            if (area != null && area.contains(px, py)) {
                return link;
            }
        }
        return null;
    }

    public boolean hasLinkAt(float x, float y) {
        return getLinkAt(x, y) != null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (highlights == null || highlights.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        // This is the inverse of getLinkAt's mapping: bitmap pixels are scaled to the bounds,
        // falling back to 1 when the bitmap has no size.
        float sx = getIntrinsicWidth() > 0 ? bounds.width() / (float) getIntrinsicWidth() : 1f;
        float sy = getIntrinsicHeight() > 0 ? bounds.height() / (float) getIntrinsicHeight() : 1f;
        for (RectF area : highlights) {
            canvas.drawRect(bounds.left + area.left * sx, bounds.top + area.top * sy,
                    bounds.left + area.right * sx, bounds.top + area.bottom * sy, highlightPaint);
        }
    }
}
