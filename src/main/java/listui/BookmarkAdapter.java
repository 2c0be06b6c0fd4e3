/*
 * Adapter of the bookmark tab over activity.historyItems. Rows with seq -1 are group headers: the
 * book name for archive bookmarks, the folder for picture bookmarks. The other rows show the
 * bookmarked page, the read date and, for a chapter, its name.
 */
package listui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;

import java.util.ArrayList;


public class BookmarkAdapter extends BaseAdapter {
    public final ListActivity activity;
    /**
     * The list is held by reference, not copied. Later changes to it appear once the adapter is
     * told its data changed.
     */
    public final ArrayList<Bookmark> items;
    public final LayoutInflater inflater;

    public BookmarkAdapter(ListActivity activity, ArrayList<Bookmark> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an entry that moves in the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep convertView recycling from handing a header view to a bookmark row,
        // or a row view to a header.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header (seq -1) and type 1 a bookmark row. This must agree with getView,
        // which inflates the matching layout.
        return items.get(position).seq == -1 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked or selected. Only real bookmarks react.
        return items.get(position).seq != -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Bookmark entry = items.get(position);
        if (entry.seq == -1) {
            // A layout is inflated only when there is no recycled view. A recycled view is of the
            // same type because of getItemViewType.
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_mark_header, parent, false);
            }
            ((TextView) view.findViewById(R.id.mark_item_title)).setText(entry.name);
            return view;
        }
        // Each call sets every text on the row, including an empty date when viewDay is null, so a
        // recycled row keeps nothing from its previous entry.
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_mark_row, parent, false);
        }
        // A picture bookmark (fileType 4) shows its name. Every other type shows the page text
        // from EntryAdapter.progress.
        String title = entry.fileType == 4 ? entry.name : EntryAdapter.progress(entry);
        // A non-empty chapter name is appended after two spaces. A null or empty one leaves the
        // title as it is.
        if (entry.chapterName != null && !entry.chapterName.isEmpty()) {
            title = title + "  " + entry.chapterName;
        }
        ((TextView) view.findViewById(R.id.mark_item_title)).setText(title);
        ((TextView) view.findViewById(R.id.mark_item_info)).setText(entry.viewDay != null ? entry.viewDay : "");
        return view;
    }
}
