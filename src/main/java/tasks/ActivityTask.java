/*
 * Runnable kept by ListActivity (kind 29): reloads the tab being shown in place, keeping the
 * scroll position (rebuild off), e.g. after the reader or a dialog changed what it lists.
 */
package tasks;

import com.veltazo.comicscreen.ListActivity;

public class ActivityTask implements Runnable {
    public final ListActivity activity;
    public final int kind;

    public ActivityTask(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.navigateTo(activity.currentDir, activity.currentTab, false, false);
    }
}
