package com.veltazo.file;

import app.stream.bc;

import java.util.Comparator;

/**
 * Sorts books by the first case-insensitive keyword position in j(); a missing keyword gives -1,
 * so that book sorts first.
 */
public class BookKeywordComparator implements Comparator {
    private final String keyword;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKeyword((bc) lo, (bc) ro);
    }

    public BookKeywordComparator(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public int compareByKeyword(bc file1, bc file2) {
        final Integer ext1 = Integer.valueOf(file1.j().toLowerCase().indexOf(keyword));
        final Integer ext2 = Integer.valueOf(file2.j().toLowerCase().indexOf(keyword));
        return ext1.compareTo(ext2);
    }
}
