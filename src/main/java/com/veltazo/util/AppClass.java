package com.veltazo.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import c.d.s;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.veltazo.component.ThemeHelper;
import com.veltazo.file.FileWatcher;
import com.veltazo.comicscreen.R;
import com.veltazo.etc.HistItem;
import com.veltazo.etc.HostConfig;
import com.veltazo.etc.HostItem;
import com.veltazo.widget.WidgetUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Stack;

public class AppClass extends Application {
    /**
     * This is null until onCreate runs; getAppContext callers must not run earlier.
     */
    private static Context appContext;

    public FileWatcher fileWatcher;
    public String watchPath;

    private String filesDirPath;
    private String cacheDirPath;
    private String thumbPath;
    private String bookmarkPath;
    private String unzipPath;
    private String capturePath;
    private String singlePath;
    private String solidPath;

    private String themeName;
    private String skinName;

    private int appThemeRes;

    private int bufferSize = 2048;

    private Stack history = new Stack();
    private String lastTitle = "";

    private s smbFile;
    private s smbFileSecondary;
    private String currentPath;

    private Tracker analyticsTracker;
    private HostConfig hostConfig;
    private org.a.a.a.a.c_2 smbClient;

    private HostConfig fileHostConfig;
    private org.a.a.a.a.c_2 fileClient;

    private org.a.a.a.a.c_2 streamClient;

    /**
     * Synchronized so only one tracker is ever created, even with concurrent first calls.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance((Context)this).newTracker("UA-00000000-0");
            analyticsTracker.a(true);
            analyticsTracker.b(true);
        }
        return analyticsTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Callbacks are registered first so activity lifecycle events are seen from the very first
        // activity.
        registerActivityLifecycleCallbacks(new ActivityCallbacks(this));

        WidgetUtil.init(this);
        // Directories are created here, before any screen asks for these paths.
        initDirectories();

        /* Initialize Crashlytics */
        b.a.a.a.c_2.a(this, new Crashlytics());

        /* Initialize AdMob */
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        /* Check the free storage */
        checkFreeStorage();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Initialize directories
     */
    public void initDirectories() {
        String filesPath = getFilesDirPath();
        String cachePath = getCacheDirPath();

        File thumbFile = new File(filesPath + "/thumb/");
        File bookmarkFile = new File(filesPath + "/bookmark/");
        File captureFile = new File(cachePath + "/capture/");
        File unzipFile = new File(cachePath + "/unzip/");
        File singleFile = new File(cachePath + "/single/");
        File solidFile = new File(cachePath + "/solid/");

        // mkdirs results are not checked; a failed creation shows up only when a file is later
        // written.
        if (!thumbFile.exists()) { thumbFile.mkdirs(); }
        if (!bookmarkFile.exists()) { bookmarkFile.mkdirs(); }
        if (!captureFile.exists()) { captureFile.mkdirs(); }
        if (!unzipFile.exists()) { unzipFile.mkdirs(); }
        if (!singleFile.exists()) { singleFile.mkdirs(); }
        if (!solidFile.exists()) { solidFile.mkdirs(); }

        // Calling the getters fills the path cache once; later calls return the same strings.
        getThumbPath();
        getBookmarkPath();
        getCapturePath();
        getUnzipPath();
        getSinglePath();
        getSolidPath();

        // Passing false only loads a value that is still unset; an already cached value is kept.
        getSkinName(false);
        getThemeName(false);
        getAppTheme(false);
    }

    /**
     * Get the files directory path
     */
    private String getFilesDirPath() {
        if (filesDirPath == null) {
            filesDirPath = getFilesDir().getPath();
        }

        return filesDirPath;
    }

    /**
     * Get the cache directory path
     */
    private String getCacheDirPath() {
        if (cacheDirPath == null) {
            cacheDirPath = getCacheDir().getPath();
        }

        return cacheDirPath;
    }

    /**
     * Get the local storage path for thumbnails
     */
    public String getThumbPath() {
        if (thumbPath == null) {
            thumbPath = getFilesDirPath() + "/thumb/";
        }

        return thumbPath;
    }

    /**
     * Get the local storage path for bookmarks
     */
    public String getBookmarkPath() {
        if (bookmarkPath == null) {
            bookmarkPath = getFilesDirPath() + "/bookmark/";
        }

        return bookmarkPath;
    }

    /**
     * Get the local cache path for captures
     */
    public String getCapturePath() {
        if (capturePath == null) {
            capturePath = getCacheDirPath() + "/capture/";
        }

        return capturePath;
    }

