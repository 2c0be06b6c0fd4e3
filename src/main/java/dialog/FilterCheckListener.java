/*
 * Writes a checkbox's state into the FilterDialog field its kind picks, then saves every filter
 * and runs the callback through apply, so each toggle is stored at once.
 */
package dialog;

import android.widget.CompoundButton;

/**
 * On/off filters without a level: kind 0 gray, 1 contrast, 2 invert.
 */
public class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterDialog filterDialog;
    public final Runnable callback;
    public final int kind;

    public FilterCheckListener(FilterDialog filterDialog, Runnable callback, int kind) {
        this.filterDialog = filterDialog;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: filterDialog.gray = isChecked; break;
            case 1: filterDialog.contrast = isChecked; break;
            case 2: filterDialog.invert = isChecked; break;
            // Any other kind changes nothing and skips both the save and the callback.
            default: return;
        }
        filterDialog.apply(callback);
    }
}
