package imgviewer;

import android.view.View;
import android.view.animation.Animation;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Animation listener of the reader. Mode 0 is the next-file button's slide-in: the button stays
 * shown when it ends. Mode 1 is the toolbar block's show animation, which makes the block
 * VISIBLE as it starts; mode 2 is its hide animation, which leaves the block INVISIBLE when it
 * ends. animateMenu relies on these states to skip a repeated show or hide.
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
