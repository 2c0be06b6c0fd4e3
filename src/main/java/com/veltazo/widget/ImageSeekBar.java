/*
 * Seek bar that keeps an integer style resource id the caller can read or replace. The
 * two-argument constructor defaults it to the dark seek theme and switches to a software layer.
 * The three-argument one does neither, leaving the id at 0.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veltazo.comicscreen.R;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ImageSeekBar extends AppCompatSeekBar {
    public int currentStyle;

    public ImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public ImageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentStyle = R.style.AppSeekDarkTheme;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public int getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(int currentStyle) {
        this.currentStyle = currentStyle;
    }
}
