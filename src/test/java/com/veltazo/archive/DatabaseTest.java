/*
 * Checks that rows written through HistoryStore and BookmarkDao read back unchanged, and that a
 * database laid down in an older schema keeps its history rows once the stores open it again. Each
 * upgrade test first builds the current database through DatabaseHelper, strips tables and columns
 * with raw SQL so the file matches an older layout, and then hands the raw handle to
 * historyAfterUpgradeFrom. That helper adds the shared host-table changes and one history row,
 * stamps the old version number and closes the handle, so the store's open has to carry the file
 * up to the current schema. The version 7 and version 5 tests differ only in which tables and
 * columns they remove and in what they check afterwards.
 */
package com.veltazo.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltazo.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only name, size and viewPage vary; file type 2 and size are what getByTypeAndSize looks up,
     * and the fixed 120 pages let fullPage be checked after a read.
     */
    private static Bookmark book(String name, long size, int viewPage) {
        Bookmark b = new Bookmark();
        b.name = name;
        b.path = "/sdcard/Comics/" + name;
        b.parentPath = "/sdcard/Comics/";
        b.size = size;
        b.fileType = 2;
        b.storage = 1;
        b.viewPage = viewPage;
        b.fullPage = 120;
        return b;
    }

    @Test
    public void historyAndBookmarkRowsReadBackThroughTheDaos() {
        HistoryStore history = HistoryStore.open(context, true);
        history.insert(book("one.cbz", 1000, 7));
        history.insert(book("two.cbz", 2000, 9));
        // The limit of 10 is above the two rows, so both come back, and the assertions expect
        // two.cbz, the row inserted last, at index 0.
        Bookmark[] recent = history.queryRecent(10);
        history.close();
        assertEquals(2, recent.length);
        assertEquals("two.cbz", recent[0].name);
        assertEquals(9, recent[0].viewPage);
        assertEquals(120, recent[0].fullPage);

        BookmarkDao bookmarks = BookmarkDao.open(context, true);
        bookmarks.insert(book("one.cbz", 1000, 33));
        // The history rows include one with the same type 2 and size 1000, so exactly one result
        // shows that the lookup reads only the bookmark rows.
        Bookmark[] found = bookmarks.getByTypeAndSize(2, 1000);
        bookmarks.close();
        assertEquals(1, found.length);
        assertEquals(33, found[0].viewPage);
        assertEquals("/sdcard/Comics/one.cbz", found[0].path);
    }

    /**
     * Drops the host columns version 8 adds, writes one history row and marks db as version; the
     * row must read back through the upgrade.
     */
    private Bookmark historyAfterUpgradeFrom(SQLiteDatabase db, int version) {
        for (String column : new String[]{"STORAGE", "ASYNCYN", "SINGLE", "THUMB", "SHORTCUT"}) {
            db.execSQL("ALTER TABLE TB_HOSTCONN DROP COLUMN " + column);
        }
        // Only columns present in both the version 5 and the version 7 layouts are named, so the
        // same insert works for either test.
        db.execSQL("INSERT INTO TB_HISTORY (NAME, PATH, PARENTPATH, SIZE, FILETYPE, STORAGE, HOSTKEY, VIEWPAGE,"
                + " FULLPAGE, TIMESTAMP) VALUES ('old.zip', '/sdcard/old.zip', '/sdcard/', 500, 1, 1, -1, 4, 20, 1)");
        // With the older number stamped in the file, the next open through the stores meets a
        // version below 8.
        db.setVersion(version);
        // The raw handle is closed before the store opens the same file.
        db.close();

        HistoryStore history = HistoryStore.open(context, true);
        Bookmark[] rows = history.queryRecent(10);
        history.close();
        assertEquals(1, rows.length);
        assertEquals("old.zip", rows[0].name);
        assertEquals(4, rows[0].viewPage);
        return rows[0];
    }

    @Test
    public void upgradeFromVersionSevenKeepsTheRows() {
        // Lay down a version 7 database: the current schema less the columns version 8 adds.
        new DatabaseHelper(context).getWritableDatabase().close();
        // Flags 0 open the file read-write without the helper, so columns can be dropped from it
        // directly.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("DB_DATA.db").getPath(), null, 0);
        for (String table : new String[]{"TB_HISTORY", "TB_BOOKMARK"}) {
            for (String column : new String[]{"CONTENTURI", "SPREAD", "RECENT"}) {
                db.execSQL("ALTER TABLE " + table + " DROP COLUMN " + column);
            }
        }
        // Only PROTOCOL and the names are set; the assertions below expect the upgrade to fill
        // STORAGE with the protocol value 3 and ASYNCYN with 0.
        db.execSQL("INSERT INTO TB_HOSTCONN (PROTOCOL, HOSTNM, HOSTIP, TIMESTAMP) VALUES (3, 'nas', '127.0.0.1', 1)");
        // contentUri reads back null because the row was written while that column did not exist.
        assertNull(historyAfterUpgradeFrom(db, 7).contentUri);

        SQLiteDatabase upgraded = new DatabaseHelper(context).getReadableDatabase();
        // A fresh helper reads the stored version, which must now be 8.
        assertEquals(8, upgraded.getVersion());
        Cursor c = upgraded.rawQuery("SELECT STORAGE, ASYNCYN FROM TB_HOSTCONN", null);
        // Only one host row exists, the one inserted above, so the first row is the one to check.
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
        upgraded.close();
    }

    @Test
    public void upgradeFromVersionFiveKeepsTheRowsAndAddsTheBookmarks() {
        // Lay down a version 5 database: no TB_BOOKMARK, and none of the columns versions 6 to 8 add.
        new DatabaseHelper(context).getWritableDatabase().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("DB_DATA.db").getPath(), null, 0);
        // Without TB_BOOKMARK the bookmark insert below can only work if the upgrade from 5
        // creates the table.
        db.execSQL("DROP TABLE TB_BOOKMARK");
        for (String column : new String[]{"PAGEOFFSET", "CHAPTER_NM", "REMARK", "CONTENTURI", "SPREAD", "RECENT"}) {
            db.execSQL("ALTER TABLE TB_HISTORY DROP COLUMN " + column);
        }
        // The returned row is not needed here; the checks inside the helper are what matter.
        historyAfterUpgradeFrom(db, 5);

        BookmarkDao bookmarks = BookmarkDao.open(context, true);
        bookmarks.insert(book("one.cbz", 1000, 33));
        assertEquals(33, bookmarks.getByTypeAndSize(2, 1000)[0].viewPage);
        bookmarks.close();
    }
}
