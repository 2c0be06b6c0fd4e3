package common;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Closing the orientation dialog saves its choice: sensor on lets the device turn the reader
 * (set_img_orient_sensor_yn, with the lock released), manual fixes it; the settings callback then
 * applies it.
 */
public class OrientDismissListener implements DialogInterface.OnDismissListener {
    public final RadioGroup group;
    public final RadioButton manualButton;
    public final RadioButton sensorButton;
    public final model.Settings settings;
    public final Runnable callback;

    public OrientDismissListener(RadioGroup group, RadioButton manualButton, RadioButton sensorButton, model.Settings settings, Runnable callback) {
        this.group = group;
        this.manualButton = manualButton;
        this.sensorButton = sensorButton;
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        boolean sensor = group.getCheckedRadioButtonId() == sensorButton.getId();
        settings.editor.putBoolean("set_img_orient_sensor_yn", sensor);
        settings.editor.putBoolean("set_img_orient_sensor_lock", false);
        settings.editor.commit();
        callback.run();
    }
}
