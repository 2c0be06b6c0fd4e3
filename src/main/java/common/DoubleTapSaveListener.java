package common;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * OK of the double-tap dialog: saves the chosen mode (set_img_doubleTap_mode, 0 off, 1 fit,
 * 2 zoom, 3 zoom-fit) and zoom percent (set_img_doubleTap_scale), then tells the reader's handler
 * to read them again.
 */
public class DoubleTapSaveListener implements DialogInterface.OnClickListener {
    public final dialog.OptionDialog optionDialog;
    public final model.Settings settings;
    public final Handler handler;
    public final int kind;

    public DoubleTapSaveListener(dialog.OptionDialog optionDialog, model.Settings settings, Handler handler, int kind) {
        this.optionDialog = optionDialog;
        this.settings = settings;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.editor.putInt("set_img_doubleTap_mode", optionDialog.getMode());
        settings.editor.putInt("set_img_doubleTap_scale", optionDialog.getScale());
        settings.editor.commit();
        handler.sendEmptyMessage(0);
    }
}
