package common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.veltazo.archive.ScreenUtils;
import com.veltazo.init.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The reader's storage and window helpers: screen brightness, the SAF tree granted for a file's
 * storage volume and the listing of a folder through it, and the locale-wrapped context.
 */
public class StorageUtils {

    /** Manual brightness sets the window to level (1..100); otherwise the system's is used. */
    public static void applyBrightness(Activity activity, boolean manual, int level) {
        ScreenUtils.setBrightness(activity, !manual, level);
    }

    /** The granted tree uri of the volume holding the file, or null. */
    public static Uri getTreeUri(File file) {
        String path = file.getPath();
        for (Map.Entry<String, String> grant : AppState.getInstance().getTreeUriMap().entrySet()) {
            String root = grant.getKey();
            if (path.equals(root) || path.startsWith(root + "/")) {
                return Uri.parse(grant.getValue());
            }
        }
        return null;
    }

    /** A folder's children through its volume's tree; empty when the folder can't be reached. */
    public static item.DocFileEntry[] listDocuments(Context context, Uri tree, String folderPath) {
        ArrayList<item.DocFileEntry> list = new ArrayList<>();
        DocumentFile folder = tree == null ? null : DocumentFile.fromTreeUri(context, tree);
        String root = null;
        for (Map.Entry<String, String> grant : AppState.getInstance().getTreeUriMap().entrySet()) {
            if (tree != null && grant.getValue().equals(tree.toString())) {
                root = grant.getKey();
            }
        }
        if (folder != null && root != null && folderPath.startsWith(root)) {
            for (String part : folderPath.substring(root.length()).split("/")) {
                if (part.isEmpty() || folder == null) {
                    continue;
                }
                folder = folder.findFile(part);
            }
        }
        if (folder == null || !folder.isDirectory()) {
            return new item.DocFileEntry[0];
        }
        for (DocumentFile child : folder.listFiles()) {
            item.DocFileEntry entry = new item.DocFileEntry();
            entry.name = child.getName() == null ? "" : child.getName();
            entry.path = folderPath + "/" + entry.name;
            entry.uri = child.getUri().toString();
            entry.isFile = child.isFile();
            entry.size = child.length();
            list.add(entry);
        }
        return list.toArray(new item.DocFileEntry[0]);
    }

    public static Context wrapLocale(Context context) {
        return ScreenUtils.applyLocale(context);
    }
}
