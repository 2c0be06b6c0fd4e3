/*
 * Runs 350 ms after a file list was installed: when the load asked for focus, the list view takes
 * it so the keys and the pad act on the new rows.
 */
package tasks;

import android.widget.AbsListView;

import com.veltazo.comicscreen.ListActivity;

public class DelayedTask implements Runnable {
    public final ListActivity activity;
    public final boolean focus;
    public final int kind;

    public DelayedTask(ListActivity activity, boolean focus, int kind) {
        this.activity = activity;
        this.focus = focus;
        this.kind = kind;
    }

    @Override
    public void run() {
        AbsListView view = activity.fileListView;
        if (focus && view != null) {
            view.requestFocus();
        }
    }
}
