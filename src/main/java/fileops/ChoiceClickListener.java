/*
 * Overwrite (choice 1) or skip (choice 0) in the name-clash dialog of a move: the MoveHandler gets
 * the choice as arg1 of message 0.
 */
package fileops;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final Handler handler;
    public final int choice;

    public ChoiceClickListener(Handler handler, int choice) {
        this.handler = handler;
        this.choice = choice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Message message = handler.obtainMessage(0);
        message.arg1 = choice;
        message.obj = Integer.valueOf(choice);
        handler.sendMessage(message);
        dialog.dismiss();
    }
}
