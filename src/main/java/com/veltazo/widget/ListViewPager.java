/*
 * Pager that, on its first draw, records the canvas's maximum bitmap height, raised to at least
 * 2048. It pushes that value into AppSession.maxImageSize and BitmapConfig.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import d2.SizeLimit;

import session.AppSession;

import vd.BitmapConfig;

public class ListViewPager extends ViewPager {

    public int maxBitmapHeight = 0;

    public ListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas limit is read once, on the first draw
        if (maxBitmapHeight == 0) {
            // Because the floor keeps the value nonzero, this runs only on the first draw. A
            // reported 4096 gives 4096; a reported 1000 gives 2048.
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
