package com.veltazo.widget;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;

import java.util.ArrayList;

/**
 * Bottom bar whose content view is the bookmark list layout; the base class animates it through
 * the ContentViewCallback passed to the constructor.
 */
public class BookmarkSnackbar extends BaseTransientBottomBar<BookmarkSnackbar> {
    protected BookmarkSnackbar(@NonNull ViewGroup parent, @NonNull View content, @NonNull ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    public BookmarkSnackbar setActionTextColor(@ColorInt int color) {
        ((TextView) getView().findViewById(R.id.snackbar_bookmark_action)).setTextColor(color);
        return this;
    }

    /**
     * The action button is shown only once an action is set, and any tap on it dismisses the bar
     * after the listener runs, even when the listener is null.
     */
    public BookmarkSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        final Button button = (Button)getView().findViewById(R.id.snackbar_bookmark_action);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Fills the list from bookmarks, sizes it, scrolls to the bookmark with the highest id, and
     * keeps the empty-state text in step with the adapter. The adapter wraps the given list, so
     * edits through it change the caller's list.
     */
    public void showBookmarks(final Activity activity, ArrayList<Bookmark> bookmarks, final ChapterListener listener, final DismissListener dismissListener) {
        final ArrayAdapter<Bookmark> adapter = new ArrayAdapter<Bookmark>(activity, R.layout.item_snackbar_bookmark_chap_row, bookmarks) {
            int typeNone = 0;
            int typeChap = 1;
            int typeChapRemark = 2;

            // Must match the number of distinct values getItemViewType can return, or recycled
            // rows of the wrong layout can be handed back.
            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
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

                // A recycled view always comes from the same view type, so its holder matches the
                // layout inflated here.
                if (convertView == null) {
                    holder = new BookmarkViewHolder();

                    final int type = getItemViewType(position);
                    final View view;
                    if (type == typeChap || type == typeChapRemark) {
                        view = activity.getLayoutInflater().inflate(R.layout.item_snackbar_bookmark_chap_row, parent, false);
                    } else {
                        view = activity.getLayoutInflater().inflate(R.layout.item_snackbar_bookmark_none_row, parent, false);
                    }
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

                if (type == typeNone) {
                    holder.chapName.setText(null);
                } else if (type == typeChap) {
                    holder.chapName.setText(item.chapterName + "  [" + item.viewPage + "]");
                } else if (type == typeChapRemark) {
                    holder.chapName.setText(item.name);
                }
                // Rows without a chapter never have their remark visibility changed here; the none
                // layout decides it.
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

                final int color = Color.parseColor("#90caf9");
                holder.guideline.setTextColor(color);
                holder.chapName.setTextColor(color);
                holder.remark.setTextColor(color);
                holder.viewPage.setTextColor(color);
                holder.fullPage.setTextColor(color);
                return convertView;
            }
        };
        ListView lv = (ListView) getView().findViewById(R.id.snackbar_bookmark_list);
        // Up to three rows the list keeps its layout height. Above that, one row is measured
        // unconstrained and multiplied by the count; if that exceeds 30% of the screen, or the
        // measure gives 0, the list is capped at that height. Example: 2000 px screen gives 2000 /
        // 10 * 3 = 600 px.
        if (adapter.getCount() > 3) {
            int totalHeight;
            View item = adapter.getView(0, null, lv);
            item.measure(0, 0);
            totalHeight = item.getMeasuredHeight() * adapter.getCount();
            int maxHeight = FileUtils.getScreenHeight(activity) / 10 * 3;
            if (totalHeight == 0 || totalHeight > maxHeight) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lv.getLayoutParams();
                params.height = maxHeight;
                lv.setLayoutParams(params);
            }
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Bookmark item = adapter.getItem(position);
                listener.onChapterSelected(item);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Bookmark item = adapter.getItem(position);
                // Result 1 means edited and 2 means deleted; both refresh the list and notify
                // dismissListener.
                new BookmarkEditDialog(activity, item, false, new BookmarkEditDialog.OnEditResultListener() {
                    @Override
                    public void onEditResult(int what) {
                        // 1: 수정됨, 2: 삭제됨
                        if (what == 1) {
                            adapter.notifyDataSetChanged();
                            dismissListener.onDismissed();
                        }
                        if (what == 2) {
                            adapter.remove(item);
                            dismissListener.onDismissed();
                        }
                    }
                });
                return true;
            }
        });
        // Picks the first bookmark with the largest id; ids of 0 or below never beat the initial
        // 0, so an empty list or all-nonpositive ids select position 0.
        int maxid = 0;
        int maxid_position = 0;
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark item = bookmarks.get(i);
            if (maxid < item.id) {
                maxid = item.id;
                maxid_position = i;
            }
        }
        lv.setSelection(maxid_position);

        // The state text is only hidden here; it is shown again by the observer below once the
        // adapter empties after a removal.
        TextView state = (TextView) getView().findViewById(R.id.snackbar_state_txt);
        if (adapter.getCount() > 0) {
            state.setVisibility(View.GONE);
        }
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.d("debug DataSetObserver", "onChanged:" + adapter.getCount());
                TextView state = (TextView) getView().findViewById(R.id.snackbar_state_txt);
                if (adapter.getCount() > 0) {
                    state.setVisibility(View.GONE);
                } else {
                    state.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Padding is cleared so the custom layout fills the bar edge to edge.
     */
    public static BookmarkSnackbar create(@NonNull ViewGroup parent, int duration) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View content = inflater.inflate(R.layout.item_snackbar_bookmark, parent, false);
        final ContentViewCallback viewCallback = new SnackbarAnimator(content);
        final BookmarkSnackbar snackbar = new BookmarkSnackbar(parent, content, viewCallback);
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.setDuration(duration);
        return snackbar;
    }


    private static class BookmarkViewHolder {
        TextView guideline;
        TextView chapName;
        TextView remark;
        TextView viewPage;
        TextView fullPage;
    }

    public interface ChapterListener {
        void onChapterSelected(Bookmark item);
    }
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Animates by vertical scale only, growing from 0 to full height on show and shrinking back on
     * hide.
     */
    private static class SnackbarAnimator implements ContentViewCallback {
        private View view;

        public SnackbarAnimator(View view) {
            this.view = view;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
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
