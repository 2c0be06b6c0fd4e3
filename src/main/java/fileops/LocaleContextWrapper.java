/*
 * Context helpers of the screens: the context in the chosen language, and the SAF document of a
 * path on a volume whose tree the user granted.
 */
package fileops;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import appcore.AppContextHolder;

import com.veltazo.archive.ScreenUtils;

import java.io.File;
import java.util.List;

public class LocaleContextWrapper {

    public static Context wrap(Context context) {
        return ScreenUtils.applyLocale(context);
    }

    public static String getLanguage(Context context) {
        return ScreenUtils.getLanguage(context);
    }

    /** Null when no granted tree covers path or it doesn't exist; a revoked grant throws. */
    public static DocumentFile getDocumentFile(Context context, String path) {
        Uri uri = getTreeUri(new File(path));
        if (uri == null) {
            return null;
        }
        DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        if (file == null || !file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * A tree's document id is "<volume>:<folder>", "primary" being the shared storage root and any
     * other volume /storage/<volume>; null when no persisted tree covers file.
     */
    public static Uri getTreeUri(File file) {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return null;
        }
        String path = file.getPath();
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        for (int i = 0; i < permissions.size(); i++) {
            Uri tree = permissions.get(i).getUri();
            String treeId;
            try {
                treeId = DocumentsContract.getTreeDocumentId(tree);
            } catch (IllegalArgumentException e) {
                continue;
            }
            int colon = treeId.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String volume = treeId.substring(0, colon);
            String folder = treeId.substring(colon + 1);
            String root = volume.equals("primary") ? Environment.getExternalStorageDirectory().getPath()
                    : "/storage/" + volume;
            String treePath = folder.isEmpty() ? root : root + "/" + folder;
            if (path.equals(treePath) || path.startsWith(treePath + "/")) {
                String rest = path.substring(root.length());
                if (rest.startsWith("/")) {
                    rest = rest.substring(1);
                }
                return DocumentsContract.buildDocumentUriUsingTree(tree, volume + ":" + rest);
            }
        }
        return null;
    }
}
