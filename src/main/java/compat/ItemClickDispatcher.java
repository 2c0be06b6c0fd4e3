/*
 * Click listener of a dialog's list: sends the tapped position to a handler (arg1) and closes the
 * dialog. ListActivity's "Network Host" protocol list uses it (0 SMB v1, 1 SMB v2,3, 2 FTP).
 */
package compat;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

public class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Handler handler;
    public final Dialog dialog;

    public ItemClickDispatcher(int kind, Handler handler, Dialog dialog) {
        this.kind = kind;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = handler.obtainMessage();
        message.arg1 = position;
        handler.sendMessage(message);
        dialog.dismiss();
    }
}
