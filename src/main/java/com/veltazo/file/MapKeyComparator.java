/*
 * Orders HashMap rows by the value stored under one key, compared as text with the natural
 * compareNames.
 */
package com.veltazo.file;

import java.util.Comparator;
import java.util.HashMap;

public class MapKeyComparator extends NaturalOrderComparator implements Comparator {
    private String key;

    @Override
    public int compare(Object lo, Object ro) {
        return compareByKey((HashMap<String, Object>) lo, (HashMap<String, Object>) ro);
    }

    public MapKeyComparator(String key) {
        this.key = key;
    }

    public int compareByKey(HashMap<String,Object> map1, HashMap<String,Object> map2) {
        // A missing key or a null value becomes the text "null" and sorts as that word.
        final String title1 = String.valueOf(map1.get(key));
        final String title2 = String.valueOf(map2.get(key));
        return super.compareNames(title1, title2);
    }
}
