/*
 * Runs once, on the first global layout after a configuration change. It reads the new
 * Configuration and updates ImgActivity's shared fields and static helpers in a fixed order:
 * orientation, page buttons, menu button, padding, and finally a pager refresh.
 */
package observer;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

import com.veltazo.comicscreen.ImgActivity;

/**
 * The first layout after a configuration change: takes the new orientation, re-sizes the buttons
 * and padding and shows the pages again at the same place. It removes itself.
 */
public class ConfigLayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImgActivity activity;
    public final View view;
    public final Configuration configuration;

    public ConfigLayoutCallback(ImgActivity activity, View view, Configuration configuration) {
        this.activity = activity;
        this.view = view;
        this.configuration = configuration;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before any early return, so it fires for this one layout only.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Cleared even when the activity is finishing, so stateHolder never keeps a pending flag
        // for a layout that has already happened.
        activity.stateHolder.pendingLayout = false;
        if (activity.isFinishing() || activity.pagerView == null) {
            return;
        }
        // Landscape maps to 2; every other orientation maps to 1.
        activity.currentOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        if (activity.minusButtonView != null && activity.plusButtonView != null) {
            activity.setPageButtonSize(activity.pageButtonSizeEnabled, activity.pageButtonLayout, activity.pageButtonSize);
        }
        if (activity.menuButton != null) {
            ImgActivity.updateMenuButton(activity);
        }
        if (!activity.hasPages() || activity.pagerController == null) {
            return;
        }
        // Padding is sized from this layout's pager, so it has to be set before refresh.
        if (activity.paddingEnabled) {
            if (activity.pagerMode) {
                ImgActivity.updatePagePadding(activity);
            } else {
                ImgActivity.updatePageBlockPadding(activity);
            }
        }
        activity.pagerController.refresh();
    }
}