    /**
     * Get the local cache path for contents
     */
    public String getUnzipPath() {
        if (unzipPath == null) {
            unzipPath = getCacheDirPath() + "/unzip/";
        }

        return unzipPath;
    }

    /**
     * Get the local cache path for single pages
     */
    public String getSinglePath() {
        if (singlePath == null) {
            singlePath = getCacheDirPath() + "/single/";
        }

        return singlePath;
    }

    /**
     * Get the local cache path for solid pages
     */
    public String getSolidPath() {
        if (solidPath == null) {
            solidPath = getCacheDirPath() + "/solid/";
        }

        return solidPath;
    }

    public DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics counts the full display, including system bars; the older getMetrics may
        // report a smaller area.
        if (Build.VERSION.SDK_INT >= 17) {
            /* Callable since API 17, gives the real size */
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics;
    }

    /**
     * Get the actual device height
     *
     * @return Device's height
     */
    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Get the actual width of the device
     *
     * @return Device's width
     */
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Get the size of the device
     *
     * @return Device's size (height & width)
     */
    public int[] getScreenSize() {
        int[] screenSize = new int[2];
        DisplayMetrics metrics = getDisplayMetrics();

        // Index 0 holds the height and index 1 holds the width, not width first.
        screenSize[0] = metrics.heightPixels;
        screenSize[1] = metrics.widthPixels;

        return screenSize;
    }

    /**
     * Get the name of the color theme
     * 
     * @param renew true if have to renew the name
     * @return Color theme name
     */
    public String getThemeName(boolean renew) {
        if (renew) {
            themeName = new ThemeHelper(this).getThemeName();
        } else {
            if (themeName == null) {
                themeName = new ThemeHelper(this).getThemeName();
            }
        }

        return themeName;
    }

    /**
     * Get the name of the skin
     * 
     * @param renew true if have to renew the name
     * @return Skin name
     */
    public String getSkinName(boolean renew) {
        if (renew) {
            skinName = new ThemeHelper(this).getSkinName();
        } else {
            if (skinName == null) {
                skinName = new ThemeHelper(this).getSkinName();
            }
        }

        return skinName;
    }

    /**
     * Get the resource id of the application theme
     * 
     * @param renew true if have to renew the resource id
     * @return Resource id of the application theme
     */
    public int getAppTheme(boolean renew) {
        if (renew) {
            if (new ThemeHelper(this).isLightTheme()) {
                appThemeRes = R.style.AppLightTheme;
            } else {
                appThemeRes = R.style.AppDarkTheme;
            }
        } else {
            // 0 means not loaded yet, since style resource ids are never 0.
            if (appThemeRes == 0) {
                if (new ThemeHelper(this).isLightTheme()) {
                    appThemeRes = R.style.AppLightTheme;
                } else {
                    appThemeRes = R.style.AppDarkTheme;
                }
            }
        }

        return appThemeRes;
    }

    /**
     * Start to watch folders
     */
    public void startWatchingFiles() {
        if (watchPath != null) {
            if (new File(watchPath).exists()) {
                fileWatcher = new FileWatcher(watchPath);
                fileWatcher.startWatching();
            }
        }
    }

    /**
     * Stop watching folders
     */
    public void stopWatchingFiles() {
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
    }

