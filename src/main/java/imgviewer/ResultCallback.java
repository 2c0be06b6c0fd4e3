/*
 * Holds only the activity reference and acts by writing the activity's public fields and calling
 * its methods. run() copies eleven settings from a fresh ViewerOptions before rebuilding the
 * buttons. The result path delegates to ActivityCallback.onPurchaseUpdated and then invalidates
 * the menu.
 */
package imgviewer;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.veltazo.comicscreen.ImgActivity;

import model.ChapterItem;

import pager.PagerView;

/**
 * Callback of the reader for several parties: onBookmarkSelected jumps to a picked bookmark (loading
 * its chapter first), run() re-applies the page-button settings, and as ChkActivity's result
 * callback it re-reads the in-app status.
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
        // The chapter is switched only in archive mode, and only for an index inside the chapter
        // list that is neither 0 nor the current one. basePages is rebuilt from sourcePages
        // starting at that chapter's first page before the jump.
        if (activity.archiveMode && chapterNo > 0 && chapterNo < activity.chapters.size() && chapterNo != activity.chapterIndex) {
            activity.chapterIndex = chapterNo;
            activity.basePages = ChapterLoadTask.chapterPages(activity, activity.sourcePages,
                    ((ChapterItem) activity.chapters.get(chapterNo)).pageStart);
        }
        int pageNo = bookmark.infoPage;
        // The page is shown first. findPageIndex then maps the page number and spread to a display
        // index, which is negative when there is none.
        ImgActivity.showPage(activity, pageNo);
        int index = activity.findPageIndex(pageNo, bookmark.spread);
        // The saved scroll offset is restored only when positive; an offset of 0 leaves the view
        // where showPage put it.
        if (index >= 0 && bookmark.pageOffset > 0) {
            ((PagerView) activity.pagerView).moveTo(bookmark.pageOffset, index);
        }
        if (index >= 0) {
            activity.updateTitle(index);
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
        // The button block shows only when buttons are enabled and the reader controls are hidden.
        activity.pageButtonBlock.setVisibility(activity.pageButtonsEnabled && !activity.controlsVisible ? View.VISIBLE : View.GONE);
        activity.setPageButtonSize(activity.pageButtonSizeEnabled, activity.pageButtonLayout, activity.pageButtonSize);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        new ActivityCallback(activity).onPurchaseUpdated();
        activity.invalidateOptionsMenu();
    }
}
