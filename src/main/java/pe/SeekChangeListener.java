/*
 * Relays the three SeekBar callbacks unchanged, except that progress gains minValue.
 */
package pe;

import android.widget.SeekBar;

import com.veltazo.widget.RangeSeekBar;

/**
 * The listener a RangeSeekBar installs on itself: passes changes on to seekBarChangeListener with
 * the progress shifted back by minValue.
 */
public class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final RangeSeekBar bar;
    public final int kind;

    public SeekChangeListener(RangeSeekBar bar, int kind) {
        this.bar = bar;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The listener is read on each event rather than stored here, so one set on the bar later
        // still gets the calls; while it is null, events are dropped.
        SeekBar.OnSeekBarChangeListener listener = bar.seekBarChangeListener;
        if (listener != null) {
            // The SeekBar counts from 0, so with minValue 5 a progress of 3 is reported as 8.
            listener.onProgressChanged(seekBar, progress + bar.minValue, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SeekBar.OnSeekBarChangeListener listener = bar.seekBarChangeListener;
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SeekBar.OnSeekBarChangeListener listener = bar.seekBarChangeListener;
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
