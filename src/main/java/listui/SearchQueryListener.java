/*
 * Query listener of the file tab's search view: searches the current folder's whole tree on local
 * storage, elsewhere the rows already listed.
 */
package listui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import common.LoadOptions;

import core.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import model.FileEntry;

import search.SearchState;

import style.ItemColors;

import theme.ThemeUtils;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final ListActivity activity;
    public final SearchView searchView;

    public SearchQueryListener(ListActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Returning false leaves text changes to the view's default handling, so searching runs
        // only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        searchView.clearFocus();
        // Blank queries, or no open folder, are consumed without searching.
        if (query == null || query.trim().isEmpty() || activity.currentDir == null) {
            return true;
        }
        final String needle = query.trim().toLowerCase(Locale.ROOT);
        // A new search started from results keeps the first search's origin, so collapsing returns
        // to where searching began, not to a folder opened from results.
        final String originDir = activity.searchState != null ? (String) activity.searchState.originDir : activity.currentDir;
        final String originPath = activity.searchState != null ? (String) activity.searchState.originPath : activity.currentPath;
        final int storageType = activity.storageType;
        // Snapshot of the listed rows, taken on the main thread so the worker filters a fixed
        // copy.
        final ArrayList current = new ArrayList(activity.fileItems);
        // Each search takes a new load id. If loadCounter has moved on by the time results post,
        // as a later search makes it, the results are dropped.
        final int loadId = ++activity.loadCounter;
        activity.loadingBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ListItem> results = new ArrayList<>();
                // Options and colors are built once per search and shared by every row the walk
                // creates.
                LoadOptions options = new LoadOptions(activity.sortMode, activity.layoutMode, activity.gridTextVisible,
                        activity.gridColumns, activity.optFlag3, activity.thumbSize, activity.hostKey);
                ItemColors colors = new ItemColors(ThemeUtils.primaryTextColor(activity),
                        ThemeUtils.secondaryTextColor(activity), ThemeUtils.accentColor(activity),
                        ThemeUtils.dividerColor(activity), 9);
                // Storage type 1 walks the file system below originDir. Other storage types only
                // filter the snapshot by name, ignoring case.
                if (storageType == 1) {
                    search(new File(originDir), needle, options, colors, results, 0);
                } else {
                    for (Object row : current) {
                        ListItem item = (ListItem) row;
                        if (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(needle)) {
                            results.add(item);
                        }
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The bar hides even for stale results; only the list swap is skipped.
                        activity.loadingBar.setVisibility(View.GONE);
                        if (loadId != activity.loadCounter) {
                            return;
                        }
                        SearchState state = new SearchState();
                        state.depth = 0;
                        state.query = query;
                        state.originDir = originDir;
                        state.originPath = originPath;
                        state.results = results;
                        activity.searchState = state;
                        // The scroll stack is cleared because the result list has no folder
                        // history behind it.
                        activity.scrollStack.clear();
                        activity.currentTitle = query;
                        activity.toolbar.setTitle(query);
                        // The list gets a clone, so later edits to fileItems don't change the
                        // results saved in searchState.
                        activity.fileItems = (ArrayList) results.clone();
                        SearchResultAdapter adapter = new SearchResultAdapter(activity, activity.fileItems,
                                activity.layoutMode, true, query);
                        activity.listAdapter = adapter;
                        activity.fileListView.setAdapter(adapter);
                        activity.listFrame.setVisibility(View.GONE);
                        // Pending loads for the old rows are dropped before thumbnail caching
                        // starts for the result rows.
                        activity.clearLoadQueue();
                        activity.startThumbnailCache();
                        ListActivity.showCaution(activity.listCautionText, results.size(), R.string.caution_msg4);
                    }
                });
            }
        }).start();
        return true;
    }

    /** Walks a local folder tree, at most 8 levels and 1000 results deep. */
    public void search(File dir, String needle, LoadOptions options, ItemColors colors, ArrayList<ListItem> results,
            int level) {
        // Stops past level 8 (levels 0 through 8) or once 1000 results are held. The count is
        // checked only on entering a folder, so one folder's matches can push the total past 1000.
        if (level > 8 || results.size() >= 1000) {
            return;
        }
        // A null listing ends that branch without error.
        ArrayList<FileEntry> entries = DirLister.listLocal(activity, dir.getPath(), activity.sortMode, 1, -1);
        if (entries == null) {
            return;
        }
        for (FileEntry entry : entries) {
            // needle is already lower-case, so matching ignores case. A folder can both match and
            // be searched into.
            if (entry.name.toLowerCase(Locale.ROOT).contains(needle)) {
                results.add(new ListItem(entry, true, activity, options, colors));
            }
            if (!entry.isFile) {
                search(new File(entry.path), needle, options, colors, results, level + 1);
            }
        }
    }
}
