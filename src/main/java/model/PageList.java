package model;

import com.veltazo.data.DataTable;

import java.util.ArrayList;

/**
 * The reader's page table: PageItem rows whose fields are also read by key (100 index, 101
 * zipIndex, 102 name, 103 path, 104 entry, 105 type, 106 spread, 107 pairIndex, 108 pairZipIndex,
 * 109 pairPath, 110 pair entry, 111 pairType).
 */
public class PageList extends ArrayList<PageItem> {
    public PageList() {
    }

    /** From a page source's bucket (the DataTable rows keyed 0..n-1). */
    public PageList(DataTable<Integer, Object> table) {
        int count = table == null ? 0 : table.size();
        for (int i = 0; i < count; i++) {
            DataTable row = (DataTable) table.get(i);
            PageItem item = new PageItem();
            item.index = intOf(row.get("info_page"), 0);
            item.zipIndex = intOf(row.get("chap_page"), item.index);
            item.name = String.valueOf(row.get("name"));
            item.path = String.valueOf(row.get("url"));
            item.size = intOf(row.get("no_org"), i);
            item.type = intOf(row.get("size"), 0);
            item.spread = intOf(row.get("position"), 0);
            item.pairIndex = intOf(row.get("subinfo_page"), -1);
            item.pairZipIndex = intOf(row.get("subchap_page"), -1);
            Object pairPath = row.get("suburl");
            item.pairPath = pairPath == null ? "" : String.valueOf(pairPath);
            item.pairSize = intOf(row.get("subno_org"), -1);
            item.pairType = intOf(row.get("subsize"), 0);
            Object filePath = row.get("path");
            item.filePath = filePath == null ? item.path : String.valueOf(filePath);
            Object parent = row.get("parentpath");
            item.parentPath = parent == null ? null : String.valueOf(parent);
            Object length = row.get("length");
            item.fileSize = length instanceof Number ? ((Number) length).longValue() : 0L;
            add(item);
        }
    }

    private static int intOf(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public PageItem getItem(int index) {
        return get(index);
    }

    public PageItem copyItem(int index) {
        return get(index).clone();
    }

    public PageList copyList() {
        PageList copy = new PageList();
        for (PageItem item : this) {
            copy.add(item.clone());
        }
        return copy;
    }

    /** The value under a key 100..111: an Integer, or a String for 102, 103 and 109. */
    public Object getValue(int index, int key) {
        PageItem item = get(index);
        switch (key) {
            case 100: return item.index;
            case 101: return item.zipIndex;
            case 102: return item.name;
            case 103: return item.path;
            case 104: return item.size;
            case 105: return item.type;
            case 106: return item.spread;
            case 107: return item.pairIndex;
            case 108: return item.pairZipIndex;
            case 109: return item.pairPath;
            case 110: return item.pairSize;
            case 111: return item.pairType;
            default: return null;
        }
    }

    /** The first row whose key holds value, or -1. */
    public int indexOfValue(int key, Object value) {
        for (int i = 0; i < size(); i++) {
            if (value != null && value.equals(getValue(i, key))) {
                return i;
            }
        }
        return -1;
    }

    /** The first row whose key holds value and whose spread (106) is spread, or -1. */
    public int indexOfPair(int key, Object value, Object spread) {
        for (int i = 0; i < size(); i++) {
            if (value != null && value.equals(getValue(i, key)) && spread != null && spread.equals(getValue(i, 106))) {
                return i;
            }
        }
        return -1;
    }

    /** The first row holding value under keyA or under keyB, or -1. */
    public int indexOfEither(int keyA, int keyB, Object value) {
        for (int i = 0; i < size(); i++) {
            if (value != null && (value.equals(getValue(i, keyA)) || value.equals(getValue(i, keyB)))) {
                return i;
            }
        }
        return -1;
    }

    /** The page paths (key 103) in row order. */
    public String[] toPathArray() {
        String[] paths = new String[size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = get(i).path;
        }
        return paths;
    }
}
