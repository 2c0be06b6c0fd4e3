package sort;

import java.util.Comparator;

import dialog.HardKeyDialog.HardKeyItem;

/**
 * The reader's comparators by kind. 9 orders bookmarks (item.HistItem) by page number
 * (infoPage), then by SEQ. 5 orders hard-key items by key code.
 */
public class IndexedComparator implements Comparator<Object> {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object left, Object right) {
        if (kind == 5) {
            return Integer.compare(((HardKeyItem) left).keyCode, ((HardKeyItem) right).keyCode);
        }
        item.HistItem a = (item.HistItem) left;
        item.HistItem b = (item.HistItem) right;
        if (a.infoPage != b.infoPage) {
            return Integer.compare(a.infoPage, b.infoPage);
        }
        return Integer.compare(a.seq, b.seq);
    }
}
