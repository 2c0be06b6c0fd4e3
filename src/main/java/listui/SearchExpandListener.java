/*
 * Expand listener of the file tab's search item: closing it reloads the folder the search started
 * in when results (or a folder reached from them) show.
 */
package listui;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.SearchView;

import com.veltazo.comicscreen.ListActivity;

public class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final ListActivity activity;
    public final SearchView searchView;
    public final SearchQueryListener queryListener;
    public final MenuItem shortcutItem;

    public SearchExpandListener(ListActivity activity, SearchView searchView, SearchQueryListener queryListener,
            MenuItem shortcutItem) {
        this.activity = activity;
        this.searchView = searchView;
        this.queryListener = queryListener;
        this.shortcutItem = shortcutItem;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The shortcut item stays hidden while searching, and collapsing shows it again.
        shortcutItem.setVisible(false);
        // setIconified(false) opens the text field right away, not just the search icon.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        shortcutItem.setVisible(true);
        // A non-null searchState means search results, or a folder reached from them, are showing.
        // Without it, collapsing leaves the list as it is.
        if (activity.searchState != null) {
            // originDir goes into a local before clearNavigation runs, so the reload target
            // doesn't depend on what that call changes.
            String originDir = (String) activity.searchState.originDir;
            ListActivity.clearNavigation(activity);
            // Reloads the origin folder with the current storage type, with its result handled by
            // a ListHandler on the main looper.
            activity.loadByType(activity.storageType, originDir, true, false,
                    new ListHandler(activity, Looper.getMainLooper(), 0));
        }
        return true;
    }
}
