/*
 * Expand listener put on the search item only while ListActivity collapses it in code
 * (collapseSearchView): it lets the collapse happen without leaving search or reloading, and shows
 * the shortcut item again.
 */
package menuext;

import android.view.MenuItem;

import com.veltazo.comicscreen.ListActivity;

public class ActionExpandListener implements MenuItem.OnActionExpandListener {
    public final int kind;
    public final ListActivity activity;
    public final MenuItem shortcutItem;

    public ActionExpandListener(int kind, ListActivity activity, MenuItem shortcutItem) {
        this.kind = kind;
        this.activity = activity;
        this.shortcutItem = shortcutItem;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        shortcutItem.setVisible(true);
        return true;
    }
}
