/*
 * Lets the user bind hardware keys to one of two actions and keeps those bindings in AppSettings.
 * While the dialog is open, a key listener captures each pressed key except Menu and Back into
 * pendingKeyCode and shows its name, and the add button stores it with the chosen type. One shared
 * keys list backs both the ListView adapter and persistence: every add, replace or delete rewrites
 * the two stored sets from it, type 1 through setHardbtnNext and type 2 through setHardbtnPrev.
 * Closing the dialog in any way runs the caller's DismissCallback.
 */
package com.veltazo.widget;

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
import com.veltazo.data.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HardKeyDialog extends AlertDialog.Builder {

    //Widget
    private TextView keyInput;
    private RadioGroup typeGroup;
    private RadioButton nextRadio;
    private FloatingActionButton addButton;
    private ListView keyList;

    private KeyListAdapter adapter;
    /**
     * Single list used by the adapter and by the save code; setupKeyList replaces it with the
     * loaded entries before the adapter is built, so both refer to the same object.
     */
    private ArrayList<KeyEntry> keys = new ArrayList<>();

    /**
     * Last captured key code; 0 means nothing has been captured yet, which makes the add button
     * shake the input field instead of adding.
     */
    private int pendingKeyCode;
    private AppSettings keyStore;
    /**
     * Labels indexed directly by keyType, so entries 1 and 2 must exist in hardbtn_keymap_array.
     */
    private String[] keymapNames;

    /**
     * A key code paired with its action type: type 1 is saved with setHardbtnNext and type 2 with
     * setHardbtnPrev.
     */
    private class KeyEntry {
        final int keyCode;
        final int keyType;
        KeyEntry(final int keyCode, final int keyType) {
            this.keyCode = keyCode;
            this.keyType = keyType;
        }
    }
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Builds, wires and shows the dialog in one step; dismiss is called whenever the dialog
     * closes, whether by cancel, outside touch or otherwise.
     */
    public HardKeyDialog(final Context context, final DismissCallback dismiss)
    {
        super(context);

        keyStore = new AppSettings(context);
        keymapNames = context.getResources().getStringArray(R.array.hardbtn_keymap_array);

        setupView(context);
        setCancelable(true);

        setupKeyList(context);

        bindAddButton(context);

        //dialog
        AlertDialog dialog=create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismiss.onDismissed();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning false leaves Menu and Back to the dialog's default handling, so Back
                // still closes it; every other key is consumed and becomes the pending key, for
                // example KEYCODE_VOLUME_UP is shown as VOLUME_UP.
                if(keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                pendingKeyCode = keyCode;
                keyInput.setText(KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", ""));
                return true;
            }
        });
        dialog.show();

    }

    private void setupView(Context context)
    {
        View dialogview = View.inflate(context, R.layout.item_dialog_hardbtn, null);
        setView(dialogview);

        keyInput = dialogview.findViewById(R.id.pop_hardbtn_intput);
        typeGroup = dialogview.findViewById(R.id.pop_hardbtn_rdgup);
        nextRadio = dialogview.findViewById(R.id.pop_hardbtn_rdo_next);
        addButton = dialogview.findViewById(R.id.pop_hardbtn_add);
        keyList = dialogview.findViewById(R.id.pop_hardbtn_list);
    }

    /**
     * Loads the stored bindings and adds the header before setAdapter; the header is shown only
     * when there is at least one binding, and INVISIBLE keeps its space in the list.
     */
    private void setupKeyList(final Context context)
    {
        keys = loadKeys();
        adapter = new KeyListAdapter(context, R.layout.item_dialog_hardbtn_row, keys);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.item_dialog_hardbtn_header, null);
        keyList.addHeaderView(header);

        if(keys.size() > 0)
            header.setVisibility(View.VISIBLE);
        else
            header.setVisibility(View.INVISIBLE);

        keyList.setAdapter(adapter);
    }

    private void bindAddButton(final Context context)
    {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingKeyCode == 0) {
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_widget_shake);
                    keyInput.startAnimation(shake);
                    return;
                }

                // The next radio maps to type 1; any other selection, including none, maps to type
                // 2.
                int keyTypeCode = (typeGroup.getCheckedRadioButtonId() == nextRadio.getId() ? 1 : 2);
                KeyEntry key = new KeyEntry(pendingKeyCode, keyTypeCode);

                // Each key code appears at most once: an entry with the same code is overwritten
                // in place, possibly with a new type, rather than added again.
                int duplicateIndex = -1;
                for (int index = 0; index < keys.size(); ++index) {
                    KeyEntry registered = keys.get(index);
                    if (pendingKeyCode == registered.keyCode) {
                        duplicateIndex = index;
                        break;
                    }
                }
                if (duplicateIndex == -1) {
                    keys.add(key);
                    adapter.notifyDataSetChanged();
                } else {
                    keys.set(duplicateIndex, key);
                    adapter.notifyDataSetChanged();

                    // getChildAt counts the header among the children, so the header count is
                    // added to reach the replaced row, which then fades to mark the change.
                    View rowView = keyList.getChildAt(duplicateIndex + keyList.getHeaderViewsCount());
                    Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
                    fadeout.setDuration(300);
                    rowView.startAnimation(fadeout);
                }

                if (keys.size() > 0)
                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.VISIBLE);
                else
                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.INVISIBLE);

                // Both sets are rebuilt from the whole list after every change, so what is saved
                // matches what is displayed.
                keyStore.setHardbtnNext(keysOfType1(keys));
                keyStore.setHardbtnPrev(keysOfType2(keys));
            }
        });
    }

    /**
     * Rebuilds entries from the two stored sets of decimal key-code strings, tagging next entries
     * 1 and prev entries 2, then sorts by key code ascending; for example next {"25"} and prev
     * {"24"} give [24 type 2, 25 type 1].
     */
    private ArrayList<KeyEntry> loadKeys() {
        ArrayList<KeyEntry> keyList = new ArrayList<>();

        Set<String> nextKeys = keyStore.getHardbtnNext();
        if(!nextKeys.isEmpty()) {
            for(String key : nextKeys) {
                keyList.add(new KeyEntry(Integer.parseInt(key), 1));
            }
        }

        Set<String> prevKeys = keyStore.getHardbtnPrev();
        if(!prevKeys.isEmpty()) {
            for(String key : prevKeys) {
                keyList.add(new KeyEntry(Integer.parseInt(key), 2));
            }
        }

        Collections.sort(keyList, new Comparator<KeyEntry>()
        {
            @Override
            public int compare(KeyEntry o1, KeyEntry o2) {
                return o1.keyCode-o2.keyCode;
            }
        });
        return keyList;
    }

    /**
     * Collects the codes of type 1 entries as decimal strings, the format loadKeys parses; an
     * empty list yields an empty set.
     */
    private Set<String> keysOfType1(List<KeyEntry> keyList) {
        HashSet<String> typeKey = new HashSet<String>();

        for(int ii=0; ii<keyList.size(); ii++) {
            KeyEntry ke = keyList.get(ii);
            if(ke.keyType==1) {
                typeKey.add(String.valueOf(ke.keyCode));
            }
        }

        return typeKey;
    }

    /**
     * Same as keysOfType1, for type 2 entries.
     */
    private Set<String> keysOfType2(List<KeyEntry> keyList) {
        HashSet<String> typeKey = new HashSet<String>();

        for(int ii=0; ii<keyList.size(); ii++) {
            KeyEntry ke = keyList.get(ii);
            if(ke.keyType==2) {
                typeKey.add(String.valueOf(ke.keyCode));
            }
        }

        return typeKey;
    }


    /**
     * Renders each entry as key name, action label and an overflow button; choosing any item from
     * its popup menu deletes that entry.
     */
    private class KeyListAdapter extends ArrayAdapter<KeyEntry> {
        private List<KeyEntry> keys;
        private KeyListAdapter(Context context, int resource, List<KeyEntry> keys) {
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

            KeyEntry key = keys.get(position);
            if (key != null) {
                TextView keyName = (TextView) convertView.findViewById(R.id.pop_hardbtn_keyname);
                TextView keymap = (TextView) convertView.findViewById(R.id.pop_hardbtn_keymap);
                ImageButton overflow = (ImageButton) convertView.findViewById(R.id.pop_hardbtn_overflow);

                keyName.setText(KeyEvent.keyCodeToString(key.keyCode).replace("KEYCODE_",""));
                keymap.setText(keymapNames[key.keyType]); //next : 1, prev : 2

                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), v);
                        popup.getMenuInflater().inflate(R.menu.menu_popup_hardbtn, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override public boolean onMenuItemClick(MenuItem item) {
                                // Removes by the position captured when this row was bound, then
                                // updates the header, saves both sets and refreshes the list.
                                keys.remove(position);
                                if (keys.size() > 0)
                                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.VISIBLE);
                                else
                                    keyList.findViewById(R.id.pop_hardbtn_list_header).setVisibility(View.INVISIBLE);

                                keyStore.setHardbtnNext(keysOfType1(keys));
                                keyStore.setHardbtnPrev(keysOfType2(keys));

                                adapter.notifyDataSetChanged();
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
