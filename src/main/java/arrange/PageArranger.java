package arrange;

import model.PageItem;
import model.PageList;

/**
 * The reader's page-arrangement helper, also kept by kind as the reader's page arranger (16).
 */
public class PageArranger {
    public final int kind;

    public PageArranger(int kind) {
        this.kind = kind;
    }

    /**
     * Splits each wide page (type 2) into two halves, spread 1 and 2 in reading order; the second
     * half's path gets "/./" so the two differ. Other pages stay whole with spread 0.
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
