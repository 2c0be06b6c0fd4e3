package common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Finishes a reader action once the page on screen is written to its file: mode 1 opens the crop
 * screen, mode 2 saves the history record.
 */
public class ResultHandler extends Handler {
    public final ImgActivity activity;
    public final Object payload;
    public final int mode;

    public ResultHandler(ImgActivity activity, Looper looper, Object payload, int mode) {
        super(looper);
        this.activity = activity;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mode == 1) {
            activity.cropLauncher.launch((Intent) payload);
        } else if (mode == 2) {
            activity.session.saveHistory(activity.archiveMode, activity.saveHistoryEnabled, (item.HistItem) payload);
        }
    }
}
