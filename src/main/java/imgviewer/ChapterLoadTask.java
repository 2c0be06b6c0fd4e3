package imgviewer;

import android.os.Message;

import com.veltazo.comicscreen.ImgActivity;

import model.ChapterItem;
import model.PageItem;
import model.PageList;

/**
 * Background job that builds one chapter's page list (key 101 counted from the chapter's start)
 * for the ChapterHandler to show.
 */
public class ChapterLoadTask implements Runnable {
    public final ImgActivity activity;
    public final PageList sourcePages;
    public final int chapterStart;
    public final int pageMode;
    public final boolean padding;
    public final ChapterHandler handler;

    public ChapterLoadTask(ImgActivity activity, PageList sourcePages, int chapterStart, int pageMode, boolean padding, ChapterHandler handler) {
        this.activity = activity;
        this.sourcePages = sourcePages;
        this.chapterStart = chapterStart;
        this.pageMode = pageMode;
        this.padding = padding;
        this.handler = handler;
    }

    @Override
    public void run() {
        PageList pages = chapterPages(activity, sourcePages, chapterStart);
        Message message = handler.obtainMessage(0, pages);
        handler.sendMessage(message);
    }

    public static PageList chapterPages(ImgActivity activity, PageList sourcePages, int chapterStart) {
        int chapterEnd = sourcePages.size();
        for (int i = 1; i < activity.chapters.size(); i++) {
            int start = ((ChapterItem) activity.chapters.get(i)).pageStart;
            if (start > chapterStart && start < chapterEnd) {
                chapterEnd = start;
            }
        }
        PageList pages = new PageList();
        for (int i = chapterStart; i < chapterEnd; i++) {
            PageItem page = sourcePages.copyItem(i);
            page.zipIndex = i - chapterStart;
            pages.add(page);
        }
        return pages;
    }
}
