package loader;

import android.view.View;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * The bookmark bar's content animation: contentView grows in from a zero height and shrinks out
 * (scaleY), over the bar's own delay and duration. The reader passes kind 13; the flag says
 * whether the content also fades.
 */
public class SnackbarContent implements ContentViewCallback {
    public final int kind;
    public final boolean fade;
    public View contentView;

    public SnackbarContent(int kind, boolean fade) {
        this.kind = kind;
        this.fade = fade;
    }

    @Override
    public void animateContentIn(int delay, int duration) {
        contentView.setScaleY(0.0F);
        contentView.animate().scaleY(1.0F).setDuration(duration).setStartDelay(delay);
        if (fade) {
            contentView.setAlpha(0.0F);
            contentView.animate().alpha(1.0F).setDuration(duration).setStartDelay(delay);
        }
    }

    @Override
    public void animateContentOut(int delay, int duration) {
        contentView.setScaleY(1.0F);
        contentView.animate().scaleY(0.0F).setDuration(duration).setStartDelay(delay);
        if (fade) {
            contentView.setAlpha(1.0F);
            contentView.animate().alpha(0.0F).setDuration(duration).setStartDelay(delay);
        }
    }
}
