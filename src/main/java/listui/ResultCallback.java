/*
 * Results of ListActivity's launchers. Kind 0: the storage settings screen closed; kind 2: the
 * storage permission request answered. Both reload the current tab once access is granted. Kind 1:
 * the purchase screen (ChkActivity) closed; when it reports a changed purchase (flag 4) or in-app
 * status (flag 8), the screen is rebuilt so the ads and menus follow the new state.
 */
package listui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ListActivity;

import java.util.Map;

public class ResultCallback implements ActivityResultCallback {
    public final ListActivity activity;
    public final int kind;

    public ResultCallback(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind == 1) {
            int code = ((ActivityResult) result).getResultCode();
            if ((code & 4) != 0 || (code & 8) != 0) {
                activity.recreate();
            }
            return;
        }
        boolean granted;
        if (result instanceof Boolean) {
            granted = (Boolean) result;
        } else if (result instanceof Map) {
            granted = !((Map) result).isEmpty() && !((Map) result).containsValue(Boolean.FALSE);
        } else {
            granted = FileUtils.hasStoragePermission(activity);
        }
        if (granted) {
            reload(activity);
        }
    }

    /** Loads the current tab again, the file tab at its folder (or the storage root). */
    public static void reload(ListActivity activity) {
        String dir = activity.currentDir != null ? activity.currentDir : activity.storageRootPath;
        activity.navigateTo(dir, activity.currentTab, true, false);
    }
}
