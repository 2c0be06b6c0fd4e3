package qe;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.veltazo.widget.ListGridView;

/**
 * Scroll listener for a list grid (ListGridView.getScrollListener): thumbnail loading through
 * Universal-Image-Loader pauses while the grid flings and resumes when it settles, so a fast
 * scroll does not queue decodes for rows already gone.
 */
public class GridScrollListener implements AbsListView.OnScrollListener {
    public final ListGridView gridView;

    public GridScrollListener(ListGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
