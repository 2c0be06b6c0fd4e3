package imgviewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Main-thread handler of reader dialogs and loads, chosen by mode. 0: the double-tap settings
 * were saved, so they are read again. 1: a fit-screen mode (arg1, 0 to 3) was picked; it is
 * applied, saved with its menu icon, and the pages are rebuilt. 2 and 3: a progress-tracked load
 * of a primary (2) or pair (3) page ended; the loading bar hides when none is left.
 */
public class ImgHandler extends Handler {
    public final ImgActivity activity;
    public final int mode;

    public ImgHandler(ImgActivity activity, Looper looper, int mode) {
        super(looper);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message message) {
        if (activity.isFinishing()) {
            return;
        }
        switch (mode) {
            case 0:
                loadDoubleTap(activity);
                break;
            case 1: {
                int fitMode = message.arg1;
                activity.fitScreenMode = fitMode;
                if (activity.optionsMenu != null) {
                    activity.updateFitScreenIcon(fitMode, true);
                } else {
                    activity.settings.editor.putInt("set_img_fitscreen", fitMode);
                    activity.settings.editor.commit();
                }
                if (activity.pagerController != null && activity.hasPages()) {
                    activity.pagerController.refresh();
                }
                break;
            }
            case 2:
            case 3:
                activity.pendingLoads--;
                if (activity.pendingLoads <= 0) {
                    activity.pendingLoads = 0;
                    activity.loadingBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /** Reads the double-tap zoom mode and percent the page views use (0 off, default 180%). */
    public static void loadDoubleTap(ImgActivity activity) {
        activity.doubleTapZoomMode = activity.settings.prefs.getInt("set_img_doubleTap_mode", 0);
        activity.doubleTapZoomPercent = activity.settings.prefs.getInt("set_img_doubleTap_scale", 180);
    }
}
