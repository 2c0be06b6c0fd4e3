/*
 * Stores and reads bookmarks in the TB_BOOKMARK table of the database that DatabaseHelper opens,
 * copying each row into a Bookmark object column by column. A caller gets an instance from open,
 * which connects once with a readable or writable handle, runs reads or writes on it, then calls
 * close, after which the instance must not be used. Each read method moves its cursor to the first
 * row and passes it to fromCursor, which builds the array and closes the cursor. Inserts and
 * updates go through ContentValues, and deletes build their WHERE text inline.
 */
package com.veltazo.archive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.veltazo.model.Bookmark;

public class BookmarkDao {

    /**
     * Set once in the constructor from the helper, and every query and write in the class goes
     * through it.
     */
    private SQLiteDatabase database;
    /**
     * close goes through the helper, which also closes database; no method reopens it.
     */
    private DatabaseHelper dbHelper;

    /**
     * Getting the database here makes DatabaseHelper run onCreate or onUpgrade when the file is
     * new or has an older version, so the first open can do schema work.
     */
    private BookmarkDao(Context context, boolean writable) {
        dbHelper = new DatabaseHelper(context);
        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Each call builds a new helper and connection, so each instance needs its own close.
     */
    public static BookmarkDao open(Context context, boolean writable) {
        return new BookmarkDao(context, writable);
    }

    public void close() {
        dbHelper.close();
    }

    public void deleteAll() {
        // A null WHERE removes every row; AUTOINCREMENT still keeps old SEQ values from being
        // handed out again.
        database.delete("TB_BOOKMARK", null, null);
    }

    /**
     * MAX_SEQ is the newest SEQ among rows with this row's NAME and SIZE, across every file type,
     * and the CASE compares it with the newest SEQ in the whole table. Example: rows A/100 with
     * SEQ 3 and 9 and B/200 with SEQ 7 get MAX_SEQ 9, 9 and 7; the table maximum is 9, so both A
     * rows rank 1 and B ranks 2. If the newest row has another FILETYPE, every row ranks 2 and the
     * order is just NAME, SIZE, INFOPAGE.
     */
    public Bookmark[] getByFileType(int fileType) {
        // the name/size group holding the newest bookmark comes first, then by name, size and page
        final String SQL = 
                "SELECT"
              + " SEQ, NAME, PATH, PARENTPATH, CONTENTURI, SIZE, FILETYPE, STORAGE, HOSTKEY, CHAPTER_NO, CHAPTER_NM, VIEWPAGE, FULLPAGE, INFOPAGE, SPREAD, PAGEOFFSET, VIEWDAY, VIEWURL, REMARK, TIMESTAMP"
              + " ,(SELECT MAX(B.SEQ) FROM TB_BOOKMARK B WHERE B.NAME = A.NAME AND B.SIZE = A.SIZE GROUP BY B.NAME, B.SIZE) AS MAX_SEQ"
              + " FROM TB_BOOKMARK A WHERE FILETYPE = ?"
              + " ORDER BY"
              + " (CASE MAX_SEQ WHEN (SELECT MAX(C.SEQ) FROM TB_BOOKMARK C) THEN 1 ELSE 2 END),"
              + " NAME, SIZE, INFOPAGE"
                ;
        // fileType is bound as a string; FILETYPE has INTEGER affinity, so SQLite converts the
        // text before comparing and the match is numeric.
        String[] args = {
                String.valueOf(fileType)
        };
        Cursor cursor = database.rawQuery(
                SQL 
                , args
                );

        // fromCursor reads from the current position, so the cursor must sit on the first row; on
        // an empty result moveToFirst returns false and fromCursor returns an empty array.
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return fromCursor(cursor);
    }

    /**
     * Rows sort by folder, then name; within one name the unique SEQ settles the order, so SIZE
     * never breaks a tie.
     */
    public Bookmark[] getByFileTypeOrderedByPath(int fileType) {
        final String SQL = 
                "SELECT"
              + " SEQ, NAME, PATH, PARENTPATH, CONTENTURI, SIZE, FILETYPE, STORAGE, HOSTKEY, CHAPTER_NO, CHAPTER_NM, VIEWPAGE, FULLPAGE, INFOPAGE, SPREAD, PAGEOFFSET, VIEWDAY, VIEWURL, REMARK, TIMESTAMP"
              + " "
              + " FROM TB_BOOKMARK A WHERE FILETYPE = ?"
              + " ORDER BY"
              + " "
              + " PARENTPATH, NAME, SEQ, SIZE"
                ;
        String[] args = {
                String.valueOf(fileType)
        };
        Cursor cursor = database.rawQuery(
                SQL 
                , args
                );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return fromCursor(cursor);
    }

    public void deleteBySeqs(long[] list) {
        // Each SEQ becomes a string, and FileUtils.joinQuoted builds the IN list from them; no
        // arguments are bound, so the whole condition is in the WHERE text.
        String[] values = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            values[i] = String.valueOf(list[i]);
        }
        String where = "SEQ in (" + FileUtils.joinQuoted(values) + ")";
        database.delete("TB_BOOKMARK", where, null);
    }

