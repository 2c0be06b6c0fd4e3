/*
 * Runnables ListActivity posts to its views: kind 1 opens or closes the side menu; kind 2 is the
 * first fill after onCreate (saved state, host list, saved folder, top banner).
 */
package listui;

import android.view.View;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.comicscreen.ListFragment;

public class UiTask implements Runnable {
    public final ListActivity activity;
    public final int kind;

    public UiTask(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (kind == 1) {
            ListFragment fragment = activity.listFragment;
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            if (fragment.isDrawerOpen()) {
                fragment.closeDrawer();
            } else {
                activity.sideMenuLayout.setVisibility(View.VISIBLE);
                fragment.openDrawer();
            }
            return;
        }
        if (kind == 2) {
            activity.loadHostList();
            core.RestoreState state = activity.restoreState;
            if (state != null) {
                activity.restoreState = null;
                activity.itemPager.setCurrentItem(1, false);
                activity.currentTab = 1;
                activity.invalidateOptionsMenu();
                // Set after the page change, which loads the storage root when no folder is shown
                activity.storageType = state.storage;
                activity.hostKey = state.hostKey;
                if (state.position > 0) {
                    activity.scrollStack.push(Integer.valueOf(state.position));
                }
                if (state.storage == 1 || state.storage == 4) {
                    activity.navigateTo(state.url, 1, true, state.position > 0);
                } else {
                    // A network host is selected again by its key before its folder loads.
                    ListActivity.reloadByType(activity, state.storage, state.url, state.hostKey, null);
                }
            }
            if (!activity.inAppUser) {
                ListActivity.loadAd(activity, activity.adContainer0, 1);
            }
        }
    }
}
