package dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

/**
 * The reader's bookmark bar (showBookmarkList): a Material bottom bar whose content is the
 * item_snackbar_bookmark layout, animated by the reader's loader.SnackbarContent. The reader sets
 * duration (-2 stays until closed) and reads view, the bar's root, as public fields; show() applies
 * the duration. The successor of widget/BookmarkSnackbar, whose list part now lives in
 * BookmarkListAdapter, BookmarkLongClickListener and BookmarkListObserver.
 */
public class BookmarkSnackbar extends BaseTransientBottomBar<BookmarkSnackbar> {
    public final View view;
    public int duration = BaseTransientBottomBar.LENGTH_INDEFINITE;

    public BookmarkSnackbar(Context context, ViewGroup parent, View content, loader.SnackbarContent contentCallback) {
        super(parent, content, animatorFor(contentCallback, content));
        this.view = getView();
    }

    /**
     * The reader's content callback animates the bar; one that is not a ContentViewCallback is
     * replaced by a vertical grow and shrink of the content.
     */
    public static ContentViewCallback animatorFor(Object contentCallback, final View content) {
        if (contentCallback instanceof ContentViewCallback) {
            return (ContentViewCallback) contentCallback;
        }
        return new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
                content.setScaleY(0f);
                content.animate().scaleY(1f).setDuration(duration).setStartDelay(delay);
            }

            @Override
            public void animateContentOut(int delay, int duration) {
                content.setScaleY(1f);
                content.animate().scaleY(0f).setDuration(duration).setStartDelay(delay);
            }
        };
    }

    @Override
    public void show() {
        setDuration(duration);
        super.show();
    }
}
