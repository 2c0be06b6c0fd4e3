/*
 * Orders local files by name, size or last-modified time, as picked by the sortMode given at
 * construction. Name modes use the natural compareNames of NaturalOrderComparator, or its
 * compareLoose when the AppPrefs flag isSortErrorV8 is set. Size and date modes use compareLongs.
 * Descending modes swap the arguments instead of negating the result.
 */
package com.veltazo.file;

import android.content.Context;

import com.veltazo.data.AppPrefs;

import java.io.File;
import java.util.Comparator;

public class FileComparator extends NaturalOrderComparator implements Comparator {
    private int sortMode = 0;
    private boolean ignoreCase;

    @Override
    public int compare(Object lo, Object ro) {
        return compareFiles((File) lo, (File) ro);
    }

    public FileComparator(Context context, int sortMode) {
        super();
        this.sortMode = sortMode;
        AppPrefs appPrefs = new AppPrefs(context);
        // The flag is read once here, so a later change to the preference does not affect a
        // comparator that already exists.
        ignoreCase = appPrefs.isSortErrorV8();
    }

    // Sort modes: 0/1 name, 2/3 size, 4/5 (or any other) date; even ascending, odd descending.
    public int compareFiles(File file1, File file2) {
        if (sortMode == 0) {
            String filename1 = String.valueOf(file1.getName());
            String filename2 = String.valueOf(file2.getName());
            if (!ignoreCase) {
                return super.compareNames(filename1, filename2);
            } else {
                return super.compareLoose(filename1, filename2);
            }
        } else if (sortMode == 1) {
            String filename1 = String.valueOf(file1.getName());
            String filename2 = String.valueOf(file2.getName());
            if (!ignoreCase) {
                // Swapping the arguments reverses the order: "a" against "b" now gives a positive
                // result, which puts "b" first.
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
    }
}
