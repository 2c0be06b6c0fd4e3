package base;

import android.view.View;
import android.widget.AdapterView;

import dialog.BookmarkSnackbar.BookmarkListAdapter;

import imgviewer.ResultCallback;

/**
 * Row click of the reader's bookmark list (kind 2, the only one in use): hands the clicked
 * bookmark (adapter.getItem) to the reader's ResultCallback, which jumps to its page or chapter.
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final BookmarkListAdapter adapter;
    public final ResultCallback callback;

    public ListItemClickListener(int kind, BookmarkListAdapter adapter, ResultCallback callback) {
        this.kind = kind;
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        callback.onBookmarkSelected(adapter.getItem(position));
    }
}
