package task;

import android.os.Bundle;

import com.veltazo.comicscreen.ImgActivity;

/**
 * The reader's deferred start-up steps by kind. 14 starts the reader after an "open with"
 * launch has resolved its file (ExternalLinkHelper.openItem has put the ListDirItem into the
 * launch intent): it runs initFromIntent with the saved state. 22 is the step run before the
 * consent request on the GDPR path; nothing in the reader shows what it did, so it does nothing.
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
