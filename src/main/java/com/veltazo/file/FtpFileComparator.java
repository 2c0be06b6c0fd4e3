/*
 * Orders FTPFile entries for a listing by the sort mode fixed at construction, reading names,
 * sizes and timestamps directly from the entries. The raw compare casts both arguments, so it must
 * only be given FTPFile objects. Name modes use the inherited compareNames, or compareLoose when
 * the preference read once in the constructor is set. Descending modes swap the arguments instead
 * of negating the result.
 */
package com.veltazo.file;

import android.content.Context;

import com.veltazo.data.AppPrefs;

import org.apache.commons.net.ftp.FTPFile;

import java.util.Comparator;

/**
 * Sorts FTP entries; it has the same modes and preference as FileComparator, with entry name,
 * size and time read from the entry.
 */
public class FtpFileComparator extends NaturalOrderComparator implements Comparator {
    /**
     * The constructor replaces this default of 0.
     */
    private int sortMode = 0;
    private boolean ignoreCase;

    @Override
    public int compare(Object lo, Object ro) {
        return compareEntries((FTPFile) lo, (FTPFile) ro);
    }

    public FtpFileComparator(Context context, int sortMode) {
        this.sortMode = sortMode;

        AppPrefs appPrefs = new AppPrefs(context);
        ignoreCase = appPrefs.isSortErrorV8();
    }

    // Sort modes: 0/1 name, 2/3 size, 4/5 (or any other) date; even ascending, odd descending.
    public int compareEntries(FTPFile entry_1, FTPFile entry_2) {
        if (sortMode == 0) {
            // String.valueOf turns a null name into the text "null", so the name comparison never
            // receives null.
            String filename1 = String.valueOf(entry_1.getName());
            String filename2 = String.valueOf(entry_2.getName());
            if (!ignoreCase) {
                return super.compareNames(filename1, filename2);
            } else {
                return super.compareLoose(filename1, filename2);
            }
        } else if (sortMode == 1) {
            String filename1 = String.valueOf(entry_1.getName());
            String filename2 = String.valueOf(entry_2.getName());
            if (!ignoreCase) {
                // The arguments are swapped for descending order: "a" against "b" becomes
                // compareNames("b", "a").
                return super.compareNames(filename2, filename1);
            } else {
                return super.compareLoose(filename2, filename1);
            }
        } else if (sortMode == 2) {
            return super.compareLongs(entry_1.getSize(), entry_2.getSize());
        } else if (sortMode == 3) {
            return super.compareLongs(entry_2.getSize(), entry_1.getSize());
        } else if (sortMode == 4) {
            // A null getTimestamp() would throw here.
            return super.compareLongs(entry_1.getTimestamp().getTimeInMillis(), entry_2.getTimestamp().getTimeInMillis());
        } else {
            // This branch takes every mode other than 0 to 4, including 5 and -1, and puts the
            // newest entry first.
            return super.compareLongs(entry_2.getTimestamp().getTimeInMillis(), entry_1.getTimestamp().getTimeInMillis());
        }
    }
}
