/*
 * Fades each image in over 500 ms the first time its URL finishes loading, and shows later loads
 * of the same URL without animation. Nothing in this class removes URLs from shownUrls, so it
 * grows by one entry per distinct URL.
 */
package com.veltazo.file;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends SimpleImageLoadingListener {
    /**
     * A synchronized list, and contains() is a linear scan, so each check costs more as more URLs
     * are recorded.
     */
    final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        if (bitmap != null) {
            // The cast requires every view passed to this listener to be an ImageView.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownUrls.contains(url);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                shownUrls.add(url);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }
}
