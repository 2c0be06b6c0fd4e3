/*
 * Turns a radio check into filterDialog.upscaleMode and then calls filterDialog.apply(callback),
 * so the field on FilterDialog is the state the two share.
 */
package dialog;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The upscale method radios: 0 linear, 1 cubic, 2 lanczos.
 */
public class UpscaleModeListener implements RadioGroup.OnCheckedChangeListener {
    public final FilterDialog filterDialog;
    public final RadioButton linearRadio;
    public final RadioButton cubicRadio;
    public final RadioButton lanczosRadio;
    public final Runnable callback;

    public UpscaleModeListener(FilterDialog filterDialog, RadioButton linearRadio, RadioButton cubicRadio, RadioButton lanczosRadio, Runnable callback) {
        this.filterDialog = filterDialog;
        this.linearRadio = linearRadio;
        this.cubicRadio = cubicRadio;
        this.lanczosRadio = lanczosRadio;
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is compared with the three stored buttons. Any other id, including -1 when the
        // group is cleared, returns early, which leaves the mode unchanged and skips apply.
        if (checkedId == linearRadio.getId()) {
            filterDialog.upscaleMode = 0;
        } else if (checkedId == cubicRadio.getId()) {
            filterDialog.upscaleMode = 1;
        } else if (checkedId == lanczosRadio.getId()) {
            filterDialog.upscaleMode = 2;
        } else {
            return;
        }
        filterDialog.apply(callback);
    }
}
