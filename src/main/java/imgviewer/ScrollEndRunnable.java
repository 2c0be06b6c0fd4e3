package imgviewer;

import android.view.View;

import com.veltazo.widget.ImageScrollViewH;

/**
 * Scrolls a horizontal page wrapper to its far end. arrangeImageView posts it when the reader
 * comes back to a wide page from a later one, so the page shows the part read last. Mode 0 is
 * posted for a wrapper that is the image's parent, mode 1 for one that is its grandparent; both
 * scroll the same way.
 */
public class ScrollEndRunnable implements Runnable {
    public final ImageScrollViewH scrollView;
    public final int mode;

    public ScrollEndRunnable(ImageScrollViewH scrollView, int mode) {
        this.scrollView = scrollView;
        this.mode = mode;
    }

    @Override
    public void run() {
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return;
        }
        int end = child.getWidth() - scrollView.getWidth();
        if (end > 0) {
            scrollView.scrollTo(end, 0);
        }
    }
}
