package purchase;

import com.veltazo.comicscreen.ImgActivity;

/**
 * What the purchase dialog's Close button does after the reader's Back showed it (kind 11): the
 * reader closes as Back would have, reporting its result to the list.
 */
public class AdDialogCallback implements Runnable {
    public final ImgActivity activity;
    public final int kind;

    public AdDialogCallback(ImgActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 11 && !activity.isFinishing()) {
            activity.finishWithResult();
        }
    }
}
