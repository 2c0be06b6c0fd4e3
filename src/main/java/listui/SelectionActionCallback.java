/*
 * Action mode of the list's multi-select. On the file tab the button bar acts on the checked rows;
 * on the others a delete item removes saved hosts, recent rows (RECENT = 1; the history stays) or
 * bookmarks.
 */
package listui;

import android.content.ContentValues;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;

import fileops.DbHelper;

import java.util.ArrayList;

import model.HostItem;

/**
 * Tab numbers as used here: 0 saved hosts, 1 file tab, 2 recent, 3 bookmarks; each delete reads
 * the checked positions of that tab's own list view.
 */
public class SelectionActionCallback implements ActionMode.Callback {
    public static final int MENU_DELETE = 1;
    public final ListActivity activity;

    public SelectionActionCallback(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The file tab (1) gets no menu item, so only the other tabs can reach MENU_DELETE.
        if (activity.currentTab != 1) {
            menu.add(0, MENU_DELETE, 0, R.string.dialog_delete_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // The title is the checked count as text; it starts at "0" and updateTitle keeps it
        // current.
        mode.setTitle("0");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so it is not redrawn.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return false;
        }
        int tab = activity.currentTab;
        if (tab == 0) {
            // A copy, so the loop reads a fixed snapshot of the checked positions while rows are
            // deleted and the mode is finished.
            SparseBooleanArray checked = activity.hostListView.getCheckedItemPositions().clone();
            DbHelper dbHelper = DbHelper.openHosts(activity, true);
            for (int i = 0; i < checked.size(); i++) {
                // The array can also hold positions whose value is false (unchecked again), so
                // each value is tested, not just its key.
                if (checked.valueAt(i)) {
                    HostItem host = (HostItem) activity.hostItems.get(checked.keyAt(i));
                    // Only saved hosts have a key of 0 or more; Recent, Device and volume rows
                    // keep -1 and are skipped.
                    if (host.hostKey >= 0) {
                        dbHelper.db.delete("TB_HOSTCONN", "SEQ = ?", new String[]{String.valueOf(host.hostKey)});
                    }
                }
            }
            // The database is closed before the mode ends and the list reloads, so the reload
            // reads the changed rows.
            dbHelper.close();
            mode.finish();
            activity.loadHostList();
        } else if (tab == 2) {
            SparseBooleanArray checked = activity.gridView.getCheckedItemPositions().clone();
            DbHelper dbHelper = DbHelper.openHistory(activity, true);
            ContentValues values = new ContentValues();
            values.put("RECENT", Integer.valueOf(1));
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    Bookmark entry = (Bookmark) activity.recentItems.get(checked.keyAt(i));
                    // A group head stands for a folder, so every picture row (FILETYPE 4) under
                    // that PARENTPATH is marked; any other entry is matched by its SIZE.
                    if (entry.groupHead) {
                        dbHelper.db.update("TB_HISTORY", values, "PARENTPATH = ? AND FILETYPE = 4",
                                new String[]{entry.parentPath});
                    } else {
                        dbHelper.db.update("TB_HISTORY", values, "SIZE = ?", new String[]{String.valueOf(entry.size)});
                    }
                }
            }
            dbHelper.close();
            mode.finish();
            activity.loadHistoryRecent();
        } else if (tab == 3) {
            SparseBooleanArray checked = activity.markListView.getCheckedItemPositions().clone();
            ArrayList removed = new ArrayList();
            DbHelper dbHelper = DbHelper.openBookmarks(activity, true);
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    Bookmark entry = (Bookmark) activity.historyItems.get(checked.keyAt(i));
                    // Entries with seq -1 have no TB_BOOKMARK row; they are neither deleted nor
                    // removed from the list.
                    if (entry.seq != -1) {
                        dbHelper.db.delete("TB_BOOKMARK", "SEQ = ?", new String[]{String.valueOf(entry.seq)});
                        removed.add(entry);
                    }
                }
            }
            dbHelper.close();
            mode.finish();
            // The bookmark list is trimmed in memory rather than reloaded from the database.
            activity.historyItems.removeAll(removed);
            ListActivity.removeHeaders(activity);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs on every exit, whether by mode.finish() above or by the user closing the bar, so
        // selection mode and the stored actionMode are always reset.
        activity.setSelectionMode(activity.currentTab, false);
        activity.actionMode = null;
    }

    /**
     * Does nothing outside action mode; otherwise the count is saved on the activity and shown as
     * the title.
     */
    public static void updateTitle(ListActivity activity, AbsListView view) {
        if (activity.actionMode != null) {
            activity.selectedCount = view.getCheckedItemCount();
            activity.actionMode.setTitle(String.valueOf(activity.selectedCount));
        }
    }
}
