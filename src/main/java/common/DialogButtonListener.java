package common;

import android.content.DialogInterface;
import android.widget.Toast;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import pager.PagerView;

/**
 * A dialog button of the reader by kind: 16 the purchase dialog's Close (runs the close callback
 * if any), 20 "set as book cover" OK (copies the page on screen to the book's cover file).
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogButtonListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 16) {
            dialog.dismiss();
            if (target instanceof Runnable) {
                ((Runnable) target).run();
            }
            return;
        }
        if (kind == 20) {
            ImgActivity activity = (ImgActivity) target;
            int current = ((PagerView) activity.pagerView).getCurrentItem();
            String page = ((String) activity.displayPages.getValue(current, 103)).replace("/./", "/");
            try {
                ViewerUtils.copyFile(page, activity.listDirItem.coverPath);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.error_msg2, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
