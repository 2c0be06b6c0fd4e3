package com.veltazo.file;

import java.util.Comparator;

/**
 * Sorts entries by where the keyword first appears in their names, case-insensitively; a name
 * without the keyword gets -1, so it sorts first.
 */
public class ArchiveKeywordComparator implements Comparator {
    private final String keyword;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKeyword((org.apache.a.a.a.g) lo, (org.apache.a.a.a.g) ro);
    }

    public ArchiveKeywordComparator(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public int compareByKeyword(org.apache.a.a.a.g entry_1, org.apache.a.a.a.g entry_2) {
        final Integer i1 = Integer.valueOf(entry_1.d().toLowerCase().indexOf(keyword));
        final Integer i2 = Integer.valueOf(entry_2.d().toLowerCase().indexOf(keyword));
        return i1.compareTo(i2);
    }
}
