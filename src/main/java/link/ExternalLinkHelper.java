package link;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.util.ArrayList;

/**
 * Resolves an "open with" uri to a file and hands the resolved book to the reader: context is
 * the reader, extra its launch intent, callback the step that starts it (task.ActivityTask 14).
 */
public class ExternalLinkHelper {
    public Object callback;
    public Object context;
    public Object extra;

    /** The file path a content uri stands for, from its "_data" column, or null. */
    public String queryPath(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = ((Context) context).getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("_data");
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** An external-storage document's path from its id ("primary:dir/file" or "<volume>:dir/file"). */
    public String resolvePath(Uri uri) {
        if (DocumentsContract.isDocumentUri((Context) context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            int colon = id.indexOf(':');
            if (colon > 0) {
                String volume = id.substring(0, colon);
                String rest = id.substring(colon + 1);
                if (volume.equalsIgnoreCase("primary")) {
                    return Environment.getExternalStorageDirectory().getPath() + "/" + rest;
                }
                return "/storage/" + volume + "/" + rest;
            }
            if (id.startsWith("raw:")) {
                return id.substring(4);
            }
        }
        return uri.getPath();
    }

    public void openItem(model.ListDirItem item, ArrayList<String> fallbackList) {
        if (extra instanceof Intent) {
            Intent intent = (Intent) extra;
            intent.putExtra("ListDirItem", item);
            if (fallbackList != null) {
                intent.putStringArrayListExtra("checkList", fallbackList);
            }
        }
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        }
    }
}
