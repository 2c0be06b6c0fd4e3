/*
 * Main-thread message handler that routes by kind into the reader's pager. Kind 4 loads the image
 * named in a message's bundle into the pager view tagged with tagNo; kind 5 marks an entry cached
 * and fills only those page views for it that still have no drawable. The activity and view are
 * held weakly and assigned after construction, so messages that arrive once the owner is gone,
 * finishing or without a pager controller are dropped.
 */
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
 * A main-thread Handler holding its owner weakly. Kind 4: the reader's page handler ("tagNo",
 * "imgUrl"); 5: page done (arg1 the entry), loading on-screen views still empty; 2: redraws a
 * list grid; others do nothing.
 */
public class WeakHandler extends Handler {
    public final int kind;
    /**
     * The constructor leaves both references null; until the owner assigns one, messages for that
     * kind are ignored.
     */
    public WeakReference<ImgActivity> activityRef;
    public WeakReference<View> viewRef;

    public WeakHandler(int kind) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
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
                // tagNo defaults to -1 when the key is missing, so a message lacking either key is
                // ignored.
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
                // entry is an archive entry index; column 104 of displayPages is searched to find
                // the page that shows it.
                activity.cachedPages.add(entry);
                int index = activity.displayPages.indexOfValue(104, entry);
                if (index >= 0 && activity.pagePaths != null && index < activity.pagePaths.length) {
                    showEmptyPage(activity, index, activity.pagePaths[index]);
                }
                // The same entry can also be the paired half of a spread (column 110); pair views
                // are tagged with their index plus 100000, so pair index 7 is found under tag
                // 100007.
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
     * Loads only into a view with no drawable yet, so a page already on screen is not reloaded;
     * showPage below loads regardless.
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
