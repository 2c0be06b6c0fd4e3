/*
 * Supplies the view-pager reader's pages from the paths array, turning each position into a
 * horizontal row of one or two zoomable page views. instantiateItem builds the row and adds a
 * second view when the activity is in two-page mode and the page table holds a pair path. It then
 * hands each view to loadImage, which goes through displayPage. A local page file that does not
 * exist yet is rendered by renderPage for a PDF source, and that method's main-thread handler
 * calls displayPage again once the file is there. setPaths, refresh and release change the paths
 * and flags that getCount and getItemPosition read, so each rebuild is driven by
 * notifyDataSetChanged.
 */
package imgviewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltazo.archive.PdfPageSource;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.widget.ImagePhotoView;

import java.io.File;

import common.PageDecoder;

import pager.PagerController;
import pager.PagerView;

/**
 * Page adapter of the view-pager reader, and its page listener. An item is a row tagged index +
 * 100000000 holding img_img (tag index) and, for two pages, img_img_sub (tag index + 100000).
 * Pages not yet loaded are shown when base.WeakHandler calls loadImage.
 */
public class ImagePagerAdapter extends PagerAdapter implements PagerController, ViewPager.OnPageChangeListener {
    public final ImgActivity activity;
    public String[] paths = new String[0];
    /**
     * Any non-zero value makes getItemPosition drop every page on the next notifyDataSetChanged.
     */
    public int refreshMode = 0;
    /**
     * True only during refresh's notifyDataSetChanged call, so that one pass rebuilds every page.
     */
    public boolean rebuild = false;
    public boolean ready = false;
    public boolean busy = false;
    public boolean scrolling = false;

