/*
 * Stores reading history in TB_HISTORY. insert writes a Bookmark's location, chapter, page and
 * offset fields together with the current time. The query methods select rows newest first by SEQ,
 * and toEntries turns each cursor into a Bookmark array and then closes it. trimOld, deleteBefore,
 * deleteBySizes and clear remove rows. Each open call makes its own DatabaseHelper and picks a
 * writable or readable handle once, and close releases it.
 */
package com.veltazo.archive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import com.veltazo.model.Bookmark;

public class HistoryStore {
	
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * Each call returns an independent store with its own helper.
	 */
	public static HistoryStore open(Context context, boolean isWrite){
		return new HistoryStore(context, isWrite);
	}
	
	private HistoryStore(Context context, boolean isWrite){
		helper = new DatabaseHelper(context);
		
		if(isWrite){
			db = helper.getWritableDatabase();
		} else {
			db = helper.getReadableDatabase();
		}
	}
	
	public void close(){
		helper.close();
	}

	public void clear(){
		db.delete("TB_HISTORY", null, null);
	}	
	
	public void deleteBySizes(long[] sizes){
		// Each size is turned into its decimal string, e.g. {1024, 2048} gives "1024" and "2048".
		String[] ids = new String[sizes.length];
		
		for(int i = 0 ; i < sizes.length; i++) {
			ids[i] = String.valueOf(sizes[i]);
		}

		// The string from FileUtils.joinQuoted goes inside IN (...), so rows whose SIZE matches
		// any listed value are deleted.
		String whereClause = "SIZE in (" 
				+ FileUtils.joinQuoted(ids) + ")";
		db.delete("TB_HISTORY", whereClause, null);	
	}
	
	public void trimOld() {
		try {			
			// Keeps rows within 100 of the highest SEQ; e.g. with a max SEQ of 250, every row
			// below 150 is removed and rows 150 to 250 remain.
			String where = "SEQ < ((select max(b.SEQ) from TB_HISTORY b) - 100)";
			db.delete("TB_HISTORY", where, null);	
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		}
		
	}
	
	public void deleteBefore(String timestamp) {
		try {
			// The timestamp string is bound as an argument, and rows whose TIMESTAMP compares
			// greater than it are deleted.
			String where = "TIMESTAMP > ?";
			String[] args = new String[] { timestamp };
			db.delete("TB_HISTORY", where, args);	
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		}
		
	}
	
	public long insert(Bookmark entry){
		ContentValues args = new ContentValues();
	    args.put("NAME", entry.name);
	    args.put("PATH", entry.path);
	    args.put("PARENTPATH", entry.parentPath);
	    args.put("CONTENTURI", entry.contentUri);
	    args.put("SIZE", entry.size);
	    args.put("FILETYPE", entry.fileType); 
	    args.put("STORAGE", entry.storage);
	    args.put("HOSTKEY", entry.hostKey);
	    args.put("CHAPTER_NO", entry.chapterNo);
	    args.put("CHAPTER_NM", entry.chapterName);
	    args.put("VIEWPAGE", entry.viewPage);
	    args.put("FULLPAGE", entry.fullPage);
	    args.put("INFOPAGE", entry.infoPage);
	    args.put("SPREAD", entry.spread);
	    args.put("PAGEOFFSET", entry.pageOffset);
	    args.put("VIEWDAY", entry.viewDay);
	    args.put("VIEWURL", entry.viewUrl);
	    args.put("REMARK", entry.remark);
	    // The insert time in milliseconds, which toEntries reads back into timestamp.
	    args.put("TIMESTAMP", System.currentTimeMillis());

		// Returns the new row id, or -1 when the insert fails.
		return db.insert("TB_HISTORY", null, args);
	}
	
	public Bookmark[] queryRecent(int maxSize) {
		// Distinct query over every column, newest first by SEQ, returning at most maxSize rows.
		Cursor c = db.query(true, "TB_HISTORY",
				new String[]{
				"SEQ",
		    	"NAME",
		    	"PATH",
		    	"PARENTPATH",
		    	"CONTENTURI",
		    	"SIZE",
		    	"FILETYPE",
		    	"STORAGE",
		    	"HOSTKEY",
		    	"CHAPTER_NO",
		    	"CHAPTER_NM",
		    	"VIEWPAGE",
		    	"FULLPAGE",
		    	"INFOPAGE",
		    	"SPREAD",
		    	"PAGEOFFSET",
		    	"VIEWDAY",
		    	"VIEWURL",
		    	"REMARK",
		    	"TIMESTAMP"
				},
				null,
				null, null, null,
				"SEQ DESC",
				String.valueOf(maxSize));
		
		if(c != null){
			// toEntries expects the cursor to already be on its first row.
			c.moveToFirst();
		}

		return toEntries(c);
	}
	
	public Bookmark[] queryUniqueBySize(int maxSize) {
		// The subquery keeps the highest SEQ for each SIZE, so each size appears only once, in its
		// newest row. E.g. rows SEQ 3 and SEQ 7 with size 100 and SEQ 5 with size 200 give SEQ 7,
		// then SEQ 5.
		Cursor c = db.query(true, "TB_HISTORY",
				new String[]{
				"SEQ",
		    	"NAME",
		    	"PATH",
		    	"PARENTPATH",
		    	"CONTENTURI",
		    	"SIZE",
		    	"FILETYPE",
		    	"STORAGE",
		    	"HOSTKEY",
		    	"CHAPTER_NO",
		    	"CHAPTER_NM",
		    	"VIEWPAGE",
		    	"FULLPAGE",
		    	"INFOPAGE",
		    	"SPREAD",
		    	"PAGEOFFSET",
		    	"VIEWDAY",
		    	"VIEWURL",
		    	"REMARK",
		    	"TIMESTAMP"
				},
				"SEQ in (SELECT MAX(SEQ) FROM TB_HISTORY GROUP BY SIZE)",
				null, null, null,
				"SEQ DESC",
				String.valueOf(maxSize));
		
		if(c != null){
			c.moveToFirst();
		}
		return toEntries(c);
	}