    public long insert(Bookmark bookmark) {
        // SEQ is left to AUTOINCREMENT and RECENT to its default of 0, and TIMESTAMP takes the
        // current time instead of bookmark.timestamp.
        ContentValues values = new ContentValues();
        values.put("NAME", bookmark.name);
        values.put("PATH", bookmark.path);
        values.put("PARENTPATH", bookmark.parentPath);
        values.put("CONTENTURI", bookmark.contentUri);
        values.put("SIZE", bookmark.size);
        values.put("FILETYPE", bookmark.fileType);
        values.put("STORAGE", bookmark.storage);
        values.put("HOSTKEY", bookmark.hostKey);
        values.put("CHAPTER_NO", bookmark.chapterNo);
        values.put("CHAPTER_NM", bookmark.chapterName);
        values.put("VIEWPAGE", bookmark.viewPage);
        values.put("FULLPAGE", bookmark.fullPage);
        values.put("INFOPAGE", bookmark.infoPage);
        values.put("SPREAD", bookmark.spread);
        values.put("PAGEOFFSET", bookmark.pageOffset);
        values.put("VIEWDAY", bookmark.viewDay);
        values.put("VIEWURL", bookmark.viewUrl);
        values.put("REMARK", bookmark.remark);
        values.put("TIMESTAMP", System.currentTimeMillis());
        // Returns the new row ID, or -1 when the insert fails, for example when a NOT NULL column
        // such as NAME gets null.
        return database.insert("TB_BOOKMARK", null, values);
    }

