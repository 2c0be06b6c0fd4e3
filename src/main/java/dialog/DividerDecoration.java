package dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The gap between pages of the reader's scroll (recycler) mode: every page but the last gets size
 * pixels after it, below in a vertical list and beside it in a horizontal one.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final RecyclerView recyclerView;
    public final int size;

    public DividerDecoration(RecyclerView recyclerView, int size) {
        this.recyclerView = recyclerView;
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (horizontal) {
            if (((LinearLayoutManager) layoutManager).getReverseLayout()) {
                outRect.set(size, 0, 0, 0);
            } else {
                outRect.set(0, 0, size, 0);
            }
        } else {
            outRect.set(0, 0, 0, size);
        }
    }
}
