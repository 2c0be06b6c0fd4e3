package file;

import android.content.Context;

import com.veltazo.file.FileComparator;

import java.io.File;

/**
 * Sorts a folder listing in the list's sort mode: kind 0 java.io.File, kind 2 item.DocFileEntry
 * (which has no date, so date modes sort by name).
 */
public class FileSortComparator extends FileComparator {
    private final int sortMode;
    private final int kind;

    public FileSortComparator(Context context, int sortMode, int kind) {
        super(context, sortMode);
        this.sortMode = sortMode;
        this.kind = kind;
    }

    @Override
    public int compare(Object lo, Object ro) {
        if (kind != 2) {
            return compareFiles((File) lo, (File) ro);
        }
        item.DocFileEntry left = (item.DocFileEntry) lo;
        item.DocFileEntry right = (item.DocFileEntry) ro;
        if (sortMode == 2) {
            return compareLongs(left.size, right.size);
        }
        if (sortMode == 3) {
            return compareLongs(right.size, left.size);
        }
        if (sortMode == 1 || sortMode == 5) {
            return compareNames(String.valueOf(right.name), String.valueOf(left.name));
        }
        return compareNames(String.valueOf(left.name), String.valueOf(right.name));
    }
}
