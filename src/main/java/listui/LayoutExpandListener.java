/*
 * End of ListActivity.expandMainLayout: the side menu has closed, so the main layout takes the
 * full width again and the menu's container is hidden.
 */
package listui;

import android.view.View;
import android.view.animation.Animation;

import com.veltazo.comicscreen.ListActivity;

public class LayoutExpandListener implements Animation.AnimationListener {
    public final ListActivity activity;

    public LayoutExpandListener(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View main = activity.mainLayout;
        main.setPivotX(main.getWidth());
        main.setScaleX(1.0F);
        activity.sideMenuLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
