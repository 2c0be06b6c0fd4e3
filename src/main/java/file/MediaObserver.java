package file;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the content uri of the open book; when it changes, the runnable given (if any) runs
 * on the handler's thread.
 */
public class MediaObserver extends ContentObserver {
    private final Runnable onChange;

    public MediaObserver(Handler handler, Runnable onChange) {
        super(handler);
        this.onChange = onChange;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (onChange != null) {
            onChange.run();
        }
    }
}
