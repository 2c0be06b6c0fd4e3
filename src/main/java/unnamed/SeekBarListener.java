/*
 * CropActivity's margin seek bars: 0 sets percentVert, 1 percentHori (the share of the outer
 * margin kept around the detected content). With auto-detect on the crop window follows at once.
 */
package unnamed;

import android.widget.SeekBar;

import com.veltazo.comicscreen.CropActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CropActivity activity;
    public final int kind;

    public SeekBarListener(CropActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (kind == 0) {
            activity.percentVert = progress;
        } else {
            activity.percentHori = progress;
        }
        if (fromUser && activity.autoChecked) {
            CropListener.placeWindow(activity, CropListener.autoFractions(activity), kind == 0, kind == 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
