/*
 * Process-wide state shared by the list and the reader; also saves reading history and clears
 * extracted archives.
 */
package session;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;

import appcore.AppContextHolder;

import com.veltazo.archive.FileUtils;
import com.veltazo.archive.HistoryStore;
import com.veltazo.init.AppStorage;
import com.veltazo.model.Bookmark;

import java.io.File;
import java.util.HashSet;

public class AppSession {

    private static AppSession instance;

    /** Storage volume roots the host tab listed. */
    public final HashSet storageRoots = new HashSet<>();
    /** ListActivity's handler; the reader sends its history message here when no Messenger came. */
    public Handler listHandler;
    public String currentDir;
    /** Extracted folder of the book the reader has open, "" once it closes. */
    public String currentPath = "";
    /** A FileChangeObserver that ListActivity.onResume checks and stops. */
    public Object observer;
    /** The canvas's maximum bitmap height, at least 2048 once a pager has drawn. */
    public int maxImageSize = 2048;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public static boolean isReady(Context context) {
        return AppContextHolder.appContext != null;
    }

    /** API 35 draws edge to edge, so the content is padded by the system bars' insets. */
    public static void applyWindow(Activity activity) {
        if (Build.VERSION.SDK_INT < 35 || activity.getApplicationInfo().targetSdkVersion < 35) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });
        content.requestApplyInsets();
    }

    public void addStorageRoot(String path) {
        storageRoots.add(path);
    }

    /** An archive's progress also goes to the preferences named by its size, for the list's rows. */
    public void saveHistory(final boolean archiveMode, boolean enabled, final Bookmark item) {
        final Context context = AppContextHolder.appContext;
        if (!enabled || item == null || item.name == null || context == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (archiveMode) {
                    context.getSharedPreferences(String.valueOf(item.size), 0).edit()
                            .putInt("chapter_no", item.chapterNo)
                            .putString("chapter_nm", item.chapterName)
                            .putInt("viewpage", item.viewPage)
                            .putInt("fullpage", item.fullPage)
                            .putInt("info_page", item.infoPage)
                            .putInt("spread", item.spread)
                            .putFloat("pageoffset", item.pageOffset)
                            .putString("viewday", item.viewDay)
                            .commit();
                }
                try {
                    HistoryStore store = HistoryStore.open(context, true);
                    store.insert(item);
                    store.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Deletes the extracted archives in the work folder except keepPath. */
    public static void clearTemp(String keepPath) {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return;
        }
        File[] files = new File(AppStorage.getWorkPath(context)).listFiles();
        if (files == null) {
            return;
        }
        String keep = keepPath == null ? "" : new File(keepPath).getPath();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getPath().equals(keep)) {
                FileUtils.deleteRecursive(files[i].getPath());
            }
        }
    }
}
