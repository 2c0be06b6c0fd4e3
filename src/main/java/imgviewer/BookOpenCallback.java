package imgviewer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import model.ListDirItem;

/**
 * Continues opening the next book from the reader once a step has finished. Code 0 is the
 * resume question (ArchiveResumeDialog runs it after either choice): the item is then prepared
 * and opened. Codes 1 (pdf), 2 (rar) and 3 (7z) receive the open task's result on the main
 * thread: what 0 starts the reader on the item, any other what shows the R.string message in
 * arg1 (the generic one for 0) and stays in the current book.
 */
public class BookOpenCallback implements Runnable, Handler.Callback {
    public final ImgActivity activity;
    public final ListDirItem item;
    public final int code;

    public BookOpenCallback(ImgActivity activity, ListDirItem item, int code) {
        this.activity = activity;
        this.item = item;
        this.code = code;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (code == 0) {
            activity.processItem(item);
            return;
        }
        activity.openNextActivity(item);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (activity.isFinishing()) {
            return true;
        }
        if (message.what == 0) {
            run();
            return true;
        }
        Toast.makeText(activity, message.arg1 != 0 ? message.arg1 : R.string.error_msg2, Toast.LENGTH_SHORT).show();
        return true;
    }
}
