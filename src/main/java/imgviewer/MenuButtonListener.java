package imgviewer;

import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * Click listener of two reader buttons. Mode 0 is the transparent menu-area button: it brings
 * the hidden controls back. Mode 1 is the next-file button shown at the end of a book: it stops
 * the button's animation, hides it and opens the next file or chapter.
 */
public class MenuButtonListener implements View.OnClickListener {
    public final ImgActivity activity;
    public final int mode;

    public MenuButtonListener(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            activity.toggleControls(((PagerView) activity.pagerView).getCurrentItem(), Boolean.TRUE);
            return;
        }
        activity.nextButton.clearAnimation();
        activity.nextButton.setVisibility(View.GONE);
        activity.openNextFile(false);
    }
}
