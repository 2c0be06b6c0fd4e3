package imgviewer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import com.veltazo.archive.PageLoader;
import com.veltazo.archive.PageLoader2;
import com.veltazo.archive.PdfPageSource;
import com.veltazo.archive.RarPageLoader;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.data.DataTable;

import java.io.File;
import java.util.ArrayList;

import common.PageSource;

import dialogs.DialogHelper;

import model.ChapterItem;
import model.ListDirItem;
import model.PageList;

import pager.PagerController;
import pager.PagerView;

/**
 * The reader's posted and background jobs, chosen by mode:
 * 0 opens the chapter drawer; 1 sets the toolbar title and the double-tap settings once the
 * toolbar is up; 2 sizes the menu-area button, the page buttons and the page padding once the
 * pager has its size; 3 hides the system bars again after the controls were hidden at start;
 * 4 brings the controls back for users without in-app status once timerSeconds have passed
 * since the reader came to the front; 6 is the loader thread: it opens the book's page source
 * (asking for the password of an encrypted archive the stored one does not open), lists the pages
 * and chapters, then shows the start page; 7 closes this reader after the next
 * one started; 8 reports that the native image library could not be loaded; 9 updates the
 * title, page label and preloading after a page change.
 */
public class ImgRunnable implements Runnable {
    public final ImgActivity activity;
    public final int mode;

