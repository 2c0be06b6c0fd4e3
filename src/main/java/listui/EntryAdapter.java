/*
 * Two adapters in one class: built with the activity alone it shows the host tab
 * (activity.hostItems), with a history list the recent-reading grid.
 */
package listui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.model.Bookmark;
import com.veltazo.init.AppStorage;

import java.io.File;
import java.util.ArrayList;

import model.HostItem;

public class EntryAdapter extends BaseAdapter {
    public final ListActivity activity;
    public final ArrayList items;
    public final boolean history;
    public final LayoutInflater inflater;

    public EntryAdapter(ListActivity activity) {
        this.activity = activity;
        this.items = activity.hostItems;
        this.history = false;
        this.inflater = LayoutInflater.from(activity);
    }

    public EntryAdapter(ListActivity activity, ArrayList<Bookmark> items) {
        this.activity = activity;
        this.items = items;
        this.history = true;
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (!history) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_host_row, parent, false);
            }
            HostItem host = (HostItem) items.get(position);
            ((ImageView) view.findViewById(R.id.host_item_icon)).setImageResource(host.iconRes);
            ((TextView) view.findViewById(R.id.host_item_title)).setText(host.title);
            String sub = host.path;
            if (position == 0 && host.recentName != null && !host.recentName.isEmpty()) {
                sub = host.path + "/" + host.recentName;
            }
            ((TextView) view.findViewById(R.id.host_item_path)).setText(sub);
            return view;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_recent_cell, parent, false);
        }
        Bookmark entry = (Bookmark) items.get(position);
        ImageView thumb = (ImageView) view.findViewById(R.id.recent_item_thumb);
        TextView name = (TextView) view.findViewById(R.id.recent_item_name);
        TextView info = (TextView) view.findViewById(R.id.recent_item_info);
        if (activity.gridItemParams != null) {
            thumb.setLayoutParams(activity.gridItemParams);
        }
        name.setText(entry.groupHead ? new File(entry.parentPath).getName() : entry.name);
        info.setText(progress(entry));
        String cover = coverPath(entry);
        activity.imageLoader.cancelDisplayTask(thumb);
        if (cover != null) {
            activity.imageLoader.displayImage("file://" + cover, thumb, activity.displayOptions);
        } else {
            thumb.setImageResource(entry.fileType == 2 ? R.mipmap.ic_list_compressed_pink : R.mipmap.ic_list_picture_teal);
        }
        return view;
    }

    /** "page/pages", with the chapter first for a book read by chapters. */
    public static String progress(Bookmark entry) {
        if (entry.fullPage <= 0) {
            return "";
        }
        if (entry.chapterNo > 0) {
            return "[" + entry.chapterNo + "] " + (entry.infoPage + 1) + "/" + entry.fullPage;
        }
        return (entry.infoPage + 1) + "/" + entry.fullPage;
    }

    /** The cached cover of an archive, or the picture itself for a local picture; null if none. */
    public String coverPath(Bookmark entry) {
        String thumbDir = AppStorage.getThumbnailPath(activity);
        if (entry.fileType == 2) {
            String path = thumbDir + "zip/" + entry.size;
            return new File(path).exists() ? path : null;
        }
        if (entry.fileType == 4 && entry.storage == 1 && entry.path != null && new File(entry.path).exists()) {
            return entry.path;
        }
        return null;
    }
}
