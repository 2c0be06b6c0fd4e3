package com.veltazo.file;

import net.lingala.zip4j.model.FileHeader;

import java.util.Comparator;

public class ZipEntryNameComparator extends NaturalOrderComparator implements Comparator {

    @Override
	public int compare(Object o1, Object o2) {
        return compareEntries((FileHeader)o1, (FileHeader)o2);
    }

    /**
     * Compares the strings returned by getFileName() on each entry, using the inherited
     * natural-order compareNames.
     */
    public int compareEntries(FileHeader entry1, FileHeader entry2) {
        return super.compareNames(entry1.getFileName(), entry2.getFileName());
    }
}