    public ImgRunnable(ImgActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                openDrawer();
                break;
            case 1:
                activity.toolbarView.setTitle(activity.archiveMode ? activity.listDirItem.name : activity.fileName);
                ImgHandler.loadDoubleTap(activity);
                break;
            case 2:
                ImgActivity.updateMenuButton(activity);
                if (activity.pageButtonBlock != null && activity.minusButtonView != null) {
                    activity.setPageButtonSize(activity.pageButtonSizeEnabled, activity.pageButtonLayout, activity.pageButtonSize);
                }
                applyPadding(activity);
                break;
            case 3:
                if (activity.immersiveMode && !activity.controlsVisible) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(5894);
                }
                break;
            case 4:
                if (!activity.inAppUser && !activity.controlsVisible && !activity.isFinishing()
                        && System.currentTimeMillis() - activity.screenOnTime > activity.timerSeconds * 1000L) {
                    activity.toggleControls(((PagerView) activity.pagerView).getCurrentItem(), Boolean.TRUE);
                }
                break;
            case 6:
                loadBook();
                break;
            case 7:
                activity.finish();
                break;
            case 8:
                Toast.makeText(activity, R.string.error_msg31, Toast.LENGTH_LONG).show();
                break;
            case 9:
                updateAfterPageChange();
                break;
            default:
                break;
        }
    }

    /** Mode 0: shows the drawer fragment's view and slides the drawer open. */
    public void openDrawer() {
        DrawerFragment fragment = activity.drawerFragment;
        if (fragment == null || fragment.drawerLayout == null) {
            return;
        }
        activity.drawerContainer.setVisibility(View.VISIBLE);
        fragment.getView().setVisibility(View.VISIBLE);
        fragment.refresh();
        fragment.drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Mode 9: brings the page label, title and preloading in line with the current page. */
    public void updateAfterPageChange() {
        if (activity.isFinishing() || !activity.hasPages() || activity.pagerController == null) {
            return;
        }
        int current = ((PagerView) activity.pagerView).getCurrentItem();
        if (current < 0 || current >= activity.pageCount) {
            return;
        }
        activity.updateTitle(current);
        if (activity.pageLoader != null) {
            activity.preloadAdjacent(current);
        }
        if (activity.pagerMode && activity.paddingEnabled) {
            ImgActivity.updatePagePadding(activity);
        }
        if (activity.galleryFragment != null && activity.galleryLayout.getVisibility() == View.VISIBLE) {
            activity.galleryFragment.refresh();
        }
    }

    /**
     * Mode 6, on the loader thread: opens the page source for the book, reads its page list and,
     * for an archive whose pages sit in several folders, its chapters; then shows the start page on
     * the main thread. A source that cannot be opened reports its error and closes the reader.
     */
    public void loadBook() {
        ListDirItem item = activity.listDirItem;
        if (activity.autoCropEnabled || activity.filterUpscale || activity.filterSharp) {
            ImgActivity.loadNativeLibs(activity);
        }
        PageSource source = null;
        DataTable<Integer, Object> bucket = null;
        int error = 0;
        try {
            if (item.cacheDir != null) {
                new File(item.cacheDir).mkdirs();
            }
            if (item.archive) {
                int compType = item.compType;
                if (compType == 2) {
                    source = new RarPageLoader();
                    error = source.addEntry(1, item.url, item.size, item.cacheDir, String.valueOf(item.size), 0, true, activity.loadedPages);
                } else if (compType == 3) {
                    source = new PdfPageSource();
                    error = source.addEntry(1, item.url, item.size, item.cacheDir, item.cacheDir, 0, true, activity.loadedPages);
                } else {
                    source = new PageLoader2();
                    error = source.addEntry(compType == 4 ? 3 : 1, item.url, item.size, item.password, item.cacheDir, 0, true, activity.loadedPages);
                    if (error == 0 && source.isReady() && !source.isOpen()) {
                        askPassword(source);
                    }
                }
                if (error == 0) {
                    bucket = source.getBucket(item.url);
                }
            } else {
                int storage = item.storage;
                int loaderMode = storage == 2 || storage == 5 ? 2 : storage == 3 ? 3 : 1;
                PageLoader folderLoader = new PageLoader();
                error = folderLoader.addEntry(loaderMode, item.name, item.size, item.cacheDir, item.parentUrl, 0, true, activity.loadedPages);
                source = folderLoader;
                if (error == 0) {
                    bucket = folderLoader.listPages(activity, item.parentUrl, activity.settings.getSortMode(), 0, null, item.cacheDir, null);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (error == 0) {
                error = R.string.error_msg31;
            }
        }
        final PageSource pageSource = source;
        final int errorId = error;
        final PageList pages = new PageList(bucket);
        final ArrayList chapters = findChapters(pages);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    if (pageSource != null) {
                        pageSource.close();
                    }
                    return;
                }
                activity.loadingBar.setVisibility(View.GONE);
                if (errorId != 0 || pageSource == null) {
                    Toast.makeText(activity, errorId != 0 ? errorId : R.string.error_msg31, Toast.LENGTH_LONG).show();
                    activity.finishWithResult();
                    return;
                }
                activity.pageLoader = pageSource;
                showBook(activity, pages, chapters);
            }
        });
    }

    /**
     * On the loader thread, for an encrypted archive the stored password does not open: shows the
     * password dialog and waits on this thread's own looper, which the dialog quits when it closes
     * (a right password, or cancel, which finishes the reader).
     */
    public void askPassword(final PageSource source) {
        Looper.prepare();
        final Handler handler = new Handler(Looper.myLooper());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogHelper().showPasswordDialog(activity, source, handler);
            }
        });
        Looper.loop();
    }

    /**
     * Splits an archive's pages into chapters by the folder each page sits in. With one folder
     * there are no chapters (empty list). Otherwise entry 0 is a placeholder and chapter n (from
     * 1) starts at the first page of the n-th folder, the numbering openNextFile and
     * createHistoryItem expect.
     */
    public ArrayList findChapters(PageList pages) {
        ArrayList chapters = new ArrayList<>();
        if (!activity.archiveMode) {
            return chapters;
        }
        String lastFolder = null;
        for (int i = 0; i < pages.size(); i++) {
            String folder = new File(pages.getItem(i).path).getParent();
            if (folder == null) {
                folder = "/";
            }
            if (!folder.equals(lastFolder)) {
                if (chapters.isEmpty()) {
                    ChapterItem placeholder = new ChapterItem();
                    placeholder.path = "/";
                    placeholder.index = 0;
                    placeholder.pageStart = 0;
                    chapters.add(placeholder);
                }
                ChapterItem chapter = new ChapterItem();
                chapter.path = folder;
                chapter.index = chapters.size();
                chapter.pageStart = i;
                chapters.add(chapter);
                lastFolder = folder;
            }
        }
        if (chapters.size() <= 2) {
            chapters.clear();
        }
        return chapters;
    }

    /**
     * On the main thread after loading: stores the pages and chapters, picks the chapter holding
     * the start page and shows that page.
     */
    public static void showBook(ImgActivity activity, PageList pages, ArrayList chapters) {
        activity.sourcePages = pages;
        activity.chapters = chapters;
        int startPage = activity.startPage;
        if (startPage < 0 || startPage >= pages.size()) {
            startPage = 0;
        }
        if (chapters.isEmpty()) {
            activity.chapterIndex = 0;
            activity.basePages = pages.copyList();
        } else {
            int chapterIndex = 1;
            for (int i = 1; i < chapters.size(); i++) {
                if (((ChapterItem) chapters.get(i)).pageStart <= startPage) {
                    chapterIndex = i;
                }
            }
            activity.chapterIndex = chapterIndex;
            activity.basePages = ChapterLoadTask.chapterPages(activity, pages, ((ChapterItem) chapters.get(chapterIndex)).pageStart);
        }
        int storage = activity.storageType;
        if (storage == 2 || storage == 5 || storage == 3) {
            registerNetworkCallback(activity);
        }
        attachPages(activity, startPage, activity.startSpread, activity.startOffset > 0 ? activity.startOffset : 0.0F);
    }

    /**
     * Builds the pager controller for the current pager type (ImagePagerAdapter for the view
     * pager, PageRecyclerAdapter for the recycler), arranges the pages around pageNo, starts their
     * loads and moves to that page. A jump requested before the pages were ready runs last.
     */
    public static void attachPages(ImgActivity activity, int pageNo, int spread, float offset) {
        activity.updatePageList(pageNo);
        int index = activity.findPageIndex(pageNo, spread);
        if (index < 0) {
            index = 0;
        }
        PagerController controller;
        if (activity.pagerMode) {
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(activity);
            controller = pagerAdapter;
            activity.pagerController = controller;
            controller.setPaths(activity.pagePaths);
            ((PagerView) activity.pagerView).getViewPager().clearOnPageChangeListeners();
            ((PagerView) activity.pagerView).getViewPager().addOnPageChangeListener(pagerAdapter);
            ((PagerView) activity.pagerView).setAdapter(pagerAdapter);
        } else {
            PageRecyclerAdapter recyclerAdapter = new PageRecyclerAdapter(activity);
            controller = recyclerAdapter;
            activity.pagerController = controller;
            controller.setPaths(activity.pagePaths);
            activity.setupRecyclerView(((PagerView) activity.pagerView).getViewRecycler());
            ((PagerView) activity.pagerView).setAdapter(recyclerAdapter);
        }
        if (activity.pageCount > 0 && activity.pageLoader != null) {
            int storage = activity.storageType;
            if (storage != 2 && storage != 5) {
                activity.releasePage(index - 1);
                activity.releasePage(index);
                activity.releasePage(index + 1);
            } else {
                activity.loadPageQuietly(activity.pageLoader, index);
                activity.loadPageQuietly(activity.pageLoader, index + 1);
                activity.loadPageQuietly(activity.pageLoader, index - 1);
            }
        }
        ((PagerView) activity.pagerView).moveTo(offset, index);
        activity.lastPreloadIndex = index;
        if (activity.pageCount > 0) {
            activity.updatePageText(index);
            activity.updateSeekBar(index);
            activity.updateTitle(index);
        }
        applyPadding(activity);
        PendingPageHandler pending = activity.pageLoadTask;
        if (pending != null) {
            activity.pageLoadTask = null;
            pending.sendEmptyMessage(0);
        }
    }

    /** Pads the pages by paddingRatio when padding is on, and clears the padding when it is off. */
    public static void applyPadding(ImgActivity activity) {
        if (!activity.hasPages() || activity.pagerController == null) {
            return;
        }
        if (!activity.paddingEnabled) {
            ((PagerView) activity.pagerView).setPadding(0, 0, 0, 0);
            if (!activity.pagerMode) {
                ((PagerView) activity.pagerView).getViewRecycler().setPadding(0, 0, 0, 0);
            }
            return;
        }
        if (activity.pagerMode) {
            ImgActivity.updatePagePadding(activity);
        } else {
            ImgActivity.updatePageBlockPadding(activity);
        }
    }

    /** Network books reload their current pages when the connection comes back. */
    public static void registerNetworkCallback(ImgActivity activity) {
        if (activity.networkCallback != null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            ImgNetworkCallback callback = new ImgNetworkCallback(activity);
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            activity.networkCallback = callback;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
