package imgviewer;

import android.view.View;
import android.view.animation.Animation;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Animation listener of the reader: 0 the next-file button's slide-in, 1 and 2 the toolbar's show
 * and hide, whose VISIBLE/INVISIBLE states animateMenu reads to skip a repeat.
 */
public class ImgAnimationListener implements Animation.AnimationListener {
    public final ImgActivity activity;
    public final int mode;

    public ImgAnimationListener(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mode == 1) {
            activity.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mode == 0) {
            activity.nextButton.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            activity.contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
