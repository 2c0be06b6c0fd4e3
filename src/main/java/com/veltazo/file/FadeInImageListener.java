package com.veltazo.file;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in only the first time its URL is shown; later loads of the same URL appear at
 * once.
 */
public class FadeInImageListener extends com.b.a.b.f.d {
    /**
     * Synchronized because load callbacks may arrive from more than one thread; it grows by one
     * entry per distinct URL and is never cleared.
     */
    final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void a(String url, View view, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView imageView = (ImageView) view;
            // The contains-then-add pair is not atomic, so two concurrent first loads of one URL
            // may both fade.
            boolean firstDisplay = !shownUrls.contains(url);
            if (firstDisplay) {
                com.b.a.b.c.b_2.a(imageView, 500);
                shownUrls.add(url);
            }
        }
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.c_2 failReason) {
    }

    @Override
    public void a(String imageUri, View view) {
    }
}
