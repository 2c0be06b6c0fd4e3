package dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.veltazo.comicscreen.R;

/**
 * The add button of the hardware-key dialog: binds the pending key to the checked action. With no
 * key pressed yet the input field shakes. A key already bound is rebound in place (its row fades
 * to mark the change), so each key appears once; the sets are saved after every change.
 */
public class HardKeyAddListener implements View.OnClickListener {
    public final HardKeyDialog keyDialog;
    public final Context context;

    public HardKeyAddListener(HardKeyDialog keyDialog, Context context) {
        this.keyDialog = keyDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int keyCode = keyDialog.pendingKeyCode;
        if (keyCode == 0) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_widget_shake);
            keyDialog.inputText.startAnimation(shake);
            return;
        }
        HardKeyItem item = new HardKeyItem(keyCode, keyDialog.checkedKind());
        int duplicate = -1;
        for (int i = 0; i < keyDialog.keyItems.size(); i++) {
            if (((HardKeyItem) keyDialog.keyItems.get(i)).keyCode == keyCode) {
                duplicate = i;
                break;
            }
        }
        if (duplicate == -1) {
            keyDialog.keyItems.add(item);
            keyDialog.keyAdapter.notifyDataSetChanged();
        } else {
            keyDialog.keyItems.set(duplicate, item);
            keyDialog.keyAdapter.notifyDataSetChanged();
            View row = keyDialog.keyList.getChildAt(duplicate + keyDialog.keyList.getHeaderViewsCount());
            if (row != null) {
                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                row.startAnimation(fadeOut);
            }
        }
        keyDialog.updateHeader();
        keyDialog.save();
    }
}
