/*
 * Runs off the UI thread: run chooses the archive search or the folder search by code. Each search
 * lists a remote folder through list, drops unwanted entries, orders them by the list's sort mode
 * and returns the entry after the current name as an item.FileEntry. The result is handed to the
 * activity on its UI thread; it is null on any exception or when nothing follows. The code also
 * sets the storage number and decides whether list uses FTP or SMB.
 */
package dialog;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.file.NaturalOrderComparator;
import com.veltazo.init.AppConfig;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jcifs.smb.SmbFile;

/**
 * Finds, on a worker thread, the file the reader's next-file button opens on a network host
 * (ImgActivity.openNextFile does local ones). Codes 1-3: the next archive on SMB1, SMB2/3 or FTP;
 * 4-6: the next folder's first picture. The result, or null, goes to openFileItem.
 */
public class NextFileTask implements Runnable {
    public final ImgActivity activity;
    public final boolean isEndOfList;
    public final int code;

    /**
     * One listing row, filled the same way from FTP and SMB so that filtering and sorting need not
     * know the protocol.
     */
    public static class RemoteEntry {
        public String name;
        public String url;
        public boolean isDirectory;
        public long size;
        public long time;
    }

    public NextFileTask(ImgActivity activity, boolean isEndOfList, int code) {
        this.activity = activity;
        this.isEndOfList = isEndOfList;
        this.code = code;
    }

