/*
 * The reader's bottom ad container; setFreeze(ms) makes it ignore touches for that long, so a tap
 * meant for the controls just shown cannot land on the banner.
 */
package com.veltazo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearAdLayout extends LinearLayout {
    public long freezeUntil = 0L;

    public LinearAdLayout(Context context) {
        super(context);
    }

    public LinearAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFreeze(long delayMillis) {
        freezeUntil = SystemClock.uptimeMillis() + Math.max(0L, delayMillis);
    }

    public boolean isFrozen() {
        return SystemClock.uptimeMillis() < freezeUntil;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isFrozen()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFrozen()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
