/*
 * Runs the main browsing screen. A pager with four tabs shows the hosts and storage volumes, the
 * file list of the current folder, archive or network host, the recent-reading grid, and the
 * bookmark list. Loads run on background threads (ListLoadTask, OpenBookTask, MoveTask) named
 * after loadCounter; applyFileList installs a loaded entry list into fileItems on the UI side. The
 * other methods share the navigation state: currentPath, currentDir, storageType, hostKey,
 * scrollStack and searchState. onCreate must run first, because it reads the options, registers
 * the result launchers and builds the pager. onDestroy tears down the ads, receivers, thumbnail
 * executors and directory observer.
 */
package com.veltazo.comicscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import adapter.ItemAdapter;

import appcore.AppContextHolder;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veltazo.archive.FavoriteStore;
import com.veltazo.archive.FileUtils;
import com.veltazo.model.Bookmark;
import com.veltazo.model.FileMeta;
import com.veltazo.model.PageSize;
import com.veltazo.widget.ImageFAButton;
import com.veltazo.widget.ListViewPager;
import com.veltazo.widget.LoadingProgressBar;

import com.veltazo.file.ColorPalette;
import com.veltazo.file.FadeInImageListener;
import com.veltazo.file.FileChangeObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import androidx.documentfile.provider.DocumentFile;
import common.LoadOptions;

import compat.CompatActivity;
import compat.ItemClickDispatcher;

import core.ChkSettingsHelper;
import core.ListItem;

import dialogs.DialogHelper;

import fileops.ChoiceClickListener;
import fileops.ConfirmClickListener;
import fileops.DbHelper;
import fileops.DialogActionListener;
import fileops.DismissListener;
import fileops.ListOptions;
import fileops.LocaleContextWrapper;
import fileops.MoveTask;

import hashing.HashCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import listui.AdLoadListener;
import listui.BookmarkAdapter;
import listui.DocumentPickCallback;
import listui.EntryAdapter;
import listui.FileListAdapter;
import listui.LayoutExpandListener;
import listui.LayoutShrinkListener;
import listui.ListHandler;
import listui.ListLoadTask;
import listui.ListPagerAdapter;
import listui.MoveHandler;
import listui.OpenBookTask;
import listui.PageChangeListener;

import listui.ResultCallback;
import listui.SearchExpandListener;
import listui.SearchQueryListener;
import listui.SearchResultAdapter;
import listui.SelectionActionCallback;
import listui.SettingsResultCallback;

import listui.StorageReceiver;
import listui.UiTask;
import listui.ViewTask;

import menuext.ActionExpandListener;

import model.ConnInfo;
import model.FileEntry;
import model.HostItem;
import model.StoragePaths;

import openreq.OpenRequest;

import pathutil.PathHelper;

import receiver.EventReceiver;

import remote.RemoteClient;

import search.SearchState;

import session.AppSession;

import strutil.StringOps;

import style.ItemColors;

import tasks.ActivityTask;
import tasks.DelayedTask;

import textutil.TextHelper;

import theme.ThemeUtils;

import thumb.ThumbnailLoader;

import dialog.AdBannerView;
import dialog.ArchiveResumeDialog;
import ui.AppInfoDialog;
import ui.ClearHistoryDialog;
import ui.CloseClickListener;
import ui.InfoButtonListener;
import ui.ShortcutDialog;
import ui.ShortcutSaveListener;

import viewer.ViewerState;

/**
 * Nearly every field is public, and many helpers are built with this activity as an argument, so
 * the state below is shared beyond this class. Change a field's meaning only together with every
 * place that reads it.
 */
public class ListActivity extends CompatActivity {
    public static final int INITIAL_STATE;
    public TextView listCautionText;
    public TextView gridCautionText;
    public TextView markCautionText;
    public ListView hostListView;
    public EntryAdapter hostAdapter;
    public ChkSettingsHelper prefs;
    public AbsListView fileListView;
    public ItemAdapter listAdapter;
    public ActivityTask activityTask;
    public GridView gridView;
    public EntryAdapter gridAdapter;
    public SearchState searchState;
    public Menu optionsMenu;
    public ListView markListView;
    public SearchExpandListener searchExpandListener;
    public BookmarkAdapter markAdapter;
    public ActionExpandListener searchCollapseListener;
    /**
     * Stays null on a fresh start; onCreate fills it from the saved bundle with the directory,
     * storage type, list position and host key written by onSaveInstanceState.
     */
    public core.RestoreState restoreState;
    /**
     * Parent paths read from the "set_hist_single" string set. markRecentDuplicates keeps every
     * recent item under these paths instead of collapsing them to one per folder.
     */
    public HashSet singleHistPaths;
    /**
     * Drawable ids for the host-list icons, assigned in onCreate; recentOnIconRes is read from the
     * theme attribute ic_file_recent_on, so it follows the active theme.
     */
    public int recentIconRes;
    public int deviceIconRes;
    public int sdcardIconRes;
    public int storageIconRes;
    public int recentOnIconRes;
    public ActivityResultLauncher settingsLauncher;
    public LinearLayout.LayoutParams gridItemParams;
    public int moveIconRes;
    public Toolbar toolbar;
    public ActivityResultLauncher storageResultLauncher;
    public LoadingProgressBar loadingBar;
    public ActionMode actionMode;
    public ActivityResultLauncher documentPickLauncher;
    /**
     * Page index that picks the menu and the behaviour: 0 hosts, 1 file list, 2 recent grid, 3
     * bookmarks, matching the menus inflated in onCreateOptionsMenu.
     */
    public int currentTab;
    public SelectionActionCallback actionModeCallback;
    public ActivityResultLauncher purchaseLauncher;
    /**
     * Selects the loader in loadByType: 1 loadDirectory, 2 loadSmb1Entries, 3 loadFtpEntries, 4
     * loadFileEntries, 5 loadSmb2Entries. Other values load nothing, and openBook refuses items
     * whose own storage is 6.
     */
    public int storageType;
    public int hostKey;
    public String currentPath;
    public String currentDir;
    public AppSession session;
    public ActivityResultLauncher permissionLauncher;
    public String currentTitle;
    public AdBannerView topAdView;
    public String storageRootPath;
    public AdBannerView bottomAdView;
    public LinearLayout adContainer0;
    public ListFragment listFragment;
    public LinearLayout mainLayout;
    public DirectoryFragment dirPanel;
    public LinearLayout sideMenuLayout;
    public LinearLayout dirPanelLayout;
    public DisplayImageOptions displayOptions;
    public ListViewPager itemPager;
    public ListPagerAdapter pagerAdapter;
    public ThumbnailLoader thumbnailLoader;
    public LinearLayout toolbarLayout;
    public TextView pathText;
    /**
     * Read from "remote_config_ad_size" with default 2; it picks the banner-sizing branch in
     * loadAd.
     */
    public int adSizeMode;
    public FrameLayout listFrame;
    /**
     * When false, showAdWithDelay does nothing.
     */
    public boolean adAbuseEnabled;
    public FrameLayout gridFrame;
    /**
     * True only when the stored "is_inapp_user" string equals Build.MODEL + Build.DEVICE of the
     * running device. It is passed to the purchase screen.
     */
    public boolean inAppUser;
    public ViewerState viewerState;
    public ImageButton navButton;
    public String sortOrder;
    public ImageButton recentIconView;
    public ImageButton selectAllButton;
    public ImageButton moveButton;
    public ImageButton copyButton;
    public ImageButton deleteButton;
    /**
     * Chooses how openItem opens a book: 0 through ArchiveResumeDialog, 1 direct openBook, 2 non-direct
     * openBook.
     */
    public int viewMode;
    public ImageButton renameButton;
    public StorageReceiver storageReceiver;
    public ImageButton bookmarkButton;
    public EventReceiver eventReceiver;
    public ImageButton shareButton;
    public ImageFAButton fabButton;
    /**
     * Source list of the host tab. Index 0 is always the Recent entry that loadRecentHistory
     * rewrites in place.
     */
    public final ArrayList hostItems = new ArrayList<>();
    /**
     * Backing list of the file-list adapters. It is cleared and refilled by applyFileList and
     * replaced by a clone of the search results in restoreFromHistory, so adapters must be rebuilt
     * whenever the reference changes.
     */
    public ArrayList fileItems = new ArrayList<>();
    public final ArrayList recentItems = new ArrayList<>();
    public final ArrayList historyItems = new ArrayList<>();
    /**
     * Integer list positions popped to restore scroll after going back (applyFileList and
     * restoreFromHistory); clearNavigation empties it.
     */
    public final Stack scrollStack = new Stack<>();
    /**
     * Bumped for every list load and used as the thread name. fetchRemoteThumbs compares it with a
     * captured value to drop its result once a newer load has begun.
     */
    public volatile int loadCounter = 0;
    public int selectedCount = 0;
    /**
     * Pixel size set by updateThumbSize: a fixed row height in layoutMode 1, the grid cell size in
     * layoutMode 2.
     */
    public int thumbSize = 0;
    public boolean selectionMode = false;
    public ImageLoader imageLoader = null;
    public final FadeInImageListener fadeInListener = new FadeInImageListener();
    /**
     * Bumped through incrementCounter on navigation changes, book opens and destroy.
     */
    public int busyCounter = 0;
    public boolean quickFabVisible = true;
    public boolean pathViewVisible = true;
    public boolean optFlag6 = true;
    public boolean optFlag7 = false;
    public int sortMode = 0;
    /**
     * 0 disables the thumbnail queue in startThumbnailCache, 1 uses list-row thumbnails, 2 uses
     * grid cells sized from gridColumns.
     */
    public int layoutMode = 0;
    public boolean gridTextVisible = false;
    public int sideMenuIndex = 0;
    public int gridColumns = 3;
    public boolean optFlag3 = false;
    public boolean squareThumbs = false;
    public int highlightColor = Color.parseColor("#99BBBBBB");
    public final HashCache imageCache = new HashCache(15);
    public final DialogHelper dialogBuilder = new DialogHelper(15);
    /**
     * Installed as session.handler in onCreate.
     */
    public final ListHandler messageHandler = new ListHandler(this);
    public final ColorPalette colorPalette;
    public float lastTouchX;
    public float lastTouchY;
    public int swipeState;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Builds the fixed seven-entry colour list for colorPalette in the order shown and resets the
     * touch-tracking fields.
     */
    public ListActivity() {
        ColorPalette palette = new ColorPalette();
        ArrayList colors = new ArrayList<>();
        palette.colors = colors;
        colors.add(Integer.valueOf(-6578525));
        colors.add(Integer.valueOf(-2894117));
        colors.add(Integer.valueOf(-723724));
        colors.add(Integer.valueOf(-11644327));
        colors.add(Integer.valueOf(-7954008));
        colors.add(Integer.valueOf(-11706506));
        colors.add(Integer.valueOf(-9402982));
        colorPalette = palette;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        swipeState = 0;
    }

    /**
     * Drops every check mark by clearing choices and switching the choice mode off, then
     * reattaches the adapter. setAdapter alone would jump to the top, so the view state is saved
     * first and restored after, which keeps the scroll position.
     */
    public static void resetAdapter(AbsListView view, BaseAdapter adapter) {
        view.clearChoices();
        view.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        Parcelable state = view.onSaveInstanceState();
        view.setAdapter(adapter);
        view.onRestoreInstanceState(state);
    }

