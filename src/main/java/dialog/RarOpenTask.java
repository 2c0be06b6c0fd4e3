/*
 * Checks a RAR book on a daemon thread that the constructor starts, then posts the result to the
 * main thread through callback. run() checks that the file exists and applies any stored password.
 * It counts the entries that are not directories and whose names
 * common.ViewerUtils.isSupportedName accepts, then tests only the first of them for extraction.
 * The first failing check picks the error id.
 */
package dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.compression.ndkrar.FileHeaderN;
import com.veltazo.compression.ndkrar.RarArchive;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens a RAR book before the reader shows it, the RAR counterpart of loader.PdfLoadTask. The
 * callback gets what 0 with arg1 = the picture count, or what 1 with arg1 = the R.string message.
 */
public class RarOpenTask implements Runnable {
    public final ImgActivity activity;
    public final model.ListDirItem item;
    public final Handler.Callback callback;
    public final RarArchive archive;

    public RarOpenTask(ImgActivity activity, model.ListDirItem item, Handler.Callback callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
        this.archive = new RarArchive(new File(item.url));
        // The thread starts only after every field is assigned, so run() sees archive and item
        // set. As a daemon thread, it does not keep the process alive.
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        // Bound to the main looper, so callback runs on the UI thread even though run() does not.
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        Message message;
        int error = 0;
        int count = 0;
        try {
            if (!new File(item.url).isFile()) {
                error = R.string.error_msg12;
            } else {
                if (item.password != null && !item.password.isEmpty()) {
                    archive.setPassword(item.password);
                }
                ArrayList<FileHeaderN> headers = archive.getFileHeaders();
                FileHeaderN firstPicture = null;
                if (headers != null) {
                    for (FileHeaderN header : headers) {
                        // Counting follows header order, and firstPicture keeps the earliest
                        // match. For example, a directory, a text entry and two images give count
                        // 2, with firstPicture set to the first image.
                        if (!header.isDirectory() && common.ViewerUtils.isSupportedName(header.getFileNameAuto())) {
                            if (firstPicture == null) {
                                firstPicture = header;
                            }
                            count++;
                        }
                    }
                }
                if (headers == null) {
                    error = R.string.error_msg23;
                } else if (count == 0) {
                    error = R.string.error_msg12;
                } else if (firstPicture.isEncrypted() && !archive.canExtract(firstPicture)) {
                    error = R.string.error_msg_rar_password;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = R.string.error_msg23;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            error = R.string.error_msg16;
        }
        if (error == 0) {
            message = handler.obtainMessage(0);
            message.arg1 = count;
        } else {
            message = handler.obtainMessage(1);
            message.arg1 = error;
        }
        handler.sendMessage(message);
    }
}
