/*
 * Loads one reader page into its ImageView, picking a decode path for the file and reporting the
 * result to the reader's loading callback. run first finds the view still bound to this page
 * index, then tries a region decode or an animated decode; when either fails or cannot run, it
 * falls back to Universal-Image-Loader. Animated decoding runs on the reader's executor and posts
 * its result back to the view's thread, while the other paths finish within run.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import java.io.File;

import imgviewer.ActivityCallback;
import imgviewer.SettingCallback;

/**
 * Shows one page by ImgActivity.detectImageType: 0 plain, 1 region-decoded (larger than the
 * session's maximum), 2 animated (ImageDecoder, API 28+). A recycled view is looked up again by
 * its tag. A split page's half (tag_img_spread 1 left, 2 right) is decoded whole at full size and
 * cut by its own processor (SettingCallback 6 or 7).
 */
public class PageLoadRunnable implements Runnable {
    public final PageDecoder decoder;
    public final ImgActivity activity;
    public final View pagerRoot;
    public final ImageView imageView;
    /**
     * Page position that must equal the view's tag for the view to still belong to this page.
     */
    public final int index;
    public final int layoutMode;
    /**
     * An extra listener that finished also notifies, only when it is an ImageLoadingListener.
     */
    public final Object listener;
    public final ActivityCallback callback;
    /**
     * Finds the view now showing this index when the given view was reused for another page.
     */
    public final SettingCallback findCallback;

    public PageLoadRunnable(PageDecoder decoder, ImgActivity activity, View pagerRoot, ImageView imageView, int index,
                            int layoutMode, Object listener, ActivityCallback callback, SettingCallback findCallback) {
        this.decoder = decoder;
        this.activity = activity;
        this.pagerRoot = pagerRoot;
        this.imageView = imageView;
        this.index = index;
        this.layoutMode = layoutMode;
        this.listener = listener;
        this.callback = callback;
        this.findCallback = findCallback;
    }

    /**
     * Pagers recycle views, so a view whose tag no longer equals index belongs to another page;
     * the lookup may then return null, and run skips the load.
     */
    private ImageView target() {
        Object tag = imageView.getTag();
        if (tag instanceof Integer && (Integer) tag == index) {
            return imageView;
        }
        return findCallback.findImageView(index);
    }

    private String uri() {
        String path = decoder.path;
        return path.contains("://") ? path : "file://" + path.replace("/./", "/");
    }

    @Override
    public void run() {
        final ImageView view = target();
        if (view == null || activity.isFinishing()) {
            return;
        }
        Object half = view.getTag(R.id.tag_img_spread);
        // A split half forces type 0, so halves never go through the region or animated decoders.
        int type = half != null ? 0 : ImgActivity.detectImageType(activity, decoder.path);
        if (type == 1) {
            // On any failure the code falls through to the plain loader below, so the page still
            // shows.
            try {
                he.PageDrawable drawable = decoder.decodeRegion(activity.getResources(), activity.session.maxImageSize);
                view.setImageDrawable(drawable);
                finished(view, drawable.getBitmap());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 2 && Build.VERSION.SDK_INT >= 28 && activity.executorHolder != null) {
            activity.executorHolder.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decoded off the main thread; the drawable is handed to the view only
                        // inside view.post.
                        final Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(decoder.path.replace("/./", "/"))));
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageDrawable(drawable);
                                if (drawable instanceof AnimatedImageDrawable) {
                                    ((AnimatedImageDrawable) drawable).start();
                                }
                                // The animated path ends with loadEnded instead of the loader's
                                // completion callback.
                                callback.loadEnded();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed animated decode retries through the loader on the view's
                        // thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(uri(), view, ImgActivity.getLoaderOptions(activity), callback);
                            }
                        });
                    }
                }
            });
            // Returns at once so the loader below does not also load this page while the decode
            // runs.
            return;
        }
        DisplayImageOptions options = ImgActivity.getLoaderOptions(activity);
        if (half != null) {
            // Decodes without scaling so the half processor cuts the whole page; half 1 selects
            // processor 6 and half 2 selects processor 7.
            options = new DisplayImageOptions.Builder().cloneFrom(options).imageScaleType(ImageScaleType.NONE_SAFE)
                    .postProcessor(new SettingCallback(activity, 5 + (Integer) half)).build();
        }
        ImageLoader.getInstance().displayImage(uri(), view, options, callback);
    }

    /**
     * The region path skips the loader, so it reports completion itself with the preview bitmap.
     */
    private void finished(ImageView view, Bitmap bitmap) {
        callback.onLoadingComplete(uri(), view, bitmap);
        if (listener instanceof ImageLoadingListener) {
            ((ImageLoadingListener) listener).onLoadingComplete(uri(), view, bitmap);
        }
    }
}