	public Bookmark[] queryBySize(long size) {
		// The size is added to the clause as a number; every matching row is returned newest
		// first, with no limit.
		String selection = "SIZE = " + size;
		Cursor c = db.query(true, "TB_HISTORY",
				new String[]{
				"SEQ",
		    	"NAME",
		    	"PATH",
		    	"PARENTPATH",
		    	"CONTENTURI",
		    	"SIZE",
		    	"FILETYPE",
		    	"STORAGE",
		    	"HOSTKEY",
		    	"CHAPTER_NO",
		    	"CHAPTER_NM",
		    	"VIEWPAGE",
		    	"FULLPAGE",
		    	"INFOPAGE",
		    	"SPREAD",
		    	"PAGEOFFSET",
		    	"VIEWDAY",
		    	"VIEWURL",
		    	"REMARK",
		    	"TIMESTAMP"
				},
				selection,
				null, null, null,
				"SEQ DESC", null);
		
		if(c != null){
			c.moveToFirst();
		}
		return toEntries(c);
	}
	
	public Bookmark[] toEntries(Cursor cursor){
		
		// Column positions are looked up by name once, so each row is read from fixed indices.
		int idx_seq = cursor.getColumnIndex("SEQ");
		int idx_name = cursor.getColumnIndex("NAME");
	    int idx_path = cursor.getColumnIndex("PATH");
	    int idx_parent = cursor.getColumnIndex("PARENTPATH");
	    int idx_contentUri = cursor.getColumnIndex("CONTENTURI");
	    int idx_size = cursor.getColumnIndex("SIZE");
	    int idx_fileType = cursor.getColumnIndex("FILETYPE");
	    int idx_storage = cursor.getColumnIndex("STORAGE");
	    int idx_hostKey = cursor.getColumnIndex("HOSTKEY");
	    int idx_chapterNo = cursor.getColumnIndex("CHAPTER_NO");
	    int idx_chapterNm = cursor.getColumnIndex("CHAPTER_NM");
	    int idx_viewPg = cursor.getColumnIndex("VIEWPAGE");
	    int idx_fullPg = cursor.getColumnIndex("FULLPAGE");
	    int idx_infoPg = cursor.getColumnIndex("INFOPAGE");
	    int idx_spread = cursor.getColumnIndex("SPREAD");
	    int idx_pageOffset = cursor.getColumnIndex("PAGEOFFSET");
	    int idx_viewDay = cursor.getColumnIndex("VIEWDAY");
	    int idx_viewUrl = cursor.getColumnIndex("VIEWURL");
	    int idx_remark = cursor.getColumnIndex("REMARK");
	    int idx_timestamp = cursor.getColumnIndex("TIMESTAMP");

		// An empty cursor gives a zero-length array, and the cursor is still closed.
		int rows = cursor.getCount();
		Bookmark[] entries = new Bookmark[rows];
		
		for(int i = 0; i < rows; i++) {
			int seq = cursor.getInt(idx_seq);
			String name = cursor.getString(idx_name);
			String path = cursor.getString(idx_path);
			String parent = cursor.getString(idx_parent);
			String contentUri = cursor.getString(idx_contentUri);
			long size = cursor.getLong(idx_size);
			int fileType = cursor.getInt(idx_fileType);
			int storage = cursor.getInt(idx_storage);
			int hostKey = cursor.getInt(idx_hostKey);
			int chapterNo = cursor.getInt(idx_chapterNo);
			String chapterNm = cursor.getString(idx_chapterNm);
			int viewPg = cursor.getInt(idx_viewPg);
			int fullPg = cursor.getInt(idx_fullPg);
			int infoPg = cursor.getInt(idx_infoPg);
			int spread = cursor.getInt(idx_spread);
			// PAGEOFFSET is read as a float before it is assigned to the Bookmark.
			float pageOffset = cursor.getFloat(idx_pageOffset);
			String viewDay = cursor.getString(idx_viewDay);
			String viewUrl = cursor.getString(idx_viewUrl);
			String remark = cursor.getString(idx_remark);
			long timestamp = cursor.getLong(idx_timestamp);
			
			Bookmark entry = new Bookmark();
			entry.id = seq;
			entry.name = name;
			entry.path = path;
			entry.parentPath = parent;
			entry.contentUri = contentUri;
			entry.size = size;
			entry.fileType = fileType;
			entry.storage = storage;
			entry.hostKey = hostKey;
			entry.chapterNo = chapterNo;
			entry.chapterName = chapterNm;
			entry.viewPage = viewPg;
			entry.fullPage = fullPg;
			entry.infoPage = infoPg;
			entry.spread = spread;
			entry.pageOffset = pageOffset;
			entry.viewDay = viewDay;
			entry.viewUrl = viewUrl;
			entry.remark = remark;
			entry.timestamp = timestamp;
			entries[i] = entry;
			
			// Moving after each read keeps row i in slot i; the break stops at the last row.
			if(cursor.moveToNext() == false) {
				break;
			}
		}	
		// The cursor is closed here, so callers must not reuse it.
		cursor.close();
		return entries;
	}	
}
