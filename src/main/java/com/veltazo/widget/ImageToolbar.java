/*
 * Toolbar that, on its first draw, learns the canvas's maximum bitmap height, with a floor of
 * 2048. It publishes that value to AppSession.maxImageSize and to BitmapConfig's size limit and
 * maximum size.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import d2.SizeLimit;

import session.AppSession;

import vd.BitmapConfig;

public class ImageToolbar extends Toolbar {
    public int maxBitmapHeight = 0;

    public ImageToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas limit is read once, on the first draw
        if (maxBitmapHeight == 0) {
            // The 2048 floor keeps the field nonzero, so the block runs once. A canvas reporting
            // 16384 yields 16384, and one reporting 1024 yields 2048. If AppSession is absent
            // then, it is never updated from here.
            maxBitmapHeight = Math.max(canvas.getMaximumBitmapHeight(), 2048);
            AppSession appSession = AppSession.getInstance();
            if (appSession != null) {
                int height = appSession.maxImageSize = maxBitmapHeight;
                int max = Math.max(height, 2048);
                BitmapConfig.sizeLimit = new SizeLimit(max, max, 4);
                BitmapConfig.maxSize = max;
            }
        }
    }
}