    public void updateRemark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("REMARK", bookmark.remark);
        // Only REMARK changes. The row is matched by bookmark.seq written into the WHERE text, and
        // a seq with no row updates nothing.
        String where = "SEQ = " + bookmark.seq;
        database.update("TB_BOOKMARK", values, where, null);
    }
    
    public void deleteBySeq(int seqValue) {
        // Removes at most one row, since SEQ is the primary key.
        String where = "SEQ = " + seqValue;
        database.delete("TB_BOOKMARK", where, null);
    }

    public Bookmark[] getByTypeAndSize(int fileType, long size) {
        // Both numbers are written into the WHERE text. SIZE is a FLOAT column, so stored sizes
        // are REAL values, and SQLite compares them with the whole size numerically: 1024.0
        // matches 1024. DISTINCT merges nothing because SEQ is selected, and ties on INFOPAGE fall
        // back to insertion order.
        String where = "FILETYPE = " + fileType + " AND SIZE = " + size;
        Cursor cursor = database.query(true, "TB_BOOKMARK", 
                new String[] { 
                        "SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                        "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", 
                        "INFOPAGE", "SPREAD", "PAGEOFFSET", "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"
                }, 
                where, null, null, null, 
                "INFOPAGE, SEQ ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return fromCursor(cursor);
    }

    public Bookmark[] getByTypeAndParentPath(int fileType, String parentPath) {
        // parentPath is bound as an argument, so a path containing quotes needs no escaping.
        String where = "FILETYPE = " + fileType + " AND PARENTPATH = ?";
        String[] args = { parentPath };
        Cursor cursor = database.query(true, "TB_BOOKMARK", 
                new String[] { 
                        "SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                        "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE",
                        "SPREAD", "PAGEOFFSET", "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP" 
                }, 
                where, args, null, null, "SEQ ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        
        return fromCursor(cursor);
    }

    /**
     * Looks up every column index once, then reads up to getCount rows starting at the current
     * position, which callers set to the first row. Extra columns such as MAX_SEQ are ignored. The
     * cursor is always closed here, so callers must not touch it afterwards.
     */
    public static Bookmark[] fromCursor(Cursor cursor) {
        int iSEQ = cursor.getColumnIndex("SEQ");
        int iNAME = cursor.getColumnIndex("NAME");
        int iPATH = cursor.getColumnIndex("PATH");
        int iPARENTPATH = cursor.getColumnIndex("PARENTPATH");
        int iCONTENTURI = cursor.getColumnIndex("CONTENTURI");
        int iSIZE = cursor.getColumnIndex("SIZE");
        int iFILETYPE = cursor.getColumnIndex("FILETYPE");
        int iSTORAGE = cursor.getColumnIndex("STORAGE");
        int iHOSTKEY = cursor.getColumnIndex("HOSTKEY");
        int iCHAPTER_NO = cursor.getColumnIndex("CHAPTER_NO");
        int iCHAPTER_NM = cursor.getColumnIndex("CHAPTER_NM");
        int iVIEWPAGE = cursor.getColumnIndex("VIEWPAGE");
        int iFULLPAGE = cursor.getColumnIndex("FULLPAGE");
        int iINFOPAGE = cursor.getColumnIndex("INFOPAGE");
        int iSPREAD = cursor.getColumnIndex("SPREAD");
        int iPAGEOFFSET = cursor.getColumnIndex("PAGEOFFSET");
        int iVIEWDAY = cursor.getColumnIndex("VIEWDAY");
        int iVIEWURL = cursor.getColumnIndex("VIEWURL");
        int iREMARK = cursor.getColumnIndex("REMARK");
        int iTIMESTAMP = cursor.getColumnIndex("TIMESTAMP");
        
        int nLength = cursor.getCount();
        Bookmark[] list = new Bookmark[nLength];

        for (int i = 0; i < nLength; i++) {
            int seqValue = cursor.getInt(iSEQ);
            String nameValue = cursor.getString(iNAME);
            String pathValue = cursor.getString(iPATH);
            String parentPathValue = cursor.getString(iPARENTPATH);
            String contentUriValue = cursor.getString(iCONTENTURI);
            // SIZE and TIMESTAMP are stored as REAL; getLong turns them back into whole numbers.
            long sizeValue = cursor.getLong(iSIZE);
            int fileTypeValue = cursor.getInt(iFILETYPE);
            int storageValue = cursor.getInt(iSTORAGE);
            int hostKeyValue = cursor.getInt(iHOSTKEY);
            int chapterNoValue = cursor.getInt(iCHAPTER_NO);
            String chapterNmValue = cursor.getString(iCHAPTER_NM);
            int viewPageValue = cursor.getInt(iVIEWPAGE);
            int fullPageValue = cursor.getInt(iFULLPAGE);
            int infoPageValue = cursor.getInt(iINFOPAGE);
            int spreadValue = cursor.getInt(iSPREAD);
            float pageOffsetValue = cursor.getFloat(iPAGEOFFSET);
            String viewDayValue = cursor.getString(iVIEWDAY);
            String viewUrlValue = cursor.getString(iVIEWURL);
            String remarkValue = cursor.getString(iREMARK);
            long timestampValue = cursor.getLong(iTIMESTAMP);

            Bookmark bookmark = new Bookmark();
            bookmark.seq = seqValue;
            bookmark.name = nameValue;
            bookmark.path = pathValue;
            bookmark.parentPath = parentPathValue;
            bookmark.contentUri = contentUriValue;
            bookmark.size = sizeValue;
            bookmark.fileType = fileTypeValue;
            bookmark.storage = storageValue;
            bookmark.hostKey = hostKeyValue;
            bookmark.chapterNo = chapterNoValue;
            bookmark.chapterName = chapterNmValue;
            bookmark.viewPage = viewPageValue;
            bookmark.fullPage = fullPageValue;
            bookmark.infoPage = infoPageValue;
            bookmark.spread = spreadValue;
            bookmark.pageOffset = pageOffsetValue;
            bookmark.viewDay = viewDayValue;
            bookmark.viewUrl = viewUrlValue;
            bookmark.remark = remarkValue;
            bookmark.timestamp = timestampValue;
            list[i] = bookmark;

            // moveToNext returns false after the last row, so the loop ends at the same point as
            // the count bound.
            if (!cursor.moveToNext()) {
                break;
            }
        }

        cursor.close();

        return list;
    }
}
