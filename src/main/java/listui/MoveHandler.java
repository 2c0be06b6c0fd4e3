/*
 * Answer of ListActivity's move dialogs: flag 0 without name clashes, flag 1 with them, arg1 then
 * 1 overwrite or 0 skip.
 */
package listui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.veltazo.comicscreen.ListActivity;

/**
 * Runs ListActivity.copySelected on its looper when a message arrives. The target, selection and
 * clash count pass through unchanged, and only the overwrite choice depends on the message.
 */
public class MoveHandler extends Handler {
    public final ListActivity activity;
    public final int storageType;
    public final String targetPath;
    public final SparseBooleanArray checked;
    public final int conflicts;
    public final int flag;

    public MoveHandler(ListActivity activity, Looper looper, int storageType, String targetPath,
            SparseBooleanArray checked, int conflicts, int flag) {
        super(looper);
        this.activity = activity;
        this.storageType = storageType;
        this.targetPath = targetPath;
        this.checked = checked;
        this.conflicts = conflicts;
        this.flag = flag;
    }

    @Override
    public void handleMessage(Message msg) {
        // Flag 0 ignores the message and never overwrites. Flag 1 overwrites only when arg1 is 1,
        // so arg1 0 or any other value skips. Any other flag does nothing.
        if (flag == 0) {
            activity.copySelected(storageType, targetPath, checked, false, conflicts);
        } else if (flag == 1) {
            activity.copySelected(storageType, targetPath, checked, msg.arg1 == 1, conflicts);
        }
    }
}
