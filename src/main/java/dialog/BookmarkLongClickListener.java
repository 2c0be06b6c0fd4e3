package dialog;

import android.view.View;
import android.widget.AdapterView;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Long press on a bookmark row: opens the bookmark in BookmarkDialog for editing its remark or
 * deleting it. An edit redraws the row, a delete removes it from the list; either way the
 * reader's callback runs so it knows its bookmarks changed.
 */
public class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    public final BookmarkListAdapter adapter;
    public final ImgActivity activity;
    public final Runnable callback;

    public BookmarkLongClickListener(BookmarkListAdapter adapter, ImgActivity activity, Runnable callback) {
        this.adapter = adapter;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        final item.HistItem bookmark = adapter.getItem(position);
        BookmarkDialog bookmarkDialog = new BookmarkDialog(activity, bookmark, false, callback);
        bookmarkDialog.resultListener = new BookmarkDialog.ResultListener() {
            @Override
            public void onResult(int what) {
                if (what == BookmarkDialog.RESULT_DELETED) {
                    adapter.remove(bookmark);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        return true;
    }
}
