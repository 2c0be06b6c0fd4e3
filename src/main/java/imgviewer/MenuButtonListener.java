package imgviewer;

import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

import pager.PagerView;

/**
 * Click listener of the transparent menu-area button (mode 0, brings the controls back) and the
 * next-file button (mode 1).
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
