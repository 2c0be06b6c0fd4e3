package dialog;

import android.widget.RadioGroup;

/**
 * Mode radios of the double-tap dialog (kind 2, the only one in use): enables the scale row only
 * for the zoom modes.
 */
public class DoubleTapModeListener implements RadioGroup.OnCheckedChangeListener {
    public final OptionDialog optionDialog;
    public final int kind;

    public DoubleTapModeListener(OptionDialog optionDialog, int kind) {
        this.optionDialog = optionDialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        optionDialog.updateScaleRow();
    }
}
