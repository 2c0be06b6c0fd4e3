/*
 * Adapter of the file tab for one folder, over activity.fileItems.
 */
package listui;

import adapter.ItemAdapter;

import com.veltazo.comicscreen.ListActivity;

import java.util.ArrayList;

public class FileListAdapter extends ItemAdapter {

    public FileListAdapter(ListActivity activity, ArrayList items, int layoutMode) {
        super(activity, items, layoutMode);
    }
}
