package com.veltazo.file;

import jcifs.smb.SmbFile;

import java.util.Comparator;

/**
 * Sorts books by the first case-insensitive keyword position in getName(); a missing keyword gives
 * -1, so that book sorts first.
 */
public class SmbKeywordComparator implements Comparator {
    private final String keyword;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKeyword((SmbFile) lo, (SmbFile) ro);
    }

    public SmbKeywordComparator(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public int compareByKeyword(SmbFile file1, SmbFile file2) {
        final Integer ext1 = Integer.valueOf(file1.getName().toLowerCase().indexOf(keyword));
        final Integer ext2 = Integer.valueOf(file2.getName().toLowerCase().indexOf(keyword));
        return ext1.compareTo(ext2);
    }
}
