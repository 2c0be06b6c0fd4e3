package dialog;

import android.content.DialogInterface;

/**
 * A dialog's Cancel button: cancels the dialog (kinds 2 and 8, the double-tap and book-cover
 * dialogs, behave the same).
 */
public class CancelListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CancelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
