package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import java.util.ArrayList;

/**
 * Rows of the reader's bookmark bar. Folder bookmarks (file type 4) show their file name, archive
 * bookmarks with a chapter show "chapter  [view page]", others only the page; each row shows
 * "page / pages" (infoPage is zero-based, shown one-based) and the remark when there is one. The
 * list is the reader's own, so removals through this adapter change it.
 */
public class BookmarkListAdapter extends BaseAdapter {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CHAPTER = 1;
    public static final int TYPE_NAMED = 2;

    public final ImgActivity activity;
    public final ArrayList list;
    public final ImgActivity owner;
    public final int textColor = Color.parseColor("#d4e157");

    public BookmarkListAdapter(ImgActivity activity, ArrayList list, ImgActivity owner) {
        this.activity = activity;
        this.list = list;
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public item.HistItem getItem(int position) {
        return (item.HistItem) list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).seq;
    }

    public void remove(item.HistItem bookmark) {
        list.remove(bookmark);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        item.HistItem bookmark = getItem(position);
        if (bookmark.fileType == 4) {
            return TYPE_NAMED;
        }
        if (bookmark.chapterNo > 0) {
            return TYPE_CHAPTER;
        }
        return TYPE_NONE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            int layout = type == TYPE_NONE ? R.layout.item_snackbar_bookmark_none_row : R.layout.item_snackbar_bookmark_chap_row;
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        item.HistItem bookmark = getItem(position);
        TextView guideline = (TextView) convertView.findViewById(R.id.bookmark_guideline);
        TextView chapterName = (TextView) convertView.findViewById(R.id.bookmark_chap_name);
        TextView remark = (TextView) convertView.findViewById(R.id.bookmark_remark);
        TextView viewPage = (TextView) convertView.findViewById(R.id.bookmark_viewpage);
        TextView fullPage = (TextView) convertView.findViewById(R.id.bookmark_fullpage);
        if (type == TYPE_NAMED) {
            chapterName.setText(bookmark.name);
        } else if (type == TYPE_CHAPTER) {
            chapterName.setText(bookmark.chapterName + "  [" + bookmark.viewPage + "]");
        } else {
            chapterName.setText(null);
        }
        boolean hasRemark = bookmark.remark != null && !bookmark.remark.isEmpty();
        if (type != TYPE_NONE) {
            remark.setVisibility(hasRemark ? View.VISIBLE : View.GONE);
        }
        remark.setText(bookmark.remark);
        viewPage.setText(String.valueOf(bookmark.infoPage + 1));
        fullPage.setText(String.valueOf(bookmark.fullPage));
        guideline.setTextColor(textColor);
        chapterName.setTextColor(textColor);
        remark.setTextColor(textColor);
        viewPage.setTextColor(textColor);
        fullPage.setTextColor(textColor);
        return convertView;
    }
}
