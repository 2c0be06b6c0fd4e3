package me;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded page bitmap shown in a reader photo view. The scroll views and the pager check for it
 * to repaint the page after a scroll, and PDF pages (pdf.PdfPageDrawable) extend it with links and
 * highlights. Drawn with bitmap filtering so zoomed pages stay smooth.
 */
public class PhotoDrawable extends BitmapDrawable {

    public PhotoDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setFilterBitmap(true);
    }
}
