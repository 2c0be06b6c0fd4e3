package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page file (path or content uri) decoded outside Universal-Image-Loader: reduced whole, or
 * as a region-decoded he.PageDrawable over the reduced preview.
 */
public class PageDecoder {
    public final String path;

    public PageDecoder(String path) {
        this.path = path;
    }

    private InputStream open() throws IOException {
        if (path.startsWith("content://")) {
            Context context = appcore.AppContextHolder.getContext();
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new java.io.FileInputStream(path.replace("/./", "/"));
    }

    /** The page decoded with the power-of-two sample that brings its longer side to maxSize. */
    public Bitmap decode(int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open();
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open();
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /** The region-decoded page over its preview reduced to maxSize. */
    public he.PageDrawable decodeRegion(Resources resources, int maxSize) throws IOException {
        Bitmap preview = decode(maxSize);
        InputStream in = open();
        BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(in, false);
        in.close();
        return new he.PageDrawable(resources, preview, regionDecoder);
    }
}
