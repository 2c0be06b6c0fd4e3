package arrange;

import model.PageItem;
import model.PageList;

/**
 * The reader's page-arrangement helper (the int-keyed successor of
 * archive.PageListBuilder.expandPairedPages), also kept by kind as the reader's page arranger
 * (16).
 */
public class IndexedHelper {
    public final int kind;

    public IndexedHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Splits every wide page (type 2) into two display items that share its page, entry and
     * size and differ in spread: read left to right the first half has spread 1 and the second
     * spread 2, read right to left the other way round. The second half's path has "/./" put in
     * front of the path (after a content:// scheme), so the two halves have different paths.
     * Other pages stay whole with spread 0. No page gets a pair.
     */
    public static PageList splitPages(PageList base, Boolean leftToRight) {
        PageList ordered = new PageList();
        int size = base.size();
        for (int i = 0; i < size; i++) {
            PageItem page = base.getItem(i);
            String prefix = "content://";
            String rawPath = page.path;
            if (rawPath.startsWith(prefix)) {
                rawPath = rawPath.replace(prefix, "");
            } else {
                prefix = "";
            }
            if (page.type == 2) {
                PageItem firstHalf = half(page, prefix + rawPath, leftToRight ? 1 : 2);
                PageItem secondHalf = half(page, prefix + "/./" + rawPath, leftToRight ? 2 : 1);
                ordered.add(firstHalf);
                ordered.add(secondHalf);
            } else {
                ordered.add(half(page, prefix + rawPath, 0));
            }
        }
        return ordered;
    }

    private static PageItem half(PageItem page, String path, int spread) {
        PageItem item = page.clone();
        item.path = path;
        item.spread = spread;
        item.pairIndex = -1;
        item.pairZipIndex = -1;
        item.pairPath = "";
        item.pairSize = -1;
        item.pairType = 0;
        return item;
    }
}