    @Override
    public void run() {
        item.FileEntry next = null;
        // An exception from either search leaves next null, so openFileItem is still called, with
        // null.
        try {
            next = code <= 3 ? findNextArchive() : findNextFolderPicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final item.FileEntry found = next;
        // openFileItem is posted to the UI thread because run executes on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openFileItem(found, isEndOfList);
            }
        });
    }

    /**
     * Codes 1 and 4 give 2, codes 2 and 5 give 5, and any other code gives 3; only 3 makes list
     * use the FTP client.
     */
    public int storage() {
        return code == 1 || code == 4 ? 2 : code == 2 || code == 5 ? 5 : 3;
    }

    public item.FileEntry findNextArchive() throws Exception {
        String folder = withSlash(activity.parentPath);
        ArrayList<RemoteEntry> files = list(folder);
        // Removing from the end keeps the indices not yet visited valid.
        for (int i = files.size() - 1; i >= 0; i--) {
            RemoteEntry entry = files.get(i);
            if (entry.isDirectory || !common.ViewerUtils.isArchiveName(entry.name)) {
                files.remove(i);
            }
        }
        sort(files);
        // The loop stops before the last entry, so a current file that sorts last, or is not
        // found, gives null.
        for (int i = 0; i < files.size() - 1; i++) {
            if (files.get(i).name.equals(activity.fileName)) {
                // The position is the index within the filtered, sorted list; for example, a
                // current file at index 3 gives position 4.
                return toFileEntry(files.get(i + 1), folder, 2, i + 1);
            }
        }
        return null;
    }

    public item.FileEntry findNextFolderPicture() throws Exception {
        String folder = withSlash(activity.parentPath);
        String parent = parentOf(folder);
        if (parent == null) {
            return null;
        }
        ArrayList<RemoteEntry> folders = list(parent);
        for (int i = folders.size() - 1; i >= 0; i--) {
            if (!folders.get(i).isDirectory) {
                folders.remove(i);
            }
        }
        sort(folders);
        RemoteEntry nextFolder = null;
        for (int i = 0; i < folders.size() - 1; i++) {
            // The current entry is matched by activity.fileName among the parent's folders.
            if (folders.get(i).name.equals(activity.fileName)) {
                nextFolder = folders.get(i + 1);
                break;
            }
        }
        if (nextFolder == null) {
            return null;
        }
        String nextUrl = withSlash(nextFolder.url);
        ArrayList<RemoteEntry> pictures = list(nextUrl);
        for (int i = pictures.size() - 1; i >= 0; i--) {
            RemoteEntry entry = pictures.get(i);
            if (entry.isDirectory || !common.ViewerUtils.isSupportedName(entry.name)) {
                pictures.remove(i);
            }
        }
        // A next folder with no supported pictures ends the search; the folder after it is not
        // tried.
        if (pictures.isEmpty()) {
            return null;
        }
        sort(pictures);
        // Returns the first picture in sort order, with fileType 4 and position 0.
        return toFileEntry(pictures.get(0), nextUrl, 4, 0);
    }

    public ArrayList<RemoteEntry> list(String folder) throws Exception {
        ArrayList<RemoteEntry> result = new ArrayList<>();
        if (storage() == 3) {
            FTPClient client = AppConfig.getInstance().getPrimaryClient();
            FTPFile[] files = client.listFiles(folder);
            if (files != null) {
                for (FTPFile file : files) {
                    // Skips null entries and names starting with a dot. The url is the folder plus
                    // the name, which needs folder to end in a slash.
                    if (file == null || file.getName().startsWith(".")) {
                        continue;
                    }
                    RemoteEntry entry = new RemoteEntry();
                    entry.name = file.getName();
                    entry.isDirectory = file.isDirectory();
                    entry.url = folder + file.getName();
                    entry.size = file.getSize();
                    // An entry without a timestamp gets time 0, so it sorts before every dated
                    // entry in ascending date order.
                    entry.time = file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0L;
                    result.add(entry);
                }
            }
        } else {
            SmbFile[] files = new SmbFile(folder, AppConfig.getInstance().getSmbAuth()).listFiles();
            if (files != null) {
                for (SmbFile file : files) {
                    String name = file.getName();
                    // jcifs gives folder names a trailing slash. It is stripped so the name
                    // compares as a plain name, and isDirectory records that the entry is a
                    // folder.
                    boolean isDirectory = name.endsWith("/");
                    if (isDirectory) {
                        name = name.substring(0, name.length() - 1);
                    }
                    if (name.startsWith(".")) {
                        continue;
                    }
                    RemoteEntry entry = new RemoteEntry();
                    entry.name = name;
                    entry.isDirectory = isDirectory;
                    entry.url = file.getPath();
                    // Folders get size 0, so in size order they all tie and fall back to their
                    // names.
                    entry.size = isDirectory ? 0L : file.length();
                    entry.time = file.lastModified();
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /** Sort modes of the list: 0/1 name up/down (natural order), 2/3 size, 4/5 date. */
    public void sort(ArrayList<RemoteEntry> entries) {
        final int mode = activity.settings.getSortMode();
        final NaturalOrderComparator names = new NaturalOrderComparator();
        Collections.sort(entries, new Comparator<RemoteEntry>() {
            @Override
            public int compare(RemoteEntry a, RemoteEntry b) {
                int result;
                if (mode == 2 || mode == 3) {
                    result = Long.compare(a.size, b.size);
                } else if (mode == 4 || mode == 5) {
                    result = Long.compare(a.time, b.time);
                } else {
                    result = names.compareNames(a.name, b.name);
                }
                // Size and date ties fall back to natural name order. The negation for odd modes
                // also reverses this tie-break: with mode 3 and equal sizes, a10 comes before a2.
                if (result == 0 && mode > 1) {
                    result = names.compareNames(a.name, b.name);
                }
                return mode % 2 == 1 ? -result : result;
            }
        });
    }

    public item.FileEntry toFileEntry(RemoteEntry entry, String folder, int fileType, int position) {
        item.FileEntry fileEntry = new item.FileEntry();
        fileEntry.name = entry.name;
        fileEntry.path = entry.url;
        fileEntry.parent = folder;
        fileEntry.contentUri = "";
        fileEntry.storage = storage();
        fileEntry.isFile = !entry.isDirectory;
        fileEntry.length = entry.size;
        fileEntry.fileType = fileType;
        fileEntry.position = position;
        return fileEntry;
    }

    public static String withSlash(String path) {
        if (path == null) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /** The folder above, with its trailing slash; null at a share or server root. */
    public static String parentOf(String folder) {
        String trimmed = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
        int cut = trimmed.lastIndexOf('/');
        // cut <= 0 covers a one-level path such as "/dir/" (cut 0) and a path with no slash; a
        // path ending in two slashes also gives null.
        if (cut <= 0 || trimmed.endsWith("/")) {
            return null;
        }
        String parent = trimmed.substring(0, cut + 1);
        if (parent.equals("smb://")) {
            return null;
        }
        return parent;
    }
}
