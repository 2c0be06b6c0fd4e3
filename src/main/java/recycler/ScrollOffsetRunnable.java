package recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veltazo.widget.ImageRecyclerView;

/**
 * Posted by ImageRecyclerView.moveTo once the item is laid out at the top: scrolls on by offset
 * times the item's width, the unit getCurrentItemOffset measures in.
 */
public class ScrollOffsetRunnable implements Runnable {
    public final ImageRecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public final int item;
    public final float offset;

    public ScrollOffsetRunnable(ImageRecyclerView recyclerView, LinearLayoutManager layoutManager, int item, float offset) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.item = item;
        this.offset = offset;
    }

    @Override
    public void run() {
        View v = layoutManager.findViewByPosition(item);
        int width = v != null ? v.getWidth() : recyclerView.getWidth();
        layoutManager.scrollToPositionWithOffset(item, -(int) (offset * width));
    }
}
