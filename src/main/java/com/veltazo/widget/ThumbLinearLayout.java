/*
 * A linear layout measured with a height spec of 0, which is UNSPECIFIED with size 0. Its children
 * therefore take whatever height they ask for, while the width spec passes through unchanged.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThumbLinearLayout extends LinearLayout {
    public ThumbLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure (widthMeasureSpec, 0);
    }
}
