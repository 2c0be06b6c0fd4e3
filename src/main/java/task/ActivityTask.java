package task;

import android.os.Bundle;

import com.veltazo.comicscreen.ImgActivity;

/**
 * The reader's deferred start-up steps: kind 14 starts the reader once an "open with" launch has
 * resolved its file; other kinds (22, before the consent request) do nothing.
 */
public class ActivityTask implements Runnable {
    public final int kind;
    public final ImgActivity activity;
    public final Bundle bundle;
    public final boolean flag;

    public ActivityTask(int kind, ImgActivity activity, Bundle bundle, boolean flag) {
        this.kind = kind;
        this.activity = activity;
        this.bundle = bundle;
        this.flag = flag;
    }

    public ActivityTask(ImgActivity activity, int kind) {
        this(kind, activity, null, false);
    }

    @Override
    public void run() {
        if (kind == 14) {
            activity.initFromIntent(bundle);
        }
    }
}
