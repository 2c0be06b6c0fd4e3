package imgviewer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import java.util.ArrayList;

import model.ListDirItem;

/**
 * Continues opening a book once a step has finished: code 0 after the resume question; codes 1
 * (pdf), 2 (rar), 3 (7z) take the open task's result (what 0 opens, else arg1 is the message).
 */
public class BookOpenCallback implements Runnable, Handler.Callback {
    public final ImgActivity activity;
    public final ListDirItem item;
    public final int code;
    public ArrayList<String> pages;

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
        activity.openNextActivity(item, pages);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message message) {
        if (activity.isFinishing()) {
            return true;
        }
        if (message.what == 0) {
            pages = (ArrayList<String>) message.obj;
            run();
            return true;
        }
        Toast.makeText(activity, message.arg1 != 0 ? message.arg1 : R.string.error_msg2, Toast.LENGTH_SHORT).show();
        if (item == activity.listDirItem) {
            activity.finishWithResult();
        }
        return true;
    }
}
