/*
 * Opens DB_DATA.db through DatabaseHelper when constructed, so every method runs on that one open
 * handle until close. toHistItems turns a bookmark cursor into HistItem records, updateHostAccess
 * stamps a host connection row, and close releases the helper, after which the handle must not be
 * used.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltazo.archive.BookmarkDao;
import com.veltazo.archive.DatabaseHelper;
import com.veltazo.model.Bookmark;

/**
 * The reader's handle on DB_DATA.db for its TB_BOOKMARK queries and a host's access time. The
 * caller closes it.
 */
public class BookmarkDatabase {
    /**
     * Opened once in the constructor and shared by every method; it stays usable only until close.
     */
    public SQLiteDatabase database;
    private final DatabaseHelper dbHelper;

    /**
     * The flag picks between the helper's writable and readable database; nothing reopens it
     * later.
     */
    private BookmarkDatabase(Context context, boolean writable) {
        dbHelper = new DatabaseHelper(context);
        database = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }

    public static BookmarkDatabase open(Context context, boolean writable) {
        return new BookmarkDatabase(context, writable);
    }

    /**
     * The boolean argument is never read, so this always opens the writable database.
     */
    public static BookmarkDatabase openWritable(Context context, boolean unused) {
        return new BookmarkDatabase(context, true);
    }

    /** Reads every row of a TB_BOOKMARK cursor (already at its first row) into HistItems. */
    public item.HistItem[] toHistItems(Cursor cursor) {
        // A null cursor gives an empty array instead of failing.
        if (cursor == null) {
            return new item.HistItem[0];
        }
        Bookmark[] rows = BookmarkDao.fromCursor(cursor);
        // The cursor is closed here once its rows are copied, so the caller must not read it
        // afterwards.
        cursor.close();
        item.HistItem[] items = new item.HistItem[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Bookmark row = rows[i];
            item.HistItem hist = new item.HistItem();
            hist.seq = row.seq;
            // Both id and seq take the row's SEQ, so a HistItem's id is its bookmark key.
            hist.id = row.seq;
            hist.name = row.name;
            hist.path = row.path;
            hist.parentPath = row.parentPath;
            hist.contentUri = row.contentUri;
            hist.size = row.size;
            hist.fileType = row.fileType;
            hist.storage = row.storage;
            hist.hostKey = row.hostKey;
            hist.chapterNo = row.chapterNo;
            hist.chapterName = row.chapterName;
            hist.viewPage = row.viewPage;
            hist.fullPage = row.fullPage;
            hist.infoPage = row.infoPage;
            hist.spread = row.spread;
            hist.pageOffset = row.pageOffset;
            hist.viewDay = row.viewDay;
            hist.viewUrl = row.viewUrl;
            hist.remark = row.remark;
            hist.timestamp = row.timestamp;
            items[i] = hist;
        }
        return items;
    }

    /** Marks the saved host as used now (its TIMESTAMP, which orders the host list). */
    public void updateHostAccess(int hostKey) {
        ContentValues values = new ContentValues();
        values.put("TIMESTAMP", System.currentTimeMillis());
        // Matches the row by SEQ, so hostKey is that row's key; when no row matches, nothing is
        // changed.
        database.update("TB_HOSTCONN", values, "SEQ = ?", new String[]{String.valueOf(hostKey)});
    }

    /**
     * Closing the helper also closes the database it handed out.
     */
    public void close() {
        dbHelper.close();
    }
}