    /**
     * Shows the empty-list caution only when count is 0, with a 300 ms fade-in each call; a
     * textRes of -1 keeps the text already in the view. For any other count the view is set to
     * GONE (8) only if it is VISIBLE (0). Example: loadHistoryList with an empty list fades the
     * caution in and leaves its text unchanged.
     */
    public static void showCaution(TextView view, int count, int textRes) {
        if (count == 0) {
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(300L);
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
            if (textRes != -1) {
                view.setText(textRes);
                return;
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Slot 1 is the top banner and slot 2 the bottom one; any earlier banner in that slot is
     * destroyed first. The width in dp comes from smallestScreenWidthDp. Below 300 it is replaced
     * by the smaller real screen side in dp, and tiny screens (either side under 150 px) get a
     * plain BANNER. adSizeMode then picks a fixed banner (0), a fixed 56 or 64 dp height (1), or
     * an anchored adaptive size with a per-mode height cap (2 to 5).
     */
    public static void loadAd(ListActivity activity, LinearLayout layout, int slot) {
        if (slot == 1) {
            AdBannerView topAdView = activity.topAdView;
            if (topAdView != null) {
                topAdView.destroy();
                activity.topAdView = null;
            }
        }
        if (slot == 2) {
            AdBannerView bottomAdView = activity.bottomAdView;
            if (bottomAdView != null) {
                bottomAdView.destroy();
                activity.bottomAdView = null;
            }
        }
        int widthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        AdSize size;
        sizing: {
            if (widthDp < 300) {
                PageSize screenSize = FileUtils.getScreenSize(activity);
                int height = screenSize.height;
                int width = screenSize.width;
                if (width < 150 || height < 150) {
                    size = AdSize.BANNER;
                    break sizing;
                }
                widthDp = Math.min(FileUtils.pxToDp(activity, width), FileUtils.pxToDp(activity, height));
            }
            // Example for mode 3 and widthDp 600: the cap becomes 66. An adaptive height of 90 is
            // cut to 600x66, while an adaptive height of 50 is kept as 600x50.
            int adSizeMode = activity.adSizeMode;
            if (adSizeMode == 0) {
                if (widthDp < 600) {
                    size = AdSize.BANNER;
                } else {
                    size = AdSize.FULL_BANNER;
                }
            } else {
                // Default cap for the adaptive modes. Mode 2 keeps it for widths 551 to 650 dp,
                // and mode 5 keeps it up to 550 dp.
                int maxHeight = 64;
                if (adSizeMode == 1) {
                    size = widthDp < 600 ? new AdSize(widthDp, 56) : new AdSize(widthDp, 64);
                } else {
                    size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
                    int mode = activity.adSizeMode;
                    if (mode == 2) {
                        if (widthDp <= 650) {
                            if (widthDp <= 550) {
                                maxHeight = 58;
                            }
                        } else {
                            maxHeight = 70;
                        }
                    } else if (mode == 3) {
                        if (widthDp > 650) {
                            maxHeight = 72;
                        } else if (widthDp > 550) {
                            maxHeight = 66;
                        } else {
                            maxHeight = 60;
                        }
                    } else if (mode == 4) {
                        if (widthDp > 650) {
                            maxHeight = 74;
                        } else if (widthDp > 550) {
                            maxHeight = 68;
                        } else {
                            maxHeight = 62;
                        }
                    } else {
                        // Modes above 5 (or below 0) keep the adaptive size with no cap, and fall
                        // back to BANNER only for widths under 10 dp.
                        if (mode != 5) {
                            if (widthDp < 10) {
                                size = AdSize.BANNER;
                            }
                            break sizing;
                        }
                        if (widthDp > 650) {
                            maxHeight = 76;
                        } else if (widthDp > 550) {
                            maxHeight = 70;
                        }
                    }
                    // Cap the adaptive banner height at the limit for this mode
                    if (size.getHeight() > 0 && size.getHeight() < maxHeight) {
                        size = new AdSize(widthDp, size.getHeight());
                    } else {
                        size = new AdSize(widthDp, maxHeight);
                    }
                }
            }
        }
        // Converts the chosen height from dp (unit 1) to pixels and sets it, plus the top padding,
        // as the container's minimum height. Space is then reserved before the ad arrives.
        int heightPx = (int) TypedValue.applyDimension(1, size.getHeight(), activity.getResources().getDisplayMetrics());
        layout.setMinimumHeight(layout.getPaddingTop() + heightPx);
        // Ads are only loaded when the package checksum matches a known build
        String checksum = HashCache.hash(activity.getApplicationContext().getPackageName()
                + activity.getResources().getString(R.string.chksum_v3));
        if (!checksum.equals("b69d2d3d6b04d5612aa55654f1bb3ac45a3b44807749ed7c0fb6f41e8210525e")
                && !checksum.equals("72f99484398f47eb32172531eae373091769a4b24a2a382dfc855574f40eb064")) {
            return;
        }
        // increment runs before showAdWithDelay reads getCount from the same helper, so the count
        // it sees already includes this load.
        ChkSettingsHelper settings = new ChkSettingsHelper(activity, 0);
        settings.increment();
        AdBannerView adView = new AdBannerView(activity);
        // Empties the container so it never holds more than one banner.
        layout.removeAllViews();
        layout.addView(adView);
        activity.showAdWithDelay(settings, layout);
        // Any slot other than 1 gets the second unit string and is stored as bottomAdView.
        if (slot == 1) {
            adView.setup(size, "ERRPMof2pZgQviW3oDTJSEePVsBFV6s-aXzVzCa8lipLZjsphsUulx1OEAiqSTqL");
        } else {
            adView.setup(size, "ERRPMof2pZgQviW3oDTJSCcAPUEffGHYEompTZT3HljuBByAYwRKZ8pUjH3lEgP3");
        }
        adView.setListener(new AdLoadListener(activity, settings, layout));
        adView.load();
        if (slot == 1) {
            activity.topAdView = adView;
            return;
        }
        activity.bottomAdView = adView;
    }

    /**
     * Fills historyItems from TB_BOOKMARK for the bookmark tab in two passes. FILETYPE 2 rows are
     * ordered so that the group holding the newest SEQ in the table comes first (CASE gives 1),
     * then by NAME, SIZE and INFOPAGE. FILETYPE 4 rows are ordered by PARENTPATH, NAME, SEQ and
     * SIZE. Header rows with seq -1 are inserted before each run, and removeHeaders later relies
     * on that marker.
     */
    public static void loadHistoryList(ListActivity activity) {
        ArrayList list = activity.historyItems;
        list.clear();
        DbHelper dbHelper = DbHelper.openBookmarks(activity, true);
        String[] args = {String.valueOf(2)};
        SQLiteDatabase db = dbHelper.db;
        Cursor cursor = db.rawQuery("SELECT SEQ, NAME, PATH, PARENTPATH, CONTENTURI, SIZE, FILETYPE, STORAGE, HOSTKEY, CHAPTER_NO, CHAPTER_NM, VIEWPAGE, FULLPAGE, INFOPAGE, SPREAD, PAGEOFFSET, VIEWDAY, VIEWURL, REMARK, TIMESTAMP ,(SELECT MAX(B.SEQ) FROM TB_BOOKMARK B WHERE B.NAME = A.NAME AND B.SIZE = A.SIZE GROUP BY B.NAME, B.SIZE) AS MAX_SEQ FROM TB_BOOKMARK A WHERE FILETYPE = ? ORDER BY (CASE MAX_SEQ WHEN (SELECT MAX(C.SEQ) FROM TB_BOOKMARK C) THEN 1 ELSE 2 END), NAME, SIZE, INFOPAGE",
                args);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Bookmark[] fileMarks = dbHelper.readHistory(cursor);
        Cursor cursor1 = db.rawQuery("SELECT SEQ, NAME, PATH, PARENTPATH, CONTENTURI, SIZE, FILETYPE, STORAGE, HOSTKEY, CHAPTER_NO, CHAPTER_NM, VIEWPAGE, FULLPAGE, INFOPAGE, SPREAD, PAGEOFFSET, VIEWDAY, VIEWURL, REMARK, TIMESTAMP  FROM TB_BOOKMARK A WHERE FILETYPE = ? ORDER BY  PARENTPATH, NAME, SEQ, SIZE",
                new String[]{String.valueOf(4)});
        if (cursor1 != null) {
            cursor1.moveToFirst();
        }
        Bookmark[] folderMarks = dbHelper.readHistory(cursor1);
        dbHelper.close();
        Bookmark group = new Bookmark();
        int i = 0;
        // Runs are keyed on size alone, so differently named files of equal size share one header.
        // Example: sizes 100, 100, 250 give header(100), item, item, header(250), item.
        for (int j = 0; j < fileMarks.length; j++) {
            Bookmark item = fileMarks[j];
            long groupSize = group.size;
            long size = item.size;
            if (groupSize != size) {
                // Header row for a new group
                Bookmark header = new Bookmark();
                header.name = item.name;
                header.size = size;
                header.seq = -1;
                header.fileType = item.fileType;
                list.add(header);
                group = item;
            }
            list.add(item);
        }
        String parentPath = "";
        for (; i < folderMarks.length; i++) {
            Bookmark item = folderMarks[i];
            if (!parentPath.equals(item.parentPath)) {
                // The header's name and parentPath both hold the folder path, because
                // removeHeaders matches folder headers by parentPath.
                Bookmark header = new Bookmark();
                header.parentPath = header.name = item.parentPath;
                header.seq = -1;
                header.fileType = item.fileType;
                list.add(header);
                parentPath = item.parentPath;
            }
            list.add(item);
        }
        // A fresh BookmarkAdapter is built on every call, so the list view always shows the newly
        // read list.
        BookmarkAdapter adapter = activity.markAdapter = new BookmarkAdapter(activity, list);
        activity.markListView.setAdapter(adapter);
        showCaution(activity.markCautionText, list.size(), -1);
    }

    /**
     * Needs optionsMenu, which only onCreateOptionsMenu for tab 1 sets. During the programmatic
     * collapse searchCollapseListener is installed in place of searchExpandListener, and
     * afterwards the expand listener is put back for later user actions.
     */
    public static void collapseSearchView(ListActivity activity) {
        MenuItem item = activity.optionsMenu.findItem(R.id.menu_list_search);
        if (item.isActionViewExpanded()) {
            item.setOnActionExpandListener(activity.searchCollapseListener);
            item.collapseActionView();
            item.setOnActionExpandListener(activity.searchExpandListener);
        }
    }

    /**
     * Installs a loaded entry list, updating the navigation state first so later reloads and back
     * navigation use the new folder. The entry sizes drive a single history lookup in
     * findLastRead: the recent icon turns on when a match exists, and every item of exactly that
     * size gets lastRead. With rebuild a new FileListAdapter is attached, scroll is restored from
     * scrollStack when asked, the title and path are set, and the thumbnail queue restarts.
     * Without rebuild the existing adapter, which must already be backed by fileItems, is only
     * notified.
     */
    public static void applyFileList(ListActivity activity, String prefix, String path, String dir, String title,
            int storageType, ArrayList entries, LoadOptions options, boolean rebuild, boolean focus,
            boolean restoreScroll, Handler handler) {
        activity.currentPath = path;
        activity.currentDir = dir;
        activity.currentTitle = title;
        activity.session.currentDir = dir;
        activity.storageType = storageType;
        activity.hostKey = options.hostKey;
        activity.fileItems.clear();
        activity.selectedCount = 0;
        long[] sizes = new long[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            sizes[i] = ((FileEntry) entries.get(i)).size;
        }
        Bookmark lastRead = activity.findLastRead(dir, sizes);
        ImageView recentIcon = activity.recentIconView;
        if (lastRead != null) {
            recentIcon.setImageResource(activity.recentOnIconRes);
        } else {
            recentIcon.setImageResource(R.drawable.ic_file_recent_off);
        }
        // -1 is used when nothing was read here, so no item gets marked.
        long lastReadSize = lastRead != null ? lastRead.size : -1L;
        ItemColors colors = new ItemColors(ThemeUtils.primaryTextColor(activity), ThemeUtils.secondaryTextColor(activity),
                ThemeUtils.accentColor(activity), ThemeUtils.dividerColor(activity), 9);
        // Each entry becomes a ListItem with the shared colour set. Items built already selected
        // are counted into selectedCount, which was reset to 0 above.
        for (int i = 0; i < entries.size(); i++) {
            ListItem item = new ListItem((FileEntry) entries.get(i), true, activity, options, colors);
            if (item.selected) {
                activity.selectedCount++;
            }
            if (item.size == lastReadSize) {
                item.lastRead = true;
            }
            activity.fileItems.add(item);
        }
        if (rebuild) {
            FileListAdapter adapter = (FileListAdapter) (activity.listAdapter = new FileListAdapter(activity,
                    activity.fileItems, activity.layoutMode));
            activity.fileListView.setAdapter(adapter);
            // Handler message 0 is sent only after the adapter is in place, on both branches.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            if (restoreScroll) {
                Stack stack = activity.scrollStack;
                if (!stack.empty()) {
                    int position = (Integer) stack.pop();
                    activity.fileListView.setSelection(position);
                }
            }
            activity.toolbar.setTitle(title);
            activity.pathText.setText(prefix + dir);
            // The old queue is dropped before startThumbnailCache queues the new items.
            activity.clearLoadQueue();
            activity.startThumbnailCache();
        } else {
            activity.listAdapter.notifyDataSetChanged();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
        showCaution(activity.listCautionText, activity.fileItems.size(), R.string.caution_msg4);
        // A DelayedTask with the focus flag runs 350 ms later, after the new rows have had time to
        // lay out.
        activity.fileListView.postDelayed(new DelayedTask(activity, focus, 7), 350L);
    }

    /**
     * Forgets all saved scroll positions. If a search is active it also leaves search mode, shows
     * the list frame again and bumps busyCounter.
     */
    public static void clearNavigation(ListActivity activity) {
        activity.scrollStack.clear();
        if (activity.searchState != null) {
            activity.searchState = null;
            activity.listFrame.setVisibility(View.VISIBLE);
            activity.incrementCounter();
        }
    }

    /**
     * Reloads one storage kind with focus on and no scroll restore. For archives and hosts it
     * first selects entry index in viewerState: storage 3 selects the host and host path under
     * sortOrder and refreshes it before loading. Unknown types do nothing.
     */
    public static void reloadByType(ListActivity activity, int storageType, String path, int index, Handler handler) {
        if (storageType == 1) {
            activity.loadDirectory(path, true, true, false, handler);
            return;
        }
        if (storageType == 2) {
            activity.viewerState.selectSmb1(index);
            activity.loadSmb1Entries(path, true, true, false, handler);
            return;
        }
        if (storageType == 5) {
            activity.viewerState.selectSmb2(index);
            activity.loadSmb2Entries(path, true, true, false, handler);
            return;
        }
        if (storageType == 3) {
            activity.viewerState.selectHost(index, activity.sortOrder);
            activity.viewerState.selectHostPath(index, activity.sortOrder);
            activity.viewerState.refreshHost();
            activity.loadFtpEntries(path, true, true, false, handler);
            return;
        }
        if (storageType == 4) {
            activity.loadFileEntries(path, true, true, false, handler);
        }
    }

    /**
     * Walks from the end so removals never shift rows still to be visited. A header is removed
     * when it is last, or when the next row no longer belongs to it: a different size for FILETYPE
     * 2, a different parentPath for FILETYPE 4. Example: [H(100), a(100), H(250)] loses the
     * trailing H(250); [H(100), H(250), b(250)] loses H(100).
     */
    public static void removeHeaders(ListActivity activity) {
        ArrayList list = activity.historyItems;
        for (int i = list.size() - 1; i >= 0; i--) {
            Bookmark item = (Bookmark) list.get(i);
            if (item.seq == -1) {
                if (i == list.size() - 1) {
                    list.remove(i);
                } else {
                    int fileType = item.fileType;
                    if (fileType == 2) {
                        Bookmark next = (Bookmark) list.get(i + 1);
                        if (item.size != next.size) {
                            list.remove(i);
                        }
                    } else if (fileType == 4) {
                        Bookmark next = (Bookmark) list.get(i + 1);
                        if (!item.parentPath.equals(next.parentPath)) {
                            list.remove(i);
                        }
                    }
                }
            }
        }
        activity.markAdapter.notifyDataSetChanged();
        showCaution(activity.markCautionText, list.size(), -1);
    }

    /**
     * Acts only when path lies under currentDir. The first row with an equal size is chosen, and
     * index -1 (no match) is ignored by updateItemProgress.
     */
    public static void updateBookmark(ListActivity activity, String path, long size, Bookmark entry) {
        try {
            String dir = activity.currentDir;
            if (dir != null && path.startsWith(dir)) {
                int index = 0;
                while (true) {
                    if (index >= activity.fileItems.size()) {
                        index = -1;
                        break;
                    }
                    if (size == ((ListItem) activity.fileItems.get(index)).size) {
                        break;
                    }
                    index++;
                }
                activity.updateItemProgress(index, entry);
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rebuilds the host tab in a fixed order: Recent at index 0, Device, SD card volumes (storage
     * 1), extra volumes (storage 4), then up to 1000 saved hosts newest first. storageRoots is
     * cleared and refilled with every volume on the way. Recent is added before loadRecentHistory
     * runs because that method rewrites index 0 and returns early on an empty list.
     */
    public final void loadHostList() {
        int i = 0;
        DbHelper dbHelper = DbHelper.openHosts(this, false);
        Cursor cursor = dbHelper.db.query(true, "TB_HOSTCONN",
                new String[]{"SEQ", "STORAGE", "HOSTNM", "HOSTIP", "HOSTPORT", "MODE", "USERID", "PASSWD", "ENCODING",
                "ASYNCYN", "SINGLE", "THUMB", "SHORTCUT", "REMARK", "TIMESTAMP"}, null, null, null, null, "SEQ DESC",
                "1000");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        HostItem[] savedHosts = dbHelper.readHosts(cursor);
        dbHelper.close();
        ArrayList list = hostItems;
        list.clear();
        ((HashSet) session.storageRoots).clear();
        HostItem recent = new HostItem();
        recent.hostKey = -1;
        recent.iconRes = recentIconRes;
        recent.title = "Recent";
        recent.storage = 1;
        recent.path = Environment.getExternalStorageDirectory().getPath();
        recent.recentName = "";
        recent.remark = "";
        list.add(recent);
        loadRecentHistory();
        session.addStorageRoot(Environment.getExternalStorageDirectory().getPath());
        HostItem device = new HostItem();
        device.hostKey = -1;
        device.iconRes = deviceIconRes;
        device.title = "Device";
        device.storage = 1;
        device.path = Environment.getExternalStorageDirectory().getPath();
        list.add(device);
        HashSet names = new HashSet<>();
        String[] sdCardPaths = FileUtils.getStorageRoots(this);
        for (int j = 0; j < sdCardPaths.length; j++) {
            String path = sdCardPaths[j];
            names.add(new File(path).getName());
            session.addStorageRoot(path);
            HostItem host = new HostItem();
            host.hostKey = -1;
            host.iconRes = sdcardIconRes;
            host.title = FileUtils.getStorageDescription(this, path);
            host.storage = 1;
            host.path = path;
            host.remark = "";
            list.add(host);
        }
        String[] extraPaths = FileUtils.getExtraStoragePaths();
        for (int j = 0; j < extraPaths.length; j++) {
            String path = extraPaths[j];
            String name = new File(path).getName();
            session.addStorageRoot(path);
            // Skips an extra volume whose folder name is nine characters with a dash and matches
            // an SD card already listed, so one card doesn't appear twice. Example: a name like
            // XXXX-XXXX seen in both lists is shown once, as storage 1.
            if (name.length() != 9 || !name.contains("-") || !names.contains(name)) {
                HostItem host = new HostItem();
                host.hostKey = -1;
                host.iconRes = sdcardIconRes;
                host.title = FileUtils.getStorageDescription(this, path);
                host.storage = 4;
                host.path = path;
                host.remark = "";
                list.add(host);
            }
        }
        // Saved hosts get their icon from storage: network kinds use storageIconRes, local paths
        // under external storage use deviceIconRes, and other local paths use sdcardIconRes.
        for (; i < savedHosts.length; i++) {
            HostItem host = savedHosts[i];
            int storage = host.storage;
            if (storage != 1 && storage != 4) {
                host.iconRes = storageIconRes;
            } else if (host.path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                host.iconRes = deviceIconRes;
            } else {
                host.iconRes = sdcardIconRes;
            }
            list.add(host);
        }
        // After the adapter swap any open action mode is ended, since its checked positions
        // referred to the old list.
        EntryAdapter adapter = hostAdapter = new EntryAdapter(this);
        hostListView.setAdapter(adapter);
        finishActionMode();
    }

    /**
     * Creates the SideMenuFragment only on the first call, targeting list_layout2; later calls do
     * nothing because listFragment is then set.
     */
    public final void showListFragment() {
        if (listFragment == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction().add(R.id.list_layout2, listFragment = new ListFragment())
                    .commitAllowingStateLoss();
            supportFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Out-of-range indexes, including -1 from updateBookmark, return at once. Progress is copied
     * only when the row's size still equals the history entry's size, and the thumbnail state is
     * reset so the row's thumbnail loads again. The adapter is notified in both cases.
     */
    public final void updateItemProgress(int index, Bookmark entry) {
        if (fileItems.size() <= index || index < 0) {
            return;
        }
        ListItem item = (ListItem) fileItems.get(index);
        if (item.size == entry.size) {
            item.chapterNo = entry.chapterNo;
            item.chapterName = entry.chapterName;
            item.viewPage = entry.viewPage;
            item.fullPage = entry.fullPage;
            item.infoPage = entry.infoPage;
            item.spread = entry.spread;
            item.pageOffset = entry.pageOffset;
            item.viewDay = entry.viewDay;
            item.progressText = item.buildProgressText(this);
            item.thumbState = 0;
            item.thumbLoaded = false;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The host key packed into LoadOptions is the connection's seq. The trailing mode values
     * differ from storageType: SMB v1 loads pass 1, SMB v2/3 2, this FTP load 3, document files 4.
     */
    public final void loadFtpEntries(String path, boolean rebuild, boolean focus, boolean restoreScroll, Handler handler) {
        loadingBar.setVisibility(View.VISIBLE);
        LoadOptions options = new LoadOptions(sortMode, layoutMode, gridTextVisible, gridColumns, optFlag3, thumbSize,
                ((ConnInfo) viewerState.conn).seq);
        Thread thread = new Thread(new ListLoadTask(this, options, rebuild, focus, restoreScroll, handler, path, 3));
        // Pre-increments loadCounter and names the thread after it, so every load gets a unique
        // increasing name.
        thread.setName(String.valueOf(++loadCounter));
        thread.start();
    }

    public final void loadSmb1Entries(String path, boolean rebuild, boolean focus, boolean restoreScroll, Handler handler) {
        loadingBar.setVisibility(View.VISIBLE);
        LoadOptions options = new LoadOptions(sortMode, layoutMode, gridTextVisible, gridColumns, optFlag3, thumbSize,
                viewerState.getSmb1Host().seq);
        Thread thread = new Thread(new ListLoadTask(this, options, rebuild, focus, restoreScroll, handler, path, 1));
        thread.setName(String.valueOf(++loadCounter));
        thread.start();
    }

    public final void loadSmb2Entries(String path, boolean rebuild, boolean focus, boolean restoreScroll, Handler handler) {
        loadingBar.setVisibility(View.VISIBLE);
        LoadOptions options = new LoadOptions(sortMode, layoutMode, gridTextVisible, gridColumns, optFlag3, thumbSize,
                viewerState.getSmb2Host().seq);
        Thread thread = new Thread(new ListLoadTask(this, options, rebuild, focus, restoreScroll, handler, path, 2));
        thread.setName(String.valueOf(++loadCounter));
        thread.start();
    }

    /**
     * Dispatches on viewMode: 0 opens ArchiveResumeDialog with an OpenRequest holding position, item
     * and mode; 1 and 2 call openBook with direct true or false. Any other value opens nothing.
     */
    public final void openItem(int position, ListItem item, int mode) {
        int viewMode = this.viewMode;
        if (viewMode == 0) {
            OpenRequest request = new OpenRequest();
            request.activity = this;
            request.position = position;
            request.item = item;
            request.mode = mode;
            new ArchiveResumeDialog(this, 0, item, prefs, imageLoader, displayOptions, fadeInListener, request);
            return;
        }
        if (viewMode == 1) {
            openBook(position, item, mode, true, null);
            return;
        }
        if (viewMode == 2) {
            openBook(position, item, mode, false, null);
        }
    }

    /**
     * The bar is hidden and loadCounter bumped before the access check, so even a refused load
     * still counts as the newest one. When checkAccess fails it has already started a permission
     * flow, and the user must trigger the load again after granting it.
     */
    public final void loadFileEntries(String path, boolean rebuild, boolean focus, boolean restoreScroll, Handler handler) {
        loadingBar.setVisibility(View.GONE);
        loadCounter++;
        if (!checkAccess(path)) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        LoadOptions options = new LoadOptions(sortMode, layoutMode, gridTextVisible, gridColumns, optFlag3, thumbSize, -1);
        Thread thread = new Thread(new ListLoadTask(this, options, rebuild, focus, restoreScroll, handler, path, 4));
        // Uses the counter already bumped above without a second increment. The -1 host key marks
        // a load that has no host.
        thread.setName(String.valueOf(loadCounter));
        thread.start();
    }

    /**
     * Moves through search navigation by one level: back lowers depth, forward raises it. Depth
     * below 0 leaves search and reloads the original folder; depth 0 shows the saved results
     * again; deeper levels load the given folder. Example: opening a folder from results makes
     * depth 1, back returns to 0 (results), and back again makes -1 (origin folder). searchState
     * must be non-null; navigateTo checks this.
     */
    public final void restoreFromHistory(String path, int storageType, boolean rebuild, boolean back) {
        incrementCounter();
        SearchState state = searchState;
        if (back) {
            state.depth--;
        } else {
            state.depth++;
        }
        int depth = state.depth;
        if (depth < 0) {
            String originDir = (String) state.originDir;
            searchState = null;
            loadByType(storageType, originDir, rebuild, back, new ListHandler(this, Looper.getMainLooper(), 0));
            return;
        }
        if (depth == 0) {
            currentPath = (String) state.originPath;
            currentDir = (String) state.originDir;
            String title = currentTitle = (String) state.query;
            toolbar.setTitle(title);
            pathText.setText(currentDir);
            // The saved results are cloned, so later changes to fileItems leave the stored
            // snapshot intact for the next return to depth 0.
            fileItems = (ArrayList) ((ArrayList) state.results).clone();
            SearchResultAdapter adapter = (SearchResultAdapter) (listAdapter = new SearchResultAdapter(this, fileItems,
                    layoutMode, true, (String) state.query));
            fileListView.setAdapter(adapter);
            clearLoadQueue();
            startThumbnailCache();
            Stack stack = scrollStack;
            if (!stack.empty()) {
                int position = (Integer) stack.pop();
                fileListView.setSelection(position);
            }
            showCaution(listCautionText, fileItems.size(), R.string.caution_msg4);
            // Needs optionsMenu from tab 1. Expanding the search item puts the query field back to
            // match the restored results.
            optionsMenu.findItem(R.id.menu_list_search).expandActionView();
            return;
        }
        if (depth > 0) {
            loadByType(storageType, path, rebuild, back, new ListHandler(this, Looper.getMainLooper(), 1));
        }
    }

    /**
     * Tab 0 rebuilds the host list and tab 2 the recent grid. Tab 1 loads the path directly unless
     * a search is active, in which case depth-aware restoreFromHistory is used. back is passed on
     * as the restore-scroll flag, and tab 3 does nothing.
     */
    public final void navigateTo(String path, int tab, boolean rebuild, boolean back) {
        if (tab == 0) {
            loadHostList();
            return;
        }
        if (tab == 1) {
            SearchState state = searchState;
            int storageType = this.storageType;
            if (state == null) {
                loadByType(storageType, path, rebuild, back, null);
                return;
            }
            restoreFromHistory(path, storageType, rebuild, back);
            return;
        }
        if (tab == 2) {
            loadHistoryRecent();
        }
    }

    /**
     * Refuses "/storage" itself as a target. Both the target and the source folder must pass
     * checkPathAccess, which may start a permission request and return false. The result code
     * decides what follows: -1 and -2 show errors, 0 means no name clashes, and a positive value
     * is the number of clashing names, which adds overwrite and skip choices to the dialog.
     */
    public final void moveSelected(int storageType, String targetPath, String fragmentTag, int count,
            SparseBooleanArray checked) {
        if (targetPath.equals("/storage")) {
            Toast.makeText(this, R.string.caution_msg6, Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkPathAccess(targetPath) && checkPathAccess(currentDir)) {
            ArrayList items = fileItems;
            ViewerState viewerState = this.viewerState;
            int result;
            // For storage kinds other than 1 and 4 the check runs in MoveTask on its own thread
            // and writes into resultHolder. This thread waits at most 20 seconds before reading
            // it; a check still running then reads as -1, the check error.
            if (storageType != 1 && storageType != 4) {
                int[] resultHolder = {-1};
                Thread thread = new Thread(new MoveTask(resultHolder, storageType, targetPath, items, checked, viewerState));
                thread.start();
                try {
                    thread.join(20000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = resultHolder[0];
            } else {
                result = FileUtils.checkMoveTargets(storageType, targetPath, items, checked, viewerState);
            }
            if (result == -1) {
                Toast.makeText(this, R.string.error_msg6, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result == -2) {
                Toast.makeText(this, R.string.error_msg7, Toast.LENGTH_SHORT).show();
                return;
            }
            String message = getResources().getString(R.string.caution_msg1) + "\n\n" + count + " "
                    + getResources().getString(R.string.dialog_move_msg);
            // With no clashes the fragment tag decides: SlideIndexFragment copies at once without
            // asking and without overwrite, while SlideDirFragment asks first through a
            // MoveHandler created with flag 0. Other tags do nothing.
            if (result == 0) {
                if (fragmentTag.equals("SlideIndexFragment")) {
                    copySelected(storageType, targetPath, checked, false, result);
                } else if (fragmentTag.equals("SlideDirFragment")) {
                    int icon = moveIconRes;
                    MoveHandler handler = new MoveHandler(this, Looper.getMainLooper(), storageType, targetPath, checked,
                            result, 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_move_title).setIcon(icon).setMessage(message).setCancelable(true)
                            .setPositiveButton(R.string.dialog_ok_msg, new ConfirmClickListener(handler, 0))
                            .setNegativeButton(R.string.dialog_cancel_msg, new DismissListener(2));
                    builder.create().show();
                }
            } else {
                // Some targets already exist: offer overwrite, skip or cancel
                String conflictMessage = message + "\n\n[ " + result + getResources().getString(R.string.dialog_file_same)
                        + " ]";
                int icon = moveIconRes;
                // This MoveHandler gets flag 1, and the two buttons pass choice 1 (positive) or 0
                // (neutral) to it; the negative button only dismisses.
                MoveHandler handler = new MoveHandler(this, Looper.getMainLooper(), storageType, targetPath, checked,
                        result, 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_move_title).setIcon(icon).setMessage(conflictMessage).setCancelable(true)
                        .setPositiveButton(R.string.dialog_file_btn_right, new ChoiceClickListener(handler, 1))
                        .setNeutralButton(R.string.dialog_file_btn_neutral, new ChoiceClickListener(handler, 0))
                        .setNegativeButton(R.string.dialog_file_btn_left, new DismissListener(3));
                builder.create().show();
            }
        }
    }

    /**
     * Reloads the current folder with rebuild false, so applyFileList only notifies the existing
     * adapter and the scroll position stays; check marks are cleared first.
     */
    public final void refreshList() {
        fileListView.clearChoices();
        loadByType(storageType, currentDir, false, false, null);
    }

    /**
     * Reads only the newest TB_HISTORY row. If its path equals the saved "set_menu_recent_path",
     * the Recent entry at index 0 is pointed at that book's parent folder, storage and host, with
     * its name. Otherwise Recent falls back to the external storage root with no name.
     */
    public final void loadRecentHistory() {
        ArrayList list = hostItems;
        if (list.size() == 0) {
            return;
        }
        DbHelper dbHelper = DbHelper.openHistory(this, false);
        Cursor cursor = dbHelper.db.query(true, "TB_HISTORY",
                new String[]{"SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE", "SPREAD", "PAGEOFFSET",
                "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"}, null, null, null, null, "SEQ DESC", String.valueOf(1));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Bookmark[] entries = dbHelper.readHistory(cursor);
        Bookmark last;
        if (entries.length > 0) {
            last = entries[0];
        } else {
            last = null;
        }
        dbHelper.close();
        HostItem recent = (HostItem) list.get(0);
        if (last != null && last.path.equals(prefs.preferences.getString("set_menu_recent_path", ""))) {
            recent.hostKey = last.hostKey;
            recent.storage = last.storage;
            recent.path = last.parentPath;
            recent.recentName = last.name;
            return;
        }
        recent.hostKey = -1;
        recent.storage = 1;
        recent.path = Environment.getExternalStorageDirectory().getPath();
        recent.recentName = "";
    }

    public final void incrementCounter() {
        busyCounter++;
    }

    /**
     * The queue is null until startThumbnailCache has run once, and the loader is null when
     * onCreate finished early.
     */
    public final void clearLoadQueue() {
        if (thumbnailLoader == null) {
            return;
        }
        LinkedBlockingQueue queue = (LinkedBlockingQueue) thumbnailLoader.queue;
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Transfers the checked rows of fileItems into path; completion reaches a ListHandler with
     * code 3 on the main looper.
     */
    public final void copySelected(int storageType, String path, SparseBooleanArray checked, boolean overwrite,
            int conflicts) {
        FileUtils.transferItems(this, storageType, path, fileItems, checked, overwrite, conflicts, viewerState,
                new ListHandler(this, Looper.getMainLooper(), 3));
    }

    public final void finishActionMode() {
        ActionMode mode = actionMode;
        if (mode != null) {
            mode.finish();
        }
    }

    /**
     * The callback is created once and reused. The action mode starts on the toolbar before the
     * current tab's view switches to multiple choice.
     */
    public final void enterSelectionMode() {
        if (actionModeCallback == null) {
            actionModeCallback = new SelectionActionCallback(this);
        }
        actionMode = toolbar.startActionMode(actionModeCallback);
        setSelectionMode(currentTab, true);
    }

    /**
     * Puts a folder called name under the public Pictures directory. Without copy the bundled
     * sample drawable is written there as a PNG at quality 100 and registered; with copy the
     * checked rows of fileItems are copied there with a plain Handler. On local storage (1) the
     * current tab is then reloaded at the Pictures path.
     */
    public final void exportSamplePage(String name, boolean copy, SparseBooleanArray checked) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        String dir = path + "/" + name;
        FileUtils.makeDirectory(this, path, name);
        if (!copy) {
            try {
                FileOutputStream stream = new FileOutputStream(dir.concat("/sample.png"));
                BitmapFactory.decodeResource(getResources(), R.drawable.sample)
                        .compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.refreshMediaIndex(this, dir.concat("/sample.png"), false);
        } else if (copy) {
            FileUtils.transferItems(this, 1, dir, fileItems, checked, false, 0, viewerState, new Handler());
        }
        if (storageType == 1) {
            navigateTo(path, currentTab, true, false);
        }
    }

    /**
     * Enabling sets multiple choice (mode 2) on the current tab's view. On tab 1 listFrame fades
     * out over 900 ms while gridFrame slides up from its own height in 200 ms. Disabling reverses
     * this and clears choices. On tab 1 the adapter is reset only when something is checked,
     * otherwise just the choice mode is turned off, which avoids a needless adapter swap.
     */
    public final void setSelectionMode(int tab, boolean enabled) {
        if (enabled) {
            selectionMode = true;
            if (tab == 0) {
                hostListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                return;
            }
            if (tab == 1) {
                View listFrame = this.listFrame;
                View gridFrame = this.gridFrame;
                Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                fadeOut.setDuration(900L);
                Animation slideIn = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
                slideIn.setDuration(200L);
                listFrame.startAnimation(fadeOut);
                gridFrame.startAnimation(slideIn);
                listFrame.setVisibility(View.GONE);
                gridFrame.setVisibility(View.VISIBLE);
                fileListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                return;
            }
            if (tab == 2) {
                gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                return;
            }
            if (tab == 3) {
                markListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                return;
            }
        } else {
            selectionMode = false;
            if (tab == 0) {
                resetAdapter(hostListView, hostAdapter);
            }
            if (tab == 1) {
                View gridFrame = this.gridFrame;
                View listFrame = this.listFrame;
                Animation slideOut = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);
                slideOut.setDuration(200L);
                Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(200L);
                gridFrame.startAnimation(slideOut);
                listFrame.startAnimation(fadeIn);
                gridFrame.setVisibility(View.GONE);
                listFrame.setVisibility(View.VISIBLE);
                int checkedItemCount = fileListView.getCheckedItemCount();
                AbsListView view = fileListView;
                if (checkedItemCount > 0) {
                    resetAdapter(view, listAdapter);
                } else {
                    view.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                }
            }
            if (tab == 2) {
                resetAdapter(gridView, gridAdapter);
            }
            if (tab == 3) {
                resetAdapter(markListView, markAdapter);
            }
        }
    }

    /**
     * Stores a shortcut holding the item's path, uri, size, type, storage and host, then refreshes
     * the side menu. listFragment must already exist through showListFragment.
     */
    public final void saveBookmark(String title, ListItem item) {
        FileMeta shortcut = new FileMeta();
        String thumbPath = item.thumbPath;
        // Point the shortcut at the full thumbnail instead of the small one
        String fixedThumbPath = thumbPath != null && thumbPath.contains(item.size + "_s")
                ? thumbPath.replaceFirst(item.size + "_s",
                String.valueOf(item.size)) : thumbPath;
        // TB_FAVORITE has no column for the content uri.
        shortcut.name = title;
        shortcut.path = item.path;
        shortcut.parentPath = item.parentPath;
        shortcut.totalBytes = item.size;
        shortcut.fileType = item.fileType;
        shortcut.storage = item.storage;
        shortcut.thumbUrl = fixedThumbPath;
        shortcut.hostKey = item.hostKey;
        FavoriteStore dao = FavoriteStore.open(this, true);
        dao.insert(shortcut);
        dao.close();
        listFragment.loadItems(sideMenuIndex, false);
    }

    /**
     * Stretches the main container horizontally by (panel + width) / width, pivoting on its right
     * edge (relative value 1.0). Example: width 1080 and panel 270 give 1.25 over 100 ms;
     * LayoutExpandListener reacts when it ends.
     */
    public final void expandMainLayout(ListFragment fragment) {
        int panelWidth = fragment.thumbWidth;
        int width = FileUtils.getScreenSize(this).width;
        Animation animation = new ScaleAnimation(1.0F, (float) (panelWidth + width) / width, 1.0F, 1.0F, 1, 1.0F, 1, 1.0F);
        animation.setDuration(100L);
        animation.setAnimationListener(new LayoutExpandListener(this));
        mainLayout.startAnimation(animation);
    }

    /**
     * The opposite scale: (1080 − 270) / 1080 = 0.75 with the same right-edge pivot.
     * LayoutShrinkListener gets the fragment for when the animation ends.
     */
    public final void shrinkMainLayout(ListFragment fragment) {
        int panelWidth = fragment.thumbWidth;
        int width = FileUtils.getScreenSize(this).width;
        Animation animation = new ScaleAnimation(1.0F, (float) (width - panelWidth) / width, 1.0F, 1.0F, 1, 1.0F, 1, 1.0F);
        animation.setDuration(100L);
        animation.setAnimationListener(new LayoutShrinkListener(this, fragment));
        mainLayout.startAnimation(animation);
    }

    /**
     * updateThumbSize runs before the adapter is built so that the pages use the current size. Old
     * page listeners are cleared before the new one is added, so repeated calls never stack
     * listeners; the tab strip is linked to the pager last.
     */
    public final void setupListPager() {
        updateThumbSize();
        pagerAdapter = new ListPagerAdapter(this);
        (itemPager = (ListViewPager) findViewById(R.id.item_list_listpager)).setOffscreenPageLimit(3);
        itemPager.setAdapter(pagerAdapter);
        invalidateOptionsMenu();
        itemPager.clearOnPageChangeListeners();
        itemPager.addOnPageChangeListener(new PageChangeListener(this, 1));
        ((TabLayout) findViewById(R.id.item_list_tab)).setupWithViewPager(itemPager);
    }

    /**
     * layoutMode 1 takes a fixed dimen. In layoutMode 2 each cell is (screen width − spacing) /
     * columns, with spacing (columns − 1) × 3 + 8 dp. Example: 3 columns, 1080 px, density 3 give
     * 14 dp = 42 px, so (1080 − 42) / 3 = 346. Square cells are 346×346; otherwise height is
     * round(346 × 1.416) = 490 and thumbSize becomes that height. layoutMode 0 leaves everything
     * unchanged.
     */
    public final void updateThumbSize() {
        int layoutMode = this.layoutMode;
        if (layoutMode == 1) {
            thumbSize = (int) getResources().getDimension(R.dimen.list_thumb_height);
            return;
        }
        if (layoutMode == 2) {
            int spacingDp = (gridColumns - 1) * 3 + 8;
            int width = (FileUtils.getScreenSize(this).width
                    - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics())) / gridColumns;
            thumbSize = width;
            if (squareThumbs) {
                int side;
                gridItemParams = new LinearLayout.LayoutParams(side = thumbSize, side);
            } else {
                int height = thumbSize = Math.round(width * 1.416F);
                gridItemParams = new LinearLayout.LayoutParams(width, height);
            }
            // Gravity 17 centres the thumbnail in its cell.
            gridItemParams.gravity = 17;
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The base context is wrapped before the activity finishes attaching, so later resource
        // lookups go through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    /**
     * Restarts background thumbnail loading for the whole file list. Nothing happens in layoutMode
     * 0, or on a network host whose thumbMode is not 1. The cache folders are created before any
     * load, and for rar and epub storage the archive is opened first.
     */
    public final void startThumbnailCache() {
        if (layoutMode != 0) {
            if (storageType == 3 && ((ConnInfo) this.viewerState.conn).thumbMode != 1) {
                return;
            }
            ThumbnailLoader loader = this.thumbnailLoader;
            ListActivity activity = (ListActivity) loader.activity;
            loader.thumbSize = activity.thumbSize;
            String cacheDir = (String) loader.cacheDir;
            String zipDir = cacheDir + "zip/";
            String sizeDir = PathHelper.normalize(cacheDir) + loader.thumbSize + "/";
            new File(zipDir).mkdirs();
            new File(sizeDir).mkdirs();
            if (activity.storageType == 2) {
                ViewerState viewerState = activity.viewerState;
                viewerState.openSmb1(viewerState.getSmb1Host().seq);
            }
            if (activity.storageType == 5) {
                ViewerState viewerState = activity.viewerState;
                viewerState.openSmb2(viewerState.getSmb2Host().seq);
            }
            LinkedBlockingQueue queue = (LinkedBlockingQueue) loader.queue;
            if (queue != null) {
                queue.clear();
            }
            // Each item records its list index before being queued, so a finished thumbnail can be
            // matched back to its row.
            for (int i = 0; i < activity.fileItems.size(); i++) {
                ((ListItem) activity.fileItems.get(i)).position = i;
            }
            // The queue is built from a clone of fileItems, so later list changes don't alter what
            // is queued. poll returns null on an empty queue, so with fewer than four items some
            // slots get null.
            LinkedBlockingQueue newQueue = new LinkedBlockingQueue<>((ArrayList) activity.fileItems.clone());
            loader.queue = newQueue;
            // Start four loading slots
            loader.load("A", (ListItem) newQueue.poll());
            loader.load("B", (ListItem) ((LinkedBlockingQueue) loader.queue).poll());
            loader.load("C", (ListItem) ((LinkedBlockingQueue) loader.queue).poll());
            loader.load("D", (ListItem) ((LinkedBlockingQueue) loader.queue).poll());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 301 ending without RESULT_OK (-1) closes every activity of the task.
        if (requestCode == 301 && resultCode != -1) {
            finishAffinity();
        }
    }

    @Override
    public final void onBackPressed() {
        // An open action mode takes the press and is only closed. Otherwise tabs step back 3 → 2 →
        // 1. The file-list tab goes up one level while not at its storage root, and jumps to the
        // host tab when at a root, when currentPath is empty, or when the folder can't be read.
        // Tab 0 finishes the activity.
        if (actionMode == null) {
            int tab = currentTab;
            if (tab == 3) {
                itemPager.setCurrentItem(2);
                return;
            }
            if (tab == 2) {
                itemPager.setCurrentItem(1);
                return;
            }
            if (tab == 1) {
                String currentPath = this.currentPath;
                if (currentPath != null && !currentPath.isEmpty()
                        && (storageType != 1 || !this.currentPath.equals("/") && new File(this.currentPath).canRead())
                        && (storageType != 2 || !this.currentPath.equals(viewerState.getSmb1Host().rootPath))
                        && (storageType != 5 || !this.currentPath.equals(viewerState.getSmb2Host().rootPath))
                        && (storageType != 3 || !this.currentPath.equals((String) ((ConnInfo) viewerState.conn).rootPath))) {
                    // For document storage (4), a folder that is itself a registered storage root
                    // has nothing above it inside the volume, so back goes to the host list.
                    if (storageType == 4) {
                        String dir = currentDir;
                        if (((HashSet) AppSession.getInstance().storageRoots).contains(dir)) {
                            itemPager.setCurrentItem(0);
                            return;
                        }
                    }
                    // Reloads currentPath with back set, which turns on scroll restore from
                    // scrollStack. For storage 4 the path must still resolve to a document file.
                    if (storageType != 4 || LocaleContextWrapper.getDocumentFile(this, this.currentPath) != null) {
                        int currentTab = this.currentTab;
                        navigateTo(this.currentPath, currentTab, true, true);
                        return;
                    }
                }
                itemPager.setCurrentItem(0);
                return;
            }
            finish();
            return;
        }
        finishActionMode();
    }

    /**
     * After rotation or resize the thumbnail size is recomputed and the list redrawn. If the side
     * panel exists, the shrink from shrinkMainLayout is applied again with the new width and the
     * pivot at the right edge.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateThumbSize();
        BaseAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ListFragment listFragment = this.listFragment;
        if (listFragment != null) {
            int panelWidth = listFragment.thumbWidth;
            int width = FileUtils.getScreenSize(this).width;
            float pivot = width;
            mainLayout.setPivotX(pivot);
            mainLayout.setScaleX((width - panelWidth) / pivot);
        }
    }

    /**
     * The order matters. The app-context holder and singletons come first, and an isAllowed
     * refusal finishes before any UI exists. The result launchers are registered during creation,
     * as the Activity Result API requires before the activity is started. setTheme runs before
     * setContentView so the layout inflates with it. Saved state goes into restoreState, and
     * everything from setContentView on runs only when ImageLoader already has a config.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Context applicationContext = getApplicationContext();
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = applicationContext;
        }
        session = AppSession.getInstance();
        viewerState = ViewerState.getInstance();
        FirebaseAnalytics.getInstance(this);
        if (!AppSession.isReady(this)) {
            finish();
            return;
        }
        config.AppConfig.init(this, session);
        storageResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 0));
        documentPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DocumentPickCallback(this));
        purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 1));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsResultCallback(this));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ResultCallback(this, 2));
        SharedPreferences sharedPreferences = getSharedPreferences("basedata", 0);
        adSizeMode = sharedPreferences.getInt("remote_config_ad_size", 2);
        adAbuseEnabled = sharedPreferences.getBoolean("remote_config_ad_abuse", false);
        // The purchase marker counts only on the device that wrote it, because it must equal the
        // model and device strings of this one.
        inAppUser = sharedPreferences.contains("is_inapp_user")
                && sharedPreferences.getString("is_inapp_user", "").equals(Build.MODEL + Build.DEVICE);
        ListOptions options = new ListOptions(this, null, 0);
        setTheme(FileUtils.getThemeResId(this, (prefs = new ChkSettingsHelper(this, 1)).getThemeIndex()));
        recentIconRes = R.drawable.ic_host_recent;
        deviceIconRes = R.drawable.ic_host_device;
        sdcardIconRes = R.drawable.ic_host_sdcard;
        storageIconRes = R.drawable.ic_host_storage;
        moveIconRes = R.drawable.ic_move_red;
        // The attribute is resolved from the theme set just above, so the "recent on" icon matches
        // it.
        TypedArray array = obtainStyledAttributes(new int[]{R.attr.ic_file_recent_on});
        recentOnIconRes = array.getResourceId(0, 0);
        array.recycle();
        ThemeUtils.setStatusBar(this, 0, !prefs.preferences.getBoolean("set_menu_list_statusbar", true), Color.BLACK);
        sortOrder = options.sortOrder;
        quickFabVisible = options.quickFabVisible;
        pathViewVisible = options.pathViewVisible;
        optFlag6 = options.optFlag6;
        optFlag7 = options.optFlag7;
        viewMode = options.viewMode;
        sortMode = options.sortMode;
        layoutMode = options.layoutMode;
        gridTextVisible = options.gridTextVisible;
        gridColumns = options.gridColumns;
        optFlag3 = options.optFlag3;
        squareThumbs = options.squareThumbs;
        highlightColor = options.highlightColor;
        Set set = TextHelper.getStringSet(prefs.preferences, "set_hist_single");
        singleHistPaths = new HashSet<>(set);
        storageRootPath = Environment.getExternalStorageDirectory().getPath();
        if (bundle != null) {
            String string = bundle.getString("restore_url", Environment.getExternalStorageDirectory().getPath());
            int storage = bundle.getInt("restore_storage", 1);
            int position = bundle.getInt("restore_position", 0);
            int restoredHostKey = bundle.getInt("restore_hostkey", -1);
            core.RestoreState state = new core.RestoreState();
            state.url = string;
            state.storage = storage;
            state.position = position;
            state.hostKey = restoredHostKey;
            restoreState = state;
        }
        ImageLoader loaderInstance = this.imageLoader = ImageLoader.getInstance();
        if (loaderInstance.isInited()) {
            // Display options are built once here and shared with ArchiveResumeDialog: memory and disk
            // caching and EXIF orientation are on.
            loaderInstance.clearMemoryCache();
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
            builder.bitmapConfig(bitmapConfig);
            displayOptions = builder.build();
            setContentView(R.layout.activity_list);
            AppSession.applyWindow(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            loadingBar = (LoadingProgressBar) findViewById(R.id.toolbar_progress);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
            adContainer0 = (LinearLayout) findViewById(R.id.list_layout0);
            mainLayout = (LinearLayout) findViewById(R.id.list_layout1);
            sideMenuLayout = (LinearLayout) findViewById(R.id.list_layout2);
            dirPanelLayout = (LinearLayout) findViewById(R.id.list_layout3);
            setupListPager();
            session.listHandler = messageHandler;
            activityTask = new ActivityTask(this, 29);
            // The two overlay containers are raised above the main one but start INVISIBLE (4), so
            // they take space in the layout without showing until opened.
            sideMenuLayout.bringToFront();
            sideMenuLayout.setVisibility(View.INVISIBLE);
            dirPanelLayout.bringToFront();
            dirPanelLayout.setVisibility(View.INVISIBLE);
            storageReceiver = new StorageReceiver(this);
            eventReceiver = new EventReceiver(this, 4);
            // Posting defers UiTask 2 until this method has returned and the pager has been laid
            // out.
            itemPager.post(new UiTask(this, 2));
            thumbnailLoader = new ThumbnailLoader(this);
            return;
        }
        throw new IllegalStateException("ImageLoader must be init with configuration before using");
    }

    /**
     * Inflates one menu per tab. Only tab 1 stores optionsMenu, so collapseSearchView and
     * restoreFromHistory depend on that tab's menu having been built. When the list still shows
     * search results, the search view is reopened with the saved query (submitted again) and the
     * shortcut item is hidden.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int tab = currentTab;
        if (tab == 0) {
            getMenuInflater().inflate(R.menu.menu_listactivity_host, menu);
            return true;
        }
        if (tab == 1) {
            getMenuInflater().inflate(R.menu.menu_listactivity_list, menu);
            optionsMenu = menu;
            MenuItem shortcutItem = menu.findItem(R.id.menu_list_shortcut);
            MenuItem searchItem = menu.findItem(R.id.menu_list_search);
            SearchView actionView = (SearchView) searchItem.getActionView();
            actionView.setImeOptions(301989891);
            AdapterView view = fileListView;
            if (view != null && view.getAdapter() instanceof SearchResultAdapter) {
                searchItem.expandActionView();
                if (searchState != null) {
                    actionView.setIconified(false);
                    actionView.setQuery((String) searchState.query, true);
                    actionView.clearFocus();
                    shortcutItem.setVisible(false);
                }
            }
            SearchQueryListener queryListener = new SearchQueryListener(this, actionView);
            actionView.setOnQueryTextListener(queryListener);
            // The collapse listener is only kept for collapseSearchView; the expand listener is
            // the one installed for user actions.
            searchCollapseListener = new ActionExpandListener(1, this, shortcutItem);
            searchItem.setOnActionExpandListener(searchExpandListener = new SearchExpandListener(this, actionView,
                    queryListener, shortcutItem));
            return true;
        }
        if (tab == 2) {
            getMenuInflater().inflate(R.menu.menu_listactivity_hist, menu);
            return true;
        }
        if (tab == 3) {
            getMenuInflater().inflate(R.menu.menu_listactivity_mark, menu);
        }
        return true;
    }

    /**
     * Ads are destroyed first, then the receivers are unregistered; unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered, which is caught here. The
     * thumbnail queue is emptied and the counter bumped before the executors shut down, so no new
     * loads are queued. ThreadPoolExecutor.shutdown lets running tasks finish. The observer is
     * stopped and the pager adapter detached before super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        AdBannerView topAdView = this.topAdView;
        if (topAdView != null) {
            topAdView.destroy();
        }
        AdBannerView bottomAdView = this.bottomAdView;
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        StorageReceiver storageReceiver = this.storageReceiver;
        if (storageReceiver != null) {
            try {
                unregisterReceiver(storageReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        EventReceiver eventReceiver = this.eventReceiver;
        if (eventReceiver != null) {
            try {
                unregisterReceiver(eventReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        clearLoadQueue();
        incrementCounter();
        ThumbnailLoader loader = this.thumbnailLoader;
        if (loader != null) {
            ((ThreadPoolExecutor) loader.loadExecutor).shutdown();
            ((ThreadPoolExecutor) loader.decodeExecutor).shutdown();
        }
        AppSession session = this.session;
        FileObserver observer = (FileChangeObserver) session.observer;
        if (observer != null) {
            observer.stopWatching();
            session.observer = null;
        }
        ListViewPager viewPager = this.itemPager;
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 82 is the menu key
        if (keyCode != 82) {
            return super.onKeyDown(keyCode, event);
        }
        // Same path as the toolbar home button: make sure the side panel fragment exists, then run
        // UiTask 1 after this event.
        showListFragment();
        sideMenuLayout.post(new UiTask(this, 1));
        return true;
    }

    /**
     * Cases that end in break (app info, search) fall through to return true at the bottom; search
     * is handled by its action view. Settings starts SettingActivity and finishes this screen, so
     * returning rebuilds the list with the new options.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    showListFragment();
                    sideMenuLayout.post(new UiTask(this, 1));
                    return true;
                }
            case R.id.menu_list_app_exit:
                finishAffinity();
                return true;
            case R.id.menu_list_app_info:
                {
                    AppInfoDialog infoDialog = new AppInfoDialog(this);
                    infoDialog.setTitle(R.string.app_name);
                    infoDialog.setIcon(R.mipmap.ic_launcher);
                    View view = View.inflate(this, R.layout.item_dialog_info, null);
                    infoDialog.setView(view);
                    infoDialog.currentVersionText = (TextView) view.findViewById(R.id.info_curversion_txt);
                    infoDialog.newVersionText = (TextView) view.findViewById(R.id.info_newversion_txt);
                    infoDialog.featureText = (TextView) view.findViewById(R.id.info_feature_txt);
                    infoDialog.setCancelable(true);
                    PackageManager packageManager = getPackageManager();
                    try {
                        // Flag 128 (GET_META_DATA) is only needed to get the installed versionName
                        // and versionCode.
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 128);
                        infoDialog.currentVersionLabel = getResources().getString(R.string.set_menu_versioninfo_curversion)
                                + " " + packageInfo.versionName;
                        infoDialog.currentVersionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("basedata", 0);
                    int releaseCode = sharedPreferences.getInt("remote_info_release_code", 0);
                    String releaseName = sharedPreferences.getString("remote_info_release_name", "");
                    String releaseKo = sharedPreferences.getString("remote_info_release_lang_ko", "");
                    String releaseEn = sharedPreferences.getString("remote_info_release_lang_en", "");
                    infoDialog.releaseCode = releaseCode;
                    infoDialog.newVersionLabel = getResources().getString(R.string.set_menu_versioninfo_newversion) + " "
                            + releaseName;
                    infoDialog.featureKo = releaseKo;
                    infoDialog.featureEn = releaseEn;
                    infoDialog.currentVersionText.setText(infoDialog.currentVersionLabel);
                    infoDialog.newVersionText.setText(infoDialog.newVersionLabel);
                    boolean korean = LocaleContextWrapper.getLanguage(this).equals("ko");
                    TextView featureText = infoDialog.featureText;
                    if (korean) {
                        featureText.setText(infoDialog.featureKo);
                    } else {
                        featureText.setText(infoDialog.featureEn);
                    }
                    infoDialog.setPositiveButton(R.string.dialog_review_msg, null);
                    infoDialog.setNeutralButton(R.string.dialog_update_msg, null);
                    infoDialog.setNegativeButton(R.string.dialog_close_msg, new CloseClickListener(4));
                    AlertDialog dialog = infoDialog.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    // The buttons exist only after show, and setting their click listeners
                    // directly keeps the dialog open when they are pressed. Review stays hidden
                    // until "base_bookcnt" reaches 45, and update is enabled only when the
                    // installed versionCode is lower than the stored release code.
                    View reviewButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    reviewButton.setOnClickListener(new InfoButtonListener(this, 0));
                    View updateButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    updateButton.setOnClickListener(new InfoButtonListener(this, 1));
                    SharedPreferences sharedPreferences1 = getSharedPreferences("basedata", 0);
                    if (sharedPreferences1.getInt("base_bookcnt", 0) < 45) {
                        reviewButton.setVisibility(View.GONE);
                    }
                    if (infoDialog.currentVersionCode < infoDialog.releaseCode) {
                        updateButton.setEnabled(true);
                        break;
                    }
                    updateButton.setEnabled(false);
                    break;
                }
            case R.id.menu_list_clearhistory:
                {
                    // The dialog can't be cancelled by back or outside touch; the OK listener gets
                    // a ListHandler with code 4 on the main looper.
                    Looper mainLooper = Looper.getMainLooper();
                    ListHandler handler = new ListHandler(this, mainLooper, 4);
                    ClearHistoryDialog clearDialog = new ClearHistoryDialog(this);
                    clearDialog.setTitle(R.string.dialog_clearhistory_title);
                    View view = View.inflate(this, R.layout.item_dialog_clearhistory, null);
                    clearDialog.rangeGroup = (RadioGroup) view.findViewById(R.id.pop_clearhistopry_rdgup);
                    clearDialog.hourButton = (RadioButton) view.findViewById(R.id.pop_clearhistory_rdo_1h);
                    clearDialog.fiveHourButton = (RadioButton) view.findViewById(R.id.pop_clearhistory_rdo_5h);
                    clearDialog.dayButton = (RadioButton) view.findViewById(R.id.pop_clearhistory_rdo_1d);
                    clearDialog.weekButton = (RadioButton) view.findViewById(R.id.pop_clearhistory_rdo_1w);
                    clearDialog.allButton = (RadioButton) view.findViewById(R.id.pop_clearhistory_rdo_all);
                    clearDialog.setView(view);
                    clearDialog.setCancelable(false);
                    clearDialog.setPositiveButton(R.string.dialog_ok_msg, new DialogActionListener(clearDialog, this, handler, 3));
                    clearDialog.setNegativeButton(R.string.dialog_cancel_msg, new CloseClickListener(0));
                    clearDialog.create().show();
                    return true;
                }
            case R.id.menu_list_host_create:
                {
                    // Offers three protocol names in a single-choice list; the tap and dialog go
                    // to ItemClickDispatcher with a ListHandler code 6.
                    Looper mainLooper = Looper.getMainLooper();
                    ListHandler handler = new ListHandler(this, mainLooper, 6);
                    ArrayList list = new ArrayList<>();
                    list.add("SMB v1");
                    list.add("SMB v2,3");
                    list.add("FTP");
                    String[] protocols = (String[]) list.toArray(new String[list.size()]);
                    ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, protocols);
                    ListView view = new ListView(this);
                    view.setAdapter(adapter);
                    view.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Network Host").setIcon(R.drawable.ic_host_storage).setView(view)
                            .setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    view.setOnItemClickListener(new ItemClickDispatcher(1, handler, dialog));
                    return true;
                }
            case R.id.menu_list_host_edit:
                enterSelectionMode();
                return true;
            case R.id.menu_list_iab:
                {
                    Intent intent = new Intent(this, ChkActivity.class);
                    intent.putExtra("is_inapp_user", inAppUser);
                    purchaseLauncher.launch(intent);
                    return true;
                }
            case R.id.menu_list_search:
                break;
            case R.id.menu_list_setting:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                return true;
            case R.id.menu_list_shortcut:
                {
                    // The shortcut records the current storage, title, folder and host key at the
                    // time the dialog opens. The path field is shown but disabled, so only the
                    // name can be edited, and saving goes through ShortcutSaveListener with a
                    // ListHandler code 5.
                    int storageType = this.storageType;
                    String title = this.currentTitle;
                    String dir = currentDir;
                    int hostKey = this.hostKey;
                    Looper mainLooper = Looper.getMainLooper();
                    ListHandler handler = new ListHandler(this, mainLooper, 5);
                    ShortcutDialog shortcutDialog = new ShortcutDialog(this);
                    String path = dir != null && dir.endsWith("/") ? StringOps.trimEnds(1, 0, dir) : dir;
                    shortcutDialog.setTitle(R.string.dialog_shortcut_add);
                    View view = View.inflate(this, R.layout.item_dialog_host_local, null);
                    shortcutDialog.nameEdit = (EditText) view.findViewById(R.id.pop_connection_hostnm_edit);
                    shortcutDialog.pathEdit = (EditText) view.findViewById(R.id.pop_connection_hostip_edit);
                    shortcutDialog.nameEdit.setText(title);
                    shortcutDialog.pathEdit.setText(path);
                    shortcutDialog.pathEdit.setEnabled(false);
                    shortcutDialog.setView(view);
                    shortcutDialog.setCancelable(true);
                    shortcutDialog.setPositiveButton(R.string.dialog_ok_msg,
                            new ShortcutSaveListener(shortcutDialog, storageType, this, handler, hostKey));
                    shortcutDialog.setNegativeButton(R.string.dialog_cancel_msg, new CloseClickListener(6));
                    Dialog dialog = shortcutDialog.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Acts only when a directory observer was left in the session. If the current folder is gone,
     * the list jumps to external storage with a rebuild; if the observer reports changes, the
     * folder is reloaded in place. The observer is then stopped and removed, so this check runs
     * once per observer.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if ((FileChangeObserver) session.observer != null) {
            if (currentDir != null) {
                if (!new File(currentDir).exists()) {
                    int tab = currentTab;
                    navigateTo(Environment.getExternalStorageDirectory().getPath(), tab, true, false);
                } else if (((FileChangeObserver) session.observer).changed) {
                    int tab = currentTab;
                    navigateTo(currentDir, tab, false, false);
                }
            }
            AppSession session = this.session;
            FileObserver observer = (FileChangeObserver) session.observer;
            if (observer != null) {
                observer.stopWatching();
                session.observer = null;
            }
        }
    }

    /**
     * Uses the same keys onCreate reads back. The list position is saved only on the file tab with
     * a plain FileListAdapter, not for search results, and onCreate then falls back to position 0.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putString("restore_url", currentDir);
        bundle.putInt("restore_storage", storageType);
        bundle.putInt("restore_hostkey", hostKey);
        if (currentTab == 1 && listAdapter instanceof FileListAdapter) {
            bundle.putInt("restore_position", fileListView.getFirstVisiblePosition());
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Runs only while the connection's asyncMode is 0. ListItems are built until the first file
     * over 500000 bytes that client.connect accepts; one byte is read from it and the probe stops.
     * A successful read stores 1, a SocketTimeoutException stores 2, and another IOException keeps
     * 0. The caught timeout is a subclass of IOException, so its catch has to come first.
     */
    public final void fetchRemoteThumbs(ArrayList list, LoadOptions options, RemoteClient client) {
        if (((ConnInfo) this.viewerState.conn).asyncMode == 0) {
            ItemColors colors = new ItemColors(ThemeUtils.primaryTextColor(this), ThemeUtils.secondaryTextColor(this),
                    ThemeUtils.accentColor(this), ThemeUtils.dividerColor(this), 9);
            int loadId = loadCounter;
            // Choosing a host replaces viewerState.conn before that host's load bumps loadCounter.
            Object probedConn = this.viewerState.conn;
            int asyncMode = 0;
            for (int i = 0; i < list.size(); i++) {
                ListItem item = new ListItem((FileEntry) list.get(i), true, this, options, colors);
                if (item.isFile && item.size > 500000L) {
                    if (!client.connect(item.parentPath, item.path, item.name)) {
                        continue;
                    }
                    // Probe the first large file to find out whether the host supports async reads
                    String path = item.path;
                    try {
                        InputStream stream = client.retrieveStream(path);
                        if (stream != null) {
                            stream.read();
                            client.cancel(1);
                            client.finish();
                            asyncMode = 1;
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        asyncMode = 2;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A newer load or another host chosen during the probe, so nothing is saved.
                    if (loadCounter > loadId || this.viewerState.conn != probedConn) {
                        return;
                    }
                    // The mode is written to the live connection, the current host entry and the
                    // TB_HOSTCONN row with this SEQ, so later loads skip the probe.
                    ViewerState viewerState = this.viewerState;
                    ((ConnInfo) viewerState.conn).asyncMode = asyncMode;
                    viewerState.getCurrentHost().asyncMode = asyncMode;
                    DbHelper dbHelper = DbHelper.openHosts(this, true);
                    int seq = ((ConnInfo) this.viewerState.conn).seq;
                    synchronized ("lock") {
                        ContentValues values = new ContentValues();
                        values.put("ASYNCYN", Integer.valueOf(asyncMode));
                        String where = "SEQ = " + seq;
                        dbHelper.db.update("TB_HOSTCONN", values, where, null);
                    }
                    dbHelper.close();
                    return;
                }
            }
        }
    }

    /**
     * Runs only when adAbuseEnabled and the counter has reached 4. ViewTask 2 runs at once and
     * ViewTask 3 after the delay factor × 5000 ms; example: a factor of 3 gives 15000 ms.
     */
    public final void showAdWithDelay(ChkSettingsHelper settings, ViewGroup group) {
        if (adAbuseEnabled) {
            int count = settings.getCount();
            long delay = settings.getDelayFactor() * 5000;
            if (count >= 4) {
                new Handler(Looper.getMainLooper()).post(new ViewTask(group, 2));
                new Handler(Looper.getMainLooper()).postDelayed(new ViewTask(group, 3), delay);
            }
        }
    }

    /**
     * Only entries marked true are looked at; their keys are positions in fileItems. The first
     * checked row with fileType 4 gives true. If none is found, a toast is shown before returning
     * false.
     */
    public final boolean hasArchiveSelected(SparseBooleanArray checked) {
        int i = 0;
        boolean found;
        while (true) {
            if (i >= checked.size()) {
                found = false;
                break;
            }
            if (checked.valueAt(i)) {
                int key = checked.keyAt(i);
                if (((ListItem) fileItems.get(key)).fileType == 4) {
                    found = true;
                    break;
                }
            }
            i++;
        }
        if (!found) {
            Toast.makeText(this, R.string.error_msg14, Toast.LENGTH_SHORT).show();
        }
        return found;
    }

    /**
     * A path outside every known storage root fails at once with a toast. A null document file is
     * turned into a SecurityException so both failures share one recovery. The volume name is the
     * root's last segment, mapped to "primary" on API 30+ for the internal volume. Paths on
     * internal storage start the storage-permission flow, and others ask for tree access to that
     * volume. In both cases false is returned and the caller retries after the grant.
     */
    public final boolean checkAccess(String path) {
        String root = FileUtils.findStorageRoot((HashSet) session.storageRoots, path);
        if (root == null) {
            Toast.makeText(this, R.string.error_msg12, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            if (LocaleContextWrapper.getDocumentFile(this, path) == null) {
                throw new SecurityException();
            }
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            String volume = root.substring(root.lastIndexOf("/") + 1);
            if (Build.VERSION.SDK_INT >= 30 && volume.equals(StoragePaths.internalVolumeId)) {
                volume = "primary";
            }
            if (path.startsWith(StoragePaths.internalRoot)) {
                FileUtils.requestStoragePermission(this, documentPickLauncher, settingsLauncher, permissionLauncher);
            } else {
                FileUtils.requestTreeAccess(this, dialogBuilder, documentPickLauncher, volume);
            }
            return false;
        }
    }

    /**
     * Returns true for null or directly writable paths, and for paths that contain no storage
     * root. Under a root, exempt paths pass. Otherwise a resolvable document file is required, and
     * failing that a tree-access request for the volume is started and false returned. Roots are
     * matched with contains, not startsWith.
     */
    public final boolean checkPathAccess(String path) {
        if (path != null && !FileUtils.isDirectlyWritable(this, path)) {
            HashSet roots = (HashSet) AppSession.getInstance().storageRoots;
            ArrayList list = new ArrayList<>(roots);
            for (int i = 0; i < list.size(); i++) {
                if (path.contains((String) list.get(i))) {
                    if (FileUtils.isExemptPath(path)) {
                        return true;
                    }
                    String root = FileUtils.findStorageRoot((HashSet) session.storageRoots, path);
                    if (root == null) {
                        Toast.makeText(this, R.string.error_msg12, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        if (LocaleContextWrapper.getDocumentFile(this, path) == null) {
                            throw new SecurityException();
                        }
                        return true;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        String volume = root.substring(root.lastIndexOf("/") + 1);
                        FileUtils.requestTreeAccess(this, dialogBuilder, documentPickLauncher, volume);
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Resets groupHead on every item, then touches only folder items (fileType 4) outside excluded
     * paths. Under singleHistPaths all items stay and none is marked a head. Elsewhere the first
     * item of each parentPath, the newest because of the SEQ DESC order, becomes the head and
     * later ones are removed. Example: A(/x), C(/y), B(/x) keep A and C as heads and drop B.
     */
    public final void markRecentDuplicates() {
        HashSet seen = new HashSet<>();
        Iterator iterator = recentItems.iterator();
        while (iterator.hasNext()) {
            Bookmark item = (Bookmark) iterator.next();
            item.groupHead = false;
            if (item.fileType == 4 && !FileUtils.isExcludedPath(item.parentPath)) {
                boolean single = singleHistPaths.contains(item.parentPath);
                String parentPath = item.parentPath;
                if (single) {
                    if (!seen.contains(parentPath)) {
                        seen.add(item.parentPath);
                    }
                    continue;
                }
                if (!seen.contains(parentPath)) {
                    item.groupHead = true;
                    seen.add(item.parentPath);
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * The thumbnail queue is cleared and the counter bumped before any check, so even a refused
     * open stops pending thumbnail work. A non-direct open of an item that needs a copy works on a
     * clone; if cloning fails the original is used. Local items need storage permission, and
     * storage 6 is refused with an info toast. The book is then opened by OpenBookTask on its own
     * thread.
     */
    public final void openBook(int position, ListItem item, int mode, boolean direct, ArrayList list) {
        clearLoadQueue();
        incrementCounter();
        if (!item.readable) {
            Toast.makeText(this, R.string.list_read_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!direct && item.needsCopy) {
            try {
                item = item.copy();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        ListItem target = item;
        if (target.storage == 1 && !FileUtils.hasStoragePermission(this)) {
            FileUtils.requestStoragePermission(this, documentPickLauncher, settingsLauncher, permissionLauncher);
            return;
        }
        int storage = target.storage;
        if (storage == 6) {
            Toast.makeText(this, R.string.info_msg7, Toast.LENGTH_SHORT).show();
            return;
        }
        // For document storage (4) the stored uri is kept when its tree id equals the last segment
        // of a persisted tree permission, which for a tree uri is that tree's document id.
        // Otherwise a tree uri is derived from the file path, and it replaces contentUri only when
        // that document exists.
        uriCheck: {
            if (storage == 4) {
                if (!checkAccess(target.path)) {
                    return;
                }
                boolean documentUri = DocumentsContract.isDocumentUri(this, Uri.parse(target.contentUri));
                DocumentFile docFile = null;
                if (documentUri) {
                    // Keep the stored uri when its tree is already persisted
                    String treeDocumentId = DocumentsContract.getTreeDocumentId(Uri.parse(target.contentUri));
                    List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
                    for (int i = 0; i < persistedUriPermissions.size(); i++) {
                        Uri uri = persistedUriPermissions.get(i).getUri();
                        if (uri != null && uri.getLastPathSegment() != null
                                && uri.getLastPathSegment().equals(treeDocumentId)) {
                            break uriCheck;
                        }
                    }
                    Uri uri = LocaleContextWrapper.getTreeUri(new File(target.path));
                    if (uri != null) {
                        docFile = DocumentFile.fromSingleUri(this, uri);
                    }
                    if (docFile != null && docFile.exists()) {
                        target.contentUri = docFile.getUri().toString();
                    }
                } else {
                    Uri uri = LocaleContextWrapper.getTreeUri(new File(target.path));
                    if (uri != null) {
                        docFile = DocumentFile.fromSingleUri(this, uri);
                    }
                    if (docFile != null && docFile.exists()) {
                        target.contentUri = docFile.getUri().toString();
                    }
                }
            }
        }
        loadingBar.setVisibility(View.VISIBLE);
        new Thread(new OpenBookTask(this, target, direct, position, list, mode)).start();
    }

    /**
     * Returns null without opening the database when sizes is empty. Otherwise the newest history
     * row (SEQ DESC, limit 1) with RECENT = 0, this parent folder and one of the listed sizes is
     * returned. The IN list is made from Arrays.toString of the sizes, e.g. [100, 250], passed
     * through StringOps.trimEnds.
     */
    public final Bookmark findLastRead(String dir, long[] sizes) {
        if (sizes.length != 0) {
            DbHelper dbHelper = DbHelper.openHistory(this, false);
            String selection = "RECENT = 0 AND PARENTPATH = ? AND SIZE IN ("
                    + StringOps.trimEnds(1, 1, Arrays.toString(sizes)) + ")";
            String[] args = {dir};
            Cursor cursor = dbHelper.db.query(true, "TB_HISTORY",
                    new String[]{"SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                    "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE", "SPREAD", "PAGEOFFSET",
                    "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"}, selection, args, null, null, "SEQ DESC", "1");
            if (cursor != null) {
                cursor.moveToFirst();
            }
            Bookmark[] entries = dbHelper.readHistory(cursor);
            dbHelper.close();
            if (entries.length > 0) {
                return entries[0];
            }
        }
        return null;
    }

    /**
     * Like loadFileEntries, but the gates are storage permission, which starts the request flow,
     * and FileUtils.checkReadable. A failed gate returns with the bar hidden and loadCounter
     * already bumped.
     */
    public final void loadDirectory(String path, boolean rebuild, boolean focus, boolean restoreScroll, Handler handler) {
        loadingBar.setVisibility(View.GONE);
        loadCounter++;
        if (!FileUtils.hasStoragePermission(this)) {
            FileUtils.requestStoragePermission(this, documentPickLauncher, settingsLauncher, permissionLauncher);
            return;
        }
        if (!FileUtils.checkLocalFolder(path, this)) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        LoadOptions options = new LoadOptions(sortMode, layoutMode, gridTextVisible, gridColumns, optFlag3, thumbSize, -1);
        Thread thread = new Thread(new ListLoadTask(this, path, options, rebuild, focus, restoreScroll, handler));
        thread.setName(String.valueOf(loadCounter));
        thread.start();
    }

    /**
     * Loads with focus off; back navigation passes its flag as restoreScroll. Storage types
     * outside 1 to 5 load nothing.
     */
    public final void loadByType(int storageType, String path, boolean rebuild, boolean restoreScroll, Handler handler) {
        if (storageType == 1) {
            loadDirectory(path, rebuild, false, restoreScroll, handler);
            return;
        }
        if (storageType == 2) {
            loadSmb1Entries(path, rebuild, false, restoreScroll, handler);
            return;
        }
        if (storageType == 5) {
            loadSmb2Entries(path, rebuild, false, restoreScroll, handler);
            return;
        }
        if (storageType == 3) {
            loadFtpEntries(path, rebuild, false, restoreScroll, handler);
            return;
        }
        if (storageType == 4) {
            loadFileEntries(path, rebuild, false, restoreScroll, handler);
        }
    }

    /**
     * Takes up to 300 of the newest entries, one per SIZE (the MAX(SEQ) of each size), with RECENT
     * = 0, newest first. Size is the identity key, so two books of equal size show once.
     * markRecentDuplicates then trims folder entries.
     */
    public final void loadHistoryRecent() {
        DbHelper dbHelper = DbHelper.openHistory(this, false);
        Cursor cursor = dbHelper.db.query(true, "TB_HISTORY",
                new String[]{"SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE", "SPREAD", "PAGEOFFSET",
                "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"},
                "RECENT = 0 AND SEQ in (SELECT MAX(SEQ) FROM TB_HISTORY GROUP BY SIZE)", null, null, null, "SEQ DESC",
                String.valueOf(300));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Bookmark[] entries = dbHelper.readHistory(cursor);
        dbHelper.close();
        ArrayList list = recentItems;
        list.clear();
        list.addAll(Arrays.asList(entries));
        markRecentDuplicates();
        finishActionMode();
        // The existing adapter is only notified when it is still the one on gridView, because
        // recentItems is the same list object; otherwise a new EntryAdapter is attached.
        if (gridAdapter != null) {
            Adapter current = gridView.getAdapter();
            BaseAdapter adapter = gridAdapter;
            if (current == adapter) {
                adapter.notifyDataSetChanged();
                showCaution(gridCautionText, list.size(), -1);
                return;
            }
        }
        EntryAdapter adapter = gridAdapter = new EntryAdapter(this, list);
        gridView.setAdapter(adapter);
        showCaution(gridCautionText, list.size(), -1);
    }
}
