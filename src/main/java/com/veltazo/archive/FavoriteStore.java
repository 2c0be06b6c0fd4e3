/*
 * Keeps favorite entries in TB_FAVORITE through DatabaseHelper. insert turns a FileMeta into a
 * row, and queryRecent with toEntries turns rows back into a FileMeta array. rename, deleteByIds,
 * clear and exists act on rows by SEQ or NAME. Each open call builds its own helper and takes a
 * writable or readable handle once, and every later method uses that handle until close.
 */
package com.veltazo.archive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.veltazo.model.FileMeta;

public class FavoriteStore {
	
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * The lock covers only this factory call; each call still returns a separate store with its
	 * own helper, so each one must be closed.
	 */
	public static synchronized FavoriteStore open(Context context, boolean isWrite){
		return new FavoriteStore(context, isWrite);
	}
	
	private FavoriteStore(Context context, boolean isWrite){
		helper = new DatabaseHelper(context);
		
		if(isWrite){
			db = helper.getWritableDatabase();
		} else {
			db = helper.getReadableDatabase();
		}
	}
	
	public void close(){
		// Closing the helper also ends the handle in db, so no method should be called on this
		// store afterwards.
		helper.close();
	}

	public void clear(){
		db.delete("TB_FAVORITE", null, null);
	}	
	
	public void deleteByIds(int seq){
		// The single seq becomes a one-item IN list, e.g. 12 gives SEQ in (12), so only rows with
		// that SEQ are deleted.
		String whereClause = "SEQ in (" + seq + ")";
		db.delete("TB_FAVORITE", whereClause, null);	
	}
	
	public void rename(int seq, String newname){
		ContentValues args = new ContentValues();
		args.put("NAME", newname);
		
		// Only the row with this SEQ gets the new NAME; when no row matches, nothing changes.
		String whereClause = "SEQ = " + seq;
		db.update("TB_FAVORITE", args, whereClause, null);
	}

	/**
	 * Each column takes the field of its name (SIZE totalBytes, THUMBURL thumbUrl); toEntries reads
	 * the same columns back, so change both together.
	 * Returns the row id, or -1 on failure.
	 */
	public long insert(FileMeta entry){
		
		ContentValues args = new ContentValues();
	    args.put("NAME", entry.name);
	    args.put("PATH", entry.path);
	    args.put("PARENTPATH", entry.parentPath);
	    args.put("SIZE", entry.totalBytes);
	    args.put("FILETYPE", entry.fileType);
	    args.put("STORAGE", entry.storage);
	    args.put("HOSTKEY", entry.hostKey);
	    args.put("THUMBURL", entry.thumbUrl);
	    // TIMESTAMP records when the row was inserted, not the file's own time; toEntries loads it
	    // into lastModified.
	    args.put("TIMESTAMP", System.currentTimeMillis());

		return db.insert("TB_FAVORITE", null, args);
	}
	
	public FileMeta[] queryRecent(int maxSize) {
		// Newest first by SEQ, with maxSize as the LIMIT text; e.g. maxSize 20 gives at most the
		// 20 highest SEQ rows.
		Cursor c = db.query(false, "TB_FAVORITE",
				new String[]{
				"SEQ",
		    	"NAME",
		    	"PATH",
		    	"PARENTPATH",
		    	"SIZE",
		    	"FILETYPE",
		    	"STORAGE",
		    	"HOSTKEY",
		    	"THUMBURL",
		    	"TIMESTAMP"
				},
				null,
				null, null, null,
				"SEQ DESC",
				String.valueOf(maxSize));
		
		if(c != null){
			// toEntries reads the current row before it moves, so the cursor must already be on
			// its first row.
			c.moveToFirst();
		}
		return toEntries(c);
	}
	
	
	public FileMeta[] toEntries(Cursor cursor){
		
		int idx_seq = cursor.getColumnIndex("SEQ");
	    int idx_name = cursor.getColumnIndex("NAME");
	    int idx_path = cursor.getColumnIndex("PATH");
	    int idx_parent = cursor.getColumnIndex("PARENTPATH");
	    int idx_size = cursor.getColumnIndex("SIZE");
	    int idx_fileType = cursor.getColumnIndex("FILETYPE");
	    int idx_storage = cursor.getColumnIndex("STORAGE");
	    int idx_hostKey = cursor.getColumnIndex("HOSTKEY");
	    int idx_thumbUrl = cursor.getColumnIndex("THUMBURL");
	    int idx_timestamp = cursor.getColumnIndex("TIMESTAMP");

		// The array is sized by getCount, so an empty result gives a zero-length array and no row
		// is read.
		int rows = cursor.getCount();
		FileMeta[] entries = new FileMeta[rows];
		
		for (int i = 0; i < rows; i++) {
			int seq = cursor.getInt(idx_seq);
			String name = cursor.getString(idx_name);
			String path = cursor.getString(idx_path);
			String parent = cursor.getString(idx_parent);
			long size = cursor.getLong(idx_size);
			int fileType = cursor.getInt(idx_fileType);
			int storage = cursor.getInt(idx_storage);
			int hostKey = cursor.getInt(idx_hostKey);
			String thumb = cursor.getString(idx_thumbUrl);
			long timestamp = cursor.getLong(idx_timestamp);
			
			FileMeta entry = new FileMeta();
			entry.seq = seq;
			entry.name = name;
			entry.path = path;
			entry.parentPath = parent;
			entry.totalBytes = size;
			entry.fileType = fileType;
			entry.storage = storage;
			entry.hostKey = hostKey;
			entry.thumbUrl = thumb;
			entry.lastModified = timestamp;
			entries[i] = entry;
			
			// Moving after each read keeps row i in slot i; the break ends the loop at the last
			// row.
			if (cursor.moveToNext() == false) {
				break;
			}
		}	
		// The cursor is closed here, so a caller must not use it after passing it in.
		cursor.close();
		return entries;
	}

	public boolean exists(String name) {
		String[] args = new String[] { name };
		Cursor c = db.query(false, "TB_FAVORITE",
				new String[]{
				"SEQ", 
		    	"NAME",
		    	"PATH",
		    	"PARENTPATH",
		    	"SIZE",
		    	"FILETYPE",
		    	"STORAGE",
		    	"HOSTKEY",
		    	"THUMBURL",
		    	"TIMESTAMP"
				},
				"NAME = ?",
				args, null, null, null, null);
		
		// True when at least one row has exactly this name; several matching rows still give true.
		boolean ret = c.getCount() > 0;
		c.close();
		return ret;
	}	
}
