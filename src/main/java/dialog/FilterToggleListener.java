/*
 * Sets the switched filter's flag on the FilterDialog, shows its option row only while the filter
 * is on, and then saves all filters and runs the callback through apply.
 */
package dialog;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Filters with options: kind 0 upscale, 1 sharpen, 2 night. The switch also shows or hides the
 * filter's option row.
 */
public class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterDialog filterDialog;
    public final LinearLayout optionLayout;
    public final Runnable callback;
    public final int kind;

    public FilterToggleListener(FilterDialog filterDialog, LinearLayout optionLayout, Runnable callback, int kind) {
        this.filterDialog = filterDialog;
        this.optionLayout = optionLayout;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: filterDialog.upscale = isChecked; break;
            case 1: filterDialog.sharp = isChecked; break;
            case 2: filterDialog.night = isChecked; break;
            // An unknown kind returns before touching the row or saving anything.
            default: return;
        }
        // Hiding the row keeps its level or mode field as it was, and save still writes it.
        optionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        filterDialog.apply(callback);
    }
}
