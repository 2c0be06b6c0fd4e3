/*
 * Lets the user bind hardware keys to one of five actions and keeps those bindings in "system".
 * ImgActivity fills the public fields and the key list and shows the dialog; as its key listener
 * the dialog captures each pressed key except Menu and Back into pendingKeyCode and shows its name,
 * and as the add button's listener it stores that key with the checked action. One shared keyItems
 * list backs both the ListView adapter and persistence: every add, replace or delete rewrites the
 * five stored sets from it.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltazo.comicscreen.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HardKeyDialog extends AlertDialog.Builder implements DialogInterface.OnKeyListener, View.OnClickListener {

    //Widget
    public TextView inputText;
    public RadioGroup radioGroup;
    public RadioButton nextRadio;
    public RadioButton prevRadio;
    public RadioButton forwardRadio;
    public RadioButton backRadio;
    public RadioButton volumeRadio;
    public FloatingActionButton addButton;
    public ListView keyList;

    public KeyListAdapter keyAdapter;
    /**
     * Single list used by the adapter and by the save code; the caller replaces it with the
     * loaded entries before the adapter is built, so both refer to the same object.
     */
    public ArrayList<HardKeyItem> keyItems = new ArrayList<>();

    /**
     * Last captured key code; 0 means nothing has been captured yet, which makes the add button
     * shake the input field instead of adding.
     */
    public int pendingKeyCode;
    public model.Settings settings;
    /**
     * Labels indexed directly by keyType, so entries 1 to 5 must exist in hardbtn_keymap_array.
     */
    public String[] keyNames;

    /**
     * A key code paired with its action type: 1 next, 2 prev, 3 forward, 4 back, 5 next file.
     */
    public static class HardKeyItem {
        public final int keyCode;
        final int keyType;
        public HardKeyItem(final int keyCode, final int keyType) {
            this.keyCode = keyCode;
            this.keyType = keyType;
        }
    }

    public HardKeyDialog(final Context context) {
        super(context);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves Menu and Back to the dialog's default handling, so Back
        // still closes it; every other key is consumed and becomes the pending key, for
        // example KEYCODE_VOLUME_UP is shown as VOLUME_UP.
        if(keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK) {
            return false;
        }
        pendingKeyCode = keyCode;
        inputText.setText(KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", ""));
        return true;
    }

    // the add button
    @Override
    public void onClick(View v) {
        if (pendingKeyCode == 0) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.anim_widget_shake);
            inputText.startAnimation(shake);
            return;
        }

        int keyTypeCode = checkedKind();
        HardKeyItem key = new HardKeyItem(pendingKeyCode, keyTypeCode);

        // Each key code appears at most once: an entry with the same code is overwritten
        // in place, possibly with a new type, rather than added again.
        int duplicateIndex = -1;
        for (int index = 0; index < keyItems.size(); ++index) {
            HardKeyItem registered = keyItems.get(index);
            if (pendingKeyCode == registered.keyCode) {
                duplicateIndex = index;
                break;
            }
        }
        if (duplicateIndex == -1) {
            keyItems.add(key);
            keyAdapter.notifyDataSetChanged();
        } else {
            keyItems.set(duplicateIndex, key);
            keyAdapter.notifyDataSetChanged();

            // getChildAt counts the header among the children, so the header count is
            // added to reach the replaced row, which then fades to mark the change.
            View rowView = keyList.getChildAt(duplicateIndex + keyList.getHeaderViewsCount());
            Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
            fadeout.setDuration(300);
            if (rowView != null) rowView.startAnimation(fadeout);
        }

        if (keyItems.size() > 0)
            keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.VISIBLE);
        else
            keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.INVISIBLE);

        save();
    }

    // 1 next (also when nothing is checked), 2 prev, 3 forward, 4 back, 5 next file
    public int checkedKind() {
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == prevRadio.getId()) {
            return 2;
        }
        if (id == forwardRadio.getId()) {
            return 3;
        }
        if (id == backRadio.getId()) {
            return 4;
        }
        if (id == volumeRadio.getId()) {
            return 5;
        }
        return 1;
    }

    // The five sets are rebuilt from the whole list after every change, so what is saved
    // matches what is displayed.
    public void save() {
        settings.editor.putStringSet("set_hardbtn_next", keysOfType(keyItems, 1));
        settings.editor.putStringSet("set_hardbtn_prev", keysOfType(keyItems, 2));
        settings.editor.putStringSet("set_hardbtn_frwd", keysOfType(keyItems, 3));
        settings.editor.putStringSet("set_hardbtn_back", keysOfType(keyItems, 4));
        settings.editor.putStringSet("set_hardbtn_nvol", keysOfType(keyItems, 5));
        settings.editor.apply();
    }

    /**
     * Collects the codes of one type's entries as decimal strings, the format ImgActivity parses;
     * an empty list yields an empty set.
     */
    private Set<String> keysOfType(List<HardKeyItem> items, int type) {
        HashSet<String> typeKey = new HashSet<String>();

        for(int ii=0; ii<items.size(); ii++) {
            HardKeyItem ke = items.get(ii);
            if(ke.keyType==type) {
                typeKey.add(String.valueOf(ke.keyCode));
            }
        }

        return typeKey;
    }

    /**
     * Renders each entry as key name, action label and an overflow button; choosing any item from
     * its popup menu deletes that entry.
     */
    public class KeyListAdapter extends ArrayAdapter<HardKeyItem> {
        private List<HardKeyItem> keys;
        public KeyListAdapter(Context context, int resource, List<HardKeyItem> keys) {
            super(context, resource, keys);
            this.keys = keys;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new row otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_dialog_hardbtn_row, parent, false);
            }

            HardKeyItem key = keys.get(position);
            if (key != null) {
                TextView keyName = (TextView) convertView.findViewById(R.id.pop_hardbtn_keyname);
                TextView keymap = (TextView) convertView.findViewById(R.id.pop_hardbtn_keymap);
                ImageButton overflow = (ImageButton) convertView.findViewById(R.id.pop_hardbtn_overflow);

                keyName.setText(KeyEvent.keyCodeToString(key.keyCode).replace("KEYCODE_",""));
                keymap.setText(keyNames[key.keyType]); //next : 1, prev : 2, frwd : 3, back : 4, nvol : 5

                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), v);
                        popup.getMenuInflater().inflate(R.menu.menu_popup_hardbtn, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override public boolean onMenuItemClick(MenuItem item) {
                                // Removes by the position captured when this row was bound, then
                                // updates the header, saves the sets and refreshes the list.
                                keys.remove(position);
                                if (keys.size() > 0)
                                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.VISIBLE);
                                else
                                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.INVISIBLE);

                                save();

                                keyAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
            return convertView;
        }
    }
}
