package common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltazo.comicscreen.R;

import java.util.ArrayList;

/**
 * Receives the result of opening an archive for an "open with" launch (mode 0 pdf, 1 rar, 2 7z;
 * the open tasks loader.ZipLoadTask, dialog.RarOpenTask and sevenzip.SevenZipTask deliver it on
 * the main thread). what 0: opened, obj the list of extracted page files or null; the helper
 * then starts the reader on the item. Any other what: the archive could not be opened, arg1 is
 * the R.string message (0 for the generic one); the reader shows it and closes.
 */
public class ExternalOpenCallback implements Handler.Callback {
    public final link.ExternalLinkHelper helper;
    public final model.ListDirItem item;
    public final int mode;

    public ExternalOpenCallback(link.ExternalLinkHelper helper, model.ListDirItem item, int mode) {
        this.helper = helper;
        this.item = item;
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            helper.openItem(item, (ArrayList<String>) msg.obj);
            return true;
        }
        Activity activity = (Activity) helper.context;
        Toast.makeText(activity, msg.arg1 != 0 ? msg.arg1 : R.string.error_msg2, Toast.LENGTH_SHORT).show();
        activity.finish();
        return true;
    }
}
