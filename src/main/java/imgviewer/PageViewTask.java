package imgviewer;

import android.os.Handler;
import android.view.View;

import com.veltazo.archive.PdfPageSource;
import com.veltazo.comicscreen.ImgActivity;

/**
 * Makes sure a page's file is written (a PDF page rendered) before work that reads it; the handler
 * gets a message when the file is there.
 */
public class PageViewTask implements Runnable {
    public final ImgActivity activity;
    public final int entryIndex;
    public final View pageView;
    public final Handler handler;

    public PageViewTask(ImgActivity activity, int entryIndex, View pageView, Handler handler) {
        this.activity = activity;
        this.entryIndex = entryIndex;
        this.pageView = pageView;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (activity.pageLoader == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (activity.pageLoader instanceof PdfPageSource) {
            ((PdfPageSource) activity.pageLoader).cachePage(entryIndex, pageView, handler);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.pageLoader.loadLocal(entryIndex, handler);
            }
        }).start();
    }
}
