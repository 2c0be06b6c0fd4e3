/*
 * Cancel button of the list's move dialogs: only closes the dialog.
 */
package fileops;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
