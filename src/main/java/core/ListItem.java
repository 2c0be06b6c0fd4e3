/*
 * One row of the file list: the entry, the reading progress saved for it and the thumbnail state
 * that ThumbnailLoader updates.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import model.FileEntry;

public class ListItem implements Cloneable {
    public String name;
    public String path;
    public String parentPath;
    public String contentUri;
    public long size;
    public boolean isFile;
    /** 0 folder, 2 archive, 4 picture, 6 other. */
    public int fileType;
    public int storage;
    public int hostKey;
    public boolean readable;
    /** SAF items are opened on a copy, because openBook rewrites their contentUri. */
    public boolean needsCopy;
    public boolean selected;
    public boolean lastRead;
    public int position;
    public int chapterNo;
    public String chapterName;
    public int viewPage;
    public int fullPage;
    public int infoPage;
    public int spread;
    public float pageOffset;
    public String viewDay;
    public String progressText = "";
    /** 0 not loaded yet; ThumbnailLoader sets its own states. */
    public int thumbState;
    public boolean thumbLoaded;
    public String thumbPath;
    /** The style.ItemColors the row is drawn with. */
    public Object colors;
    public Object options;

    /** With readProgress, archives pick up the progress the reader saved under their size. */
    public ListItem(FileEntry entry, boolean readProgress, Context context, Object options, Object colors) {
        name = entry.name;
        path = entry.path;
        parentPath = entry.parentPath;
        contentUri = entry.contentUri;
        size = entry.size;
        isFile = entry.isFile;
        fileType = entry.fileType;
        storage = entry.storage;
        hostKey = entry.hostKey;
        readable = entry.readable;
        needsCopy = storage == 4;
        this.options = options;
        this.colors = colors;
        if (readProgress && fileType == 2) {
            SharedPreferences prefs = context.getSharedPreferences(String.valueOf(size), 0);
            chapterNo = prefs.getInt("chapter_no", 0);
            chapterName = prefs.getString("chapter_nm", null);
            viewPage = prefs.getInt("viewpage", 0);
            fullPage = prefs.getInt("fullpage", 0);
            infoPage = prefs.getInt("info_page", 0);
            spread = prefs.getInt("spread", 0);
            pageOffset = prefs.getFloat("pageoffset", 0.0F);
            viewDay = prefs.getString("viewday", null);
            progressText = buildProgressText(context);
        }
    }

    /** "page/pages" with the day last read, e.g. "12/180  2024-05-01"; "" before any reading. */
    public String buildProgressText(Context context) {
        if (fullPage <= 0) {
            return "";
        }
        String text = viewPage + "/" + fullPage;
        if (viewDay != null && !viewDay.isEmpty()) {
            text = text + "  " + viewDay;
        }
        return text;
    }

    public ListItem copy() throws CloneNotSupportedException {
        return (ListItem) super.clone();
    }
}
