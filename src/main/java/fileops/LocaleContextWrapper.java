/*
 * Context helpers of the screens: the base context wrapped in the language chosen in the settings
 * (archive/ScreenUtils), and the SAF document of a file path on a volume whose tree the user
 * granted (a persisted tree permission).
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

    /**
     * The document for path, or null when no granted tree covers it or it doesn't exist. A
     * revoked grant throws SecurityException.
     */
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
     * The document uri of file inside the persisted tree that covers it, or null. A tree's
     * document id is "<volume>:<folder>"; volume "primary" is the shared storage root, any other
     * is /storage/<volume>. Example: tree "1A2B-3C4D:Comics" covers /storage/1A2B-3C4D/Comics and
     * /storage/1A2B-3C4D/Comics/a.zip gives document "1A2B-3C4D:Comics/a.zip".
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
