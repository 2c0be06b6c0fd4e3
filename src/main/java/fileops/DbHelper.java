/*
 * ListActivity's handle on DB_DATA.db for the bookmark, history or host table: the database for
 * the list's own queries, and their cursors turned into rows.
 */
package fileops;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltazo.archive.BookmarkDao;
import com.veltazo.archive.DatabaseHelper;
import com.veltazo.model.Bookmark;

import model.HostItem;

import viewer.ViewerState;

/**
 * All three factories build the same helper, so which table is read depends only on the cursor the
 * caller passes in.
 */
public class DbHelper {

    public final DatabaseHelper helper;
    public final SQLiteDatabase db;

    private DbHelper(Context context, boolean writable) {
        helper = new DatabaseHelper(context);
        // A readable handle is enough for listing, and a writable one is needed for the caller's
        // own updates.
        db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public static DbHelper openBookmarks(Context context, boolean writable) {
        return new DbHelper(context, writable);
    }

    public static DbHelper openHistory(Context context, boolean writable) {
        return new DbHelper(context, writable);
    }

    public static DbHelper openHosts(Context context, boolean writable) {
        return new DbHelper(context, writable);
    }

    /**
     * Closing the helper also closes db, so neither may be used afterwards.
     */
    public void close() {
        helper.close();
    }

    /** The cursor must already be on its first row; it is closed here. */
    public Bookmark[] readHistory(Cursor cursor) {
        // A null cursor yields an empty array, not null, so callers can loop over the result
        // without a check.
        if (cursor == null) {
            return new Bookmark[0];
        }
        return BookmarkDao.fromCursor(cursor);
    }

    /** The cursor must already be on its first row; it is closed here. */
    public HostItem[] readHosts(Cursor cursor) {
        if (cursor == null) {
            return new HostItem[0];
        }
        // Each pass reads the current row, then advances, which relies on the caller having moved
        // the cursor to its first row.
        int count = cursor.getCount();
        HostItem[] items = new HostItem[count];
        for (int i = 0; i < count; i++) {
            HostItem item = new HostItem();
            item.hostKey = cursor.getInt(cursor.getColumnIndex("SEQ"));
            item.storage = cursor.getInt(cursor.getColumnIndex("STORAGE"));
            item.title = cursor.getString(cursor.getColumnIndex("HOSTNM"));
            String address = cursor.getString(cursor.getColumnIndex("HOSTIP"));
            int remark = cursor.getColumnIndex("REMARK");
            // A null REMARK becomes "" so the list never shows null.
            item.remark = cursor.isNull(remark) ? "" : cursor.getString(remark);
            if (item.storage == 1 || item.storage == 4) {
                item.path = address;
            } else if (item.storage == 3) {
                item.path = ViewerState.rootPath(item.storage, address);
            } else {
                item.path = "smb://" + (address.endsWith("/") ? address : address + "/");
            }
            items[i] = item;
            if (!cursor.moveToNext()) {
                break;
            }
        }
        // The cursor is closed here, so the caller must not read from it again.
        cursor.close();
        return items;
    }
}
