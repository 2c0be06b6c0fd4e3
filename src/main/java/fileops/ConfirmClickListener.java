/*
 * OK of the move confirmation: tells the MoveHandler to go ahead (message 0).
 */
package fileops;

import android.content.DialogInterface;
import android.os.Handler;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Handler handler;
    public final int kind;

    public ConfirmClickListener(Handler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(0);
        dialog.dismiss();
    }
}
