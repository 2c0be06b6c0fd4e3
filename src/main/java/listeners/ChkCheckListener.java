/*
 * ChkActivity's premium toggles: 0 hides the first-page button, 1 the previous-file button, 2 the
 * next-file button, 3 the menu area. Saved in "basedata"; bit 4 of the result tells the reader.
 */
package listeners;

import android.widget.CompoundButton;

import com.veltazo.comicscreen.ChkActivity;

public class ChkCheckListener implements CompoundButton.OnCheckedChangeListener {
    public static final String[] KEYS = {"is_inapp_frst_hide", "is_inapp_prev_hide", "is_inapp_next_hide", "is_inapp_menu_area"};
    public final ChkActivity activity;
    public final int index;

    public ChkCheckListener(ChkActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settings.preferences.edit().putBoolean(KEYS[index], isChecked).commit();
        activity.purchaseChanged = true;
    }
}
