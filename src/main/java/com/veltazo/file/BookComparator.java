package com.veltazo.file;

import android.content.Context;

import app.stream.bb;
import app.stream.bc;

import com.veltazo.data.AppPrefs;

import java.util.Comparator;

/**
 * Sorts books in the same modes as FileComparator; if reading a field throws bb, it falls back to
 * ascending name order.
 */
public class BookComparator extends NaturalOrderComparator implements Comparator {
    private int sortMode = 0;
    private boolean ignoreCase;

    @Override
    public int compare(Object lo, Object ro) {
        return compareBooks((bc) lo, (bc) ro);
    }

    public BookComparator(Context context, int sortMode) {
        this.sortMode = sortMode;

        AppPrefs appPrefs = new AppPrefs(context);
        ignoreCase = appPrefs.isSortErrorV8();
    }

    // Sort modes: 0/1 name, 2/3 size, 4/5 (or any other) date; even ascending, odd descending.
    public int compareBooks(bc file1, bc file2) {
        String filename1 = null;
        String filename2 = null;
        try {
            if (sortMode == 0) {
                filename1 = String.valueOf(file1.j());
                filename2 = String.valueOf(file2.j());
                if (!ignoreCase) {
                    return super.compareNames(filename1, filename2);
                } else {
                    return super.compareLoose(filename1, filename2);
                }
            } else if (sortMode == 1) {
                filename1 = String.valueOf(file1.j());
                filename2 = String.valueOf(file2.j());
                if (!ignoreCase) {
                    return super.compareNames(filename2, filename1);
                } else {
                    return super.compareLoose(filename2, filename1);
                }
            } else if (sortMode == 2) {
                return super.compareLongs(file1.D(), file2.D());
            } else if (sortMode == 3) {
                return super.compareLongs(file2.D(), file1.D());
            } else if (sortMode == 4) {
                return super.compareLongs(file1.x(), file2.x());
            } else {
                return super.compareLongs(file2.x(), file1.x());
            }
        } catch (bb e) {
            e.printStackTrace();
        }

        // The names are set only in modes 0 and 1, so after a failure in other modes this compares
        // null names and compareNames would throw.
        return super.compareNames(filename1, filename2);
    }
}
