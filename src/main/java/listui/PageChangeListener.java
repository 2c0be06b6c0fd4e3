/*
 * Page listener of the list pager: records the tab, ends any action mode, swaps the options menu
 * and fills the tab.
 */
package listui;

import androidx.viewpager.widget.ViewPager;

import com.veltazo.comicscreen.ListActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final ListActivity activity;
    public final int kind;

    public PageChangeListener(ListActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The action mode ends and currentTab is set before the menu is invalidated, so the
        // rebuilt menu matches the new page.
        activity.finishActionMode();
        activity.currentTab = position;
        activity.invalidateOptionsMenu();
        if (position == 0) {
            activity.navigateTo(activity.currentPath, 0, true, false);
        } else if (position == 1) {
            // The file page loads only while no folder is open, starting at the storage root with
            // storage type 1. Once a folder is open, later visits keep what it showed.
            if (activity.currentDir == null) {
                activity.storageType = 1;
                activity.navigateTo(activity.storageRootPath, 1, true, false);
            }
        } else if (position == 2) {
            // Pages 2 and 3 reload their history lists on every visit.
            activity.loadHistoryRecent();
        } else if (position == 3) {
            ListActivity.loadHistoryList(activity);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
