/*
 * Saves SessionLink objects as rows of TB_HOSTCONN, with the same open, use and close cycle as
 * BookmarkDao: open builds a DatabaseHelper and a connection, and close releases both. insert and
 * update copy link fields into columns, several under other names, and getAll and getBySeq read
 * them back through fromCursor, which reverses that pairing and closes the cursor. Rows are found
 * by SEQ, which is read back into sessionId.
 */
package com.veltazo.archive;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.veltazo.model.SessionLink;

public class HostConnectionDao {

    private SQLiteDatabase database;
    /**
     * close goes through the helper, which also closes database; no method reopens it.
     */
    private DatabaseHelper dbHelper;

    /**
     * The first open may run onCreate or onUpgrade in DatabaseHelper.
     */
    private HostConnectionDao(Context context, boolean writable) {
        dbHelper = new DatabaseHelper(context);
        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
    }

    public static HostConnectionDao open(Context context, boolean writable) {
        return new HostConnectionDao(context, writable);
    }

    public void close() {
        dbHelper.close();
    }

    public void deleteAll() {
        // Empties the saved host list; AUTOINCREMENT still keeps old SEQ values from being reused.
        database.delete("TB_HOSTCONN", null, null);
    }

    public void deleteBySeqs(SessionLink[] list) {
        // Deletes by each link's sessionId, the SEQ that fromCursor read from the table.
        String[] values = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            values[i] = String.valueOf(list[i].sessionId);
        }
        String where = "SEQ in (" + FileUtils.joinQuoted(values) + ")";
        database.delete("TB_HOSTCONN", where, null);
    }

    /**
     * Column names do not all match field names: HOSTNM holds host, HOSTIP holds address, TEMP4
     * holds subPath, and so on. fromCursor uses the same pairing, so change both together.
     */
    public long insert(SessionLink link) {
        ContentValues values = new ContentValues();
        values.put("PROTOCOL", link.type);
        // STORAGE is the name the current host list reads for the same storage code.
        values.put("STORAGE", link.type);
        values.put("HOSTNM", link.host);
        values.put("HOSTIP", link.address);
        values.put("HOSTPORT", link.port);
        values.put("MODE", link.mode);
        values.put("USERID", link.userId);
        values.put("PASSWD", link.password);
        values.put("ENCODING", link.encoding);
        values.put("THUMBVISIBLE", link.height);
        values.put("REMARK", link.referer);
        values.put("EXPORTLINK", link.linkData);
        values.put("TEMP1", link.temp1);
        values.put("TEMP4", link.subPath);
        // The current time replaces link.timestamp. Fields with no column here, such as flags, are
        // not saved, and columns left out keep NULL or their defaults.
        values.put("TIMESTAMP", System.currentTimeMillis());
        // Returns the new row ID, or -1 if SQLite rejects the row.
        return database.insert("TB_HOSTCONN", null, values);
    }

    /**
     * Writes the new values into the row of oldLink.sessionId, so the row keeps its SEQ whatever
     * ID newLink carries. EXPORTLINK and TIMESTAMP are not in this list, so the stored linkData
     * and creation time stay as inserted.
     */
    public void update(SessionLink oldLink, SessionLink newLink) {
        ContentValues values = new ContentValues();
        values.put("PROTOCOL", newLink.type);
        values.put("STORAGE", newLink.type);
        values.put("HOSTNM", newLink.host);
        values.put("HOSTIP", newLink.address);
        values.put("HOSTPORT", newLink.port);
        values.put("MODE", newLink.mode);
        values.put("USERID", newLink.userId);
        values.put("PASSWD", newLink.password);
        values.put("ENCODING", newLink.encoding);
        values.put("THUMBVISIBLE", newLink.height);
        values.put("REMARK", newLink.referer);
        values.put("TEMP1", newLink.temp1);
        values.put("TEMP4", newLink.subPath);
        String where = "SEQ = " + oldLink.sessionId;
        database.update("TB_HOSTCONN", values, where, null);
    }

    public SessionLink[] getAll() {
        // Only the 30 highest SEQ values come back, newest first, and DISTINCT merges nothing
        // because SEQ is selected. STORAGE is not read, so type comes from PROTOCOL.
        Cursor cursor = database.query(true, "TB_HOSTCONN", 
                new String[] { 
                        "SEQ", "PROTOCOL", "HOSTNM", "HOSTIP", "HOSTPORT", "MODE", "USERID",
                        "PASSWD", "ENCODING", "THUMBVISIBLE", "REMARK", "EXPORTLINK", "TEMP1",
                        "TEMP4", "TIMESTAMP" 
                }, 
                null, null, null, null, "SEQ DESC", "30");
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return fromCursor(cursor);
    }

    /**
     * Looks up every column index once, then reads up to getCount rows from the current position,
     * which callers set to the first row, and closes the cursor. Every loaded link starts with
     * flags at 0.
     */
    public SessionLink[] fromCursor(Cursor cursor) {
        int iSEQ = cursor.getColumnIndex("SEQ");
        int iPROTOCOL = cursor.getColumnIndex("PROTOCOL");
        int iHOSTNM = cursor.getColumnIndex("HOSTNM");
        int iHOSTIP = cursor.getColumnIndex("HOSTIP");
        int iHOSTPORT = cursor.getColumnIndex("HOSTPORT");
        int iMODE = cursor.getColumnIndex("MODE");
        int iUSERID = cursor.getColumnIndex("USERID");
        int iPASSWD = cursor.getColumnIndex("PASSWD");
        int iENCODING = cursor.getColumnIndex("ENCODING");
        int iTHUMBVISIBLE = cursor.getColumnIndex("THUMBVISIBLE");
        int iREMARK = cursor.getColumnIndex("REMARK");
        int iEXPORTLINK = cursor.getColumnIndex("EXPORTLINK");
        int iTEMP1 = cursor.getColumnIndex("TEMP1");
        int iTEMP4 = cursor.getColumnIndex("TEMP4");
        int iTIMESTAMP = cursor.getColumnIndex("TIMESTAMP");
        
        int nLength = cursor.getCount();
        SessionLink[] list = new SessionLink[nLength];

        for (int i = 0; i < nLength; i++) {
            int seqValue = cursor.getInt(iSEQ);
            int protocolValue = cursor.getInt(iPROTOCOL);
            String hostNameValue = cursor.getString(iHOSTNM);
            String hostIpValue = cursor.getString(iHOSTIP);
            int portValue = cursor.getInt(iHOSTPORT);
            int modeValue = cursor.getInt(iMODE);
            String userIdValue = cursor.getString(iUSERID);
            String passwdValue = cursor.getString(iPASSWD);
            int encodeValue = cursor.getInt(iENCODING);
            int thumbVisibleValue = cursor.getInt(iTHUMBVISIBLE);
            String remarkValue = cursor.getString(iREMARK);
            String exportLinkValue = cursor.getString(iEXPORTLINK);
            int temp1Value = cursor.getInt(iTEMP1);
            String temp4Value = cursor.getString(iTEMP4);
            // TIMESTAMP is stored as REAL, and getLong turns it back into whole milliseconds.
            long timestampValue = cursor.getLong(iTIMESTAMP);

            SessionLink sessionLink = new SessionLink();
            sessionLink.sessionId     = seqValue;
            sessionLink.type          = protocolValue;
            sessionLink.host          = hostNameValue;
            sessionLink.address       = hostIpValue;
            sessionLink.port          = portValue;
            sessionLink.mode          = modeValue;
            sessionLink.userId        = userIdValue;
            sessionLink.password      = passwdValue;
            sessionLink.encoding      = encodeValue;
            sessionLink.height        = thumbVisibleValue;
            sessionLink.referer       = remarkValue;
            sessionLink.linkData      = exportLinkValue;
            sessionLink.temp1         = temp1Value;
            sessionLink.subPath       = temp4Value;
            sessionLink.timestamp      = timestampValue;
            sessionLink.flags          = 0;
            list[i] = sessionLink;

            if (!cursor.moveToNext()) {
                break;
            }
        }

        cursor.close();

        return list;
    }

    public SessionLink getBySeq(int nSeq) {
        // SEQ is quoted as text, but SQLite applies the column's INTEGER affinity to the literal,
        // so '12' still matches row 12.
        String where = "SEQ = '" + nSeq + "'";
        Cursor cursor = database.query(false, "TB_HOSTCONN",
                new String[] { 
                        "SEQ", "PROTOCOL", "HOSTNM", "HOSTIP", "HOSTPORT", "MODE", "USERID",
                        "PASSWD", "ENCODING", "THUMBVISIBLE", "REMARK", "EXPORTLINK", "TEMP1",
                        "TEMP4", "TIMESTAMP"
                }, 
                where, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        SessionLink link = null;
        // SEQ is unique, so there is at most one row. With none the method returns null. The
        // cursor is closed either way, inside fromCursor or in the else branch.
        if (cursor.getCount() > 0 ) {
            link = fromCursor(cursor)[0];
        } else {
            cursor.close();
        }
        return link;
    }

    /**
     * Throws away the row ID and closes the helper, so this instance cannot be used after the
     * call.
     */
    public void insertAndClose(Activity activity, SessionLink link) {
        insert(link);
        close();
    }

    /**
     * Changes only TEMP1 in the row with this SEQ and leaves every other column, TIMESTAMP
     * included, as it was.
     */
    public void updateTemp1(int seqValue, int intValue) {
        ContentValues values = new ContentValues();
        values.put("TEMP1", intValue);
        String where = "SEQ = " + seqValue;
        database.update("TB_HOSTCONN", values, where, null);
    }
}
