package base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.veltazo.comicscreen.R;

import java.util.ArrayList;

import dialog.HardKeyDialog;
import dialog.HardKeyItem;

/**
 * Rows of the reader's hardware-key dialog: key name, action name (hardbtn_keymap_array by kind)
 * and an overflow button whose popup menu removes the binding and saves the sets.
 */
public class HardKeyListAdapter extends BaseAdapter {
    public final HardKeyDialog keyDialog;
    public final Context context;
    public final ArrayList items;

    public HardKeyListAdapter(HardKeyDialog keyDialog, Context context, ArrayList items) {
        this.keyDialog = keyDialog;
        this.context = context;
        this.items = items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_hardbtn_row, parent, false);
        }
        HardKeyItem item = (HardKeyItem) items.get(position);
        TextView keyName = (TextView) convertView.findViewById(R.id.pop_hardbtn_keyname);
        TextView keyMap = (TextView) convertView.findViewById(R.id.pop_hardbtn_keymap);
        ImageButton overflow = (ImageButton) convertView.findViewById(R.id.pop_hardbtn_overflow);
        keyName.setText(KeyEvent.keyCodeToString(item.keyCode).replace("KEYCODE_", ""));
        String[] names = keyDialog.keyNames;
        keyMap.setText(names != null && item.kind < names.length ? names[item.kind] : "");
        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.menu_popup_hardbtn, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (position < items.size()) {
                            items.remove(position);
                        }
                        keyDialog.updateHeader();
                        keyDialog.save();
                        notifyDataSetChanged();
                        return true;
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }
}
