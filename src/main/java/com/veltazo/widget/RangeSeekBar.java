/*
 * Seek bar with a movable minimum, stored here as an offset, so getRangeProgress and
 * setRangeProgress work in the shifted range.
 */
package com.veltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import pe.SeekChangeListener;

public class RangeSeekBar extends AppCompatSeekBar {
    public int minValue = 0;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Outside listeners are only stored, so this listener stays the one attached to the bar.
        super.setOnSeekBarChangeListener(new SeekChangeListener(this, 2));
    }

    public void setRangeProgress(int progress) {
        super.setProgress(progress - minValue);
    }

    public int getRangeProgress() {
        return super.getProgress() + minValue;
    }

    // The minimum is kept here as an offset; the underlying bar always starts at 0
    @Override
    public void setMin(int min) {
        this.minValue = min;
        // Shrinks whatever maximum is set now. With max 100, setMin(20) leaves the bar at 0 to 80,
        // and bar progress 80 reads as 100. Call it once, after setMax.
        this.setMax(getMax() - minValue);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }
}
