package loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltazo.archive.PdfPageSource;
import com.veltazo.comicscreen.ImgActivity;

import java.util.HashSet;

/**
 * Opens a PDF book (compression type 3) before the reader shows it. The callback
 * gets what 0 with arg1 = the page count, or what 1 with arg1 = the R.string message.
 */
public class PdfLoadTask implements Runnable {
    public final ImgActivity activity;
    public final model.ListDirItem item;
    public final Handler.Callback callback;
    public final int mode;

    public PdfLoadTask(ImgActivity activity, model.ListDirItem item, Handler.Callback callback, int mode) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        PdfPageSource source = new PdfPageSource();
        int error = source.open(1, item.url, item.size, item.cacheDir, item.cacheDir, mode, false, new HashSet<Integer>());
        Message message;
        if (error == 0) {
            message = handler.obtainMessage(0);
            message.arg1 = source.getCount();
        } else {
            message = handler.obtainMessage(1);
            message.arg1 = error;
        }
        source.close();
        handler.sendMessage(message);
    }
}
