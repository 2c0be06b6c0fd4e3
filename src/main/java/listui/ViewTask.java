/*
 * Banner container steps of ListActivity.showAdWithDelay: kind 2 hides the banner at once, kind 3
 * shows it again after the delay.
 */
package listui;

import android.view.View;
import android.view.ViewGroup;

public class ViewTask implements Runnable {
    public final ViewGroup group;
    public final int kind;

    public ViewTask(ViewGroup group, int kind) {
        this.group = group;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            group.setVisibility(View.INVISIBLE);
        } else if (kind == 3) {
            group.setVisibility(View.VISIBLE);
        }
    }
}
