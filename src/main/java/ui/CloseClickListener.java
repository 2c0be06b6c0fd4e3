/*
 * Dialog button that only closes its dialog (cancel, close). kind is the caller's code: 0 clear
 * history, 4 app info, 6 shortcut.
 */
package ui;

import android.content.DialogInterface;

public class CloseClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CloseClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
