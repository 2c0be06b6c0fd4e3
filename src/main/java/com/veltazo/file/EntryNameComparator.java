package com.veltazo.file;

import java.util.Comparator;

/**
 * Sorts entries in natural name order by the string from n().
 */
public class EntryNameComparator extends NaturalOrderComparator implements Comparator {
    @Override
    public int compare(Object lo, Object ro) {
        return compareByName((com.a.b.e.g) lo, (com.a.b.e.g) ro);
    }

    public int compareByName(com.a.b.e.g e1, com.a.b.e.g e2) {
        return super.compareNames(e1.n(), e2.n());
    }
}
