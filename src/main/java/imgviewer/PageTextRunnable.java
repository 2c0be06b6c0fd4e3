package imgviewer;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Page-label jobs posted by the reader. Mode 0 writes the continuous-scroll reader's label, the
 * 1-based page in the chapter (key 101) over the chapter's page count, once the recycler has
 * settled. Mode 1 runs after the state was saved and brings the page label and seek bar back to
 * the page shown.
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
