package pager;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.veltazo.widget.ImageRecyclerView;
import com.veltazo.widget.ImageViewPager;

/**
 * Lets one host stand in for either a pager-based or a recycler-based view, so callers need not
 * know which is active.
 */
public interface PagerView {
    // View compatibilities.
    View getView();
    void setBackgroundColor(int color);
    void setPadding(int left, int top, int right, int bottom);
    int getWidth();
    int getHeight();
    int getMeasuredWidth();
    int getMeasuredHeight();
    void setClipToPadding(boolean clip);
    float getRotation();
    void setRotation(float rotation);
    boolean dispatchTouchEvent(MotionEvent motionEvent);
    boolean postDelayed(Runnable runnable, long delayMillis);

    // ViewPager compatibilities.
    ImageViewPager getViewPager();
    int getCurrentItem();
    float getCurrentItemOffset();
    <T extends View> T findViewWithTag(Object tag);
    /**
     * Shows item index; offset is the fraction of the item already scrolled past (the recycler
     * applies it, the pager ignores it).
     */
    void moveTo(float offset, int index);
    /**
     * Detaches the adapter.
     */
    void release();
    void setAdapter(PagerAdapter adapter);

    // RecyclerView compatibilities.
    ImageRecyclerView getViewRecycler();
    /**
     * Overload of setAdapter for the recycler form; the other overload takes the pager adapter.
     */
    void setAdapter(RecyclerView.Adapter adapter);
}
