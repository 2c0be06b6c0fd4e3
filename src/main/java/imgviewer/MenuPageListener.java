package imgviewer;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.veltazo.comicscreen.ImgActivity;

/**
 * Page listener of the top icon-menu pager: the first swipe in a reader counts up
 * set_tutorial_menupager_cnt; after three the page indicator is no longer shown.
 */
public class MenuPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final ImgActivity activity;
    public final int mode;
    public boolean counted = false;

    public MenuPageListener(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onPageSelected(int position) {
        if (counted || activity.settings == null) {
            return;
        }
        counted = true;
        int count = activity.settings.prefs.getInt("set_tutorial_menupager_cnt", 0) + 1;
        SharedPreferences.Editor editor = activity.settings.editor;
        editor.putInt("set_tutorial_menupager_cnt", count);
        editor.apply();
    }
}
