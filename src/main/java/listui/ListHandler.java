/*
 * Messages to ListActivity on the main thread. Built with the activity alone it is the list's
 * long-lived handler: the reader's report ("HistItem"), side-menu taps and drops (what 2), the move
 * panel's target (what 3) and album changes (what 9). Built with a code it finishes one job: 0 search
 * left, 1 folder opened from the results, 3 copy or move done, 4 history cleared, 5 host saved,
 * 6 network protocol chosen (arg1: 0 SMB v1, 1 SMB v2/3, 2 FTP).
 */
package listui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.model.Bookmark;
import com.veltazo.data.GalleryItem;
import com.veltazo.widget.ConnectionDialog;


public class ListHandler extends Handler {
    public final ListActivity activity;
    public final int code;

    public ListHandler(ListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.code = -1;
    }

    public ListHandler(ListActivity activity, Looper looper, int code) {
        super(looper);
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (code) {
            case -1:
                handleListMessage(msg);
                return;
            case 0:
                // Search was left: the folder is back, so the search view closes.
                if (activity.optionsMenu != null) {
                    ListActivity.collapseSearchView(activity);
                }
                activity.listFrame.setVisibility(View.VISIBLE);
                activity.invalidateOptionsMenu();
                return;
            case 1:
                // A folder opened from the results: the path bar shows it until search is left.
                activity.listFrame.setVisibility(View.VISIBLE);
                return;
            case 3:
                activity.finishActionMode();
                activity.refreshList();
                return;
            case 4:
                activity.loadRecentHistory();
                if (activity.hostAdapter != null) {
                    activity.hostAdapter.notifyDataSetChanged();
                }
                activity.loadHistoryRecent();
                return;
            case 5:
                activity.loadHostList();
                return;
            case 6:
                if (msg.arg1 == 2) {
                    new ConnectionDialog(activity, new ListHandler(activity, Looper.getMainLooper(), 5));
                } else {
                    activity.dialogBuilder.showSmbAddDialog(activity, new ListHandler(activity, Looper.getMainLooper(), 5),
                            msg.arg1 == 1 ? 5 : 2);
                }
                return;
            default:
                return;
        }
    }

    public void handleListMessage(Message msg) {
        Bundle data = msg.peekData();
        if (data != null && data.containsKey("HistItem")) {
            onReaderReport(data);
            return;
        }
        if (msg.what == 2) {
            if (msg.arg1 == 0) {
                // A side-menu row was tapped: open its folder in the file tab.
                GalleryItem item = (GalleryItem) msg.obj;
                if (item.galleryUrl != null && Boolean.TRUE.equals(item.enabled)) {
                    ListActivity.clearNavigation(activity);
                    activity.storageType = 1;
                    activity.itemPager.setCurrentItem(1);
                    activity.navigateTo(item.galleryUrl, 1, true, false);
                }
            } else if (msg.obj != null) {
                // Rows dragged onto a side-menu folder are copied there.
                SparseBooleanArray checked = activity.fileListView.getCheckedItemPositions();
                if (checked == null || activity.fileListView.getCheckedItemCount() == 0) {
                    checked = new SparseBooleanArray();
                    checked.put(msg.getData().getInt("listPosition"), true);
                }
                activity.moveSelected(1, (String) msg.obj, "SlideIndexFragment", countChecked(checked), checked);
            }
            return;
        }
        if (msg.what == 3 && msg.obj != null) {
            SparseBooleanArray checked = activity.fileListView.getCheckedItemPositions();
            if (checked != null) {
                activity.moveSelected(activity.storageType, (String) msg.obj, "SlideDirFragment", countChecked(checked),
                        checked.clone());
            }
            if (activity.dirPanel != null) {
                activity.dirPanel.closeDrawer();
            }
            return;
        }
        if (msg.what == 9) {
            activity.refreshList();
        }
    }

    /** The reader left a book: its progress goes onto the list row and the history tabs. */
    public void onReaderReport(Bundle data) {
        data.setClassLoader(getClass().getClassLoader());
        Bookmark report = (Bookmark) data.getParcelable("HistItem");
        String parent = data.getString("parenturl");
        if (report != null && parent != null) {
            ListActivity.updateBookmark(activity, parent, data.getLong("fileSize"), report);
        }
        activity.loadRecentHistory();
        if (activity.hostAdapter != null) {
            activity.hostAdapter.notifyDataSetChanged();
        }
        if (activity.currentTab == 2) {
            activity.loadHistoryRecent();
        }
        if (activity.currentTab == 3 && data.getBoolean("isBookmarkUpdate")) {
            ListActivity.loadHistoryList(activity);
        }
    }

    public static int countChecked(SparseBooleanArray checked) {
        int count = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                count++;
            }
        }
        return count;
    }
}
