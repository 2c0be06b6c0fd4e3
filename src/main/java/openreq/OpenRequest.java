/*
 * What the list's ArchiveResumeDialog opens: the row, its position and the open mode.
 */
package openreq;

import com.veltazo.comicscreen.ListActivity;

import core.ListItem;

public class OpenRequest {
    public ListActivity activity;
    public int position;
    public ListItem item;
    public int mode;

    /** Opens the book the request was made for; direct skips the copy of the row. */
    public void open(boolean direct) {
        activity.openBook(position, item, mode, direct, null);
    }
}
