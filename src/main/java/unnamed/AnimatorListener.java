/*
 * Ends CropActivity's control fades: kind 0 (fade out) hides the view when the fade ends, so it no
 * longer takes taps; kind 1 (fade in) shows it when the fade starts.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

public class AnimatorListener implements Animator.AnimatorListener {
    public final View view;
    public final int kind;

    public AnimatorListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (kind == 1) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 0) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
