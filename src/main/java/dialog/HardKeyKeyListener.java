package dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the hardware-key dialog: every key except Menu and Back (left to the dialog, so
 * Back still closes it) becomes the pending key and its name is shown, e.g. VOLUME_UP.
 */
public class HardKeyKeyListener implements DialogInterface.OnKeyListener {
    public final HardKeyDialog keyDialog;

    public HardKeyKeyListener(HardKeyDialog keyDialog) {
        this.keyDialog = keyDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        keyDialog.pendingKeyCode = keyCode;
        keyDialog.inputText.setText(KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", ""));
        return true;
    }
}
