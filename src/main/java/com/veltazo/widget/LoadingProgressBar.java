/*
 * A progress bar whose indeterminate drawable is tinted with a light grey using SRC_IN, so the
 * drawable keeps its alpha while taking that color.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingProgressBar extends ProgressBar {
    public LoadingProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.getIndeterminateDrawable().setColorFilter(0xFFE0E0E0 , PorterDuff.Mode.SRC_IN);
    }
}
