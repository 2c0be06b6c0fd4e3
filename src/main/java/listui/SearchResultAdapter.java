/*
 * Adapter of the file tab while it shows search results: the rows whose names contain the query,
 * each shown with its folder when showFolder is set.
 */
package listui;

import adapter.ItemAdapter;

import com.veltazo.comicscreen.ListActivity;

import core.ListItem;

import java.util.ArrayList;

public class SearchResultAdapter extends ItemAdapter {
    public final boolean showFolder;
    public final String query;

    public SearchResultAdapter(ListActivity activity, ArrayList items, int layoutMode, boolean showFolder, String query) {
        super(activity, items, layoutMode);
        this.showFolder = showFolder;
        this.query = query;
    }

    @Override
    public CharSequence rowTitle(ListItem item) {
        if (showFolder && item.parentPath != null && layoutMode != 2) {
            return item.name + "\n" + item.parentPath;
        }
        return item.name;
    }
}
