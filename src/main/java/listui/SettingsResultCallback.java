/*
 * Result of the app's system settings page, opened when storage access has to be granted there:
 * the current tab is loaded again if access is now granted.
 */
package listui;

import androidx.activity.result.ActivityResultCallback;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ListActivity;

public class SettingsResultCallback implements ActivityResultCallback {
    public final ListActivity activity;

    public SettingsResultCallback(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        if (FileUtils.hasStoragePermission(activity)) {
            ResultCallback.reload(activity);
        }
    }
}