    public ImagePagerAdapter(ImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout pageRoot = new LinearLayout(activity);
        pageRoot.setOrientation(LinearLayout.HORIZONTAL);
        pageRoot.setGravity(Gravity.CENTER);
        // The row's offset tag can never equal the image views' tags (position, position + 100000)
        // that destroyItem looks up.
        pageRoot.setTag(position + 100000000);
        ImagePhotoView imageView = newPageView(activity, R.id.img_img, position);
        // Width 0 with weight 1.0 gives each view an equal share of the row, so a pair splits the
        // page in halves and a single view takes all of it.
        pageRoot.addView(imageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        ImagePhotoView pairView = null;
        String pairPath = null;
        // The bound check keeps getValue inside the page table when the table is shorter than
        // paths, and an empty or null pair path leaves the row with one view.
        if (activity.pageMode == 2 && position < activity.displayPages.size()) {
            pairPath = (String) activity.displayPages.getValue(position, 109);
            if (pairPath != null && !pairPath.isEmpty()) {
                pairView = newPageView(activity, R.id.img_img_sub, position + 100000);
                pageRoot.addView(pairView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            }
        }
        container.addView(pageRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (position < activity.displayPages.size()) {
            int spread = (Integer) activity.displayPages.getValue(position, 106);
            imageView.setTag(R.id.tag_img_spread, spread != 0 ? Integer.valueOf(spread) : null);
        }
        loadImage(paths[position], imageView);
        if (pairView != null) {
            loadImage(pairPath, pairView);
        }
        return pageRoot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pageRoot = (View) object;
        // Pending loader tasks for both views are cancelled before the row leaves the container;
        // findViewWithTag compares Integer tags by equals, and a row without a pair view yields
        // null, which cancel ignores.
        cancel(pageRoot.findViewWithTag(position));
        cancel(pageRoot.findViewWithTag(position + 100000));
        container.removeView(pageRoot);
    }

    public void cancel(View view) {
        if (view instanceof ImageView && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask((ImageView) view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every current page on
        // notifyDataSetChanged, so fit mode, pair pages and spread tags are applied again;
        // otherwise existing pages are kept.
        if (rebuild || refreshMode != 0) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    public static ImagePhotoView newPageView(ImgActivity activity, int id, int tag) {
        ImagePhotoView imageView = new ImagePhotoView(activity, null);
        imageView.setId(id);
        imageView.setTag(tag);
        imageView.setAdjustViewBounds(true);
        // Fit mode 3 (Stretch) fills the pager's page with the picture, whatever its shape.
        if (activity.pagerMode && activity.fitScreenMode == 3) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return imageView;
    }

    /** A split page's second half carries "/./" in its path only to tell it from the first half. */
    public static String pageUri(String path) {
        if (path.startsWith("content:///./")) {
            return "content://" + path.substring("content:///./".length());
        }
        if (path.contains("://")) {
            return path;
        }
        return "file://" + path.replace("/./", "/");
    }

    public static void displayPage(ImgActivity activity, String path, ImageView view) {
        if (path == null || view == null || !ImageLoader.getInstance().isInited()) {
            return;
        }
        // A local path whose file is missing, once the "/./" marker is removed, is never passed to
        // the image loader; only a PDF source can produce that file, through renderPage.
        if (!path.contains("://") && !new File(path.replace("/./", "/")).exists()) {
            if (activity.pageLoader instanceof PdfPageSource) {
                renderPage(activity, path, view);
            }
            return;
        }
        Object tag = view.getTag();
        // The view's Integer tag is the load index (position, or position + 100000 for a pair
        // view); a missing tag gives 0.
        int index = tag instanceof Integer ? (Integer) tag : 0;
        ImgActivity.postImageLoad(activity, new PageDecoder(path), view, index, null);
    }

    /** A PDF page is rendered to its page file only on request, at the pager's size. */
    public static void renderPage(final ImgActivity activity, final String path, final ImageView view) {
        int row = activity.displayPages.indexOfEither(103, 109, path);
        if (row < 0) {
            return;
        }
        // The entry passed to the PDF source comes from column 104 when the path is the row's
        // primary (column 103), and from column 110 when it is the pair path.
        int entry = path.equals(activity.displayPages.getValue(row, 103))
                ? (Integer) activity.displayPages.getValue(row, 104) : (Integer) activity.displayPages.getValue(row, 110);
        // If the file is still missing when the message arrives, nothing more happens, so a failed
        // render does not loop.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (!activity.isFinishing() && new File(path).exists()) {
                    displayPage(activity, path, view);
                }
            }
        };
        ((PdfPageSource) activity.pageLoader).cachePage(entry, ((PagerView) activity.pagerView).getView(), handler);
    }

    @Override
    public void setPaths(String[] dataArray) {
        int oldCount = paths.length;
        paths = dataArray == null ? new String[0] : dataArray;
        ready = true;
        // Only a change of count notifies; with the same count, the existing pages keep their
        // views until refresh.
        if (oldCount != paths.length) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setCurrentItem(int page) {
        ((PagerView) activity.pagerView).getViewPager().setCurrentItem(page, false);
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
        refresh();
    }

    @Override
    public void loadImage(String url, ImageView view) {
        displayPage(activity, url, view);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return null;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        return this;
    }

    @Override
    public void refresh() {
        // getItemPosition reads rebuild inside notifyDataSetChanged, and resetting it afterwards
        // lets later data changes keep unchanged pages.
        rebuild = true;
        notifyDataSetChanged();
        rebuild = false;
    }

    @Override
    public void release() {
        // With paths empty, getCount is 0 and the notification removes every page, and isReady
        // reports false until the next setPaths.
        paths = new String[0];
        ready = false;
        notifyDataSetChanged();
    }

    @Override
    public void reload() {
        refresh();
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The next-file button is hidden, with its animation stopped, whenever the selected page
        // is before the last one; on the last page it is left alone.
        if (position < activity.pageCount - 1 && activity.nextButton.getVisibility() == View.VISIBLE) {
            activity.nextButton.clearAnimation();
            activity.nextButton.setVisibility(View.GONE);
        }
        activity.postDelayedPageUpdate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
