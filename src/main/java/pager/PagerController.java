/*
 * Declares what the reader asks of a page controller: the page paths to show, the current page,
 * the adapter backing either a recycler or a view pager, refresh and release, and switches for
 * busy and scrolling.
 */
package pager;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

public interface PagerController {
    void setPaths(String[] dataArray);
    void setCurrentItem(int page);
    int getCurrentPage();
    boolean isReady();
    void notifyRange(int index, int size);

    void loadImage(String url, ImageView view);

    RecyclerView.Adapter getAdapter();
    PagerAdapter getPagerAdapter();

    void refresh();
    void release();
    /** Rebinds every page after setPaths. */
    void reload();
    /** Items changed since the last refresh. */
    int getChangedCount();


    void setBusy(boolean busy);
    void setScrolling(boolean scrollable);
}
