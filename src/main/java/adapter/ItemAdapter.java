/*
 * Base of the file-tab adapters (FileListAdapter, SearchResultAdapter): one row per ListItem.
 * layoutMode 2 draws grid cells; 0 and 1 list rows, which ListGridView shows in one column.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;

import core.ListItem;

import java.util.ArrayList;

/**
 * items is held by reference, so changes the caller makes to that list show on the next getCount
 * or getView; getView casts each element to ListItem, so the list must hold only ListItems.
 */
public abstract class ItemAdapter extends BaseAdapter {
    public final ListActivity activity;
    public final ArrayList items;
    public final int layoutMode;
    public final LayoutInflater inflater;

    public ItemAdapter(ListActivity activity, ArrayList items, int layoutMode) {
        this.activity = activity;
        this.items = items;
        this.layoutMode = layoutMode;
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
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    /** The name shown on a row; search results add their folder. */
    public CharSequence rowTitle(ListItem item) {
        return item.name;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views are reused as they come, which works because layoutMode is final and
        // every view this adapter hands out uses the same layout.
        boolean grid = layoutMode == 2;
        if (view == null) {
            view = inflater.inflate(grid ? R.layout.item_list_grid_cell : R.layout.item_list_file_row, parent, false);
        }
        ListItem item = (ListItem) items.get(position);
        ImageView thumb = (ImageView) view.findViewById(R.id.list_item_thumb);
        TextView name = (TextView) view.findViewById(R.id.list_item_name);
        TextView info = (TextView) view.findViewById(R.id.list_item_info);
        ImageView recent = (ImageView) view.findViewById(R.id.list_item_recent);
        // Grid thumbnails take the activity's shared cell params when set; otherwise the cell
        // layout's own size stays.
        if (grid && activity.gridItemParams != null) {
            thumb.setLayoutParams(activity.gridItemParams);
        }
        name.setText(rowTitle(item));
        String text = item.progressText;
        // Without progress text a file shows its formatted size, e.g.
        // FileUtils.formatFileSize(2048) for a 2048-byte file, and a folder shows empty text.
        if (text == null || text.isEmpty()) {
            text = item.isFile ? FileUtils.formatFileSize(item.size) : "";
        }
        info.setText(text);
        // Text is hidden only in grid mode with gridTextVisible off; list rows always show it.
        int textVisibility = grid && !activity.gridTextVisible ? View.GONE : View.VISIBLE;
        name.setVisibility(textVisibility);
        info.setVisibility(textVisibility);
        recent.setVisibility(item.lastRead ? View.VISIBLE : View.GONE);
        // Cancels any load still pending for this recycled ImageView, so an image asked for the
        // row's previous item cannot land on it later.
        activity.imageLoader.cancelDisplayTask(thumb);
        // A thumbnail is shown only with thumbState 2 and a path; every other item gets a type
        // icon instead.
        if (item.thumbState == 2 && item.thumbPath != null) {
            activity.imageLoader.displayImage("file://" + item.thumbPath, thumb, activity.displayOptions);
            item.thumbLoaded = true;
        } else {
            thumb.setImageResource(iconFor(item));
        }
        return view;
    }

    /**
     * Folders take the theme's folder icon; files map fileType 2 and 4 to their own icons and any
     * other type to the grey one.
     */
    public int iconFor(ListItem item) {
        if (!item.isFile) {
            return FileUtils.resolveThemeResourceId(activity, R.attr.ic_list_folder);
        }
        if (item.fileType == 2) {
            return R.mipmap.ic_list_compressed_pink;
        }
        if (item.fileType == 4) {
            return R.mipmap.ic_list_picture_teal;
        }
        return R.mipmap.ic_list_etc_grey;
    }
}
