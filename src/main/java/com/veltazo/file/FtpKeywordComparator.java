/*
 * Ranks FTP entries by the index of the keyword in the lowercased getName(). For keyword "ab",
 * "abx" (0) comes before "xab" (1), and a name lacking it (-1) comes before both.
 */
package com.veltazo.file;

import org.apache.commons.net.ftp.FTPFile;

import java.util.Comparator;

public class FtpKeywordComparator implements Comparator {
    private final String keyword;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKeyword((FTPFile) lo, (FTPFile) ro);
    }

    public FtpKeywordComparator(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public int compareByKeyword(FTPFile entry_1, FTPFile entry_2) {
        final Integer i1 = Integer.valueOf(entry_1.getName().toLowerCase().indexOf(keyword));
        final Integer i2 = Integer.valueOf(entry_2.getName().toLowerCase().indexOf(keyword));
        return i1.compareTo(i2);
    }
}
