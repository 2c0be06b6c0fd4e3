package com.veltazo.file;

import java.util.Comparator;

public class EntryNameComparator2 extends NaturalOrderComparator implements Comparator {

    @Override
	public int compare(Object o1, Object o2) {
        return compareEntries((c.a.a.f.f)o1, (c.a.a.f.f)o2);
    }

    /**
     * Compares the strings returned by j() on each entry, using the inherited natural-order
     * compareNames.
     */
    public int compareEntries(c.a.a.f.f entry1, c.a.a.f.f entry2) {
        return super.compareNames(entry1.j(), entry2.j());
    }
}
