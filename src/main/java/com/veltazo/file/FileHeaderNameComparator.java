/*
 * Sorts FileHeaderN archive entries by passing the string from getFileNameAuto() to the natural,
 * slash-aware compareNames, so entries with directory prefixes are ordered part by part.
 */
package com.veltazo.file;

import com.veltazo.compression.ndkrar.FileHeaderN;

import java.util.Comparator;

public class FileHeaderNameComparator extends NaturalOrderComparator implements Comparator {
    @Override
    public int compare(Object lo, Object ro) {
        return compareByFileHeaderName((FileHeaderN) lo, (FileHeaderN) ro);
    }

    public int compareByFileHeaderName(FileHeaderN entry1, FileHeaderN entry2) {
        final String ext1 = entry1.getFileNameAuto();
        final String ext2 = entry2.getFileNameAuto();
        return super.compareNames(ext1, ext2);
    }
}
