/*
 * Builds the reader's bookmark bar on the material bottom-bar base, animating its content by
 * vertical scaling, and supplies the pieces that fill its list. The adapter picks one of three row
 * layouts from each bookmark's file type and chapter number, then binds its texts. A long-press
 * listener opens BookmarkDialog and updates the adapter from its result. Once registered, the
 * observer runs after each adapter change, including those the listener triggers, and shows the
 * empty-state text when the count is zero.
 */
package dialog;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;

import java.util.ArrayList;

import item.HistItem;

/**
 * The reader's bookmark bar, whose content view is the bookmark list layout; the base class animates
 * it through SnackbarAnimator. The reader sets duration (-2 stays until closed), which show() applies,
 * and fills view's list with the nested adapter and listeners.
 */
public class BookmarkSnackbar extends BaseTransientBottomBar<BookmarkSnackbar> {
    /**
     * This is the bar's root view from the base class, in which the observer looks up the state
     * text.
     */
    public final View view;
    /**
     * show() reads this value, so it must be set before showing for it to take effect.
     */
    public int duration;

    public BookmarkSnackbar(ViewGroup parent, View content) {
        super(parent, content, new SnackbarAnimator(content));
        this.view = getView();
    }

    @Override
    public void show() {
        setDuration(duration);
        super.show();
    }

    /**
     * Rows of the bookmark list. The adapter wraps the reader's list, so removals through it change
     * that list.
     */
    public static class BookmarkListAdapter extends ArrayAdapter<HistItem> {
        final Activity activity;
        /**
         * Type ids must stay between 0 and getViewTypeCount() - 1 so the list can recycle rows per
         * type.
         */
        int typeNone = 0;
        int typeChap = 1;
        int typeChapRemark = 2;

        public BookmarkListAdapter(Activity activity, ArrayList<HistItem> bookmarks) {
            super(activity, R.layout.item_snackbar_bookmark_chap_row, bookmarks);
            this.activity = activity;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A chapter number of zero or less falls back to the plain row.
            final Bookmark item = getItem(position);
            // Type 4 takes precedence over chapterNo, so a type-4 bookmark uses the name even
            // when it has a chapter number.
            if (item.fileType == 4) return typeChapRemark;
            else if (item.chapterNo > 0) return typeChap;
            else return typeNone;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarkViewHolder holder;

            // A row is inflated only when no recycled view is passed in. The list passes back only
            // a view of the same type, so the cached holder matches the layout.
            if (convertView == null) {
                holder = new BookmarkViewHolder();

                final int type = getItemViewType(position);
                final View view;
                if (type == typeChap || type == typeChapRemark) {
                    view = activity.getLayoutInflater().inflate(R.layout.item_snackbar_bookmark_chap_row, parent, false);
                } else {
                    view = activity.getLayoutInflater().inflate(R.layout.item_snackbar_bookmark_none_row, parent, false);
                }
                // Both layouts must contain all five ids, since every row type sets text and color
                // on each of them.
                holder.guideline = (TextView) view.findViewById(R.id.bookmark_guideline);
                holder.chapName = (TextView) view.findViewById(R.id.bookmark_chap_name);
                holder.remark = (TextView) view.findViewById(R.id.bookmark_remark);
                holder.viewPage = (TextView) view.findViewById(R.id.bookmark_viewpage);
                holder.fullPage = (TextView) view.findViewById(R.id.bookmark_fullpage);
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (BookmarkViewHolder) convertView.getTag();
            }
            final Bookmark item = getItem(position);
            final int type = getItemViewType(position);

            // Plain rows clear the chapter name. Chapter rows show the chapter name with its page,
            // and type-4 rows show the bookmark's name.
            if (type == typeNone) {
                holder.chapName.setText(null);
            } else if (type == typeChap) {
                holder.chapName.setText(item.chapterName + "  [" + item.viewPage + "]");
            } else if (type == typeChapRemark) {
                holder.chapName.setText(item.name);
            }
            // Only chapter rows toggle the remark by its content. Plain rows keep the visibility
            // their layout defines.
            if (type == typeChap || type == typeChapRemark) {
                if (item.remark != null && !item.remark.isEmpty()) {
                    holder.remark.setVisibility(View.VISIBLE);
                } else {
                    holder.remark.setVisibility(View.GONE);
                }
            }
            holder.remark.setText(item.remark);
            // infoPage is zero-based and shown one-based: index 0 displays as page 1.
            holder.viewPage.setText(String.valueOf(item.infoPage + 1));
            holder.fullPage.setText(String.valueOf(item.fullPage));

            // Every text is drawn in one fixed color, set on each bind so recycled rows match.
            final int color = Color.parseColor("#90caf9");
            holder.guideline.setTextColor(color);
            holder.chapName.setTextColor(color);
            holder.remark.setTextColor(color);
            holder.viewPage.setTextColor(color);
            holder.fullPage.setTextColor(color);
            return convertView;
        }
    }

    // Long press: edits or deletes the bookmark; the reader's callback runs after either
    public static class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
        final BookmarkListAdapter adapter;
        final ImgActivity activity;
        final Runnable callback;

        public BookmarkLongClickListener(BookmarkListAdapter adapter, ImgActivity activity, Runnable callback) {
            this.adapter = adapter;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Edits and deletions reach the list through the adapter.
            final HistItem item = adapter.getItem(position);
            // Result 1 means edited and 2 means deleted; both refresh the list.
            new BookmarkDialog(activity, item, false, callback).resultListener = new BookmarkDialog.ResultListener() {
                @Override
                public void onResult(int what) {
                    // 1: 수정됨, 2: 삭제됨
                    if (what == BookmarkDialog.RESULT_EDITED) {
                        adapter.notifyDataSetChanged();
                    }
                    if (what == BookmarkDialog.RESULT_DELETED) {
                        // remove also shortens the reader's list and notifies observers, so
                        // BookmarkListObserver updates the state text.
                        adapter.remove(item);
                    }
                }
            };
            // Returning true consumes the long press, so no item click follows.
            return true;
        }
    }

    // Shows the state text again once the list empties
    public static class BookmarkListObserver extends DataSetObserver {
        final BookmarkSnackbar snackbar;
        final BookmarkListAdapter adapter;

        public BookmarkListObserver(BookmarkSnackbar snackbar, BookmarkListAdapter adapter) {
            this.snackbar = snackbar;
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            Log.d("debug DataSetObserver", "onChanged:" + adapter.getCount());
            // The state text is hidden while there are rows and shown when the adapter is empty.
            TextView state = (TextView) snackbar.view.findViewById(R.id.snackbar_state_txt);
            if (adapter.getCount() > 0) {
                state.setVisibility(View.GONE);
            } else {
                state.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The holder caches a row's text views in its tag, so rebinding skips findViewById.
     */
    private static class BookmarkViewHolder {
        TextView guideline;
        TextView chapName;
        TextView remark;
        TextView viewPage;
        TextView fullPage;
    }

    private static class SnackbarAnimator implements ContentViewCallback {
        private View view;

        public SnackbarAnimator(View view) {
            this.view = view;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // The content starts flattened and grows to full height over the base class's duration
            // and delay. animateContentOut does the reverse.
            view.setScaleY(0f);
            view.animate().scaleY(1f).setDuration(duration).setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            view.setScaleY(1f);
            view.animate().scaleY(0f).setDuration(duration).setStartDelay(delay);
        }
    }
}
