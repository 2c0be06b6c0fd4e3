package common;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.model.PageSize;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The reader's static helpers for sizes, names, positions and files. Most are the older
 * com.veltazo.archive.FileUtils helpers under the names the reader calls.
 */
public class ViewerUtils {

    /** The size w x h takes when fitted inside maxW x maxH, keeping its aspect. */
    public static PageSize fitSize(int w, int h, int maxW, int maxH) {
        if (w <= 0 || h <= 0) {
            return new PageSize(0, 0);
        }
        double scale = Math.min((double) maxW / w, (double) maxH / h);
        return new PageSize((int) Math.round(w * scale), (int) Math.round(h * scale));
    }

    /** True when the file behind the opener can be decoded by regions (JPEG and PNG). */
    public static boolean supportsRegionDecode(io.FileOpener opener) {
        File file = opener.getFile();
        return file != null && FileUtils.isDecodableImage(file);
    }

    public static PageSize getScreenSize(Context context) {
        return FileUtils.getScreenSize(context);
    }

    public static int dpToPx(Context context, int dp) {
        return FileUtils.dpToPxContext(context, dp);
    }

    /** The gap between recycler pages: dp converted to pixels, at least 1. */
    public static int dividerSize(Context context, int dp) {
        return Math.max(1, FileUtils.dpToPxContext(context, dp));
    }

    /** Theme setting 1 light, 2 dark, 0 follows the system's night mode. */
    public static int getThemeRes(Context context, int theme) {
        if (theme == 1) {
            return R.style.AppLightTheme;
        }
        if (theme == 2) {
            return R.style.AppDarkTheme;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? R.style.AppDarkTheme : R.style.AppLightTheme;
    }

    /** The position of a file among the pictures of its folder in the given sort, or 0. */
    public static int findFilePosition(Context context, String folder, String name, int sort) {
        return FileUtils.findLocalPosition(context, folder, name, sort);
    }

    /** The position of a document among the pictures of its SAF folder in the given sort, or 0. */
    public static int findDocumentPosition(Context context, String folder, String name, int sort) {
        Uri tree = StorageUtils.getTreeUri(new File(folder));
        if (tree == null) {
            return 0;
        }
        item.DocFileEntry[] children = StorageUtils.listDocuments(context, tree, folder);
        java.util.ArrayList<item.DocFileEntry> images = new java.util.ArrayList<>();
        for (item.DocFileEntry child : children) {
            if (child.isFile && !child.name.startsWith(".") && isSupportedName(child.name)) {
                images.add(child);
            }
        }
        item.DocFileEntry[] sorted = images.toArray(new item.DocFileEntry[0]);
        Arrays.sort(sorted, new file.FileSortComparator(context, sort, 2));
        for (int i = 0; i < sorted.length; i++) {
            if (sorted[i].name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public static void copyFile(String src, String dst) {
        FileUtils.copyFileTo(src, dst);
    }

    /** The list's own archive test (listui.DirLister), which takes 7z too. */
    public static boolean isArchiveName(String name) {
        return listui.DirLister.fileType(name, true) == 2;
    }

    public static boolean isSupportedName(String name) {
        return FileUtils.isImageName(name);
    }

    /** 0 folder, 2 archive, 4 picture, 6 other. */
    public static int getFileType(String name, boolean isDir) {
        return isDir ? 0 : isArchiveName(name) ? 2 : FileUtils.isImageName(name) ? 4 : 6;
    }

    /** Compression type from the first byte: P zip 1, R rar 2, % pdf 3, 7 7z 4; else the name's. */
    public static void prepareLocal(model.ListDirItem item) {
        try {
            InputStream in = new java.io.FileInputStream(item.url);
            item.compType = typeOfFirstByte(in.read(), item.compType);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The same for a SAF document, first copied into the work folder. */
    public static void prepareDocument(model.ListDirItem item) {
        File local = download.ArchiveDownloadTask.fetch(appcore.AppContextHolder.getContext(), 4, item.url,
                item.contentUri, item.size, item.name);
        if (local != null) {
            item.url = local.getPath();
            prepareLocal(item);
        }
    }

    private static int typeOfFirstByte(int first, int current) {
        if (first == 'P') {
            return 1;
        }
        if (first == 'R') {
            return 2;
        }
        if (first == '%') {
            return 3;
        }
        if (first == '7') {
            return 4;
        }
        return current;
    }
}
