/*
 * Mirrors a level bar into the dialog's sharpen or night level and shows the number beside it. A
 * change made outside a touch drag is applied right away; a drag is applied once, when the thumb
 * is released.
 */
package dialog;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Level bars of the filter dialog: (dialog, callback, text) sharpen, (dialog, text, callback, 0)
 * night. During a drag the level is applied only when the thumb is let go.
 */
public class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FilterDialog filterDialog;
    public final Runnable callback;
    public final TextView valueText;
    public final boolean night;

    public FilterSeekListener(FilterDialog filterDialog, Runnable callback, TextView valueText) {
        this.filterDialog = filterDialog;
        this.callback = callback;
        this.valueText = valueText;
        this.night = false;
    }

    public FilterSeekListener(FilterDialog filterDialog, TextView valueText, Runnable callback, int kind) {
        this.filterDialog = filterDialog;
        this.callback = callback;
        this.valueText = valueText;
        this.night = true;
    }

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    public boolean tracking;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        if (night) {
            filterDialog.nightLevel = progress;
        } else {
            filterDialog.sharpLevel = progress;
        }
        // During a drag only the text and the level field follow the thumb, so the preferences are
        // not rewritten and the callback is not rerun for every step.
        if (!tracking) {
            filterDialog.apply(callback);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        filterDialog.apply(callback);
    }
}
