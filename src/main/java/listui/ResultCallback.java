/*
 * Results of ListActivity's launchers: kind 0 the storage settings closed and kind 2 the permission
 * answered (both reload once access is granted); kind 1 the purchase screen closed, whose flag 4 or 8
 * (purchase changed) rebuilds the screen.
 */
package listui;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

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

    /** A granted document tree opens as storage 4; its id is "<volume>:<folder>". */
    public static void reload(ListActivity activity, Uri tree) {
        String id = DocumentsContract.getTreeDocumentId(tree);
        String volume = id.substring(0, id.indexOf(':'));
        String root = volume.equals("primary") ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volume;
        String folder = id.substring(id.indexOf(':') + 1);
        activity.storageType = 4;
        activity.navigateTo(folder.isEmpty() ? root : root + "/" + folder, 1, true, false);
    }

    /** Loads the current tab again, the file tab at its folder (or the storage root). */
    public static void reload(ListActivity activity) {
        String dir = activity.currentDir != null ? activity.currentDir : activity.storageRootPath;
        activity.navigateTo(dir, activity.currentTab, true, false);
    }
}
