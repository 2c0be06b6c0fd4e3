package dialog;

import android.database.DataSetObserver;
import android.view.View;

import com.veltazo.comicscreen.R;

/**
 * Keeps the bookmark bar's "No bookmarks" text in step with the list: shown when the last
 * bookmark is deleted, hidden while there are some.
 */
public class BookmarkListObserver extends DataSetObserver {
    public final BookmarkSnackbar snackbar;
    public final BookmarkListAdapter adapter;

    public BookmarkListObserver(BookmarkSnackbar snackbar, BookmarkListAdapter adapter) {
        this.snackbar = snackbar;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        View state = snackbar.view.findViewById(R.id.snackbar_state_txt);
        if (state != null) {
            state.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
