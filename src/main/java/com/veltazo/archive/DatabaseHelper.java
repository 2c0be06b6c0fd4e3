/*
 * Creates and migrates the SQLite file behind BookmarkDao and HostConnectionDao, each of which
 * builds its own helper and opens the database through it. SQLiteOpenHelper calls onCreate for a
 * new file and onUpgrade when the stored version is below 8; onCreate builds TB_HISTORY,
 * TB_BOOKMARK, TB_HOSTCONN and TB_FAVORITE in their current form. onUpgrade chains ALTER steps
 * that keep rows, and a step that throws falls back to recreateTables, which drops the four tables
 * and rebuilds them through onCreate.
 */
package com.veltazo.archive;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Every helper uses this file name and version 8, and null selects the default cursor
        // factory. Raising the version makes SQLiteOpenHelper call onUpgrade on the next open, so
        // a matching step has to be added there at the same time.
        super(context, "DB_DATA.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TB_HISTORY and TB_BOOKMARK get the same columns here, so a change to one belongs in the
        // other, in the upgrade steps and in the column lists of BookmarkDao. SIZE and TIMESTAMP
        // are FLOAT, so the long values written into them are stored as REAL.
        db.execSQL(
                "CREATE TABLE TB_HISTORY (" +
                "SEQ           INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NAME          TEXT    NOT NULL, " +
                "PATH          TEXT    NOT NULL, " +
                "PARENTPATH    TEXT    NOT NULL, " +
                "CONTENTURI    TEXT    , " +
                "SIZE          FLOAT   NOT NULL, " +
                "FILETYPE      INTEGER NOT NULL, " +
                "STORAGE       INTEGER NOT NULL, " +
                "HOSTKEY       INTEGER NOT NULL, " +
                "CHAPTER_NO    INTEGER , " +
                "CHAPTER_NM    TEXT    , " +
                "VIEWPAGE      INTEGER , " +
                "FULLPAGE      INTEGER , " +
                "INFOPAGE      INTEGER , " +
                "SPREAD        INTEGER DEFAULT 0, " +
                "PAGEOFFSET    FLOAT   , " +
                "VIEWDAY       TEXT    , " +
                "VIEWURL       TEXT    , " +
                "REMARK        TEXT    , " +
                "RECENT        INTEGER NOT NULL DEFAULT 0, " +
                "TIMESTAMP     FLOAT   NOT NULL" +
                "  " +
                ");");

        // Apart from column order, this is the same shape the upgrade path reaches with the 6-to-7
        // CREATE followed by the 7-to-8 ALTERs.
        db.execSQL(
                "CREATE TABLE TB_BOOKMARK (" +
                "SEQ           INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NAME          TEXT    NOT NULL, " +
                "PATH          TEXT    NOT NULL, " +
                "PARENTPATH    TEXT    NOT NULL, " +
                "CONTENTURI    TEXT    , " +
                "SIZE          FLOAT   NOT NULL, " +
                "FILETYPE      INTEGER NOT NULL, " +
                "STORAGE       INTEGER NOT NULL, " +
                "HOSTKEY       INTEGER NOT NULL, " +
                "CHAPTER_NO    INTEGER , " +
                "CHAPTER_NM    TEXT    , " +
                "VIEWPAGE      INTEGER , " +
                "FULLPAGE      INTEGER , " +
                "INFOPAGE      INTEGER , " +
                "SPREAD        INTEGER DEFAULT 0, " +
                "PAGEOFFSET    FLOAT   , " +
                "VIEWDAY       TEXT    , " +
                "VIEWURL       TEXT    , " +
                "REMARK        TEXT    , " +
                "RECENT        INTEGER NOT NULL DEFAULT 0, " +
                "TIMESTAMP     FLOAT   NOT NULL" +
                "  " +
                ");");

        // HostConnectionDao writes the same value into PROTOCOL and STORAGE; columns it never
        // writes stay NULL or take their defaults.
        db.execSQL(
                "CREATE TABLE TB_HOSTCONN (" +
                "SEQ          INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "PROTOCOL     INTEGER NOT NULL, " +
                "HOSTNM       TEXT    NOT NULL, " +
                "HOSTIP       TEXT    NOT NULL, " +
                "HOSTPORT     INTEGER    , " +
                "MODE         INTEGER    , " +
                "USERID       TEXT       , " +
                "PASSWD       TEXT       , " +
                "ENCODING     INTEGER    , " +
                "FILEPATH     TEXT       , " +
                "FILESIZE     FLOAT      , " +
                "HOSTER       INTEGER    , " +
                "THUMBVISIBLE INTEGER    , " +
                "LINKCLOSE    INTEGER    , " +
                "TODD         INTEGER    , " +
                "REMARK       TEXT       , " +
                "EXPORTLINK   TEXT       , " +
                "TEMP1       INTEGER     , " +
                "TEMP2       INTEGER     , " +
                "TEMP3       INTEGER     , " +
                "TEMP4       TEXT        , " +
                "TEMP5       TEXT        , " +
                "TEMP6       TEXT        , " +
                "STORAGE     INTEGER     , " +
                "ASYNCYN     INTEGER DEFAULT 0, " +
                "SINGLE      INTEGER DEFAULT 0, " +
                "THUMB       INTEGER DEFAULT 1, " +
                "SHORTCUT    INTEGER DEFAULT 0, " +
                "TIMESTAMP   FLOAT   NOT NULL" +
                " );");

        // No upgrade step creates or alters this table; it is made only here, including through
        // recreateTables.
        db.execSQL(
                "CREATE TABLE TB_FAVORITE (" +
                "SEQ           INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NAME          TEXT    NOT NULL, " +
                "PATH          TEXT    NOT NULL, " +
                "PARENTPATH    TEXT    NOT NULL, " +
                "SIZE          FLOAT   NOT NULL, " +
                "FILETYPE      INTEGER NOT NULL, " +
                "STORAGE       INTEGER NOT NULL, " +
                "HOSTKEY       INTEGER NOT NULL, " +
                "THUMBURL      TEXT    , " +
                "SORTNO        INTEGER , " +
                "TIMESTAMP     FLOAT   NOT NULL" +
                "  " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades from 5, 6 or 7 run each later step in turn and keep data. Older versions drop
        // every table and lose all stored rows.
        if (oldVersion >= 5 && oldVersion <= 7) {
            if (oldVersion == 5) {
                // The 5-to-6 step adds only this column; TB_BOOKMARK and the 7 columns come from
                // the 6-to-7 step that follows.
                addPageOffsetColumn(db);
            }
            // Example: from 6 this step and addCurrentColumns run; from 7 only addCurrentColumns
            // runs.
            if (oldVersion <= 6) {
                addChapterNameAndRemarkColumns(db);
            }
            // Runs for all three versions that keep data, so it has to stay the last step.
            addCurrentColumns(db);

        } else {
            // Reached for versions below 5, because SQLiteOpenHelper calls onUpgrade only when the
            // stored version is lower than 8.
            recreateTables(db);
        }
    }

    private void recreateTables(SQLiteDatabase db) {
        // IF EXISTS lets this run whichever tables survive. The drops must come before onCreate,
        // whose CREATE TABLE statements have no IF NOT EXISTS and would throw on a table that
        // still exists.
        db.execSQL("DROP TABLE IF EXISTS TB_HISTORY");
        db.execSQL("DROP TABLE IF EXISTS TB_BOOKMARK");
        db.execSQL("DROP TABLE IF EXISTS TB_HOSTCONN");
        db.execSQL("DROP TABLE IF EXISTS TB_FAVORITE");
        onCreate(db);
    }

    private void addPageOffsetColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE TB_HISTORY ADD COLUMN PAGEOFFSET FLOAT");
        } catch (Exception e) {
            e.printStackTrace();
            // After a rebuild the later steps in onUpgrade still run; their ALTERs meet columns
            // the new tables already have, throw and rebuild again, so the result is the same
            // empty current schema.
            recreateTables(db);
        } 
    }

    private void addChapterNameAndRemarkColumns(SQLiteDatabase db) {
        try {
            // The 6-to-7 step adds the history columns and creates TB_BOOKMARK in its version 7
            // form; the 7-to-8 step adds the later columns.
            db.execSQL("ALTER TABLE TB_HISTORY ADD COLUMN CHAPTER_NM TEXT");
            db.execSQL("ALTER TABLE TB_HISTORY ADD COLUMN REMARK TEXT");

            // A plain CREATE TABLE: if TB_BOOKMARK already exists it throws, and the catch
            // rebuilds every table and loses all rows.
            db.execSQL(
                    "CREATE TABLE TB_BOOKMARK (" +
                    "SEQ           INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "NAME          TEXT    NOT NULL, " +
                    "PATH          TEXT    NOT NULL, " +
                    "PARENTPATH    TEXT    NOT NULL, " +
                    "SIZE          FLOAT   NOT NULL, " +
                    "FILETYPE      INTEGER NOT NULL, " +
                    "STORAGE       INTEGER NOT NULL, " +
                    "HOSTKEY       INTEGER NOT NULL, " +
                    "CHAPTER_NO    INTEGER , " +
                    "CHAPTER_NM    TEXT    , " +
                    "VIEWPAGE      INTEGER , " +
                    "FULLPAGE      INTEGER , " +
                    "INFOPAGE      INTEGER , " +
                    "PAGEOFFSET    FLOAT   , " +
                    "VIEWDAY       TEXT    , " +
                    "VIEWURL       TEXT    , " +
                    "REMARK        TEXT    , " +
                    "TIMESTAMP     FLOAT   NOT NULL" +
                    "  " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
            recreateTables(db);
        } 
    }

    /**
     * The 7-to-8 step adds the columns the current screens read: CONTENTURI, SPREAD and RECENT in
     * TB_HISTORY and TB_BOOKMARK, and STORAGE (copied from PROTOCOL, which uses the same codes),
     * ASYNCYN, SINGLE, THUMB and SHORTCUT in TB_HOSTCONN. Rows are kept.
     */
    private void addCurrentColumns(SQLiteDatabase db) {
        try {
            // Both tables get the same three columns, in step with onCreate. RECENT can be NOT
            // NULL here only because it has a default, which SQLite fills into the existing rows.
            String[] tables = { "TB_HISTORY", "TB_BOOKMARK" };
            for (String table : tables) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN CONTENTURI TEXT");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN SPREAD INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN RECENT INTEGER NOT NULL DEFAULT 0");
            }
            db.execSQL("ALTER TABLE TB_HOSTCONN ADD COLUMN STORAGE INTEGER");
            db.execSQL("ALTER TABLE TB_HOSTCONN ADD COLUMN ASYNCYN INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TB_HOSTCONN ADD COLUMN SINGLE INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TB_HOSTCONN ADD COLUMN THUMB INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE TB_HOSTCONN ADD COLUMN SHORTCUT INTEGER DEFAULT 0");
            // Must follow the ALTER that adds STORAGE. It fills that column for rows kept from
            // version 7, which would otherwise hold NULL because STORAGE has no default.
            db.execSQL("UPDATE TB_HOSTCONN SET STORAGE = PROTOCOL");
        } catch (Exception e) {
            e.printStackTrace();
            // As in the earlier steps, a failed ALTER falls back to a full rebuild.
            recreateTables(db);
        }
    }
}
