package common;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

/**
 * One button of the fit-screen choice (0 off, 1 height, 2 width, 3 stretch): closes the choice
 * and sends the mode to the reader's handler as arg1.
 */
public class FitScreenClickListener implements View.OnClickListener {
    public final Handler handler;
    public final AlertDialog dialog;
    public final int mode;

    public FitScreenClickListener(Handler handler, AlertDialog dialog, int mode) {
        this.handler = handler;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        handler.sendMessage(handler.obtainMessage(0, mode, 0));
    }
}
