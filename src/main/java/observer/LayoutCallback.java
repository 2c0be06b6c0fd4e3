package observer;

import android.view.View;
import android.view.ViewTreeObserver;

import com.veltazo.comicscreen.ImgActivity;

/**
 * One layout pass after the reader's controls were shown: places the menu-area button and the
 * padding for the new pager size, then removes itself.
 */
public class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final ImgActivity activity;
    public final View view;

    public LayoutCallback(int kind, ImgActivity activity, View view) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (activity.isFinishing() || activity.pagerView == null) {
            return;
        }
        if (activity.menuButton != null) {
            ImgActivity.updateMenuButton(activity);
        }
        if (activity.paddingEnabled && activity.hasPages()) {
            if (activity.pagerMode) {
                ImgActivity.updatePagePadding(activity);
            } else {
                ImgActivity.updatePageBlockPadding(activity);
            }
        }
    }
}
