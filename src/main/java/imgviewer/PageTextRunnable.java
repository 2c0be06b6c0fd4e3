package imgviewer;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Page-label jobs: mode 0 writes the continuous-scroll reader's label for the page shown; mode 1
 * brings the label and seek bar back to the page shown after a state save.
 */
public class PageTextRunnable implements Runnable {
    public final ImgActivity activity;
    public final int pageIndex;
    public final int mode;

    public PageTextRunnable(ImgActivity activity, int pageIndex, int mode) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (pageIndex < 0 || pageIndex >= activity.displayPages.size()) {
            return;
        }
        if (mode == 0) {
            int page = (Integer) activity.displayPages.getValue(pageIndex, 101) + 1;
            activity.pageNumberText.setText(" " + page + " / " + activity.basePages.size() + " ");
            return;
        }
        activity.updatePageText(pageIndex);
        activity.updateSeekBar(pageIndex);
    }
}
