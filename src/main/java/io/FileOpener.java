package io;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Opens a page file given as a path or as a content uri: a path gives a File, a content uri a
 * read-only ParcelFileDescriptor (isDocument true) whose /proc/self/fd path serves as its File.
 */
public class FileOpener {
    public final String source;
    public boolean isDocument;
    public Object descriptor;
    public Object file;

    public FileOpener(String source) {
        this.source = source;
    }

    /** True when the file exists and could be opened. */
    public boolean open() {
        if (source == null) {
            return false;
        }
        if (source.startsWith("content://")) {
            isDocument = true;
            try {
                Context context = appcore.AppContextHolder.getContext();
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(source), "r");
                if (pfd == null) {
                    return false;
                }
                descriptor = pfd;
                file = new File("/proc/self/fd/" + pfd.getFd());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        File local = new File(source);
        file = local;
        return local.isFile() && local.canRead();
    }

    public File getFile() {
        return (File) file;
    }

    public void close() {
        if (descriptor != null) {
            try {
                ((ParcelFileDescriptor) descriptor).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            descriptor = null;
        }
    }
}
