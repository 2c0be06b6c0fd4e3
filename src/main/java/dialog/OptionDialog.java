package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltazo.widget.RangeSeekBar;

/**
 * An AlertDialog builder holding a reader dialog's views in general-purpose fields. Double tap:
 * selector the mode group, option1..4 the off/fit/zoom/zoom-fit radios, control the scale bar.
 * Purchase (showAdDialog): option1 billing client, option2 activity, option3 product list,
 * option4 progress bar, selector Settings, control the callback.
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

    public void setScale(int value) {
        ((RangeSeekBar) control).setRangeProgress(value);
        valueText.setText(value + "%");
    }

    public int getScale() {
        return ((RangeSeekBar) control).getRangeProgress();
    }

    /** The scale row is greyed out outside the zoom modes, though still saved. */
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
