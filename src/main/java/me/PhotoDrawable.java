package me;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A page bitmap drawn with filtering; the scroll views and the pager check for it to repaint after
 * a scroll. Its subclass pdf.PdfPageDrawable adds links and highlights; nothing creates either yet.
 */
public class PhotoDrawable extends BitmapDrawable {

    public PhotoDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setFilterBitmap(true);
    }
}
