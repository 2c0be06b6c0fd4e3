/*
 * Supplies one row per page path to the pager's RecyclerView in continuous-scroll mode. Each row
 * is a LinearLayout sized to the pager's height (vertical) or width (horizontal), holding one
 * image view. Binding cancels any pending load, clears tags and starts the load through
 * ImagePagerAdapter.displayPage. setPaths and release replace the path array and toggle ready,
 * while refresh, reload and release end in a full notifyDataSetChanged. A scroll listener
 * installed in the constructor reports each idle stop to the activity.
 */
package imgviewer;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.widget.ImagePhotoView;

import java.util.List;

import pager.PagerController;
import pager.PagerView;

/**
 * Row adapter of the continuous-scroll reader (the recycler form of ImagePagerAdapter); rows are
 * tagged as there. A bind with payload 0 or 1 only re-lays the row out after a padding change.
 */
public class PageRecyclerAdapter extends RecyclerView.Adapter<PageHolder> implements PagerController {
    public final ImgActivity activity;
    /**
     * Starts empty rather than null so getItemCount returns 0 before setPaths is called.
     */
    public String[] pages = new String[0];
    public boolean ready = false;
    public boolean busy = false;
    public boolean scrolling = false;

    public PageRecyclerAdapter(ImgActivity activity) {
        this.activity = activity;
        ((PagerView) activity.pagerView).getViewRecycler().clearOnScrollListeners();
        ((PagerView) activity.pagerView).getViewRecycler().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only an idle stop with pages loaded counts; when the recycler can no longer
                // scroll forward, the end has been reached and the next button is offered.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || !activity.hasPages()) {
                    return;
                }
                activity.postDelayedPageUpdate();
                if (!((PagerView) activity.pagerView).getViewRecycler().canScrollForward()) {
                    activity.showNextButton();
                }
            }
        });
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean vertical = activity.verticalScroll;
        LinearLayout pageRoot = new LinearLayout(activity);
        pageRoot.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        pageRoot.setGravity(Gravity.CENTER);
        ImagePhotoView imageView = ImagePagerAdapter.newPageView(activity, R.id.img_img, 0);
        if (vertical) {
            // Vertical rows take the pager's full height and horizontal rows its full width, so
            // each page fills one screen along the scroll axis.
            pageRoot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getPagerHeight()));
            pageRoot.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            pageRoot.setLayoutParams(new RecyclerView.LayoutParams(activity.getPagerWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            pageRoot.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new PageHolder(pageRoot, imageView);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position, List<Object> payloads) {
        // Any payload means only the padding changed, so the row is re-laid out without reloading
        // the image; notifyRange passes no payload and so falls through to the full bind.
        if (!payloads.isEmpty()) {
            holder.pageRoot.requestLayout();
            return;
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        ImageView imageView = holder.imageView;
        if (ImageLoader.getInstance().isInited()) {
            // A recycled view may still have a load in flight for its old position; cancelling it
            // keeps that image from landing on the new page.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }
        ImgActivity.clearViewTags(activity, imageView);
        imageView.setImageDrawable(null);
        // The row gets the position plus 100000000 and the image the plain position, so
        // findViewWithTag can tell them apart; position 3 gives tags 100000003 and 3.
        holder.pageRoot.setTag(position + 100000000);
        imageView.setTag(position);
        // Sizes are reapplied on every bind so a holder created before a size change picks up the
        // current height or width.
        ViewGroup.LayoutParams params = holder.pageRoot.getLayoutParams();
        if (activity.verticalScroll) {
            params.height = activity.getPagerHeight();
        } else {
            params.width = activity.getPagerWidth();
        }
        holder.pageRoot.setLayoutParams(params);
        loadImage(pages[position], imageView);
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }

    @Override
    public void setPaths(String[] dataArray) {
        // A null array is stored as empty so getItemCount and binding never see null.
        pages = dataArray == null ? new String[0] : dataArray;
        ready = true;
    }

    @Override
    public void setCurrentItem(int page) {
        ((PagerView) activity.pagerView).moveTo(0.0F, page);
    }

    @Override
    public int getCurrentPage() {
        return ((PagerView) activity.pagerView).getCurrentItem();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void notifyRange(int index, int size) {
        notifyItemRangeChanged(index, size);
    }

    @Override
    public void loadImage(String url, ImageView view) {
        ImagePagerAdapter.displayPage(activity, url, view);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return this;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return null;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        // Clearing the paths before notifying makes the recycler drop all rows.
        pages = new String[0];
        ready = false;
        notifyDataSetChanged();
    }

    @Override
    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getChangedCount() {
        return 0;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void setScrolling(boolean scrollable) {
        this.scrolling = scrollable;
    }
}
