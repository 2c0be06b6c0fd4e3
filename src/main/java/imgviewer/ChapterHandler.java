package imgviewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.veltazo.comicscreen.ImgActivity;

import model.ChapterItem;
import model.PageList;

/**
 * Receives the page list ChapterLoadTask built for the next chapter (mode 0) and shows it: the
 * list becomes basePages, the reader jumps to the chapter's first page and the toolbar subtitle
 * names the chapter.
 */
public class ChapterHandler extends Handler {
    public final ImgActivity activity;
    public final ChapterItem chapter;
    public final int mode;

    public ChapterHandler(ImgActivity activity, Looper looper, ChapterItem chapter, int mode) {
        super(looper);
        this.activity = activity;
        this.chapter = chapter;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message message) {
        if (activity.isFinishing() || !(message.obj instanceof PageList)) {
            return;
        }
        PageList pages = (PageList) message.obj;
        if (pages.isEmpty()) {
            return;
        }
        activity.basePages = pages;
        activity.chapterIndex = chapter.index;
        activity.nextButton.clearAnimation();
        activity.nextButton.setVisibility(View.GONE);
        ImgActivity.showPage(activity, pages.getItem(0).index);
        activity.updateTitle(0);
        activity.toolbarView.setSubtitle(ImgActivity.fileName(String.valueOf(chapter.path)));
    }
}
