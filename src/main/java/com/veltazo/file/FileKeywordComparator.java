/*
 * Ranks files by where the keyword first appears in the lowercased name. Earlier matches sort
 * first. A name without the keyword gives -1 and sorts ahead of every match.
 */
package com.veltazo.file;

import java.io.File;
import java.util.Comparator;

public class FileKeywordComparator implements Comparator {
    private final String keyword;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKeyword((File) lo, (File) ro);
    }

    public FileKeywordComparator(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public int compareByKeyword(File entry1, File entry2) {
        final Integer ext1 = Integer.valueOf(entry1.getName().toLowerCase().indexOf(keyword));
        final Integer ext2 = Integer.valueOf(entry2.getName().toLowerCase().indexOf(keyword));
        return ext1.compareTo(ext2);
    }
}
