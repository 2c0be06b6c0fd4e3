/*
 * Opens a book from the list on a background thread: builds the reader's ListDirItem, records the
 * recent path and book count, then starts ImgActivity with a Messenger for its progress report.
 */
package listui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import core.ListItem;

import java.util.ArrayList;

/**
 * Meant to run off the main thread. run does the file and preference work, then posts to the main
 * looper, which hides the loading bar and either starts the reader or shows a failure toast.
 */
public class OpenBookTask implements Runnable {
    public final ListActivity activity;
    public final ListItem row;
    public final boolean direct;
    public final int position;
    /**
     * These are the rows that picture positions are counted in. When null, the count uses the
     * activity's fileItems, or a folder lookup for modes 11 and 12.
     */
    public final ArrayList list;
    public final int mode;

    public OpenBookTask(ListActivity activity, ListItem item, boolean direct, int position, ArrayList list, int mode) {
        this.activity = activity;
        this.row = item;
        this.direct = direct;
        this.position = position;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Stays null if an exception is thrown before the Intent is created; the posted runnable
        // reports a null intent with a failure toast.
        Intent intent = null;
        try {
            item.FileEntry entry = new item.FileEntry();
            entry.name = row.name;
            entry.path = row.path;
            entry.parent = row.parentPath;
            entry.contentUri = row.contentUri;
            entry.storage = row.storage;
            entry.fileType = row.fileType;
            entry.isFile = row.isFile;
            entry.length = row.size;
            // Only pictures (fileType 4) can get a nonzero start index; see picturePosition.
            entry.position = picturePosition();
            model.Settings settings = new model.Settings(activity, 1);
            file.FileInfoOptions props = new file.FileInfoOptions(settings, row.hostKey);
            secure.PasswordSet passwords = new secure.PasswordSet(config.AppConfig.zipPassword(activity),
                    config.AppConfig.rarPassword(activity), config.AppConfig.sevenZipPassword(activity),
                    config.AppConfig.pdfPassword(activity), 9);
            model.ListDirItem dirItem = new model.ListDirItem(entry, true, activity, props, passwords);
            if (dirItem.archive && (mode == 11 || mode == 12)) {
                // A recent or bookmark row opens at its own page
                dirItem.chapterNo = row.chapterNo;
                dirItem.chapterName = row.chapterName;
                dirItem.viewPage = row.viewPage;
                dirItem.infoPage = row.infoPage;
                dirItem.spread = row.spread;
                dirItem.pageOffset = row.pageOffset;
            }
            // The path is saved as recent before the reader starts, so it is saved whether or not
            // the book later opens.
            activity.prefs.preferences.edit().putString("set_menu_recent_path", row.path).apply();
            SharedPreferences basedata = activity.getSharedPreferences("basedata", 0);
            // Increments the stored open count, starting from 0 when unset; for example, a stored
            // 5 becomes 6.
            basedata.edit().putInt("base_bookcnt", basedata.getInt("base_bookcnt", 0) + 1).apply();
            intent = new Intent(activity, ImgActivity.class);
            intent.putExtra("ListDirItem", dirItem);
            intent.putExtra("ListPosition", position);
            intent.putExtra("callPageMode", mode);
            intent.putExtra("callActivity", 1);
            // The Messenger wraps the activity's handler, so the reader can send progress back to
            // the list screen across activities.
            intent.putExtra("ListHandler", new Messenger(activity.messageHandler));
            intent.putExtra("isNextBtn", false);
            intent.putExtra("is_flag_light_updated", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local because the anonymous Runnable can only capture effectively
        // final variables.
        final Intent start = intent;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // View work must run on the main thread, so it is posted there. The bar hides on
                // both success and failure.
                activity.loadingBar.setVisibility(View.GONE);
                if (start == null) {
                    Toast.makeText(activity, R.string.list_read_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.startActivity(start);
            }
        });
    }

    /** A picture's index among the list's pictures (its folder's, for a history row); else 0. */
    public int picturePosition() {
        if (row.fileType != 4) {
            return 0;
        }
        // This branch covers a recent or bookmark row with no list. The index comes from the row's
        // parent folder in the current sort mode, using the document helper for storage 4 and the
        // file helper otherwise.
        if (list == null && (mode == 11 || mode == 12)) {
            int sort = new model.Settings(activity, 1).getSortMode();
            return row.storage == 4 ? common.ViewerUtils.findDocumentPosition(activity, row.parentPath, row.name, sort)
                    : common.ViewerUtils.findFilePosition(activity, row.parentPath, row.name, sort);
        }
        ArrayList rows = list != null ? list : activity.fileItems;
        int index = 0;
        // Counts only the pictures seen before the match. For example, rows [folder, pic A, zip,
        // pic B] give pic B index 1.
        for (Object listed : rows) {
            ListItem other = (ListItem) listed;
            if (other.path != null && other.path.equals(row.path)) {
                return index;
            }
            if (other.fileType == 4) {
                index++;
            }
        }
        // If no row has the same path, the book opens at the first picture.
        return 0;
    }
}
