/*
 * Result of the document-tree picker that ListActivity opens for a storage volume it can't write
 * or read directly: the chosen tree is kept with persistable read and write access, and opens in
 * the file tab.
 */
package listui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.veltazo.comicscreen.ListActivity;

public class DocumentPickCallback implements ActivityResultCallback {
    public final Object activity;

    public DocumentPickCallback(Object activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        if (activityResult.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        ListActivity listActivity = (ListActivity) activity;
        Uri uri = data.getData();
        try {
            listActivity.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        ResultCallback.reload(listActivity, uri);
    }
}
