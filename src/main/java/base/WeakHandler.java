package base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.veltazo.comicscreen.ImgActivity;

import java.lang.ref.WeakReference;

import pager.PagerView;

/**
 * A main-thread Handler that holds its owner only weakly, so a late message never keeps a closed
 * screen alive; the kind chosen at construction says what a message does.
 * - 4: the reader's page handler. A page source sends it when a page file is ready, with the data
 *   "tagNo" (the display index, plus 100000 for the pair view) and "imgUrl"; the image view with
 *   that tag, if on screen, gets the page through the reader's pager controller.
 * - 5: the reader's page-done handler. arg1 is the archive entry that was extracted; the entry is
 *   marked cached and a display page showing it as primary (key 104) or pair (key 110) whose view
 *   is on screen but still empty (it was bound before its file existed) is loaded.
 * - 2: a list grid's handler (viewRef): a message redraws the visible rows.
 * - 3 and others: no action.
 */
public class WeakHandler extends Handler {
    public final int kind;
    public WeakReference<ImgActivity> activityRef;
    public WeakReference<View> viewRef;

    public WeakHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 2: {
                View view = viewRef != null ? viewRef.get() : null;
                if (view instanceof GridView) {
                    ((GridView) view).invalidateViews();
                }
                break;
            }
            case 4: {
                ImgActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity == null || activity.isFinishing() || activity.pagerController == null) {
                    return;
                }
                int tagNo = msg.getData().getInt("tagNo", -1);
                String url = msg.getData().getString("imgUrl");
                if (tagNo < 0 || url == null) {
                    return;
                }
                showPage(activity, tagNo, url);
                break;
            }
            case 5: {
                ImgActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity == null || activity.isFinishing() || activity.pagerController == null) {
                    return;
                }
                int entry = msg.arg1;
                activity.cachedPages.add(entry);
                int index = activity.displayPages.indexOfValue(104, entry);
                if (index >= 0 && activity.pagePaths != null && index < activity.pagePaths.length) {
                    showEmptyPage(activity, index, activity.pagePaths[index]);
                }
                int pairIndex = activity.displayPages.indexOfValue(110, entry);
                if (pairIndex >= 0) {
                    String pairPath = (String) activity.displayPages.getValue(pairIndex, 109);
                    if (pairPath != null) {
                        showEmptyPage(activity, pairIndex + 100000, pairPath);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads path into the image view tagged tagNo when that view is on screen and shows nothing.
     */
    public static void showEmptyPage(ImgActivity activity, int tagNo, String path) {
        if (activity.pagerView == null) {
            return;
        }
        View view = ((PagerView) activity.pagerView).findViewWithTag(tagNo);
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            activity.pagerController.loadImage(path, (ImageView) view);
        }
    }

    /**
     * Loads path into the image view tagged tagNo when that view is on screen.
     */
    public static void showPage(ImgActivity activity, int tagNo, String path) {
        if (activity.pagerView == null) {
            return;
        }
        View view = ((PagerView) activity.pagerView).findViewWithTag(tagNo);
        if (view instanceof ImageView) {
            activity.pagerController.loadImage(path, (ImageView) view);
        }
    }
}
