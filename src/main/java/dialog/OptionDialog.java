package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltazo.widget.RangeSeekBar;

/**
 * An AlertDialog builder that carries the views and objects of a reader dialog in general-purpose
 * fields, filled by the code that builds it. Two dialogs use it:
 * - double tap (menu_img_doubletap): selector = mode RadioGroup, option1..4 = off/fit/zoom/zoom-fit
 *   radios, extraView = scale row, titleText = scale label, control = scale RangeSeekBar,
 *   valueText = scale text. setMode/setScale/getMode/getScale work on these.
 * - in-app purchase (showAdDialog): option1 = the billing client, option2 = the activity,
 *   option3 = the product ListView, option4 = the ProgressBar, selector = the basedata Settings,
 *   control = the activity callback, titleText/valueText = order id/state, extraView = the
 *   "manage order" button.
 */
public class OptionDialog extends AlertDialog.Builder {
    public Object option1;
    public Object option2;
    public Object option3;
    public Object option4;
    public Object selector;
    public Object control;
    public android.widget.TextView titleText;
    public android.widget.TextView valueText;
    public View extraView;

    public OptionDialog(Context context) {
        super(context);
    }

    /**
     * Checks the radio for a double-tap mode (0 off, 1 fit, 2 zoom, 3 zoom-fit); other values leave
     * the selection as it is.
     */
    public void setMode(int mode) {
        RadioGroup group = (RadioGroup) selector;
        Object radio = null;
        switch (mode) {
            case 0: radio = option1; break;
            case 1: radio = option2; break;
            case 2: radio = option3; break;
            case 3: radio = option4; break;
        }
        if (radio instanceof RadioButton) {
            group.check(((RadioButton) radio).getId());
        }
        updateScaleRow();
    }

    public int getMode() {
        int checked = ((RadioGroup) selector).getCheckedRadioButtonId();
        if (option2 instanceof RadioButton && checked == ((RadioButton) option2).getId()) {
            return 1;
        }
        if (option3 instanceof RadioButton && checked == ((RadioButton) option3).getId()) {
            return 2;
        }
        if (option4 instanceof RadioButton && checked == ((RadioButton) option4).getId()) {
            return 3;
        }
        return 0;
    }

    /**
     * Sets the double-tap zoom percent on the seek bar and its text, e.g. 180 shows "180%".
     */
    public void setScale(int value) {
        ((RangeSeekBar) control).setRngeProgress(value);
        valueText.setText(value + "%");
    }

    public int getScale() {
        return ((RangeSeekBar) control).getRngeProgress();
    }

    /**
     * The scale only matters for the two zoom modes; otherwise its row is greyed out (it is still
     * saved).
     */
    public void updateScaleRow() {
        int mode = getMode();
        boolean enabled = mode == 2 || mode == 3;
        if (extraView != null) {
            extraView.setEnabled(enabled);
        }
        if (titleText != null) {
            titleText.setEnabled(enabled);
        }
        if (control instanceof View) {
            ((View) control).setEnabled(enabled);
        }
        if (valueText != null) {
            valueText.setEnabled(enabled);
        }
    }
}
