/*
 * End of ListActivity.shrinkMainLayout: the side menu is open, so the main layout keeps the width
 * the menu leaves, pivoting on its right edge, and the menu's container shows.
 */
package listui;

import android.view.View;
import android.view.animation.Animation;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.ListFragment;

public class LayoutShrinkListener implements Animation.AnimationListener {
    public final ListActivity activity;
    public final ListFragment fragment;

    public LayoutShrinkListener(ListActivity activity, ListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int width = FileUtils.getScreenSize(activity).width;
        View main = activity.mainLayout;
        main.setPivotX(width);
        main.setScaleX((width - fragment.thumbWidth) / (float) width);
        activity.sideMenuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