    /**
     * Store the last viewed histories
     * 
     * @param renew true if have to renew the history
     * @param histItem The latest history item
     */
    public void saveHistory(final boolean renew, final HistItem histItem) {
        // Id 0 marks an item with nothing to save, so no thread is started.
        if (histItem.id == 0) {
            return;
        }

        // Disk work runs on a minimum-priority background thread; callers return before anything
        // is written.
        Thread t = new Thread() {
            @Override
            public void run() {
                if (renew) {
                    // Each item gets its own preferences file, named by its id.
                    SharedPreferences prefs = getSharedPreferences(String.valueOf(histItem.id), 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("chapter_no", histItem.chapterNo);
                    editor.putInt("viewpage", histItem.viewPage);
                    editor.putInt("fullpage", histItem.fullPage);
                    editor.putInt("info_page", histItem.infoPage);
                    editor.putString("viewday", histItem.viewDay);
                    // commit writes synchronously, which is acceptable here because this is
                    // already off the UI thread.
                    editor.commit();
                }

                try {
                    // Database errors are only logged, and the cover update below still runs.
                    HistoryDb histDb = HistoryDb.open(AppClass.this, true);
                    try {
                        histDb.insert(histItem);
                    } finally {
                        histDb.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /* Update the image cover */
                if (renew) {
                    // The cover is stored as bookmark/<id>. For example, id 42 gives
                    // filesDir/bookmark/42. The copy overwrites any earlier cover.
                    String newPath = getBookmarkPath() + histItem.id;
                    com.b.a.c.d_2.a("file://" + newPath, com.b.a.b.d_2.a().b());
                    FileUtil.copy(histItem.path, newPath);

                    // The id is pushed onto the history stack only when the last page has been
                    // viewed.
                    if (histItem.viewPage == histItem.fullPage) {
                        pushHistory(histItem.id);
                    }
                }
            }
        };

        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Set the active host in history name
     * 
     * @param historyName History name for the host
     */
    public void setSmbHost(int historyName) {
        HostDb hostDb = HostDb.open(this, false);
        HostItem hostItem = hostDb.getHost(historyName);
        hostDb.close();

        if (hostItem != null) {
            // Both properties are set before the auth object is built, so it uses this host's
            // value.
            c.a_2.a("jcifs.netbios.lmhosts", hostItem.host);
            c.a_2.a("jcifs.resolveOrder", "LMHOSTS");

            smbFile = new s(null, hostItem.user, hostItem.password);
            smbFile.b = hostItem.host;
            smbFile.a = hostItem.id;

            String host = hostItem.host;
            String rootPath = "";
            int path = host.lastIndexOf("/");
            if (path > 0) {
                rootPath = host.substring(0, path) + "/";
            }

            smbFile.c_4 = "smb://" + rootPath;
        }
    }

    /**
     * Get the current SMB auth object (spare)
     * 
     * @return SMB auth object
     */
    public s getSmbFile() {
        // With no host set, this falls back to s.g and caches it.
        if (smbFile == null) {
            smbFile = s.g;
        }

        return smbFile;
    }

    /**
     * Get the SMB auth object for the given host
     * 
     * @param historyName A name of the host in the history
     * @return SMB auth object
     */
    public s getSmbFileForHost(int historyName) {
        HostDb hostDb = HostDb.open(this, false);
        HostItem hostItem = hostDb.getHost(historyName);
        hostDb.close();

        s smbAuthFile;

        if (hostItem != null) {
            c.a_2.a("jcifs.netbios.lmhosts", hostItem.host);
            c.a_2.a("jcifs.resolveOrder", "LMHOSTS");

            // This replaces the secondary object on every call that finds a host.
            smbFileSecondary = new s(null, hostItem.user, hostItem.password);
            smbAuthFile = smbFileSecondary;
        } else {
            smbAuthFile = s.g;
        }

        return smbAuthFile;
    }

    /**
     * Get the secondary SMB auth object (spare)
     * 
     * @return Secondary SMB auth object
     */
    public s getSmbFileSecondary() {
        if (smbFileSecondary == null) {
            smbFileSecondary = s.g;
        }

        return smbFileSecondary;
    }

    /**
     * Get the current host config object
     * 
     * @return FTP host config object
     */
    public HostConfig getHostConfig() {
        return hostConfig;
    }

    /**
     * Prepare the client for the given host
     * 
     * @param historyName A name of the host connecting to in the history
     */
    public void connectSmb(int historyName) {
        // The previous client is released before it is replaced; a failure there is only logged.
        if (smbClient != null) {
            try {
                smbClient.b();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        HostDb hostDb = HostDb.open(this, false);
        HostItem hostItem = hostDb.getHost(historyName);
        hostDb.close();

        // An unknown host becomes a blank placeholder with id -1 and port 0, so hostConfig is
        // never left null after this call.
        if (hostItem == null) {
            hostItem = new HostItem();
            hostItem.user = "";
            hostItem.password = "";
            hostItem.host = "";
            hostItem.port = 0;
            hostItem.id = -1;
        } else {
            // An empty user name is sent as "anonymous".
            if (hostItem.user.equals("")) {
                hostItem.user = "anonymous";
            }
        }

        smbClient = new org.a.a.a.a.c_2();

        // Mode 1 and every other mode configure the new client differently; the other modes set
        // the UTF-8 encoding.
        if (hostItem.mode == 1) {
            smbClient.a(true);
        } else {
            smbClient.a("UTF-8");
        }

        // The SMB client uses 7000 here, while connectFile uses 10000 at the same step.
        smbClient.g(7000);
        smbClient.d(30000);
        smbClient.b(5000);

        hostConfig = new HostConfig(hostItem.user, hostItem.password, hostItem.name, hostItem.host, hostItem.path,
                hostItem.id, hostItem.port, hostItem.encoding, hostItem.rootPath, hostItem.protocol, hostItem.extra);
    }

    /**
     * Get the client, connecting and logging in when not connected
     * 
     * @return FTP client
     */
    public org.a.a.a.a.c_2 getSmbClient() {
        boolean connected;

        try {
            // A failed status check counts as disconnected and triggers a full reconnect and
            // login.
            connected = smbClient.B();
        } catch (IOException e) {
            connected = false;
        }

        if (connected == false) {
            try {
                smbClient.a(hostConfig.getHost(), hostConfig.getPort());
                smbClient.d(hostConfig.getUser(), hostConfig.getPassword());

                // When MLST is required but the server gives no answer for it, the encoding is
                // switched to 1.
                if (hostConfig.isMlstNeeded() && smbClient.r("MLST") == null) {
                    hostConfig.setEncoding(1);
                }
                if (hostConfig.getSecurityMode() == 1) {
                    smbClient.w();
                }

                // Connection errors are only logged, and the client is returned whether or not it
                // connected.
                smbClient.i(10);
                smbClient.h(2);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return smbClient;
    }

    /**
     * Disconnect the connection
     */
    private void disconnectSmb() {
        try {
            smbClient.h();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the current active host config object
     * 
     * @return Active host config
     */
    public HostConfig getActiveHostConfig() {
        HostConfig config;

        // A null config or a type other than 0 selects the file pair; type 0 selects the SMB pair.
        // The same test appears in the next three methods and must stay identical in all four.
        if (hostConfig == null || (hostConfig != null && hostConfig.getType() != 0)) {
            config = getFileHostConfig();
        } else {
            config = getHostConfig();
        }

        return config;
    }

    /**
     * Set the active host based on the name
     * 
     * @param historyName A name of the host activating in the host
     */
    public void setActiveHost(int historyName) {
        if (hostConfig == null || (hostConfig != null && hostConfig.getType() != 0)) {
            connectFile(historyName);
        } else {
            connectSmb(historyName);
        }
    }

    /**
     * Get the active FTP client
     * 
     * @return Currently active FTP client
     */
    public org.a.a.a.a.c_2 getActiveClient() {
        org.a.a.a.a.c_2 client;

        if (hostConfig == null || (hostConfig != null && hostConfig.getType() != 0)) {
            client = getFileClient();
        } else {
            client = getSmbClient();
        }

        return client;
    }

    /**
     * Disconnect the active connection
     */
    public void disconnectActive() {
        if (hostConfig == null || (hostConfig != null && hostConfig.getType() != 0)) {
            disconnectFile();
        } else {
            disconnectSmb();
        }
    }

    /**
     * Get the current file config object
     * 
     * @return FTP host config object for files
     */
    private HostConfig getFileHostConfig() {
        return fileHostConfig;
    }

    /**
     * Prepare the file client for the given host
     * 
     * @param historyName A name of the host connecting in the history
     */
    private void connectFile(int historyName) {
        if (fileClient != null) {
            try {
                fileClient.b();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        HostDb hostDb = HostDb.open(this, false);
        HostItem hostItem = hostDb.getHost(historyName);
        hostDb.close();

        if (hostItem == null) {
            hostItem = new HostItem();
            hostItem.user = "";
            hostItem.password = "";
            hostItem.host = "";
            hostItem.port = 0;
            hostItem.id = -1;
        } else {
            if (hostItem.user.equals("")) {
                hostItem.user = "anonymous";
            }
        }

        fileClient = new org.a.a.a.a.c_2();

        if (hostItem.mode == 1) {
            fileClient.a(true);
        } else {
            fileClient.a("UTF-8");
        }

        fileClient.g(10000);
        fileClient.d(30000);
        fileClient.b(5000);

        fileHostConfig = new HostConfig(hostItem.user, hostItem.password, hostItem.name, hostItem.host, hostItem.path,
                hostItem.id, hostItem.port, hostItem.encoding, hostItem.rootPath, hostItem.protocol, hostItem.extra);
    }

    /**
     * Get the file client
     * 
     * @return FTP client for files
     */
    private org.a.a.a.a.c_2 getFileClient() {
        boolean connected;

        try {
            connected = fileClient.B();
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }

        if (connected == false) {
            try {
                fileClient.a(fileHostConfig.getHost(), fileHostConfig.getPort());
                fileClient.d(fileHostConfig.getUser(), fileHostConfig.getPassword());

                fileClient.i(10);
                fileClient.h(2);

                if (fileHostConfig.getSecurityMode() == 1) {
                    fileClient.w();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileClient;
    }

    /**
     * Disconnect the ftp connection
     */
    private void disconnectFile() {
        try {
            fileClient.h();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the client for streaming
     * 
     * @return FTP client for streaming
     */
    public org.a.a.a.a.c_2 getStreamClient() {
        boolean connected;

        try {
            connected = streamClient.B();
        } catch (Exception e) {
            connected = false;
        }

        if (connected == false) {
            try {
                // A fresh stream client is built on each reconnect, after the old one is
                // disconnected. It copies a setting from smbClient, so smbClient and hostConfig
                // must already be set; a NullPointerException is only logged.
                if (streamClient != null) {
                    closeStreamClient();
                }
                streamClient = new org.a.a.a.a.c_2();

                streamClient.g(8000);
                streamClient.d(8000);
                streamClient.b(8000);
                streamClient.a(smbClient.j());

                streamClient.a(hostConfig.getHost(), hostConfig.getPort());
                streamClient.d(hostConfig.getUser(), hostConfig.getPassword());

                streamClient.i(10);
                streamClient.h(2);

                if (hostConfig.getSecurityMode() == 1) {
                    streamClient.w();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return streamClient;
    }

    /**
     * Disconnect the streaming connection
     */
    public void closeStreamClient() {
        try {
            streamClient.h();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check whether the time is expired or not
     * 
     * @return true if has expired
     */
    public boolean isTimeExpired() {
        long cutoffTime = getCutoffTime();
        long ntpTimeStamp = getNtpTime();

        // 0 means no server answered, so the device clock is used instead.
        if (ntpTimeStamp == 0) {
            ntpTimeStamp = System.currentTimeMillis();
        }

        return (ntpTimeStamp > cutoffTime);
    }

    /**
     * Get the cutoff time
     * 
     * @return Cutoff time in milliseconds
     */
    public long getCutoffTime() {
        Calendar calCutoff = Calendar.getInstance();
        // Calendar months are 0-based, so 0 is January. The time of day is kept from the current
        // time.
        calCutoff.set(2017, 0, 10);
        calCutoff.getTimeInMillis();

        return calCutoff.getTimeInMillis();
    }

    /**
     * Get the current time stamp from NTP server
     * 
     * @return Time stamp (long type)
     */
    public long getNtpTime() {
        String[] address = { "pool.ntp.org", "ntp.xs4all.nl", "time.bora.net" };
        long returnTime = 0;

        org.a.a.a.c.a_2 timeClient = new org.a.a.a.c.a_2();
        timeClient.a(5000);

        // Servers are tried in order; the first answer stops the loop and failures are skipped
        // silently.
        for (String addr : address) {
            try {
                InetAddress inetAddress = InetAddress.getByName(addr);
                returnTime = timeClient.a(inetAddress).b().k().b();
                break;
            } catch (Exception e) {
            }
        }

        timeClient.b();

        return returnTime;
    }

    /**
     * Check free storage
     */
    @SuppressLint("NewApi")
    public void checkFreeStorage() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Despite the name, this value is in bytes.
                long freeSpaceMb = stats.getFreeBytes();

                // The threshold is 1024 * 1024 * 1000 = 1,048,576,000 bytes, about 1000 MiB.
                if (freeSpaceMb < 1024 * 1024 * 1000) {
                    Toast.makeText(this, R.string.error_msg15, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBufferSize(int size) {
        bufferSize = size;
        // The new size is passed on as well as stored.
        com.b.a.c.a_2.a(size);
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Add to the stack
     * 
     * @param id ID of the stack item
     */
    public void pushHistory(long id) {
        // The stack is raw, so ids are stored as boxed Long values.
        history.push(id);
    }

    /**
     * Get the history stack
     * 
     * @return Stack of the history
     */
    public Stack getHistory() {
        return history;
    }

    /**
     * Set the last history item's title
     * 
     * @param title Last history's title
     */
    public void setLastTitle(String title) {
        lastTitle = title;
    }

    /**
     * Get the last history item's title
     * 
     * @return Last history's title
     */
    public String getLastTitle() {
        return lastTitle;
    }

    /**
     * Touch the parent directory
     * 
     * @param currentPath Current path for touching
     */
    public void touchParentDirectory(String currentPath) {
        try {
            File dir = new File(currentPath);
            File parent = dir.getParentFile();

            if (parent != null) {
                // Only the parent's modification time changes; a path with no parent is ignored.
                parent.setLastModified(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
