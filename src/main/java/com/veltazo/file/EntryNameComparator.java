package com.veltazo.file;

import com.github.junrar.rarfile.FileHeader;

import java.util.Comparator;

/**
 * Sorts entries in natural name order by the string from getFileNameString().
 */
public class EntryNameComparator extends NaturalOrderComparator implements Comparator {
    @Override
    public int compare(Object lo, Object ro) {
        return compareByName((FileHeader) lo, (FileHeader) ro);
    }

    public int compareByName(FileHeader e1, FileHeader e2) {
        return super.compareNames(e1.getFileNameString(), e2.getFileNameString());
    }
}
