package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;

import base.HardKeyListAdapter;

/**
 * The reader's hardware-key dialog (menu_img_hardbtn), the five-action successor of
 * widget/HardKeyDialog. ImgActivity fills the public fields and the key list; HardKeyKeyListener
 * captures a pressed key into pendingKeyCode, HardKeyAddListener binds it to the checked action and
 * the row menu of HardKeyListAdapter removes a binding. Every change goes through save(), which
 * rewrites the five stored key sets of "system" from the list, so what is stored is what is shown.
 */
public class HardKeyDialog extends AlertDialog.Builder {
    public ArrayList keyItems = new ArrayList<>();
    public model.Settings settings;
    public String[] keyNames;
    public TextView inputText;
    public RadioGroup radioGroup;
    public RadioButton nextRadio;
    public RadioButton prevRadio;
    public RadioButton forwardRadio;
    public RadioButton backRadio;
    public RadioButton volumeRadio;
    public FloatingActionButton addButton;
    public ListView keyList;
    public HardKeyListAdapter keyAdapter;
    /**
     * The last key captured; 0 while none has been pressed.
     */
    public int pendingKeyCode;

    public HardKeyDialog(Context context) {
        super(context);
    }

    /**
     * The action kind of the checked radio button: 1 next (also when nothing is checked), 2 prev,
     * 3 forward, 4 back, 5 next file.
     */
    public int checkedKind() {
        int id = radioGroup.getCheckedRadioButtonId();
        if (prevRadio != null && id == prevRadio.getId()) {
            return 2;
        }
        if (forwardRadio != null && id == forwardRadio.getId()) {
            return 3;
        }
        if (backRadio != null && id == backRadio.getId()) {
            return 4;
        }
        if (volumeRadio != null && id == volumeRadio.getId()) {
            return 5;
        }
        return 1;
    }

    /**
     * Shows the list header only while there are bindings (INVISIBLE keeps its space).
     */
    public void updateHeader() {
        View header = keyList.findViewById(com.veltazo.comicscreen.R.id.pop_hardbtn_list_header);
        if (header != null) {
            header.setVisibility(keyItems.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Writes the five key sets (decimal key codes) from keyItems.
     */
    public void save() {
        HashSet<String>[] sets = new HashSet[6];
        for (int i = 1; i < sets.length; i++) {
            sets[i] = new HashSet<>();
        }
        for (Object o : keyItems) {
            HardKeyItem item = (HardKeyItem) o;
            if (item.kind >= 1 && item.kind <= 5) {
                sets[item.kind].add(String.valueOf(item.keyCode));
            }
        }
        settings.editor.putStringSet("set_hardbtn_next", sets[1]);
        settings.editor.putStringSet("set_hardbtn_prev", sets[2]);
        settings.editor.putStringSet("set_hardbtn_frwd", sets[3]);
        settings.editor.putStringSet("set_hardbtn_back", sets[4]);
        settings.editor.putStringSet("set_hardbtn_nvol", sets[5]);
        settings.editor.apply();
    }
}
