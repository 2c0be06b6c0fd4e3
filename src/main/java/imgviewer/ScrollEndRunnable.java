package imgviewer;

import android.view.View;

import com.veltazo.widget.ImageScrollViewH;

/**
 * Scrolls a horizontal page wrapper to its far end, when the reader comes back to a wide page from
 * a later one. Modes 0 and 1 do the same.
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
