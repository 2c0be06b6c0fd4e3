/*
 * CropActivity's back handling (kind 1): leaving without applying tells a capture caller
 * (intent_caller 1) that no crop was made (arg1 0) and returns RESULT_CANCELED.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.veltazo.comicscreen.CropActivity;

public class ActivityCallback extends OnBackPressedCallback {
    public final CropActivity activity;
    public final int kind;

    public ActivityCallback(CropActivity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        ClickListener.sendCaptureResult(activity, 0);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
