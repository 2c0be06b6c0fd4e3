package com.veltazo.file;

import android.content.Context;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import com.veltazo.data.AppPrefs;

import java.util.Comparator;

/**
 * Sorts books in the same modes as FileComparator; if reading a field throws SmbException, it
 * falls back to ascending name order.
 */
public class SmbFileComparator extends NaturalOrderComparator implements Comparator {
    private int sortMode = 0;
    private boolean ignoreCase;

    @Override
    public int compare(Object lo, Object ro) {
        return compareBooks((SmbFile) lo, (SmbFile) ro);
    }

    public SmbFileComparator(Context context, int sortMode) {
        this.sortMode = sortMode;

        AppPrefs appPrefs = new AppPrefs(context);
        ignoreCase = appPrefs.isSortErrorV8();
    }

    // Sort modes: 0/1 name, 2/3 size, 4/5 (or any other) date; even ascending, odd descending.
    public int compareBooks(SmbFile file1, SmbFile file2) {
        String filename1 = null;
        String filename2 = null;
        try {
            if (sortMode == 0) {
                filename1 = String.valueOf(file1.getName());
                filename2 = String.valueOf(file2.getName());
                if (!ignoreCase) {
                    return super.compareNames(filename1, filename2);
                } else {
                    return super.compareLoose(filename1, filename2);
                }
            } else if (sortMode == 1) {
                filename1 = String.valueOf(file1.getName());
                filename2 = String.valueOf(file2.getName());
                if (!ignoreCase) {
                    return super.compareNames(filename2, filename1);
                } else {
                    return super.compareLoose(filename2, filename1);
                }
            } else if (sortMode == 2) {
                return super.compareLongs(file1.length(), file2.length());
            } else if (sortMode == 3) {
                return super.compareLongs(file2.length(), file1.length());
            } else if (sortMode == 4) {
                return super.compareLongs(file1.lastModified(), file2.lastModified());
            } else {
                return super.compareLongs(file2.lastModified(), file1.lastModified());
            }
        } catch (SmbException e) {
            e.printStackTrace();
        }

        // After a failed read the books fall back to ascending name order.
        return super.compareNames(file1.getName(), file2.getName());
    }
}
