package imgviewer;

import android.os.Message;

import com.veltazo.comicscreen.ImgActivity;

import model.ChapterItem;
import model.PageItem;
import model.PageList;

/**
 * Background job that builds the base page list of one chapter: the book's pages from
 * chapterStart up to the start of the following chapter, with their position in the chapter
 * (key 101) counted from 0. The list goes to the ChapterHandler, which shows the chapter. The
 * page mode and padding of the moment are kept with the job.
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

    /**
     * The pages of the chapter starting at chapterStart. The chapter ends where the next chapter
     * of activity.chapters starts, or at the end of the book.
     */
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
