/*
 * Reloads a page that was decoded at reduced size (tag_img_insamplesize >= 2) at the largest size
 * the canvas takes (AppSession.maxImageSize), off the UI thread, and puts it into the photo view.
 */
package tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.veltazo.comicscreen.R;
import com.veltazo.widget.ImagePhotoView;

import session.AppSession;

/**
 * Each instance reloads a single page for a single photo view.
 */
public class BackgroundTask implements Runnable {
    public final View view;
    public final String uri;
    public final ImagePhotoView photoView;
    public final int kind;

    public BackgroundTask(View view, String uri, ImagePhotoView photoView, int kind) {
        this.view = view;
        this.uri = uri;
        this.photoView = photoView;
        this.kind = kind;
    }

    @Override
    public void run() {
        final String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = AppSession.getInstance().maxImageSize;
        int sample = 1;
        // The sample doubles until both sides fit within max. For 5000x3000 and max 2048: 1 fails,
        // 2 gives 2500 and still fails, 4 gives 1250x750 and fits.
        while (options.outWidth / sample > max || options.outHeight / sample > max) {
            sample *= 2;
        }
        // Fresh options leave inJustDecodeBounds off, so this decode produces pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        final int usedSample = sample;
        final Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return;
        }
        if (bitmap == null) {
            return;
        }
        // The check and the swap run on the view's UI thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The view may show another page by now
                if (uri.equals(photoView.getTag(R.id.tag_img_uri))) {
                    // Records the sample actually used, so the view's tag matches the bitmap now
                    // shown.
                    photoView.setTag(R.id.tag_img_insamplesize, usedSample);
                    photoView.setImageDrawable(new BitmapDrawable(photoView.getResources(), bitmap));
                }
            }
        });
    }
}
