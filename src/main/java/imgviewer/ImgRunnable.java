/*
 * Runs one reader job per instance, picked by mode; mode 6 runs on the loader thread and the
 * others on the UI thread. loadBook opens the book's source by archive type or storage, lists and
 * measures its pages, and groups them into chapters. Back on the UI thread it stores the source
 * and calls showBook, which picks the starting chapter. attachPages then builds the pager or
 * recycler adapter, requests the first pages, moves to the start position and releases any pending
 * page task. The other modes adjust the controls, padding, title and drawer of the reader already
 * shown.
 */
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
import com.veltazo.archive.ZipPageLoader;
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
 * The reader's posted and background jobs, by mode: 0 opens the chapter drawer, 1 title and
 * double-tap settings, 2 button sizes and padding, 3 hides the system bars, 4 brings the controls
 * back after timerSeconds, 6 loads the book (loader thread), 7 finishes, 8 native library error,
 * 9 updates after a page change.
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
                // In archive mode the title is the archive item's name, otherwise the file name;
                // the double-tap zoom settings are read again at the same time.
                activity.toolbarView.setTitle(activity.archiveMode ? activity.listDirItem.name : activity.fileName);
                ImgHandler.loadDoubleTap(activity);
                break;
            case 2:
                ImgActivity.updateMenuButton(activity);
                // Button sizes are applied only once the button block and its minus button exist.
                if (activity.pageButtonBlock != null && activity.minusButtonView != null) {
                    activity.setPageButtonSize(activity.pageButtonSizeEnabled, activity.pageButtonLayout, activity.pageButtonSize);
                }
                applyPadding(activity);
                break;
            case 3:
                // The system bars are hidden only while immersive mode is on and the controls are
                // hidden.
                if (activity.immersiveMode && !activity.controlsVisible) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(5894);
                }
                break;
            case 4:
                // The controls come back only when inAppUser is false, they are hidden, the
                // activity is open and more than timerSeconds have passed since screenOnTime; the
                // product is a long, so timerSeconds 5 means more than 5000 ms.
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

    public void openDrawer() {
        DrawerFragment fragment = activity.drawerFragment;
        if (fragment == null || fragment.drawerLayout == null) {
            return;
        }
        // The container and the fragment's view are made visible and the fragment refreshed before
        // the drawer is opened; a missing fragment or drawer layout leaves it closed.
        activity.drawerContainer.setVisibility(View.VISIBLE);
        fragment.getView().setVisibility(View.VISIBLE);
        fragment.refresh();
        fragment.drawerLayout.openDrawer(GravityCompat.START);
    }

    public void updateAfterPageChange() {
        if (activity.isFinishing() || !activity.hasPages() || activity.pagerController == null) {
            return;
        }
        int current = ((PagerView) activity.pagerView).getCurrentItem();
        // A current item outside 0 to pageCount - 1 is ignored.
        if (current < 0 || current >= activity.pageCount) {
            return;
        }
        activity.updateTitle(current);
        if (activity.pageLoader != null) {
            activity.preloadAdjacent(current);
        }
        // Page padding is recomputed only in pager mode with padding on, and the gallery refreshes
        // only while its layout is shown.
        if (activity.pagerMode && activity.paddingEnabled) {
            ImgActivity.updatePagePadding(activity);
        }
        if (activity.galleryFragment != null && activity.galleryLayout.getVisibility() == View.VISIBLE) {
            activity.galleryFragment.refresh();
        }
    }

    /** Mode 6, on the loader thread; a source that cannot be opened closes the reader. */
    public void loadBook() {
        ListDirItem item = activity.listDirItem;
        // Native libraries are loaded only when auto crop, the upscale filter or the sharpen
        // filter is on.
        if (activity.autoCropEnabled || activity.filterUpscale || activity.filterSharp) {
            ImgActivity.loadNativeLibs(activity);
        }
        PageSource source = null;
        DataTable<Integer, Object> bucket = null;
        // error stays 0 on success; a non-zero value is later shown as a string resource in the
        // toast.
        int error = 0;
        try {
            if (item.cacheDir != null) {
                new File(item.cacheDir).mkdirs();
            }
            // A checkList (a 7z's extracted files, a shared picture's uri) is read as a folder's pages
            ArrayList<String> checkList = activity.launchIntent.getStringArrayListExtra("checkList");
            // Only an archive without a checkList goes to an archive loader: compType 2 opens a
            // RAR loader, 3 a PDF source, and any other a ZIP loader.
            if (item.archive && checkList == null) {
                int compType = item.compType;
                if (compType == 2) {
                    source = new RarPageLoader();
                    error = source.open(1, item.url, item.size, item.cacheDir, String.valueOf(item.size), 0, true, activity.loadedPages);
                } else if (compType == 3) {
                    source = new PdfPageSource();
                    error = source.open(1, item.url, item.size, item.cacheDir, item.cacheDir, 0, true, activity.loadedPages);
                } else {
                    source = new ZipPageLoader();
                    // The ZIP loader opens in mode 3 for compType 4 and in mode 1 otherwise, and
                    // it is given the item's password.
                    error = source.open(compType == 4 ? 3 : 1, item.url, item.size, item.password, item.cacheDir, 0, true, activity.loadedPages);
                    // An encrypted archive whose password check fails blocks this thread in
                    // askPassword until the dialog ends, before its pages are listed.
                    if (error == 0 && source.isEncrypted() && !source.isPasswordCorrect()) {
                        askPassword(source);
                    }
                }
                if (error == 0) {
                    bucket = source.getPages(item.url);
                }
            } else {
                int storage = item.storage;
                // Loader mode is 1 for a checkList, 2 for storage 2 or 5, 3 for storage 3, and 1
                // otherwise; for example, a storage-5 folder without a checkList opens in mode 2.
                int loaderMode = checkList != null ? 1 : storage == 2 || storage == 5 ? 2 : storage == 3 ? 3 : 1;
                PageLoader folderLoader = new PageLoader();
                error = folderLoader.open(loaderMode, item.name, item.size, item.cacheDir, item.parentUrl, 0, true, activity.loadedPages);
                source = folderLoader;
                if (error == 0) {
                    bucket = folderLoader.listPages(activity, item.parentUrl, activity.settings.getSortMode(), 0, null, item.cacheDir, checkList);
                }
            }
            // Each page's shape (1 upright, 2 wide), which split mode and the spread pairing read
            if (bucket != null) {
                source.measurePages(bucket, 0, bucket.size(), false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // An error already returned by open is kept, otherwise error_msg31 is used, so a
            // thrown exception always ends as an error.
            if (error == 0) {
                error = R.string.error_msg31;
            }
        }
        final PageSource pageSource = source;
        final int errorId = error;
        // Pages and chapters are built here on the loader thread, so the UI thread only stores
        // them.
        final PageList pages = new PageList(bucket);
        final ArrayList chapters = findChapters(pages);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reader that is closing never stores the source, so the source is closed here.
                if (activity.isFinishing()) {
                    if (pageSource != null) {
                        pageSource.close();
                    }
                    return;
                }
                activity.loadingBar.setVisibility(View.GONE);
                // Any error, or a source that never opened, shows a toast and ends the reader;
                // error 0 with no source falls back to error_msg31.
                if (errorId != 0 || pageSource == null) {
                    Toast.makeText(activity, errorId != 0 ? errorId : R.string.error_msg31, Toast.LENGTH_LONG).show();
                    activity.finishWithResult();
                    return;
                }
                // The source is stored before showBook, because attachPages loads pages only when
                // activity.pageLoader is set.
                activity.pageLoader = pageSource;
                showBook(activity, pages, chapters);
            }
        });
    }

    /** Waits on this thread's own looper, which the password dialog quits when it closes. */
    public void askPassword(final PageSource source) {
        // Gives the loader thread its own looper and passes a handler on it to the password
        // dialog; Looper.loop blocks here until that looper is quit.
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

    /** Chapters by page folder; entry 0 is a placeholder, and a single folder gives none. */
    public ArrayList findChapters(PageList pages) {
        ArrayList chapters = new ArrayList<>();
        // Only archive mode groups pages; other books get no chapters.
        if (!activity.archiveMode) {
            return chapters;
        }
        String lastFolder = null;
        // A new chapter starts wherever a page's parent folder differs from the previous page's,
        // so a folder that returns after another starts a second chapter. Example: a/1, a/2, b/1
        // give the placeholder, a at page 0 and b at page 2.
        for (int i = 0; i < pages.size(); i++) {
            String folder = new File(pages.getItem(i).path).getParent();
            if (folder == null) {
                // A path without a parent folder counts as "/".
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
        // Two entries are the placeholder and one folder, so a book with a single folder gets an
        // empty list.
        if (chapters.size() <= 2) {
            chapters.clear();
        }
        return chapters;
    }

    public static void showBook(ImgActivity activity, PageList pages, ArrayList chapters) {
        activity.sourcePages = pages;
        activity.chapters = chapters;
        int startPage = activity.startPage;
        // A start page outside the list opens at page 0.
        if (startPage < 0 || startPage >= pages.size()) {
            startPage = 0;
        }
        if (chapters.isEmpty()) {
            activity.chapterIndex = 0;
            activity.basePages = pages.copyList();
        } else {
            int chapterIndex = 1;
            // The chosen chapter is the last one, from entry 1 on, whose pageStart is at or before
            // the start page; with starts 0 and 2, start page 2 picks chapter 2 and page 1 picks
            // chapter 1. basePages then holds that chapter's pages.
            for (int i = 1; i < chapters.size(); i++) {
                if (((ChapterItem) chapters.get(i)).pageStart <= startPage) {
                    chapterIndex = i;
                }
            }
            activity.chapterIndex = chapterIndex;
            activity.basePages = ChapterLoadTask.chapterPages(activity, pages, ((ChapterItem) chapters.get(chapterIndex)).pageStart);
        }
        int storage = activity.storageType;
        // Storage types 2, 5 and 3 get the network callback, which requests pages again after a
        // connection loss.
        if (storage == 2 || storage == 5 || storage == 3) {
            registerNetworkCallback(activity);
        }
        // A start offset that is not positive is passed as 0.
        attachPages(activity, startPage, activity.startSpread, activity.startOffset > 0 ? activity.startOffset : 0.0F);
    }

    public static void attachPages(ImgActivity activity, int pageNo, int spread, float offset) {
        activity.updatePageList(pageNo);
        int index = activity.findPageIndex(pageNo, spread);
        // A page not found in the rebuilt list falls back to index 0.
        if (index < 0) {
            index = 0;
        }
        PagerController controller;
        if (activity.pagerMode) {
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(activity);
            controller = pagerAdapter;
            activity.pagerController = controller;
            // The controller is stored and given its paths before the adapter is set on the view,
            // so its count is already right when the view first asks.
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
        // Pages load only when there are pages and an open source. Network storage (2 or 5) loads
        // quietly, current page first, then next and previous; other storage loads previous,
        // current and next.
        if (activity.pageCount > 0 && activity.pageLoader != null) {
            int storage = activity.storageType;
            if (storage != 2 && storage != 5) {
                activity.loadPage(index - 1);
                activity.loadPage(index);
                activity.loadPage(index + 1);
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
        // The pending task is cleared before its message is sent, so it fires only once even if
        // attachPages runs again.
        if (pending != null) {
            activity.pageLoadTask = null;
            pending.sendEmptyMessage(0);
        }
    }

    public static void applyPadding(ImgActivity activity) {
        if (!activity.hasPages() || activity.pagerController == null) {
            return;
        }
        // With padding off, padding left from before is removed from the pager and, in scroll
        // mode, also from its recycler.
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
        // Registered once per activity; a failure is logged and leaves networkCallback null, so a
        // later showBook tries again.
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
