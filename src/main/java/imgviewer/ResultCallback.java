package imgviewer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.veltazo.comicscreen.ImgActivity;

import model.ChapterItem;

import pager.PagerView;

/**
 * Callback of the reader for several parties. onBookmarkSelected jumps to a bookmark picked in
 * the bookmark list, loading its chapter first when it lies in another one. onImageDecoded shows
 * a page decoded on the ImageDecoder worker (animated pages). run() re-applies the page-button
 * settings after the page-button dialog. As ChkActivity's result callback it re-reads the in-app
 * status (ChkActivity's flags: 8 in-app status changed, 4 purchase changed).
 */
public class ResultCallback implements Runnable, ActivityResultCallback<ActivityResult> {
    public final ImgActivity activity;

    public ResultCallback(ImgActivity activity) {
        this.activity = activity;
    }

    public void onBookmarkSelected(item.HistItem bookmark) {
        if (bookmark == null || !activity.hasPages()) {
            return;
        }
        int chapterNo = bookmark.chapterNo;
        if (activity.archiveMode && chapterNo > 0 && chapterNo < activity.chapters.size() && chapterNo != activity.chapterIndex) {
            activity.chapterIndex = chapterNo;
            activity.basePages = ChapterLoadTask.chapterPages(activity, activity.sourcePages,
                    ((ChapterItem) activity.chapters.get(chapterNo)).pageStart);
        }
        int pageNo = bookmark.infoPage;
        ImgActivity.showPage(activity, pageNo);
        int index = activity.findPageIndex(pageNo, bookmark.spread);
        if (index >= 0 && bookmark.pageOffset > 0) {
            ((PagerView) activity.pagerView).moveTo(bookmark.pageOffset, index);
        }
        if (index >= 0) {
            activity.updateTitle(index);
        }
    }

    public void onImageDecoded(ImageView view, Drawable drawable) {
        if (activity.isFinishing() || view == null) {
            return;
        }
        view.setImageDrawable(drawable);
        if (drawable != null) {
            new ActivityCallback(activity).loadEnded();
        }
    }

    @Override
    public void run() {
        common.ViewerOptions options = new common.ViewerOptions(activity, activity.launchIntent, 1);
        activity.pageButtonsEnabled = options.pageButtonsEnabled;
        activity.pageButtonsBothPlus = options.pageButtonsBothPlus;
        activity.pageButtonsSwapped = options.pageButtonsSwapped;
        activity.pageButtonsKeepRotation = options.pageButtonsKeepRotation;
        activity.pageButtonLayout = options.pageButtonLayout;
        activity.pageButtonsBottom = options.pageButtonsBottom;
        activity.pageButtonsLeft = options.pageButtonsLeft;
        activity.pageButtonAlpha = options.pageButtonAlpha;
        activity.pageButtonSize = options.pageButtonSize;
        activity.pageButtonSizeEnabled = options.pageButtonSizeEnabled;
        activity.scrollStepDp = options.scrollStepDp;
        activity.setupPageButtons();
        activity.pageButtonBlock.setVisibility(activity.pageButtonsEnabled && !activity.controlsVisible ? 0 : 8);
        activity.setPageButtonSize(activity.pageButtonSizeEnabled, activity.pageButtonLayout, activity.pageButtonSize);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        new ActivityCallback(activity).onPurchaseUpdated();
        activity.invalidateOptionsMenu();
    }
}
