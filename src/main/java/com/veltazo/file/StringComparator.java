/*
 * Sorts plain strings with the natural compareNames, so '/' splits them into path parts and
 * directory parts come first.
 */
package com.veltazo.file;

import java.util.Comparator;

public class StringComparator extends NaturalOrderComparator implements Comparator {
    @Override
    public int compare(Object lo, Object ro) {
        return compareNames((String) lo, (String) ro);
    }

    @Override
    public int compareNames(String name1, String name2) {
        return super.compareNames(name1, name2);
    }
}
