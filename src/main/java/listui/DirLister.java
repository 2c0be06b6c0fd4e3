/*
 * Lists one folder for the file tab and the move-target panel: local, SMB (jcifs) or FTP
 * (commons-net). Folders first, then files, each in the list's sort (FileComparator modes);
 * names with a leading dot are left out.
 */
package listui;

import android.content.Context;

import com.veltazo.data.DataTable;
import com.veltazo.file.FileComparator;
import com.veltazo.file.PageState;
import com.veltazo.model.PathHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import model.FileEntry;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class DirLister {

    /** 0 folder, 2 archive, 4 picture, 6 other, from the name alone for files. */
    public static int fileType(String name, boolean isFile) {
        // Folders are type 0 whatever their name, for example a folder called "a.zip".
        if (!isFile) {
            return 0;
        }
        // Locale.ROOT keeps case folding independent of the device language, so an extension such
        // as ".ZIP" matches on every locale.
        String lower = name.toLowerCase(Locale.ROOT);
        // Only the extension counts, and ".pdf" is grouped with the archives. For example,
        // "Vol1.CBZ" lowercases to "vol1.cbz" and gives 2.
        if (lower.endsWith(".zip") || lower.endsWith(".cbz") || lower.endsWith(".rar") || lower.endsWith(".cbr")
                || lower.endsWith(".7z") || lower.endsWith(".cb7") || lower.endsWith(".pdf")) {
            return 2;
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
            return 4;
        }
        // Any other file, including one with no extension, is type 6.
        return 6;
    }

    /** The folder's children, folders first, sorted; null when the folder can't be read. */
    public static File[] sortedChildren(Context context, File dir, int sort) {
        // listFiles returns null when the path is not a readable folder. That null is passed on,
        // while an empty folder gives an empty array.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> plain = new ArrayList<>();
        for (File file : files) {
            // Names with a leading dot are skipped before sorting, so they never reach either
            // group.
            if (file.getName().startsWith(".")) {
                continue;
            }
            // Anything that is not a directory goes with the files.
            if (file.isDirectory()) {
                folders.add(file);
            } else {
                plain.add(file);
            }
        }
        // One comparator sorts both groups. Appending the files after the folders is what keeps
        // folders first.
        FileComparator comparator = new FileComparator(context, sort);
        Collections.sort(folders, comparator);
        Collections.sort(plain, comparator);
        folders.addAll(plain);
        return folders.toArray(new File[0]);
    }

    /** Entries of a local folder for ListLoadTask; null when it can't be read. */
    public static ArrayList<FileEntry> listLocal(Context context, String path, int sort, int storage, int hostKey) {
        // A null result is passed up, so the caller can tell an unreadable folder from an empty
        // one.
        File[] files = sortedChildren(context, new File(path), sort);
        if (files == null) {
            return null;
        }
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (File file : files) {
            FileEntry entry = new FileEntry();
            entry.name = file.getName();
            entry.path = file.getPath();
            entry.parentPath = file.getParent();
            // The uri is set to an empty string rather than null for local entries.
            entry.contentUri = "";
            entry.isFile = file.isFile();
            // Folders get size 0 here and in the SMB and FTP listings.
            entry.size = entry.isFile ? file.length() : 0L;
            entry.fileType = fileType(entry.name, entry.isFile);
            entry.storage = storage;
            entry.hostKey = hostKey;
            entry.lastModified = file.lastModified();
            entries.add(entry);
        }
        return entries;
    }

    /** Entries of an SMB folder (url ending with "/"). */
    public static ArrayList<FileEntry> listSmb(SmbFile dir, int sort, int storage, int hostKey) throws SmbException {
        // Unlike File.listFiles, this reports failure by throwing SmbException rather than by
        // returning null.
        SmbFile[] files = dir.listFiles();
        ArrayList<FileEntry> folders = new ArrayList<>();
        ArrayList<FileEntry> plain = new ArrayList<>();
        for (SmbFile file : files) {
            String name = file.getName();
            boolean isFile = !file.isDirectory();
            // jcifs gives folder names a trailing "/". It is cut so that the name shown and the
            // dot check see the bare name, for example "Comics/" becomes "Comics". isFile was
            // already taken from isDirectory, so it does not depend on the slash.
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            if (name.startsWith(".")) {
                continue;
            }
            FileEntry entry = new FileEntry();
            entry.name = name;
            entry.path = file.getPath();
            entry.parentPath = dir.getPath();
            entry.contentUri = "";
            entry.isFile = isFile;
            entry.size = isFile ? file.length() : 0L;
            entry.fileType = fileType(name, isFile);
            entry.storage = storage;
            entry.hostKey = hostKey;
            entry.lastModified = file.lastModified();
            (isFile ? plain : folders).add(entry);
        }
        // SmbFile entries have no java.io.File for FileComparator, so they are sorted with
        // sortEntries after being split into folders and files.
        sortEntries(folders, sort);
        sortEntries(plain, sort);
        folders.addAll(plain);
        return folders;
    }

    /** Entries of an FTP folder through a connected client. */
    public static ArrayList<FileEntry> listFtp(FTPClient client, String path, int sort, int storage, int hostKey)
            throws IOException {
        // The client must already be connected and logged in. An IOException from the listing
        // propagates to the caller.
        FTPFile[] files = client.listFiles(path);
        // The folder path is made to end with "/" so each child path is a plain concatenation. For
        // example, "/books" plus "a.zip" gives "/books/a.zip".
        String dir = path.endsWith("/") ? path : path + "/";
        ArrayList<FileEntry> folders = new ArrayList<>();
        ArrayList<FileEntry> plain = new ArrayList<>();
        for (FTPFile file : files) {
            String name = file.getName();
            // Entries with a null name are dropped along with dot names.
            if (name == null || name.startsWith(".")) {
                continue;
            }
            boolean isFile = !file.isDirectory();
            FileEntry entry = new FileEntry();
            entry.name = name;
            entry.path = dir + name;
            entry.parentPath = dir;
            entry.contentUri = "";
            entry.isFile = isFile;
            entry.size = isFile ? file.getSize() : 0L;
            entry.fileType = fileType(name, isFile);
            entry.storage = storage;
            entry.hostKey = hostKey;
            // A missing timestamp counts as 0, so such entries sort as the oldest.
            entry.lastModified = file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0L;
            (isFile ? plain : folders).add(entry);
        }
        sortEntries(folders, sort);
        sortEntries(plain, sort);
        folders.addAll(plain);
        return folders;
    }

    /** Same modes as FileComparator, on entries that have no java.io.File. */
    public static void sortEntries(ArrayList<FileEntry> list, final int sort) {
        Collections.sort(list, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                // Sort modes are 0 name A to Z and 1 name Z to A, both ignoring case. Mode 2 is
                // size smallest first and 3 size largest first. Mode 4 is oldest modified first,
                // and any other value means newest first. For example, with mode 3, a 5 MB file
                // comes before a 2 MB file.
                if (sort == 0) {
                    return a.name.compareToIgnoreCase(b.name);
                } else if (sort == 1) {
                    return b.name.compareToIgnoreCase(a.name);
                } else if (sort == 2) {
                    return Long.compare(a.size, b.size);
                } else if (sort == 3) {
                    return Long.compare(b.size, a.size);
                } else if (sort == 4) {
                    return Long.compare(a.lastModified, b.lastModified);
                }
                return Long.compare(b.lastModified, a.lastModified);
            }
        });
    }

    // The move-target panel (DirectoryFragment) builds data/FileEntry rows from these tables.

    /** One row in the form data/FileEntry reads. */
    public static DataTable<String, Object> getFileInfo(Context context, File file) {
        // Rows from java.io.File are always marked storage 1. The SMB and FTP tables use 2 and 3.
        return row(file.getName(), file.getPath(), file.isFile(), file.getParent(), file.isFile() ? file.length() : 0L, 1);
    }

    public static DataTable<Integer, Object> getFileList(Context context, String path, PageState state) {
        DataTable<Integer, Object> table = new DataTable<>();
        // The sort mode is taken from state.scrollX. An unreadable folder gives an empty table,
        // unlike listLocal, which returns null.
        File[] files = sortedChildren(context, new File(path), state.scrollX);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Keys run from 0 upward in sorted order, with folders first.
                table.put(i, getFileInfo(context, files[i]));
            }
        }
        return table;
    }

    public static DataTable<Integer, Object> getFileList(Context context, SmbFile dir, PageState state) throws SmbException {
        DataTable<Integer, Object> table = new DataTable<>();
        // SMB rows use storage 2 and hostKey -1. A failed listing throws out of this method
        // instead of giving an empty table.
        ArrayList<FileEntry> entries = listSmb(dir, state.scrollX, 2, -1);
        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            String url = entry.isFile ? entry.path : entry.path + (entry.path.endsWith("/") ? "" : "/");
            table.put(i, row(entry.name, url, entry.isFile, entry.parentPath, entry.size, 2));
        }
        return table;
    }

    public static DataTable<Integer, Object> getFileList(Context context, FTPClient client, PathHandle handle,
            PageState state) {
        DataTable<Integer, Object> table = new DataTable<>();
        try {
            // FTP rows use storage 3. An IOException is only logged, and the table is returned
            // with whatever rows were added before it.
            ArrayList<FileEntry> entries = listFtp(client, handle.getPath(), state.scrollX, 3, -1);
            for (int i = 0; i < entries.size(); i++) {
                FileEntry entry = entries.get(i);
                table.put(i, row(entry.name, entry.path, entry.isFile, entry.parentPath, entry.size, 3));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return table;
    }

    private static DataTable<String, Object> row(String name, String url, boolean isFile, String parent, long size,
            int storage) {
        DataTable<String, Object> row = new DataTable<>();
        row.put("name", name);
        row.put("url", url);
        row.put("isFile", Boolean.valueOf(isFile));
        // The parent is stored under the key "getParent" as written, and readers of this row must
        // use the same key.
        row.put("getParent", parent);
        row.put("fileSize", Long.valueOf(size));
        // The file type is recomputed from the name, and seq is always 0 for these rows.
        row.put("filetype", Integer.valueOf(fileType(name, isFile)));
        row.put("storage", Integer.valueOf(storage));
        row.put("seq", Integer.valueOf(0));
        return row;
    }
}
