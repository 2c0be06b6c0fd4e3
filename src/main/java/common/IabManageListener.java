package common;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.veltazo.comicscreen.ChkActivity;
import com.veltazo.comicscreen.ImgActivity;

/**
 * "Manage order" of the purchase dialog (kind 7): opens the purchase status screen through the
 * reader's launcher, telling it the reader's in-app status.
 */
public class IabManageListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ImgActivity activity;
    public final ActivityResultLauncher launcher;

    public IabManageListener(int kind, ImgActivity activity, ActivityResultLauncher launcher) {
        this.kind = kind;
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ChkActivity.class);
        intent.putExtra("is_inapp_user", activity.inAppUser);
        launcher.launch(intent);
    }
}
