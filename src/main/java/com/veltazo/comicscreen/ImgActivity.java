/*
 * Runs the full-screen reader for images and archives. On launch it reads the intent, saved state
 * and preferences into public fields, inflates the layout and picks a view pager or a recycler.
 * From basePages it builds displayPages according to pageMode, then feeds their paths to the pager
 * controller and loads entries through pageLoader, using two weak handlers as completion targets.
 * Key presses, page buttons, scroll steps and the seek bar move the current item, and each move
 * triggers preloading and, for paired pages, re-pairing. Leaving a page or file saves history,
 * sends the position to the list screen and can look up the next file or chapter. onCreate must
 * either resolve an external link or call initFromIntent before any page, menu or control method
 * touches the views that method assigns.
 */
package com.veltazo.comicscreen;

import compat.CutoutCompat;

import session.AppSession;
import session.ImageCache;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veltazo.widget.ImagePhotoView;
import com.veltazo.widget.ImageRecyclerView;
import com.veltazo.widget.ImageScrollViewH;
import com.veltazo.widget.ImageScrollViewV;
import com.veltazo.widget.ImageSeekBar;
import com.veltazo.widget.ImageToolbar;
import com.veltazo.widget.ImageViewPager;
import com.veltazo.widget.LinearAdLayout;
import com.veltazo.widget.LoadingProgressBar;
import com.veltazo.widget.MenuViewPager;
import com.veltazo.widget.RangeSeekBar;

import compat.CompatActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import callback.IndexedCallback;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.opencv.core.Core;

import common.KeptZoomTask;
import common.ViewerUtils;
import common.StorageUtils;
import common.PageSource;
import common.PageLoadRunnable;
import common.RunnableWrapper;
import common.PageDecoder;
import common.NetworkPageSource;

import dialog.BookmarkSnackbar.BookmarkListObserver;
import dialog.BookmarkSnackbar;
import dialog.ArchiveResumeDialog;
import dialog.NextFileTask;
import dialog.HardKeyDialog.HardKeyItem;
import dialog.OptionDialog;
import dialog.DividerDecoration;
import dialog.BookmarkSnackbar.BookmarkListAdapter;
import dialog.BookmarkSnackbar.BookmarkLongClickListener;

import imgviewer.WallClickListener;
import imgviewer.PageRecyclerAdapter;
import imgviewer.PageTextRunnable;
import imgviewer.TopMenuAdapter;
import imgviewer.PendingPageHandler;
import imgviewer.PageViewTask;
import imgviewer.RecyclerTouchListener;
import imgviewer.MenuButtonListener;
import imgviewer.ChapterHandler;
import imgviewer.PageHolder;
import imgviewer.ActivityCallback;
import imgviewer.PageGestureListener;
import imgviewer.ChapterLoadTask;
import imgviewer.ImgNetworkCallback;
import imgviewer.ResultCallback;
import imgviewer.ImgHandler;
import imgviewer.SettingCallback;
import imgviewer.ImgRunnable;
import imgviewer.ImagePagerAdapter;
import imgviewer.DrawerFragment;
import imgviewer.ViewTouchListener;
import imgviewer.MenuPageListener;
import imgviewer.MotionTouchListener;

import pager.PagerView;

/**
 * Keeps nearly all reader state in public fields. The many callback, runnable and listener classes
 * built with this activity read and change those fields directly. Page data flows one way:
 * basePages is arranged into displayPages, and displayPages is flattened into pagePaths and
 * pageCount. Every method that rearranges pages must refresh all three together, or the load
 * helpers will index the wrong entries.
 */
public class ImgActivity extends CompatActivity {
    public static final int INITIAL_STATE;
    /**
     * Read from the is_inapp_menu_area preference. The menu button is shown only when this flag
     * and inAppUser are both true; updateMenuVisibility applies that rule.
     */
    public boolean menuAreaEnabled;
    public int chapterStartPage;
    public ImageButton paddingButton;
    public int iconScrollVertRight;
    /**
     * Holds the menu button geometry from settings. Element 0 works as an on/off flag, and a value
     * of 0 hides the button. Elements 1 to 4 are left, top, width and height as fractions of the
     * pager size. For example, {1, 0.25, 0.25, 0.5, 0.5} on a 1080x1920 pager gives a 540x960
     * button with margins 270 and 480.
     */
    public float[] menuAreaRect;
    /**
     * Start position taken from the ListDirItem. When the activity is recreated, initFromIntent
     * replaces it with the value from the saved HistItem or from page_no. startSpread and
     * startOffset are set alongside it in both cases.
     */
    public int startPage;
    public ImageButton pageLayoutButton;
    public int iconScrollVertLeft;
    public String themeKey;
    public int startSpread;
    public ImageButton bookmarkButton;
    public int iconScreenRotation;
    public boolean saveHistoryEnabled;
    public float startOffset;
    public boolean statusBarVisible;
    public int iconLockOff;
    public boolean immersiveMode;
    /**
     * Daemon thread started at the end of initFromIntent. getDrawerFragment joins it before
     * building the drawer, so drawer creation waits for that work unless the join is interrupted.
     */
    public Thread loaderThread;
    public boolean brightnessManual;
    public int iconLockOn;
    public boolean keepScreenOn;
    public int brightnessLevel;
    public int iconPageLayoutOff;
    public boolean recyclerDividerEnabled;
    public Button menuButton;
    public int iconPageLayout1;
    public boolean cutoutPortrait;
    public loader.AdLoader adLoader;
    public ImageButton nextButton;
    public int iconPageLayout2;
    public boolean cutoutLandscape;
    public Animation nextAnimation;
    public int iconPageLayoutAuto;
    /**
     * Decides how openFileItem resumes an archive that has a saved position. 0 asks the user
     * through ArchiveResumeDialog. 1 opens at the saved page. 2 sets the chapter and page fields
     * to -1 and null before opening, so no saved position is used.
     */
    public int nextArchiveMode;
    public ads.AdManager smallestWidthHelper;
    public model.ListDirItem listDirItem;
    public int iconCropOff;
    /**
     * Takes a value from 0 to 3. In pager mode, 1 wraps images that are flatter than the view in a
     * horizontal scroll, and 2 wraps images that are taller than the view in a vertical scroll
     * (see arrangeImageView). The same value also chooses the loader scale mode and the layout
     * mode. The options menu shows 1, 2 and 3 with the height, width and stretch icons.
     */
    public int fitScreenMode;
    public link.ExternalLinkHelper linkHelper;
    public Intent launchIntent;
    public int iconCropOn;
    /**
     * True selects the ImageViewPager and false the ImageRecyclerView (see setupPagerView). Many
     * methods branch on whether pagerView is a RecyclerView rather than reading this flag, so the
     * two must agree.
     */
    public boolean pagerMode;
    /**
     * Handlers passed to every PageSource call as the completion targets. Each is given only a
     * WeakReference to this activity, so a load that is still pending does not keep the activity
     * reachable.
     */
    public base.WeakHandler pageHandler;
    public DrawerFragment drawerFragment;
    public int iconScalePinOff;
    public boolean readLeftToRight;
    public base.WeakHandler pageDoneHandler;
    public LinearLayout drawerContainer;
    public int iconScalePinOn;
    public boolean verticalScroll;
    public PageHolder pageHolder;
    public int iconFilterOff;
    public boolean orientSensor;
    /**
     * Set by scheduleLoad when there are no display pages or no pager controller yet. It carries
     * the requested mode, index, spread and offset for a later jump. A newer request replaces the
     * older one.
     */
    public PendingPageHandler pageLoadTask;
    public imgviewer.GalleryFragment galleryFragment;
    public int iconFilterOn;
    public boolean orientLock;
    /**
     * Rebuilt together with pageCount from displayPages.toPathArray() after every rearrangement.
     * The load helpers index it by display position, so it must stay in step with displayPages.
     */
    public String[] pagePaths;
    public LinearLayout galleryLayout;
    public int iconPaddingOff;
    /**
     * The value 1 is treated as portrait throughout this file: in arrangeImageView, in the cutout
     * mode and in the page-button wall. This matches the Configuration orientation values, where 2
     * is landscape.
     */
    public int currentOrientation;
    public int pageCount;
    public int iconPaddingOn;
    public boolean reversePortrait;
    public ViewGroup pageButtonBlock;
    public long lastEventTime;
    public boolean reverseLandscape;
    public TextView minusButtonView;
    public TextView plusButtonView;
    public boolean autoCropEnabled;
    public Menu optionsMenu;
    public databinding.ActivityImgBinding binding;
    public ActivityResultLauncher cropLauncher;
    public float[] cropMargins;
    public ActivityResultLauncher chkLauncher;
    public int cropPadVertical;
    public boolean pageButtonsEnabled;
    public int cropPadHorizontal;
    public boolean pageButtonsBothPlus;
    public int backgroundColor;
    public boolean pageButtonsSwapped;
    public boolean pageButtonsKeepRotation;
    public session.AppSession session;
    public dialog.AdBannerView adBannerView;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Chooses which page-button layout setupPageButtons inflates: 0 the horizontal block, 1 the
     * vertical block, 2 the horizontal side layout, 3 the vertical side layout. applyRotation and
     * setupPageButtons rotate only layouts 0 and 2.
     */
    public int pageButtonLayout;
    public pager.PagerController pagerController;
    public boolean pageButtonsBottom;
    public ViewGroup pagerView;
    public boolean pageButtonsLeft;
    public float pageButtonAlpha;
    public com.nostra13.universalimageloader.core.DisplayImageOptions thumbOptions;
    public float pageButtonSize;
    public boolean pageButtonSizeEnabled;
    public int callActivity;
    public LinearLayout contentLayout;
    public int scrollStepDp;
    public Uri dataUri;
    public ImageToolbar toolbarView;
    public GestureDetector gestureDetector;
    public LoadingProgressBar loadingBar;
    public int callPageMode;
    public TextView tutorialMsg;
    public boolean lightUpdated;
    public LinearLayout seekBarLayout;
    public boolean fromNextButton;
    public CoordinatorLayout snackbarLayout;
    public boolean bookmarkUpdated;
    public TextView pageNumberText;
    public viewer.ViewerState viewerState;
    /**
     * Wall height in tenths of a percent of the pager height. setWallHeight divides the value by
     * 1000 and caps it at 300. The default of 100 therefore gives 10%, and anything above 300
     * gives 30%.
     */
    public int softkeyWallPercent;
    public int paddingColor;
    public ImageSeekBar pageSeekBar;
    public long adFreezeDelay;
    public int paddingMode;
    public MenuViewPager menuPager;
    public boolean adAbuse;
    public model.Settings settings;
    public TopMenuAdapter topMenuAdapter;
    public int[] pageSizes;
    public boolean adGdpr;
    public ImageButton directionButton;
    public int adSize;
    public ImageButton rotationButton;
    /**
     * Comes from remote config. When the value is positive and the user has no in-app status,
     * hiding the controls schedules ImgRunnable 4 to run five seconds later.
     */
    public int timerSeconds;
    public ImageButton lockButton;
    public boolean inAppUser;
    public ImageButton cropButton;
    public int iconPagerRight;
    public ImgNetworkCallback networkCallback;
    public boolean inAppFirstHide;
    public int compressType;
    public ImageButton fitScreenButton;
    public int iconPagerLeft;
    public file.MediaObserver contentObserver;
    public boolean inAppPrevHide;
    public int storageType;
    public ImageButton scaleLockButton;
    public int iconScrollHoriRight;
    public boolean inAppNextHide;
    public int chapterIndex;
    public ImageButton filterButton;
    public int iconScrollHoriLeft;
    /**
     * Reset on every onResume. onBackPressed measures the time since then to decide whether the
     * purchase dialog may appear.
     */
    public long screenOnTime = System.currentTimeMillis();
    public boolean initialized = false;
    public boolean nativeLibError = false;
    /**
     * Set just before leaving through finishWithResult or openNextActivity. Both of those already
     * save history, so onDestroy checks this flag to avoid saving a second time.
     */
    public boolean finishing = false;
    /**
     * True from onSaveInstanceState until the next onPause. While it is set, onDestroy skips its
     * own history save because the saved-state path has already stored one.
     */
    public boolean stateSaved = false;
    /**
     * Controls how basePages become display items (see updatePageList). 0 shows pages as they are.
     * 1 splits type-2 pages into two halves with spreads 1 and 2. 2 pairs consecutive pages into
     * one item.
     */
    public int pageMode = 0;
    public boolean cropWhiteOnly = false;
    public boolean cropBlackOnly = false;
    public boolean cropKeepAspect = false;
    public boolean scaleLocked = false;
    /**
     * Zoom kept while scaleLocked is true. Values above 1 make arrangeImageView and
     * adjustPhotoView re-apply the zoom. Unlocking in setScaleLock resets the value to 1.
     */
    public float scaleValue = 1.0F;
    public boolean filterGray = false;
    public boolean filterContrast = false;
    public boolean filterUpscale = false;
    public int upscaleMode = 0;
    public boolean filterSharp = false;
    public int sharpLevel = 0;
    public boolean filterInvert = false;
    public boolean filterNight = false;
    public int nightLevel = 0;
    public boolean filterActive = false;
    /**
     * Double-tap zoom settings read by the page views (widget/ImagePhotoView): the mode (0 off)
     * and the zoom in percent, read from set_img_doubleTap_mode/_scale by ImgHandler.loadDoubleTap
     * at the start and after the double-tap dialog.
     */
    public int doubleTapZoomMode = 0;
    public int doubleTapZoomPercent = 180;
    public boolean paddingEnabled = false;
    public float paddingRatio = 0.0F;
    public String parentPath = null;
    public String fileName = null;
    public String fileSizeText = null;
    public boolean archiveMode = false;
    public String watchedPath = null;
    public String sessionPath = null;
    /**
     * Source that loads and refreshes page entries. onDestroy closes it, and also shuts it down
     * when it is a NetworkPageSource.
     */
    public PageSource pageLoader = null;
    /**
     * sourcePages supplies the cover copy and the full page count for history and bookmarks.
     * basePages is the list that updatePageList and updateSortedPages arrange. displayPages is the
     * arranged result the pager shows; each rearrangement replaces it with a new list rather than
     * editing it in place.
     */
    public model.PageList sourcePages = new model.PageList();
    public model.PageList basePages = new model.PageList();
    public model.PageList displayPages = new model.PageList();
    /**
     * List of ChapterItem entries indexed by chapterIndex. A chapterIndex above 0 makes
     * openNextFile move to the next chapter and makes createHistoryItem record a chapter name.
     */
    public ArrayList chapters = new ArrayList<>();
    public final com.nostra13.universalimageloader.core.listener.ImageLoadingListener decodeListener = new imageloader.DecodeListener(this, 3);
    public final ActivityCallback pageCallback = new ActivityCallback(this);
    public final ResultCallback resultCallback = new ResultCallback(this);
    public final SettingCallback displayCallback = new SettingCallback(this, 4);
    public final ActivityCallback secondaryCallback = new ActivityCallback(this);
    public final SettingCallback findImageCallback = new SettingCallback(this, 5);
    public decode.ExecutorHolder executorHolder = null;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
    public final com.nostra13.universalimageloader.core.listener.ImageLoadingListener thumbListener = new com.veltazo.file.FadeInImageListener();
    public boolean controlsVisible = true;
    /**
     * Starts at -1, so the first preloadAdjacent call with any non-negative index takes the
     * forward branch.
     */
    public int lastPreloadIndex = -1;
    public boolean drawerActive = true;
    /**
     * Key codes mapped to navigation actions, stored as decimal strings. dispatchKeyEvent,
     * onKeyDown and onKeyUp look keys up with String.valueOf(keyCode), so numeric entries would
     * never match.
     */
    public HashSet nextKeys = new HashSet<>();
    public HashSet prevKeys = new HashSet<>();
    public HashSet forwardKeys = new HashSet<>();
    public HashSet backKeys = new HashSet<>();
    public HashSet volumeKeys = new HashSet<>();
    public final HashSet loadingPages = new HashSet<>();
    public final HashSet loadedPages = new HashSet<>();
    public final HashSet failedPages = new HashSet<>();
    public final HashSet pendingPages = new HashSet<>();
    public final HashSet decodedPages = new HashSet<>();
    public final HashSet cachedPages = new HashSet<>();
    public final arrange.PageArranger pageArranger = new arrange.PageArranger(16);
    /**
     * Number of progress-tracked loads started by loadPageWithProgress. The refresh menu item
     * resets it to 0 when pageLoader.cancelAll() reports success.
     */
    public int pendingLoads = 0;
    public final Set activeLoads = Collections.synchronizedSet(new HashSet<>());
    public int loadCounter = 0;
    /**
     * Per-instance state created in the constructor. onConfigurationChanged sets its pendingLayout
     * flag before registering the layout callback that handles the new configuration.
     */
    public final item.ConfigState stateHolder;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * stateHolder is final, so it has to be assigned here. It starts with mode 0.
     */
    public ImgActivity() {
        item.ConfigState state = new item.ConfigState();
        state.mode = 0;
        stateHolder = state;
    }

    /**
     * The root path "/" is returned unchanged because it has no last segment to take. Any other
     * path yields its last segment, so /books/a/vol1.zip gives vol1.zip.
     */
    public static String fileName(String path) {
        if (path.equals("/")) {
            return path;
        }
        return new File(path).getName();
    }

    /**
     * Sizes the image's parent, not the image, so its height matches the image scaled to the
     * available width. With a measured pager width of 1000 and paddingRatio 0.1, the width is 900.
     * In pageMode 2 a portrait or square image gets half of that, 450. fitSize bounds the image to
     * that width with no height limit, and the fitted height becomes the parent's height.
     */
    public static void adjustViewHeight(ImgActivity activity, View view, int imageWidth, int imageHeight) {
        View parent = (View) view.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        boolean paddingEnabled = activity.paddingEnabled;
        ViewGroup pager = activity.pagerView;
        int width;
        if (paddingEnabled) {
            width = (int) (((PagerView) pager).getMeasuredWidth() - ((PagerView) activity.pagerView).getMeasuredWidth() * activity.paddingRatio);
        } else {
            width = ((PagerView) pager).getMeasuredWidth();
        }
        layoutParams.height = ViewerUtils.fitSize(imageWidth, imageHeight,
                activity.pageMode == 2 && imageWidth <= imageHeight ? width / 2 : width, Integer.MAX_VALUE).height;
        parent.setLayoutParams(layoutParams);
    }

    /**
     * Horizontal counterpart of adjustViewHeight. The available pager height, reduced by
     * paddingRatio when padding is on, bounds the image with unlimited width. The fitted width
     * goes into the parent's layout params. For example, a 1920-pixel pager with ratio 0.05 leaves
     * 1824 pixels.
     */
    public static void adjustViewWidth(ImgActivity activity, View view, int imageWidth, int imageHeight) {
        View parent = (View) view.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        boolean paddingEnabled = activity.paddingEnabled;
        ViewGroup pager = activity.pagerView;
        layoutParams.width = ViewerUtils.fitSize(imageWidth, imageHeight, Integer.MAX_VALUE,
                paddingEnabled
                ? (int) (((PagerView) pager).getMeasuredHeight() - ((PagerView) activity.pagerView).getMeasuredHeight() * activity.paddingRatio)
                : ((PagerView) pager).getMeasuredHeight()).width;
        parent.setLayoutParams(layoutParams);
    }

    /**
     * Looks the button up on first use and applies its visibility rule once. Nothing else happens
     * unless the button is VISIBLE (0). A zero flag in menuAreaRect sets it GONE (8). Otherwise
     * the stored fractions are scaled by the current pager size, which falls back to the screen
     * size before layout.
     */
    public static void updateMenuButton(ImgActivity activity) {
        if (activity.menuButton == null) {
            activity.menuButton = (Button) activity.findViewById(R.id.img_btn_menu);
            activity.updateMenuVisibility();
        }
        View view = activity.menuButton;
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        float[] area = activity.menuAreaRect;
        if (area[0] == 0.0F) {
            activity.menuButton.setVisibility(View.GONE);
            return;
        }
        float left = area[1];
        float top = area[2];
        float width = area[3];
        float height = area[4];
        float pagerWidth = activity.getPagerWidth();
        float pagerHeight = activity.getPagerHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.menuButton.getLayoutParams();
        layoutParams.width = (int) (width * pagerWidth);
        layoutParams.height = (int) (height * pagerHeight);
        layoutParams.leftMargin = (int) (left * pagerWidth);
        layoutParams.topMargin = (int) (top * pagerHeight);
        activity.menuButton.setLayoutParams(layoutParams);
        activity.menuButton.requestLayout();
    }

    /**
     * Pads one side of the pager by paddingRatio times its width, choosing the side from the
     * current item's spread (key 106) and the reading direction. Left to right, spread 2 gets left
     * padding and spreads 0 and 1 get right padding. Right to left, spread 1 gets left padding and
     * spreads 0 and 2 get right padding. applyRotation turns the pager 180 degrees for
     * right-to-left reading, so the side seen on screen is the opposite one.
     */
    public static void updatePagePadding(ImgActivity activity) {
        int padding = (int) (((PagerView) activity.pagerView).getMeasuredWidth() * activity.paddingRatio);
        int spread = (Integer) activity.displayPages.getValue(((PagerView) activity.pagerView).getCurrentItem(), 106);
        if (activity.readLeftToRight) {
            if (spread != 1 && spread != 0) {
                ((PagerView) activity.pagerView).setPadding(padding, 0, 0, 0);
                return;
            }
            ((PagerView) activity.pagerView).setPadding(0, 0, padding, 0);
            return;
        }
        if (spread != 2 && spread != 0) {
            ((PagerView) activity.pagerView).setPadding(padding, 0, 0, 0);
            return;
        }
        ((PagerView) activity.pagerView).setPadding(0, 0, padding, 0);
    }

    /**
     * Splits the padding evenly across both edges of the recycler. When scrolling vertically the
     * padding comes from the width and goes left and right; otherwise it comes from the height and
     * goes top and bottom. A 1000-pixel-wide recycler with ratio 0.1 gets 50 on each side. Every
     * item is then notified with payload 0 (vertical) or 1 (horizontal).
     */
    public static void updatePageBlockPadding(ImgActivity activity) {
        boolean vertical = activity.verticalScroll;
        ViewGroup pager = activity.pagerView;
        if (vertical) {
            int padding = (int) (((PagerView) pager).getMeasuredWidth() * activity.paddingRatio);
            View viewRecycler = ((PagerView) activity.pagerView).getViewRecycler();
            int half = padding / 2;
            viewRecycler.setPadding(half, 0, half, 0);
            RecyclerView.Adapter adapter = activity.pagerController.getAdapter();
            int length = ((PageRecyclerAdapter) activity.pagerController.getAdapter()).pages.length;
            Integer payload = 0;
            adapter.notifyItemRangeChanged(0, length, payload);
            return;
        }
        int padding = (int) (((PagerView) pager).getMeasuredHeight() * activity.paddingRatio);
        View viewRecycler = ((PagerView) activity.pagerView).getViewRecycler();
        int half = padding / 2;
        viewRecycler.setPadding(0, half, 0, half);
        RecyclerView.Adapter adapter = activity.pagerController.getAdapter();
        int length = ((PageRecyclerAdapter) activity.pagerController.getAdapter()).pages.length;
        Integer payload = 1;
        adapter.notifyItemRangeChanged(0, length, payload);
    }

    /**
     * Jumps to a page number. It rebuilds displayPages for that page, then finds the display item
     * that holds it as either the primary or the pair page. Storages 2 and 5 load the neighbours
     * quietly. Other storages go through loadPage, which chooses progress loading, local
     * loading or nothing. The paths are handed to the controller before moveTo, so the pager moves
     * within the rebuilt list.
     */
    public static void showPage(ImgActivity activity, int pageNo) {
        activity.updatePageList(pageNo);
        int index = activity.displayPages.indexOfEither(100, 107, pageNo);
        int storage = activity.storageType;
        if (storage != 2 && storage != 5) {
            activity.loadPage(index - 1);
            activity.loadPage(index);
            activity.loadPage(index + 1);
            if (activity.paddingEnabled) {
                activity.loadPage(index + 2);
                activity.loadPage(index - 2);
            }
        } else {
            activity.loadPageQuietly(activity.pageLoader, index - 1);
            activity.loadPageQuietly(activity.pageLoader, index);
            activity.loadPageQuietly(activity.pageLoader, index + 1);
            if (activity.paddingEnabled) {
                activity.loadPageQuietly(activity.pageLoader, index + 2);
                activity.loadPageQuietly(activity.pageLoader, index - 2);
            }
        }
        activity.pagerController.setPaths(activity.pagePaths);
        activity.pagerController.refresh();
        ((PagerView) activity.pagerView).moveTo(0.0F, index);
        activity.updatePageText(index);
        activity.updateSeekBar(index);
        activity.loadPageQuietly(activity.pageLoader, index + 2);
        if (activity.galleryFragment == null) {
            return;
        }
        activity.getGalleryFragment().refresh();
    }

    /**
     * Clears the per-page tags so a reused view does not keep the previous page's spread, uri,
     * sample size, crop rect or region flag.
     */
    public static void clearViewTags(ImgActivity activity, ImageView view) {
        view.setTag(R.id.tag_img_spread, null);
        view.setTag(R.id.tag_img_uri, null);
        view.setTag(R.id.tag_img_insamplesize, null);
        view.setTag(R.id.tag_img_crop_rect, null);
        view.setTag(R.id.tag_img_isReadableRegion, null);
    }

    /**
     * Creates the shared options on first use, then replaces them with a copy of the chosen scale
     * on every call. The returned object is the shared field itself. In pager mode, fitScreenMode 2
     * maps to 7, 1 maps to 8 and anything else to 9. The recycler uses 7 when scrolling vertically
     * and 8 when scrolling horizontally. 9 (fit the screen) decodes to the view's size; 7 and 8
     * (fit width, fit height: the page may scroll) keep the full size.
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getLoaderOptions(ImgActivity activity) {
        if (activity.displayOptions == null) {
            activity.initImageOptions();
        }
        com.nostra13.universalimageloader.core.DisplayImageOptions options = activity.displayOptions;
        boolean pager = activity.pagerMode;
        int scaleMode = 8;
        if (pager) {
            int fitMode = activity.fitScreenMode;
            if (fitMode != 2) {
                if (fitMode != 1) {
                    scaleMode = 9;
                }
            } else {
                scaleMode = 7;
            }
        } else if (activity.verticalScroll) {
            scaleMode = 7;
        }
        options = activity.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(options)
                .imageScaleType(scaleMode == 9 ? ImageScaleType.EXACTLY : ImageScaleType.NONE_SAFE).build();
        return options;
    }

    /**
     * Classifies a file from its header. It returns 0 for a plain decode or when the header cannot
     * be read or gives no type or width. It returns 1 when region decoding is needed, and 2 for
     * animated or probed formats on API 28 and later.
     */
    public static int detectImageType(ImgActivity activity, String path) {
        io.FileOpener opener = new io.FileOpener(path);
        if (opener.open()) {
            decode.ImageInfo info = misc.ImageHeaders.readInfo(opener);
            String mimeType = info.mimeType;
            if (mimeType != null) {
                int width = info.width;
                if (width != 0) {
                    int height = info.height;
                    int maxSize = activity.session.maxImageSize;
                    // The method returns 1 when the image exceeds session.maxImageSize on either
                    // side and the opener supports region decoding. For example, 5000x3000 against
                    // a limit of 4096, with support, gives 1. Images that fit, or files without
                    // region support, go on to the next checks.
                    if (width <= maxSize && height <= maxSize || !ViewerUtils.supportsRegionDecode(opener)) {
                        ViewGroup pager = activity.pagerView;
                        // A recycler zoomed beyond 1.15 also takes the region path when it is
                        // supported, even for images within the size limit.
                        if (!(pager instanceof RecyclerView)
                                || !(((PagerView) pager).getViewRecycler().getCurrentScale() > 1.15F)
                                || !ViewerUtils.supportsRegionDecode(opener)) {
                            int sdkInt = Build.VERSION.SDK_INT;
                            // On API 28 and later, GIF files and animated WebP files both return
                            // 2.
                            if ((sdkInt < 28 || !mimeType.toLowerCase().endsWith("gif"))
                                    && (sdkInt < 28 || !mimeType.toLowerCase().endsWith("webp")
                                    || !misc.ImageHeaders.isAnimatedWebp(opener))) {
                                // For AVIF on API 28 and later, only the first 64 bytes are read
                                // and probed. An AvifProbe result of 2 returns 2. Any other
                                // result, or a read error, falls through to 0.
                                if (sdkInt >= 28 && mimeType.toLowerCase().endsWith("avif")) {
                                    try {
                                        FileInputStream fileInputStream = new FileInputStream(opener.getFile());
                                        byte[] header = new byte[64];
                                        fileInputStream.read(header);
                                        ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
                                        int avifType = decode.AvifProbe.detect(headerStream);
                                        headerStream.close();
                                        fileInputStream.close();
                                        if (avifType == 2) {
                                            opener.close();
                                            return 2;
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                opener.close();
                                return 0;
                            }
                            opener.close();
                            return 2;
                        }
                    }
                    opener.close();
                    return 1;
                }
            }
            opener.close();
        }
        return 0;
    }

    /**
     * Storages 2, 5 and 3 show the loading bar before decoding starts. The PageLoadRunnable is
     * posted to the image view, so it runs later on the main thread. It receives the current
     * layout mode and both callbacks.
     */
    public static void postImageLoad(ImgActivity activity, PageDecoder decoder, ImageView imageView, int index, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        int storage = activity.listDirItem.storage;
        if (storage == 2 || storage == 5 || storage == 3) {
            activity.loadingBar.setVisibility(View.VISIBLE);
        }
        View pagerRoot = ((PagerView) activity.pagerView).getView();
        int layoutMode = activity.getLayoutMode();
        ActivityCallback callback = activity.pageCallback;
        SettingCallback findCallback = activity.findImageCallback;
        imageView.post(new PageLoadRunnable(decoder, activity, pagerRoot, imageView, index, layoutMode, listener, callback, findCallback));
    }

    /**
     * Synchronized on the activity so that concurrent callers do not race while loading native
     * code. If OpenCV's Core answers, the library is already loaded. Otherwise ndk_comicscreen is
     * loaded. ImgRunnable 8 is posted to the main thread only when both attempts fail, and the
     * nativeLibError flag limits that post to the first failure.
     */
    public static void loadNativeLibs(ImgActivity activity) {
        synchronized (activity) {
            try {
                Core.getBuildInformation();
                return;
            } catch (Exception | UnsatisfiedLinkError error) {
                error.printStackTrace();
            }
            try {
                System.loadLibrary("ndk_comicscreen");
                return;
            } catch (Exception | UnsatisfiedLinkError error) {
                error.printStackTrace();
            }
            if (!activity.nativeLibError) {
                new Handler(Looper.getMainLooper()).post(new ImgRunnable(activity, 8));
            }
            activity.nativeLibError = true;
        }
    }

    /**
     * Sizes under 2048 are returned unchanged. On screens denser than 490 dpi horizontally, the
     * size shrinks by 490/xdpi. At 560 dpi, 4096 becomes 3584. At 700 dpi the ratio is 0.7, which
     * is raised to 0.8, giving 3276.
     */
    public static int getMaxSize(ImgActivity activity, int size) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        if (2048 <= size) {
            float xdpi = displayMetrics.xdpi;
            if (xdpi > 490.0F) {
                float ratio = 490.0F / xdpi;
                // Scale down on very dense screens, but never below 80%
                return (int) (size * (0.8F > ratio ? 0.8F : ratio));
            }
        }
        return size;
    }

    /**
     * Wraps a page image in a scroll view when the fit mode leaves it larger than the screen in
     * one direction, then applies reading direction and kept zoom. Portrait (currentOrientation 1)
     * uses vertical scrolling and landscape uses horizontal scrolling. An image already inside the
     * matching scroll view is left where it is, so repeated calls do not nest wrappers.
     */
    public static void arrangeImageView(ImgActivity activity, ImageView imageView, int imageWidth, int imageHeight) {
        if (imageView != null) {
            ViewParent parent = imageView.getParent();
            boolean portrait;
            if (activity.currentOrientation == 1) {
                portrait = true;
            } else {
                portrait = false;
            }
            int fitMode = activity.fitScreenMode;
            // Fit mode 0 in portrait wraps only images more than twice as tall as they are wide.
            // The max height is then set to 65% of the scaled height. A 1000-pixel-wide view
            // showing a 1000x3000 image is capped at 1950.
            if (fitMode == 0 && portrait) {
                if (imageHeight > imageWidth * 2 && !(parent instanceof ImageScrollViewV)) {
                    LinearLayout linearLayout = (LinearLayout) parent;
                    ImageScrollViewV scrollViewV = new ImageScrollViewV(activity);
                    wrapInScrollView(linearLayout, scrollViewV, imageView);
                    if (imageHeight > 15000) {
                        scrollViewV.setVerticalScrollBarEnabled(true);
                    }
                    imageView.setMaxHeight(imageView.getWidth() * imageHeight / imageWidth * 65 / 100);
                }
            } else if (fitMode == 1 && !portrait) {
                // Fit mode 1 in landscape wraps the image when it is flatter than the view, that
                // is, when its height-to-width ratio is below the view's.
                if (!(parent instanceof ImageScrollViewH)
                        && (float) imageHeight / imageWidth < (float) imageView.getMeasuredHeight() / imageView.getMeasuredWidth()) {
                    ViewGroup group = (LinearLayout) parent;
                    ImageScrollViewH scrollViewH = new ImageScrollViewH(activity);
                    scrollViewH.setHorizontalScrollBarEnabled(false);
                    scrollViewH.setDefaultFocusHighlightEnabled(false);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    group.removeView(imageView);
                    // Pair views carry tags of 100000 or more. They are added after the existing
                    // children with the id img_scroll_sub. Primary views go first with img_scroll,
                    // which is the id goPrevious and goNext look up.
                    if (((Integer) imageView.getTag()).intValue() >= 100000) {
                        group.addView(scrollViewH, group.getChildCount(), layoutParams);
                        scrollViewH.setId(R.id.img_scroll_sub);
                    } else {
                        group.addView(scrollViewH, 0, layoutParams);
                        scrollViewH.setId(R.id.img_scroll);
                    }
                    scrollViewH.setFillViewport(true);
                    scrollViewH.addView(imageView);
                    imageView.setAdjustViewBounds(true);
                }
            } else if (fitMode == 2 && portrait && !(parent instanceof ImageScrollViewV)
                    && (float) imageHeight / imageWidth > (float) imageView.getMeasuredHeight() / imageView.getMeasuredWidth()) {
                // Fit mode 2 in portrait wraps images whose height-to-width ratio is above the
                // view's, so the full width shows and the height scrolls.
                LinearLayout linearLayout = (LinearLayout) parent;
                ImageScrollViewV scrollViewV = new ImageScrollViewV(activity);
                wrapInScrollView(linearLayout, scrollViewV, imageView);
                // Images taller than 15000 pixels get a visible vertical scrollbar.
                if (imageHeight > 15000) {
                    scrollViewV.setVerticalScrollBarEnabled(true);
                }
            }
            ViewParent newParent = imageView.getParent();
            // In fit mode 1, a ScrollEndRunnable is posted when the pager stands beyond this
            // view's page. The page is the tag, less 100000 for pair views. The code passes 0 when
            // the scroll view is the direct parent and 1 when it is the grandparent. The
            // direct-parent case is skipped while the scale is locked.
            if (activity.fitScreenMode == 1) {
                ViewParent grandParent = newParent.getParent();
                if (newParent instanceof ImageScrollViewH) {
                    int currentItem = ((PagerView) activity.pagerView).getCurrentItem();
                    int tag = (Integer) imageView.getTag();
                    if (currentItem > (tag >= 100000 ? tag - 100000 : tag) && !activity.scaleLocked) {
                        ImageScrollViewH scrollViewH = (ImageScrollViewH) newParent;
                        scrollViewH.post(new imgviewer.ScrollEndRunnable(scrollViewH, 0));
                    }
                } else if (grandParent instanceof ImageScrollViewH) {
                    int currentItem = ((PagerView) activity.pagerView).getCurrentItem();
                    int tag = (Integer) imageView.getTag();
                    if (currentItem > (tag >= 100000 ? tag - 100000 : tag)) {
                        ImageScrollViewH scrollViewH = (ImageScrollViewH) grandParent;
                        scrollViewH.post(new imgviewer.ScrollEndRunnable(scrollViewH, 1));
                    }
                }
            }
            // Right-to-left reading rotates by 180 degrees, which cancels the pager's own
            // rotation. For a vertical scroll parent the whole scroll view is rotated; for a
            // horizontal scroll parent or a plain parent, the image itself is rotated. With a
            // locked zoom above 1, the zoom is restored through a posted ZoomRestoreRunnable, or
            // for plain parents through adjustPhotoView.
            boolean inVerticalScroll = newParent instanceof ImageScrollViewV;
            boolean leftToRight = activity.readLeftToRight;
            if (inVerticalScroll) {
                View scrollView = (ImageScrollViewV) newParent;
                if (!leftToRight) {
                    scrollView.setRotation(180.0F);
                }
                if (activity.scaleLocked && activity.scaleValue > 1.0F) {
                    scrollView.post(new imgviewer.ZoomRestoreRunnable(activity, imageView, 0));
                    return;
                }
            } else if (newParent instanceof ImageScrollViewH) {
                if (!leftToRight) {
                    imageView.setRotation(180.0F);
                }
                if (activity.scaleLocked && activity.scaleValue > 1.0F) {
                    ((View) newParent).post(new imgviewer.ZoomRestoreRunnable(activity, imageView, 1));
                    return;
                }
            } else {
                if (!leftToRight) {
                    imageView.setRotation(180.0F);
                }
                if (activity.scaleLocked && activity.scaleValue > 1.0F) {
                    activity.adjustPhotoView((ImagePhotoView) imageView);
                }
            }
        }
    }

    /**
     * Moves the image into the new scroll view and gives the wrapper the image's layout params, so
     * it takes the image's place. The image then fills the width of the fill-viewport scroll view
     * and adjusts its height to its bounds.
     */
    public static void wrapInScrollView(LinearLayout linearLayout, ImageScrollViewV scrollViewV, ImageView imageView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearLayout.removeView(imageView);
        if (((Integer) imageView.getTag()).intValue() >= 100000) {
            linearLayout.addView(scrollViewV, linearLayout.getChildCount(), layoutParams);
            scrollViewV.setId(R.id.img_scroll_sub);
        } else {
            linearLayout.addView(scrollViewV, 0, layoutParams);
            scrollViewV.setId(R.id.img_scroll);
        }
        scrollViewV.setFillViewport(true);
        scrollViewV.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Resolves ids from the view binding instead of the view tree, and inflates a binding first if
     * none exists. initFromIntent later replaces the binding with the one it sets as content, so
     * calls made before that return views from a binding that is then dropped. Unknown ids return
     * null. The bottom ad layout is returned directly.
     */
    public final View findBindingView(int viewId) {
        if (binding == null) {
            binding = databinding.ActivityImgBinding.inflate(getLayoutInflater());
        }
        databinding.ActivityImgBinding views = binding;
        View view = viewId == android.R.id.content ? views.root : null;
        if (viewId == R.id.toolbar) {
            view = views.toolbar;
        }
        if (viewId == R.id.toolbar_progress) {
            view = views.toolbarProgress;
        }
        if (viewId == R.id.img_toolbar_layout) {
            view = views.toolbarLayout;
        }
        if (viewId == R.id.toolbar_progress_h) {
            view = views.toolbarProgressH;
        }
        if (viewId == R.id.img_menu_indicator) {
            view = views.menuIndicator;
        }
        if (viewId == R.id.img_menu_tutorial_msg) {
            view = views.menuTutorialMsg;
        }
        if (viewId == R.id.img_frame_layout) {
            view = views.frameLayout;
        }
        if (viewId == R.id.img_soft_layout) {
            view = views.softLayout;
        }
        if (viewId == R.id.img_motion_layout) {
            view = views.motionLayout;
        }
        if (viewId == R.id.img_btn_menu) {
            view = views.btnMenu;
        }
        if (viewId == R.id.img_btn_layout) {
            view = views.btnLayout;
        }
        if (viewId == R.id.img_top_menu) {
            view = views.topMenu;
        }
        if (viewId == R.id.img_layout2) {
            view = views.layout2;
        }
        if (viewId == R.id.img_pager_layout) {
            view = views.pagerLayout;
        }
        if (viewId == R.id.img_recycler) {
            view = views.recycler;
        }
        if (viewId == R.id.img_viewPager) {
            view = views.viewPager;
        }
        if (viewId == R.id.item_img_galleryseekbar) {
            view = views.bottom.gallerySeekbar;
        }
        if (viewId == R.id.img_seek_background) {
            view = views.bottom.seekBackground;
        }
        if (viewId == R.id.img_snackbar_layout) {
            view = views.bottom.snackbarLayout;
        }
        if (viewId == R.id.img_txt_pageno) {
            view = views.bottom.txtPageNo;
        }
        if (viewId == R.id.img_seek_pageno) {
            view = views.bottom.seekPageNo;
        }
        if (viewId == R.id.img_btn_next) {
            view = views.nextLayout.btnNext;
        }
        if (viewId == R.id.img_gallery) {
            view = views.bottom.gallery;
        }
        if (viewId == R.id.img_layout_ad_bottom) {
            return views.bottom.adBottom;
        }
        return view;
    }

    /**
     * Asks the source to load the entry behind a display index (entry number under key 104) first. In
     * pageMode 2 it also loads the pair entry under the view index plus 100000, the same
     * offset pair views are tagged with. Indexes outside 0 to pageCount-1 are ignored, so callers
     * can pass current+1 or current+2 without checking.
     */
    public final void prefetchPage(PageSource source, int index) {
        if (index >= 0 && index < pageCount) {
            int entryIndex = (Integer) displayPages.getValue(index, 104);
            String path = pagePaths[index];
            source.loadFirst(entryIndex, pageDoneHandler, pageHandler, index, path);
            if (pageMode == 2) {
                int pairEntryIndex = (Integer) displayPages.getValue(index, 110);
                if (pairEntryIndex != -1) {
                    String pairPath = (String) displayPages.getValue(index, 109);
                    source.loadFirst(pairEntryIndex, pageDoneHandler, pageHandler, index + 100000, pairPath);
                }
            }
        }
    }

    /**
     * Builds the bookmark list and shows it in a snackbar. For archives, bookmarks are found by
     * file type 2 and the archive size, ordered by INFOPAGE and then SEQ. For folders, file-type-4
     * rows under the same parent are read, each bookmark's page is recomputed from where its path
     * now sits in displayPages, and the list is sorted again.
     */
    public final void showBookmarkList() {
        boolean archive = this.archiveMode;
        int index = 0;
        item.HistItem[] bookmarks;
        if (archive) {
            common.BookmarkDatabase database = common.BookmarkDatabase.open(this, false);
            String selection = "FILETYPE = 2 AND SIZE = " + listDirItem.size;
            Cursor cursor = database.database.query(true, "TB_BOOKMARK",
                    new String[]{"SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                    "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE", "SPREAD", "PAGEOFFSET",
                    "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"}, selection, null, null, null, "INFOPAGE, SEQ ASC", null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            bookmarks = database.toHistItems(cursor);
            database.close();
        } else {
            common.BookmarkDatabase database = common.BookmarkDatabase.open(this, false);
            String[] selectionArgs = {listDirItem.parentUrl};
            Cursor cursor = database.database.query(true, "TB_BOOKMARK",
                    new String[]{"SEQ", "NAME", "PATH", "PARENTPATH", "CONTENTURI", "SIZE", "FILETYPE", "STORAGE",
                    "HOSTKEY", "CHAPTER_NO", "CHAPTER_NM", "VIEWPAGE", "FULLPAGE", "INFOPAGE", "SPREAD", "PAGEOFFSET",
                    "VIEWDAY", "VIEWURL", "REMARK", "TIMESTAMP"}, "FILETYPE = 4 AND PARENTPATH = ?", selectionArgs, null, null,
                    "SEQ ASC", null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            bookmarks = database.toHistItems(cursor);
            database.close();
            for (int i = 0; i < bookmarks.length; i++) {
                item.HistItem bookmark = bookmarks[i];
                // The path is matched against the value under key 103 or key 109, and the key 100
                // page number of that display item is stored. This keeps folder bookmarks in line
                // with the current arrangement. A bookmark whose picture is no longer in the
                // folder keeps its stored page.
                int pageIndex = displayPages.indexOfEither(103, 109, bookmark.path);
                if (pageIndex >= 0) {
                    bookmark.infoPage = (Integer) displayPages.getValue(pageIndex, 100);
                }
                bookmark.fullPage = sourcePages.size();
            }
            Arrays.sort(bookmarks, new sort.IndexedComparator(9));
        }
        ArrayList list = new ArrayList<>();
        list.addAll(Arrays.asList(bookmarks));
        CoordinatorLayout layout = (CoordinatorLayout) findBindingView(R.id.img_snackbar_layout);
        ActivityCallback longClickCallback = new ActivityCallback(this);
        ResultCallback clickCallback = new ResultCallback(this);
        View content = LayoutInflater.from(layout.getContext()).inflate(R.layout.item_snackbar_bookmark, layout, false);
        BookmarkSnackbar snackbar = new BookmarkSnackbar(layout, content);
        View snackbarView = snackbar.view;
        snackbarView.setPadding(0, 0, 0, 0);
        snackbar.duration = BaseTransientBottomBar.LENGTH_INDEFINITE;
        Button button = (Button) snackbarView.findViewById(R.id.snackbar_bookmark_action);
        button.setText("CLOSE");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> snackbar.dismiss());
        int parseColor = Color.parseColor("#d4e157");
        ((TextView) snackbarView.findViewById(R.id.snackbar_bookmark_action)).setTextColor(parseColor);
        BookmarkListAdapter listAdapter = new BookmarkListAdapter(this, list);
        ListView listView = (ListView) snackbarView.findViewById(R.id.snackbar_bookmark_list);
        // With more than three entries, the list height is estimated from the first row times the
        // count. If that estimate is zero or exceeds 30% of the screen height, the list is clamped
        // to 30%, which is 600 pixels on a 2000-pixel screen. Integer division makes 2005 pixels
        // give 600 as well.
        if (listAdapter.getCount() > 3) {
            View itemView = listAdapter.getView(0, null, listView);
            itemView.measure(0, 0);
            int measuredHeight = itemView.getMeasuredHeight();
            int totalHeight = listAdapter.getCount() * measuredHeight;
            int maxHeight = ViewerUtils.getScreenSize(this).height / 10 * 3;
            if (totalHeight == 0 || totalHeight > maxHeight) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.height = maxHeight;
                listView.setLayoutParams(layoutParams);
            }
        }
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new base.ListItemClickListener(2, listAdapter, clickCallback));
        listView.setOnItemLongClickListener(new BookmarkLongClickListener(listAdapter, this, longClickCallback));
        // Preselects the row with the largest SEQ. With an empty list the selection stays at 0.
        int selected = 0;
        int maxSeq = 0;
        for (; index < list.size(); index++) {
            int seq = ((item.HistItem) list.get(index)).seq;
            if (maxSeq < seq) {
                selected = index;
                maxSeq = seq;
            }
        }
        listView.setSelection(selected);
        View stateText = (TextView) snackbarView.findViewById(R.id.snackbar_state_txt);
        // The empty-state text stays visible only while there are no bookmarks. The observer
        // registered next reacts to later changes in the adapter.
        if (listAdapter.getCount() > 0) {
            stateText.setVisibility(View.GONE);
        }
        listAdapter.registerDataSetObserver(new BookmarkListObserver(snackbar, listAdapter));
        snackbarView.setBackgroundColor(Color.parseColor("#dd222222"));
        snackbar.show();
    }

    /**
     * Creates the fragment on the first request only. The loader thread is joined first, so the
     * drawer is built after that startup work; an interrupt is printed and creation goes ahead.
     * The fragment gets the ListDirItem and the in-app flag as arguments and is placed into
     * img_layout2.
     */
    public final DrawerFragment getDrawerFragment() {
        if (drawerFragment == null) {
            try {
                loaderThread.join();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            model.ListDirItem item = listDirItem;
            boolean inApp = this.inAppUser;
            DrawerFragment fragment = new DrawerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ListDirItem", item);
            bundle.putBoolean("is_inapp_user", inApp);
            fragment.setArguments(bundle);
            drawerFragment = fragment;
            transaction.add(R.id.img_layout2, fragment);
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        return drawerFragment;
    }

    /**
     * Builds a history record for a display index. For archives it records the archive's identity,
     * a 1-based view page (key 101 plus 1), the page number (key 100), spread, offset, today's
     * date and the page name. For folders it records the image's own file data, looked up in
     * sourcePages by that page number.
     */
    public final item.HistItem createHistoryItem(float pageOffset, int index) {
        item.HistItem history = new item.HistItem();
        if (archiveMode) {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(System.currentTimeMillis()));
            int viewPage = ((Integer) displayPages.getValue(index, 101)).intValue() + 1;
            int infoPage = (Integer) displayPages.getValue(index, 100);
            int spread = (Integer) displayPages.getValue(index, 106);
            String pageName = (String) displayPages.getValue(index, 103);
            int chapter = this.chapterIndex;
            // A chapter name is recorded only when chapterIndex is above 0, taken from the last
            // segment of that chapter's path.
            String chapterName = chapter > 0 ? fileName(String.valueOf(((model.ChapterItem) chapters.get(chapter)).path)) : null;
            // On the last display item in pageMode 2, the pair's values are used when present. A
            // final pair of 0-based pages 9 and 10 is therefore recorded as view page 11, not 10.
            if (pageMode == 2 && pageCount == index + 1) {
                int pairInfoPage = (Integer) displayPages.getValue(index, 107);
                int pairViewPage = (Integer) displayPages.getValue(index, 108);
                String pairName = (String) displayPages.getValue(index, 109);
                if (pairInfoPage != -1) {
                    infoPage = pairInfoPage;
                }
                if (pairViewPage != -1) {
                    viewPage = pairViewPage + 1;
                }
                if (!pairName.isEmpty()) {
                    pageName = (String) displayPages.getValue(index, 109);
                }
            }
            model.ListDirItem item = listDirItem;
            history.name = item.name;
            history.path = item.url;
            history.parentPath = item.parentUrl;
            history.contentUri = item.contentUri;
            history.size = item.size;
            history.fileType = item.fileType;
            history.storage = item.storage;
            history.hostKey = item.hostKey;
            history.chapterNo = this.chapterIndex;
            history.chapterName = chapterName;
            history.viewPage = viewPage;
            history.fullPage = sourcePages.size();
            history.infoPage = infoPage;
            history.spread = spread;
            history.pageOffset = pageOffset;
            history.viewDay = today;
            history.viewUrl = pageName;
            history.timestamp = System.currentTimeMillis();
            return history;
        }
        int infoPage = (Integer) displayPages.getValue(index, 100);
        int spread = (Integer) displayPages.getValue(index, 106);
        model.PageItem page = sourcePages.getItem(infoPage);
        history.name = page.name;
        history.path = page.filePath;
        history.parentPath = page.parentPath;
        history.contentUri = page.path;
        history.size = page.fileSize;
        model.ListDirItem item = listDirItem;
        history.fileType = item.fileType;
        history.storage = item.storage;
        history.hostKey = item.hostKey;
        history.fullPage = sourcePages.size();
        history.infoPage = infoPage;
        history.spread = spread;
        history.pageOffset = pageOffset;
        history.timestamp = System.currentTimeMillis();
        return history;
    }

    /**
     * Creates the fragment on the first request only. Its reversed argument comes from the seek
     * bar rotation, which applyRotation sets to 180 for right-to-left reading.
     */
    public final imgviewer.GalleryFragment getGalleryFragment() {
        if (galleryFragment == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            boolean reversed = pageSeekBar.getRotation() == 180.0F;
            imgviewer.GalleryFragment fragment = new imgviewer.GalleryFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRerverse", reversed);
            fragment.setArguments(bundle);
            galleryFragment = fragment;
            transaction.add(R.id.img_gallery, fragment);
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        return galleryFragment;
    }

    /**
     * The button stays hidden when callPageMode is -1, and also for folders opened with
     * callPageMode 11. Otherwise it is shown and plays the direction-specific animation set by
     * setNextButtonDirection.
     */
    public final void showNextButton() {
        if (!archiveMode && callPageMode == 11 || callPageMode == -1) {
            return;
        }
        nextButton.setVisibility(View.VISIBLE);
        nextButton.startAnimation(nextAnimation);
    }

    /**
     * In pager mode, fit 2 gives 1, fit 1 gives 2 and anything else gives 3. In the recycler,
     * vertical scrolling gives 1 and horizontal gives 2. postImageLoad passes this value to each
     * PageLoadRunnable.
     */
    public final int getLayoutMode() {
        if (pagerMode) {
            int fitMode = fitScreenMode;
            if (fitMode != 2) {
                if (fitMode == 1) {
                    return 2;
                }
                return 3;
            }
        } else if (!verticalScroll) {
            return 2;
        }
        return 1;
    }

    /**
     * Falls back to the screen height while the pager has not been laid out and still reports 0.
     */
    public final int getPagerHeight() {
        int height = ((PagerView) pagerView).getView().getHeight();
        return height == 0 ? ViewerUtils.getScreenSize(this).height : height;
    }

    public final int getPagerWidth() {
        int width = ((PagerView) pagerView).getView().getWidth();
        return width == 0 ? ViewerUtils.getScreenSize(this).width : width;
    }

    /**
     * Builds two sets of options. Page options use no caching, read EXIF data, use displayCallback
     * as the post-processor and start with the fit-screen scale (9) until getLoaderOptions
     * overrides it. Thumbnail options use disk caching and scale type 5 (EXACTLY_STRETCHED). Both
     * fields receive options built from these builders.
     */
    public final void initImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.cacheInMemory(false);
        options.cacheOnDisk(false);
        options.postProcessor(displayCallback);
        options.considerExifParams(true);
        options.imageScaleType(ImageScaleType.EXACTLY);
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        options.bitmapConfig(config);
        options.displayer(new IndexedCallback(19));
        displayOptions = options.build();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder thumb = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        thumb.cacheInMemory(false);
        thumb.cacheOnDisk(true);
        thumb.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        thumb.bitmapConfig(config);
        thumb.considerExifParams(true);
        thumbOptions = thumb.build();
    }

    /**
     * The button is shown only for in-app users with the menu area enabled. Otherwise it is set
     * GONE when it exists.
     */
    public final void updateMenuVisibility() {
        if (inAppUser && menuAreaEnabled) {
            menuButton.setVisibility(View.VISIBLE);
            return;
        }
        View view = menuButton;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * In-app users get 15dp of bottom padding on the seek bar and others get 6dp. The other three
     * sides keep their current padding.
     */
    public final void updateSoftKeyPadding() {
        int bottomPadding = !inAppUser ? ViewerUtils.dpToPx(this, 6) : ViewerUtils.dpToPx(this, 15);
        View seekBar = this.pageSeekBar;
        seekBar.setPadding(seekBar.getPaddingLeft(), this.pageSeekBar.getPaddingTop(), this.pageSeekBar.getPaddingRight(), bottomPadding);
    }

    /**
     * Rebuilds the page-button block. The previous block is removed first, so repeated calls do
     * not stack blocks. The layout chosen by pageButtonLayout is then inflated into
     * img_soft_layout. Placement, rotation and touch handlers are set only when page buttons are
     * enabled.
     */
    public final void setupPageButtons() {
        ViewGroup softLayout = (FrameLayout) findBindingView(R.id.img_soft_layout);
        ViewGroup oldBlock = pageButtonBlock;
        if (oldBlock != null) {
            softLayout.removeView(oldBlock);
        }
        int layout = this.pageButtonLayout;
        if (layout == 0) {
            View block = View.inflate(this, R.layout.item_img_pagebtn_block_h, null);
            softLayout.addView(block, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pageButtonBlock = (ViewGroup) block.findViewById(R.id.item_img_pagebtn);
        } else if (layout == 1) {
            View block = View.inflate(this, R.layout.item_img_pagebtn_block_v, null);
            softLayout.addView(block);
            pageButtonBlock = (ViewGroup) block.findViewById(R.id.item_img_pagebtn);
        } else if (layout == 2) {
            View block = View.inflate(this, R.layout.item_img_pagebtn_side_h, null);
            softLayout.addView(block);
            pageButtonBlock = (ViewGroup) block.findViewById(R.id.item_img_pagebtn);
        } else if (layout == 3) {
            View block = View.inflate(this, R.layout.item_img_pagebtn_side_v, null);
            softLayout.addView(block);
            pageButtonBlock = (ViewGroup) block.findViewById(R.id.item_img_pagebtn);
        }
        if (!pageButtonsEnabled) {
            return;
        }
        // Right-to-left reading mirrors the block unless pageButtonsKeepRotation is set. Layout 0
        // rotates only its second child, and layout 2 rotates the whole block.
        if (!readLeftToRight && !pageButtonsKeepRotation) {
            int currentLayout = this.pageButtonLayout;
            if (currentLayout == 0) {
                pageButtonBlock.getChildAt(1).setRotation(180.0F);
            } else if (currentLayout == 2) {
                pageButtonBlock.setRotation(180.0F);
            }
        }
        int currentLayout = this.pageButtonLayout;
        if (currentLayout == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageButtonBlock.getLayoutParams();
            View wall = pageButtonBlock.findViewById(R.id.item_img_pagebtn_wall);
            wall.setOnTouchListener(new ViewTouchListener(this, 1));
            wall.setOnClickListener(new WallClickListener());
            // Layout 0 sits at the bottom (gravity 80) with its wall shown, or at the top (gravity
            // 48) with the wall gone. Layout 1 sits on the left (gravity 3) or the right (gravity
            // 5).
            if (pageButtonsBottom) {
                layoutParams.gravity = Gravity.BOTTOM;
                wall.setVisibility(View.VISIBLE);
            } else {
                layoutParams.gravity = Gravity.TOP;
                wall.setVisibility(View.GONE);
            }
            pageButtonBlock.setLayoutParams(layoutParams);
        } else if (currentLayout == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageButtonBlock.getLayoutParams();
            if (pageButtonsLeft) {
                layoutParams.gravity = Gravity.LEFT;
            } else {
                layoutParams.gravity = Gravity.RIGHT;
            }
            pageButtonBlock.setLayoutParams(layoutParams);
        } else if (currentLayout == 3) {
            View wall = pageButtonBlock.findViewById(R.id.item_img_pagebtn_wall);
            wall.setOnTouchListener(new ViewTouchListener(this, 1));
            wall.setOnClickListener(new WallClickListener());
        }
        pageButtonBlock.setAlpha(pageButtonAlpha);
        minusButtonView = (TextView) pageButtonBlock.findViewById(R.id.img_pagebtn_min);
        TextView plusView = (TextView) pageButtonBlock.findViewById(R.id.img_pagebtn_pls);
        plusButtonView = plusView;
        // PageButtonTouchListener mode 0 is bound to "-" buttons and mode 1 to "+" buttons. With
        // both-plus set, both buttons become "+". With swapped set, the plus view becomes "-" and
        // the minus view becomes "+". The default keeps minus as "-" and plus as "+".
        if (pageButtonsBothPlus) {
            setPlusButton(minusButtonView);
            setPlusButton(plusButtonView);
            return;
        }
        if (pageButtonsSwapped) {
            plusView.setText("-");
            plusView.setOnTouchListener(new imgviewer.PageButtonTouchListener(this, 0));
            setPlusButton(minusButtonView);
            return;
        }
        TextView minusView = minusButtonView;
        minusView.setText("-");
        minusView.setOnTouchListener(new imgviewer.PageButtonTouchListener(this, 0));
        setPlusButton(plusButtonView);
    }

    public final boolean hasPages() {
        return displayPages.size() > 0;
    }

    /**
     * Main setup when the reader was opened from inside the app. It reads the intent and saved
     * state, loads preferences and options into fields, inflates the layout, wires the views and
     * starts the loader thread. When recreated from saved state for storages 2, 5 or 3, it
     * finishes early instead.
     */
    public final void initFromIntent(Bundle bundle) {
        // Marks setup as done. Until this is set, onDestroy and onSaveInstanceState skip their own
        // work.
        initialized = true;
        callPageMode = launchIntent.getIntExtra("callPageMode", -999);
        lightUpdated = launchIntent.getBooleanExtra("is_flag_light_updated", false);
        fromNextButton = launchIntent.getBooleanExtra("isNextBtn", false);
        // A saved bundle's ListDirItem takes priority over the one in the launch intent.
        if (bundle == null) {
            listDirItem = (model.ListDirItem) launchIntent.getParcelableExtra("ListDirItem");
        } else {
            listDirItem = (model.ListDirItem) bundle.getParcelable("ListDirItem");
        }
        // Storage 3 records an access for its hostKey in the bookmark database every time a reader
        // opens.
        if (listDirItem.storage == 3) {
            common.BookmarkDatabase database = common.BookmarkDatabase.openWritable(this, false);
            database.updateHostAccess(listDirItem.hostKey);
            database.close();
        }
        // Remote-config values and in-app flags come from settings, with defaults used when they
        // are absent, such as a wall percent of 100 and an ad freeze delay of 1200.
        model.Settings prefHelper = new model.Settings(this, 0);
        SharedPreferences prefs = prefHelper.prefs;
        softkeyWallPercent = prefs.getInt("remote_config_softkey_wall_percent", 100);
        adFreezeDelay = prefs.getLong("remote_config_ad_freeze_delay", 1200L);
        adAbuse = prefs.getBoolean("remote_config_ad_abuse", false);
        adGdpr = prefs.getBoolean("remote_config_ad_gdpr", false);
        adSize = prefs.getInt("remote_config_ad_size", 2);
        timerSeconds = prefs.getInt("remote_config_timer_sec", 100);
        inAppUser = prefHelper.isInAppUser();
        inAppFirstHide = prefs.getBoolean("is_inapp_frst_hide", false);
        inAppPrevHide = prefs.getBoolean("is_inapp_prev_hide", false);
        inAppNextHide = prefs.getBoolean("is_inapp_next_hide", true);
        menuAreaEnabled = prefs.getBoolean("is_inapp_menu_area", false);
        menuAreaRect = prefHelper.getMenuArea();
        common.ViewerOptions options = new common.ViewerOptions(this, launchIntent, 1);
        // The theme must be set before setContentView below, so that the inflated views and the
        // styled attributes read next use it.
        setTheme(ViewerUtils.getThemeRes(this, (settings = new model.Settings(this, 1)).getTheme()));
        // The icon attributes are read by position, so the getResourceId indexes below must follow
        // this array's order. A missing attribute gives 0. The remaining page-layout icons are
        // fixed drawables.
        TypedArray array = obtainStyledAttributes(new int[]{R.attr.ic_direction_pager_right,
                R.attr.ic_direction_pager_left, R.attr.ic_direction_scroll_hori_right,
                R.attr.ic_direction_scroll_hori_left, R.attr.ic_direction_scroll_vert_right,
                R.attr.ic_direction_scroll_vert_left, R.attr.ic_screen_rotation, R.attr.ic_screen_lock_off,
                R.attr.ic_screen_lock_on, R.attr.ic_crop_off, R.attr.ic_crop_on, R.attr.ic_scalepin_off,
                R.attr.ic_scalepin_on, R.attr.ic_filter_off, R.attr.ic_filter_on, R.attr.ic_padding_off,
                R.attr.ic_padding_on, R.attr.ic_page_layout_1});
        iconPagerRight = array.getResourceId(0, 0);
        iconPagerLeft = array.getResourceId(1, 0);
        iconScrollHoriRight = array.getResourceId(2, 0);
        iconScrollHoriLeft = array.getResourceId(3, 0);
        iconScrollVertRight = array.getResourceId(4, 0);
        iconScrollVertLeft = array.getResourceId(5, 0);
        iconScreenRotation = array.getResourceId(6, 0);
        iconLockOff = array.getResourceId(7, 0);
        iconLockOn = array.getResourceId(8, 0);
        iconCropOff = array.getResourceId(9, 0);
        iconCropOn = array.getResourceId(10, 0);
        iconScalePinOff = array.getResourceId(11, 0);
        iconScalePinOn = array.getResourceId(12, 0);
        iconFilterOff = array.getResourceId(13, 0);
        iconFilterOn = array.getResourceId(14, 0);
        iconPaddingOff = array.getResourceId(15, 0);
        iconPaddingOn = array.getResourceId(16, 0);
        iconPageLayout1 = array.getResourceId(17, 0);
        array.recycle();
        iconPageLayoutOff = R.drawable.ic_page_layout_off;
        iconPageLayout2 = R.drawable.ic_page_layout_2;
        iconPageLayoutAuto = R.drawable.ic_page_layout_auto;
        boolean immersive = options.immersiveMode;
        int bgColor = options.backgroundColor;
        // Immersive mode is decided from the requested flag and the background colour, and the
        // resolved value is written back into the options.
        boolean resolvedImmersive = options.immersiveMode = config.AppConfig.resolveImmersive(this, 1, immersive, bgColor);
        themeKey = options.themeKey;
        saveHistoryEnabled = options.saveHistoryEnabled;
        immersiveMode = resolvedImmersive;
        keepScreenOn = options.keepScreenOn;
        recyclerDividerEnabled = options.recyclerDividerEnabled;
        cutoutPortrait = options.cutoutPortrait;
        cutoutLandscape = options.cutoutLandscape;
        nextArchiveMode = options.nextArchiveMode;
        statusBarVisible = options.statusBarVisible;
        boolean manualBrightness = brightnessManual = options.brightnessManual;
        int brightness = brightnessLevel = options.brightnessLevel;
        nextKeys = options.nextKeys;
        prevKeys = options.prevKeys;
        forwardKeys = options.forwardKeys;
        backKeys = options.backKeys;
        volumeKeys = options.volumeKeys;
        pageButtonsEnabled = options.pageButtonsEnabled;
        pageButtonsBothPlus = options.pageButtonsBothPlus;
        pageButtonsSwapped = options.pageButtonsSwapped;
        pageButtonsKeepRotation = options.pageButtonsKeepRotation;
        pageButtonLayout = options.pageButtonLayout;
        pageButtonsBottom = options.pageButtonsBottom;
        pageButtonsLeft = options.pageButtonsLeft;
        pageButtonAlpha = options.pageButtonAlpha;
        pageButtonSize = options.pageButtonSize;
        pageButtonSizeEnabled = options.pageButtonSizeEnabled;
        scrollStepDp = options.scrollStepDp;
        fitScreenMode = options.fitScreenMode;
        orientSensor = options.orientSensor;
        orientLock = options.orientLock;
        reversePortrait = options.reversePortrait;
        reverseLandscape = options.reverseLandscape;
        currentOrientation = options.currentOrientation;
        pageMode = options.pageMode;
        autoCropEnabled = options.autoCropEnabled;
        cropWhiteOnly = options.cropWhiteOnly;
        cropBlackOnly = options.cropBlackOnly;
        cropKeepAspect = options.cropKeepAspect;
        cropMargins = options.cropMargins;
        cropPadVertical = options.cropThreshold;
        cropPadHorizontal = options.cropLevel;
        scaleLocked = options.scaleLocked;
        scaleValue = options.scaleValue;
        backgroundColor = bgColor;
        pagerMode = options.pagerMode;
        readLeftToRight = options.readLeftToRight;
        verticalScroll = options.verticalScroll;
        filterGray = options.filterGray;
        filterContrast = options.filterContrast;
        filterUpscale = options.filterUpscale;
        upscaleMode = options.upscaleMode;
        this.filterSharp = options.filterSharp;
        sharpLevel = options.sharpLevel;
        filterInvert = options.filterInvert;
        filterNight = options.filterNight;
        nightLevel = options.nightLevel;
        paddingEnabled = options.paddingEnabled;
        paddingRatio = options.paddingRatio;
        paddingColor = options.paddingColor;
        paddingMode = options.paddingMode;
        model.ListDirItem item = listDirItem;
        parentPath = item.parentUrl;
        fileName = item.archive ? item.name : fileName(item.parentUrl);
        fileSizeText = String.valueOf(item.size);
        chapterIndex = item.chapterNo;
        chapterStartPage = 0;
        startPage = item.infoPage;
        startSpread = item.spread;
        startOffset = item.pageOffset;
        this.archiveMode = item.archive;
        compressType = item.compType;
        this.storageType = item.storage;
        // On recreation, storages 2, 5 and 3 are not resumed and the activity finishes. Archives
        // restore chapter, page, spread and offset from the saved HistItem. Folders prefer a saved
        // page_no; otherwise storage 1 finds the file's position in its folder using the current
        // sort mode.
        if (bundle != null) {
            item.HistItem history = (item.HistItem) bundle.getParcelable("HistItem");
            int storage = this.storageType;
            if (storage == 2 || storage == 5 || storage == 3) {
                finish();
                return;
            }
            if (this.archiveMode) {
                chapterIndex = history.chapterNo;
                startPage = history.infoPage;
                startSpread = history.spread;
                startOffset = history.pageOffset;
            } else {
                if (bundle.containsKey("page_no")) {
                    startPage = bundle.getInt("page_no", -1);
                } else if (this.storageType == 1) {
                    startPage = ViewerUtils.findFilePosition(this, history.parentPath, history.name, settings.getSortMode());
                }
                startSpread = history.spread;
                startOffset = history.pageOffset;
            }
        }
        // A fresh binding becomes the content view, and findBindingView reads from it from here
        // on.
        setContentView((binding = databinding.ActivityImgBinding.inflate(getLayoutInflater())).root);
        AppSession.applyWindow(this);
        StorageUtils.applyBrightness(this, manualBrightness, brightness);
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 28 and later, the display cutout mode is 1 when the cutout option for the current
        // orientation is on, and 2 otherwise. onConfigurationChanged repeats the same choice after
        // rotation.
        if (sdkInt >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (cutoutPortrait && currentOrientation == 1) {
                CutoutCompat.setCutoutMode(attributes, 1);
            } else if (cutoutLandscape && currentOrientation == 2) {
                CutoutCompat.setCutoutMode(attributes, 1);
            } else {
                CutoutCompat.setCutoutMode(attributes, 2);
            }
            getWindow().setAttributes(attributes);
        }
        this.toolbarView = (ImageToolbar) findBindingView(R.id.toolbar);
        loadingBar = (LoadingProgressBar) findBindingView(R.id.toolbar_progress);
        setSupportActionBar(this.toolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        boolean archive = this.archiveMode;
        Toolbar toolbar = this.toolbarView;
        if (archive) {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_menu);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow_back);
        }
        this.toolbarView.post(new ImgRunnable(this, 1));
        if (sdkInt >= 28) {
            // The executor holder exists only on API 28 and later, which is why onDestroy checks
            // it for null.
            executorHolder = new decode.ExecutorHolder(new ResultCallback(this));
        }
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        initImageOptions();
        this.contentLayout = (LinearLayout) findBindingView(R.id.img_toolbar_layout);
        menuPager = (MenuViewPager) findBindingView(R.id.img_top_menu);
        TopMenuAdapter menuAdapter = topMenuAdapter = new TopMenuAdapter(this);
        menuPager.setAdapter(menuAdapter);
        menuPager.setOffscreenPageLimit(2);
        TabLayout indicator = (TabLayout) findBindingView(R.id.img_menu_indicator);
        // The tab indicator and the tutorial message stop appearing once their counters pass 2.
        // toggleControls increases the message counter each time it hides the message.
        if (settings.prefs.getInt("set_tutorial_menupager_cnt", 0) > 2) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setupWithViewPager(menuPager);
            indicator.setOnTouchListener(new ViewTouchListener(this, 0));
            menuPager.addOnPageChangeListener(new MenuPageListener(this, 0));
        }
        tutorialMsg = (TextView) findBindingView(R.id.img_menu_tutorial_msg);
        if (settings.prefs.getInt("set_tutorial_msg_cnt", 0) > 2) {
            tutorialMsg.setVisibility(View.GONE);
        }
        // The pager view must be chosen here, before toggleControls, applyRotation and the touch
        // setup below read pagerView.
        setupPagerView(pagerMode);
        smallestWidthHelper = new ads.AdManager(this, this);
        link.ExternalLinkHelper helper = new link.ExternalLinkHelper();
        helper.callback = this;
        helper.context = this;
        helper.extra = new model.Settings(this, 0);
        linkHelper = helper;
        new base.WeakHandler(3).activityRef = new WeakReference<>(this);
        base.WeakHandler loadHandler = new base.WeakHandler(4);
        loadHandler.activityRef = new WeakReference<>(this);
        pageHandler = loadHandler;
        base.WeakHandler doneHandler = new base.WeakHandler(5);
        doneHandler.activityRef = new WeakReference<>(this);
        pageDoneHandler = doneHandler;
        seekBarLayout = (LinearLayout) findBindingView(R.id.item_img_galleryseekbar);
        snackbarLayout = (CoordinatorLayout) findBindingView(R.id.img_snackbar_layout);
        pageNumberText = (TextView) findBindingView(R.id.img_txt_pageno);
        pageSeekBar = (ImageSeekBar) findBindingView(R.id.img_seek_pageno);
        // updateBackgroundColor can replace pageSeekBar with a restyled copy. That is why the seek
        // bar listener is attached further down, to the final bar.
        updateBackgroundColor(backgroundColor);
        updateSoftKeyPadding();
        // Users without in-app status load ads sized to the smallest screen width, and the consent
        // update runs when the GDPR flag is on. After recreation they also see the purchase dialog
        // once the ad failure count exceeds 10.
        if (!inAppUser) {
            ads.AdManager adManager = smallestWidthHelper;
            adManager.loadForWidth(((ImgActivity) adManager.activity).getResources().getConfiguration().smallestScreenWidthDp);
            if (adGdpr) {
                new task.ActivityTask(this, 22).run();
                ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
                consentInformation.requestConsentInfoUpdate(this, params, new listener.ConsentUpdateListener(14, consentInformation, this), new IndexedCallback(16));
            }
            if (bundle != null && 10 < prefs.getInt("ad_fail_count_admob", 0)) {
                showAdDialog(null);
            }
        }
        menuButton = (Button) findBindingView(R.id.img_btn_menu);
        nextButton = (ImageButton) findBindingView(R.id.img_btn_next);
        drawerContainer = (LinearLayout) findBindingView(R.id.img_layout2);
        galleryLayout = (LinearLayout) findBindingView(R.id.img_gallery);
        FrameLayout pagerLayout = (FrameLayout) findBindingView(R.id.img_pager_layout);
        FrameLayout softLayout = (FrameLayout) findBindingView(R.id.img_soft_layout);
        View motionLayout = (FrameLayout) findBindingView(R.id.img_motion_layout);
        gestureDetector = new GestureDetector(this, new gesture.TapGestureListener(this, 2));
        motionLayout.setOnTouchListener(new MotionTouchListener(this, pagerLayout, softLayout));
        updateMenuVisibility();
        // The page buttons are built now but hidden. toggleControls shows them whenever it hides
        // the controls.
        setupPageButtons();
        pageButtonBlock.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        // In-app users may start with the controls hidden. Opening through the next button checks
        // inAppNextHide, a start page above 0 checks inAppPrevHide, and page 0 checks
        // inAppFirstHide.
        int firstPage = startPage;
        if (inAppUser && (fromNextButton ? inAppNextHide : firstPage > 0 ? inAppPrevHide : inAppFirstHide)) {
            this.contentLayout.setVisibility(View.INVISIBLE);
            seekBarLayout.setVisibility(View.GONE);
            if (controlsVisible) {
                Boolean show = Boolean.FALSE;
                toggleControls(((PagerView) pagerView).getCurrentItem(), show);
                this.contentLayout.postDelayed(new ImgRunnable(this, 3), 1000L);
            }
        }
        (loaderThread = new Thread(new ImgRunnable(this, 6))).setDaemon(true);
        // The loader thread is marked daemon before it starts. getDrawerFragment later waits on
        // this same thread. The reader before prepared a book from its next-file button; any
        // other book takes that route here first (processItem), which ends in openNextActivity.
        if (fromNextButton) {
            loaderThread.start();
        } else {
            processItem(listDirItem);
        }
        applyRotation(readLeftToRight);
        pageSeekBar.setOnSeekBarChangeListener(new common.SeekBarListener(this, 3));
        // ImgRunnable 2 runs 100 ms later through the toolbar layout, or 350 ms later through a
        // plain Handler when that layout is missing.
        ImgRunnable delayedTask = new ImgRunnable(this, 2);
        View toolbarLayout = this.contentLayout;
        if (toolbarLayout != null) {
            toolbarLayout.postDelayed(delayedTask, 100L);
        } else {
            new Handler().postDelayed(delayedTask, 350L);
        }
        menuButton.setOnClickListener(new MenuButtonListener(this, 0));
        // While the controls are visible, the menu button is neither focusable nor clickable.
        // toggleControls switches this when it hides them.
        if (controlsVisible) {
            menuButton.setFocusable(false);
            menuButton.setClickable(false);
        }
        nextButton.setOnClickListener(new MenuButtonListener(this, 1));
    }

    /**
     * Re-arranges displayPages around the current item after a page turn, then refreshes the
     * controller. It runs only when the controller exists and is ready. pageMode 0 skips the
     * re-arrangement and goes straight to the refresh.
     */
    public final void updateSortedPages(int direction) {
        pager.PagerController controller = this.pagerController;
        if (controller != null && controller.isReady()) {
            rearrange: {
                if (pageMode != 0) {
                    int currentItem = ((PagerView) pagerView).getCurrentItem();
                    Integer basePage = (Integer) displayPages.getValue(currentItem, 101);
                    int pageIndex = basePage;
                    int mode = pageMode;
                    int newIndex;
                    // pageMode 1 re-splits basePages in the current reading direction and looks
                    // for the item with the same page and spread. If there is none, it falls back
                    // to the first item of that page.
                    if (mode == 1) {
                        Integer spread = (Integer) displayPages.getValue(currentItem, 106);
                        model.PageList pages = basePages;
                        Boolean leftToRight = readLeftToRight;
                        newIndex = (displayPages = arrange.PageArranger.splitPages(pages, leftToRight)).indexOfPair(101, basePage, spread);
                        if (newIndex == -1) {
                            newIndex = displayPages.indexOfValue(101, basePage);
                        }
                    } else if (mode == 2) {
                        // A forward turn (direction 2, from goNext) keeps the items before the
                        // current one and restarts pairing at the current base page. With base
                        // pages 3, 4 and 5 left and none of type 2, the list ends with the pair
                        // (3,4) and then 5 alone, because the last page has nothing to pair with.
                        if (direction == 2) {
                            model.PageList pages = basePages;
                            model.PageList current = displayPages;
                            model.PageList arranged = new model.PageList();
                            for (int i = 0; i < currentItem; i++) {
                                arranged.add(current.copyItem(i));
                            }
                            int size = pages.size();
                            // Re-pair the pages that follow the current one
                            for (; pageIndex < size; pageIndex++) {
                                model.PageItem page = pages.getItem(pageIndex);
                                int index = page.index;
                                int zipIndex = page.zipIndex;
                                String name = page.name;
                                String path = page.path;
                                int entrySize = page.size;
                                int type = page.type;
                                if (type == 2) {
                                    arranged.add(pages.copyItem(pageIndex));
                                } else if (pageIndex == pages.size() - 1) {
                                    model.PageItem single = new model.PageItem();
                                    single.index = index;
                                    single.zipIndex = zipIndex;
                                    single.name = name;
                                    single.path = path;
                                    single.size = entrySize;
                                    single.type = type;
                                    single.spread = 0;
                                    single.pairIndex = -1;
                                    single.pairZipIndex = -1;
                                    single.pairPath = "";
                                    single.pairSize = -1;
                                    single.pairType = 0;
                                    arranged.add(single);
                                } else {
                                    int nextIndex = pageIndex + 1;
                                    // A page followed by a type-2 page stays single. Type-2 pages
                                    // are copied on their own, so they never end up inside a pair
                                    // in this loop.
                                    if (((Integer) pages.getValue(nextIndex, 105)).intValue() == 2) {
                                        model.PageItem single = new model.PageItem();
                                        single.index = index;
                                        single.zipIndex = zipIndex;
                                        single.name = name;
                                        single.path = path;
                                        single.size = entrySize;
                                        single.type = type;
                                        single.spread = 0;
                                        single.pairIndex = -1;
                                        single.pairZipIndex = -1;
                                        single.pairPath = "";
                                        single.pairSize = -1;
                                        single.pairType = 0;
                                        arranged.add(single);
                                    } else {
                                        model.PageItem paired = new model.PageItem();
                                        paired.index = index;
                                        paired.zipIndex = zipIndex;
                                        paired.name = name;
                                        paired.path = path;
                                        paired.size = entrySize;
                                        paired.type = type;
                                        paired.spread = 0;
                                        model.PageItem second = pages.getItem(nextIndex);
                                        paired.pairIndex = second.index;
                                        paired.pairZipIndex = second.zipIndex;
                                        paired.pairPath = second.path;
                                        paired.pairSize = second.size;
                                        paired.pairType = second.type;
                                        arranged.add(paired);
                                        pageIndex = nextIndex;
                                    }
                                }
                            }
                            displayPages = arranged;
                        } else {
                            // A backward turn (direction 1, from goPrevious) keeps the items from
                            // the current one to the end, collected last to first. Pairing then
                            // walks back from the page before the current one, and reversing the
                            // whole list restores reading order. Any other direction leaves the
                            // list unchanged.
                            if (direction != 1) {
                                break rearrange;
                            }
                            model.PageList pages = basePages;
                            model.PageList current = displayPages;
                            model.PageList arranged = new model.PageList();
                            for (int i = current.size() - 1; i >= currentItem; i--) {
                                arranged.add(current.copyItem(i));
                            }
                            // Re-pair the pages that precede the current one, walking backwards
                            for (int i = pageIndex - 1; i >= 0; i--) {
                                model.PageItem page = pages.getItem(i);
                                int index = page.index;
                                int zipIndex = page.zipIndex;
                                String name = page.name;
                                String path = page.path;
                                int entrySize = page.size;
                                int type = page.type;
                                if (type == 2) {
                                    arranged.add(pages.copyItem(i));
                                } else if (i == 0) {
                                    model.PageItem single = new model.PageItem();
                                    single.index = index;
                                    single.zipIndex = zipIndex;
                                    single.name = name;
                                    single.path = path;
                                    single.size = entrySize;
                                    single.type = type;
                                    single.spread = 0;
                                    single.pairIndex = -1;
                                    single.pairZipIndex = -1;
                                    single.pairPath = "";
                                    single.pairSize = -1;
                                    single.pairType = 0;
                                    arranged.add(single);
                                } else {
                                    int previousIndex = i - 1;
                                    // Walking backward, a page preceded by a type-2 page stays
                                    // single. Otherwise it pairs with its predecessor, which
                                    // becomes the primary page, so the pair still reads forward.
                                    if (((Integer) pages.getValue(previousIndex, 105)).intValue() == 2) {
                                        model.PageItem single = new model.PageItem();
                                        single.index = index;
                                        single.zipIndex = zipIndex;
                                        single.name = name;
                                        single.path = path;
                                        single.size = entrySize;
                                        single.type = type;
                                        single.spread = 0;
                                        single.pairIndex = -1;
                                        single.pairZipIndex = -1;
                                        single.pairPath = "";
                                        single.pairSize = -1;
                                        single.pairType = 0;
                                        arranged.add(single);
                                    } else {
                                        model.PageItem paired = new model.PageItem();
                                        model.PageItem first = pages.getItem(previousIndex);
                                        paired.index = first.index;
                                        paired.zipIndex = first.zipIndex;
                                        paired.name = first.name;
                                        paired.path = first.path;
                                        paired.size = first.size;
                                        paired.type = first.type;
                                        paired.spread = 0;
                                        paired.pairIndex = index;
                                        paired.pairZipIndex = zipIndex;
                                        paired.pairPath = path;
                                        paired.pairSize = entrySize;
                                        paired.pairType = type;
                                        arranged.add(paired);
                                        i = previousIndex;
                                    }
                                }
                            }
                            Collections.reverse(arranged);
                            displayPages = arranged;
                        }
                        // The current base page is searched for either as a primary page (key 101)
                        // or as a pair page (key 108).
                        newIndex = displayPages.indexOfEither(101, 108, basePage);
                    } else {
                        // Page modes other than 0, 1 and 2 return to the first item.
                        newIndex = 0;
                    }
                    // pagePaths and pageCount are refreshed. The pager jumps only when the
                    // re-arranged index differs from the current one.
                    pageCount = (pagePaths = displayPages.toPathArray()).length;
                    if (currentItem != newIndex) {
                        this.pagerController.setCurrentItem(newIndex);
                    }
                }
            }
            // If there are pending changed items, the controller is notified for that range
            // starting at the current item. Otherwise it receives the new paths and reloads.
            // Scrolling is turned off in both cases.
            int changedCount = this.pagerController.getChangedCount();
            pager.PagerController currentController = this.pagerController;
            if (changedCount > 0) {
                currentController.notifyRange(((PagerView) pagerView).getCurrentItem(), this.pagerController.getChangedCount());
            } else {
                currentController.setPaths(pagePaths);
                this.pagerController.reload();
            }
            this.pagerController.setScrolling(false);
        }
    }

    /**
     * Builds a replacement seek bar under a ContextThemeWrapper, because a view takes its theme
     * from the context it is constructed with. Rotation, range, progress and padding are copied
     * over, and the new bar takes slot 0 with the old layout params. No listener is set on it, so
     * callers must keep the returned bar and attach their own.
     */
    public final ImageSeekBar replaceSeekBar(int styleRes, LinearLayout parentLayout, ImageSeekBar oldBar) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) oldBar.getLayoutParams();
        float rotation = oldBar.getRotation();
        int max = oldBar.getMax();
        int progress = oldBar.getProgress();
        int paddingLeft = oldBar.getPaddingLeft();
        int paddingTop = oldBar.getPaddingTop();
        int paddingRight = oldBar.getPaddingRight();
        int paddingBottom = oldBar.getPaddingBottom();
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, styleRes);
        ImageSeekBar newBar = new ImageSeekBar(wrapper, null, 0);
        newBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        newBar.setCurrentStyle(styleRes);
        newBar.setRotation(rotation);
        newBar.setMax(max);
        newBar.setProgress(progress);
        newBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        parentLayout.removeView(oldBar);
        parentLayout.addView(newBar, 0, layoutParams);
        return newBar;
    }

    /**
     * Shows the in-app purchase dialog. Its billing client starts connecting immediately.
     * closeCallback is wired to the positive button, and the order id and state texts start
     * hidden.
     */
    public final void showAdDialog(purchase.AdDialogCallback closeCallback) {
        ActivityCallback callback = new ActivityCallback(this);
        ActivityResultLauncher launcher = chkLauncher;
        OptionDialog iabDialog = new OptionDialog(this);
        iabDialog.option2 = this;
        iabDialog.selector = new model.Settings(this, 0);
        iabDialog.control = callback;
        View view = View.inflate(this, R.layout.item_dialog_iab, null);
        iabDialog.setView(view);
        iabDialog.option3 = (ListView) view.findViewById(R.id.iab_listview);
        iabDialog.option4 = (ProgressBar) view.findViewById(R.id.iab_progress2);
        iabDialog.titleText = (TextView) view.findViewById(R.id.iab_cur_order_id);
        iabDialog.valueText = (TextView) view.findViewById(R.id.iab_cur_order_state);
        iabDialog.titleText.setVisibility(8);
        iabDialog.valueText.setVisibility(8);
        misc.BillingSetupListener setupListener = new misc.BillingSetupListener(iabDialog);
        com.android.billingclient.api.PendingPurchasesParams pending = com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        com.android.billingclient.api.BillingClient.Builder clientBuilder = com.android.billingclient.api.BillingClient.newBuilder(this);
        clientBuilder.enablePendingPurchases(pending);
        clientBuilder.setListener(setupListener);
        com.android.billingclient.api.BillingClient client = clientBuilder.build();
        iabDialog.option1 = client;
        client.startConnection(new graphics.IndexedRunnable(iabDialog, 15));
        iabDialog.setPositiveButton(R.string.dialog_close_msg, new common.DialogButtonListener(closeCallback, 16));
        iabDialog.setNeutralButton(R.string.iab_mngorder, new common.IabManageListener(7, this, launcher));
        iabDialog.setOnDismissListener(new common.DismissListener(iabDialog, 6));
        AlertDialog dialog = iabDialog.create();
        dialog.setTitle(R.string.menu_iab);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The neutral button can only be fetched after show(). It is hidden and kept as extraView.
        dialog.show();
        (iabDialog.extraView = dialog.getButton(-3)).setVisibility(8);
    }

    public final void postDelayedPageUpdate() {
        int storage = this.storageType;
        // Storages 2 and 5 wait 700 ms before ImgRunnable 9 runs. Every other storage posts it
        // with no delay.
        long delay = storage != 2 && storage != 5 ? 0L : 700L;
        ((PagerView) pagerView).postDelayed(new ImgRunnable(this, 9), delay);
    }

    /**
     * Opens the file found by openNextFile. A null entry means there is no next file: a toast
     * appears and, unless this was called at the end of the list, hidden controls are shown again.
     * Otherwise a ListDirItem is built using the stored archive and PDF passwords.
     */
    public final void openFileItem(item.FileEntry fileItem, boolean isEndOfList) {
        if (fileItem != null) {
            // For storage 3, the first source page is copied as the cover if no cover file exists
            // yet.
            if (fileItem.storage == 3) {
                imgviewer.PageGestureListener.resetRemote();
                if (!new File(listDirItem.coverPath).exists()) {
                    ViewerUtils.copyFile((String) sourcePages.getValue(0, 103), listDirItem.coverPath);
                }
            }
            file.FileInfoOptions props = new file.FileInfoOptions(settings, listDirItem.hostKey);
            secure.PasswordSet passwords = new secure.PasswordSet(config.AppConfig.zipPassword(this), config.AppConfig.rarPassword(this), config.AppConfig.sevenZipPassword(this), config.AppConfig.pdfPassword(this), 9);
            model.ListDirItem nextItem = new model.ListDirItem(fileItem, true, this, props, passwords);
            // Non-archives start at their seq position. Archives without a saved view page (-1 or
            // less) open directly. The rest follow nextArchiveMode.
            if (!nextItem.archive) {
                nextItem.infoPage = nextItem.seq;
                processItem(nextItem);
                return;
            }
            if (nextItem.viewPage <= -1) {
                processItem(nextItem);
                return;
            }
            int mode = nextArchiveMode;
            if (mode == 0) {
                imgviewer.BookOpenCallback openCallback = new imgviewer.BookOpenCallback(this, nextItem, 0);
                new ArchiveResumeDialog(this, 1, nextItem, settings, imageLoader, thumbOptions, thumbListener, openCallback);
                return;
            }
            if (mode == 1) {
                processItem(nextItem);
                return;
            }
            if (mode == 2) {
                nextItem.chapterNo = -1;
                nextItem.chapterName = null;
                nextItem.viewPage = -1;
                nextItem.infoPage = -1;
                processItem(nextItem);
                return;
            }
        } else {
            Toast.makeText(this, R.string.info_msg_lastfile, Toast.LENGTH_SHORT).show();
            if (!isEndOfList && !controlsVisible) {
                Boolean show = Boolean.TRUE;
                toggleControls(((PagerView) pagerView).getCurrentItem(), show);
            }
        }
    }

    /**
     * Replaces this reader with a new one for nextItem. The list messenger, the list position plus
     * 1 and the orientation state are forwarded, so the next reader reports to the same list and
     * keeps the same rotation. pages are a 7z's extracted page files (SevenZipTask), read as
     * "checkList". This reader's own book, prepared by initFromIntent, is read here instead.
     */
    public final void openNextActivity(model.ListDirItem nextItem, ArrayList<String> pages) {
        if (nextItem == listDirItem) {
            if (pages != null) {
                launchIntent.putStringArrayListExtra("checkList", pages);
            }
            loaderThread.start();
            return;
        }
        Messenger messenger = (Messenger) launchIntent.getParcelableExtra("ListHandler");
        Intent intent = new Intent(this, ImgActivity.class);
        if (!nextItem.archive) {
            nextItem.infoPage = nextItem.seq;
        }
        intent.putExtra("ListPosition", launchIntent.getIntExtra("ListPosition", 0) + 1);
        intent.putExtra("ListDirItem", nextItem);
        intent.putExtra("ListHandler", messenger);
        intent.putExtra("callActivity", 1);
        intent.putExtra("callPageMode", callPageMode);
        intent.putExtra("is_flag_light_updated", lightUpdated);
        intent.putExtra("isNextBtn", true);
        intent.putStringArrayListExtra("checkList", pages);
        intent.putExtra("opt_orient_info", true);
        intent.putExtra("opt_orient_cur", currentOrientation);
        intent.putExtra("opt_orient_manual_reverse_port", reversePortrait);
        intent.putExtra("opt_orient_manual_reverse_land", reverseLandscape);
        // finishing is set before the history save, so onDestroy does not save again. The save
        // also sends the position to the list.
        finishing = true;
        saveCurrentHistory(true, false);
        // FLAG_ACTIVITY_FORWARD_RESULT (0x02000000) hands this activity's result target on to the
        // new one. The transition animation is then turned off, and ImgRunnable 7 runs 250 ms
        // later.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(0, 0);
        new Handler(Looper.getMainLooper()).postDelayed(new ImgRunnable(this, 7), 250L);
    }

    /**
     * Prepares and opens the chosen item: the next book, or at start this reader's own (see
     * initFromIntent and openNextActivity). Archives on storages 1 and 4 are prepared in place and
     * opened by compression type. Storages 2, 5 and 3 run ArchiveDownloadTask on a new thread with
     * codes 25, 26 and 27. Non-archives skip preparation.
     */
    public final void processItem(model.ListDirItem imageSource) {
        if (imageSource.archive) {
            if (imageSource.storage == 1) {
                ViewerUtils.prepareLocal(imageSource);
                openByCompressType(imageSource);
            }
            if (imageSource.storage == 2) {
                new Thread(new download.ArchiveDownloadTask(this, imageSource, 25)).start();
            }
            if (imageSource.storage == 5) {
                new Thread(new download.ArchiveDownloadTask(this, imageSource, 26)).start();
            }
            if (imageSource.storage == 3) {
                new Thread(new download.ArchiveDownloadTask(this, imageSource, 27)).start();
            }
            if (imageSource.storage == 4) {
                ViewerUtils.prepareDocument(imageSource);
                openByCompressType(imageSource);
            }
            return;
        }
        openByCompressType(imageSource);
    }

    /**
     * Opens by compression type: 3 loads on a PdfLoadTask thread, 2 uses RarOpenTask, and 4 runs
     * SevenZipTask on a thread. Anything else goes straight to openNextActivity. Each archive path
     * reports back through a BookOpenCallback with its own code: 1, 2 or 3.
     */
    public final void openByCompressType(model.ListDirItem imageSource) {
        int type = imageSource.compType;
        if (type == 3) {
            imgviewer.BookOpenCallback finishCallback = new imgviewer.BookOpenCallback(this, imageSource, 1);
            new Thread(new loader.PdfLoadTask(this, imageSource, finishCallback, 0)).start();
            return;
        }
        if (type == 2) {
            try {
                imgviewer.BookOpenCallback finishCallback = new imgviewer.BookOpenCallback(this, imageSource, 2);
                new dialog.RarOpenTask(this, imageSource, finishCallback);
                return;
            } catch (UnsatisfiedLinkError linkError) {
                linkError.printStackTrace();
                Toast.makeText(this, R.string.error_msg31, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (type == 4) {
            imgviewer.BookOpenCallback finishCallback = new imgviewer.BookOpenCallback(this, imageSource, 3);
            int storage = imageSource.storage;
            String url = imageSource.url;
            String contentUri = imageSource.contentUri;
            long size = imageSource.size;
            sevenzip.SevenZipTask sevenZipReader = new sevenzip.SevenZipTask(storage, url, contentUri, size, finishCallback);
            new Thread(sevenZipReader).start();
            return;
        }
        openNextActivity(imageSource, null);
    }

    /**
     * Finds what comes after the current file and opens it. With chapters (chapterIndex above 0),
     * the next chapter loads on a background thread. Otherwise, archives look for the next archive
     * in the same folder, and folders look for the first image of the next sibling folder, both
     * using the current sort mode.
     */
    public final void openNextFile(boolean isEndOfList) {
        int chapter = this.chapterIndex;
        int index = 0;
        if (chapter > 0) {
            // At the last chapter only a toast appears. In either case, unless this was called at
            // the end of the list, hidden controls are shown again.
            if (chapters.size() <= this.chapterIndex + 1) {
                Toast.makeText(this, R.string.info_msg_lastfolder, Toast.LENGTH_SHORT).show();
            } else {
                nextButton.clearAnimation();
                model.ChapterItem nextChapter = (model.ChapterItem) chapters.get(this.chapterIndex + 1);
                this.chapterIndex = nextChapter.index;
                model.PageList pages = sourcePages;
                int chapterStart = nextChapter.pageStart;
                int mode = pageMode;
                boolean padding = this.paddingEnabled;
                ChapterHandler chapterHandler = new ChapterHandler(this, Looper.getMainLooper(), nextChapter, 0);
                new Thread(new ChapterLoadTask(this, pages, chapterStart, mode, padding, chapterHandler)).start();
            }
            if (!isEndOfList && !this.controlsVisible) {
                Boolean show = Boolean.TRUE;
                toggleControls(((PagerView) pagerView).getCurrentItem(), show);
                return;
            }
        } else {
            int storage = listDirItem.storage;
            boolean archive = this.archiveMode;
            item.FileEntry nextEntry = null;
            if (archive) {
                if (storage == 1) {
                    String folderPath = this.parentPath;
                    int sortMode = settings.getSortMode();
                    String currentName = this.fileName;
                    File[] files = new File(folderPath).listFiles(new file.FileTypeFilter(3));
                    if (files != null) {
                        Arrays.sort(files, new file.FileSortComparator(this, sortMode, 0));
                        // The scan stops one short of the end, so the last archive has no
                        // successor and openFileItem receives null. For files a, b and c with b
                        // current, an entry for c at position 2 is built.
                        for (; index < files.length - 1; index++) {
                            if (currentName.equals(files[index].getName())) {
                                nextEntry = new item.FileEntry();
                                int next = index + 1;
                                nextEntry.name = files[next].getName();
                                nextEntry.path = files[next].getPath();
                                nextEntry.parent = files[next].getParent();
                                nextEntry.contentUri = "";
                                nextEntry.storage = 1;
                                nextEntry.isFile = files[next].isFile();
                                nextEntry.length = files[next].length();
                                nextEntry.fileType = 2;
                                nextEntry.position = next;
                                break;
                            }
                        }
                    }
                    openFileItem(nextEntry, isEndOfList);
                    return;
                }
                // Storages 2, 5 and 3 search for the next entry on a NextFileTask thread. Codes 1
                // to 3 are used for archives and 4 to 6 for folders.
                if (storage == 2) {
                    new Thread(new NextFileTask(this, isEndOfList, 1)).start();
                    return;
                }
                if (storage == 5) {
                    new Thread(new NextFileTask(this, isEndOfList, 2)).start();
                    return;
                }
                if (storage == 3) {
                    new Thread(new NextFileTask(this, isEndOfList, 3)).start();
                    return;
                }
                if (storage == 4) {
                    String folderPath = this.parentPath;
                    int sortMode = settings.getSortMode();
                    String currentName = this.fileName;
                    // Storage 4 lists the folder through its tree uri. Hidden names, non-files and
                    // names that are not archives are dropped before sorting. Without a tree uri
                    // there is no next entry.
                    Uri treeUri = StorageUtils.getTreeUri(new File(folderPath));
                    if (treeUri != null) {
                        item.DocFileEntry[] documents = StorageUtils.listDocuments(this, treeUri, folderPath);
                        if (documents != null) {
                            ArrayList list = new ArrayList<>(Arrays.asList(documents));
                            for (int i = list.size() - 1; i >= 0; i--) {
                                item.DocFileEntry document = (item.DocFileEntry) list.get(i);
                                if (document.name.startsWith(".") || !document.isFile || !ViewerUtils.isArchiveName(document.name)) {
                                    list.remove(document);
                                }
                            }
                            item.DocFileEntry[] archives = (item.DocFileEntry[]) list.toArray(new item.DocFileEntry[list.size()]);
                            Arrays.sort(archives, new file.FileSortComparator(this, sortMode, 2));
                            for (; index < archives.length - 1; index++) {
                                if (currentName.equals(archives[index].name)) {
                                    nextEntry = new item.FileEntry();
                                    int next = index + 1;
                                    item.DocFileEntry nextDocument = archives[next];
                                    String name = nextDocument.name;
                                    String path = nextDocument.path;
                                    nextEntry.name = name;
                                    nextEntry.path = path;
                                    nextEntry.parent = new File(path).getParent();
                                    nextEntry.contentUri = nextDocument.uri;
                                    nextEntry.storage = 4;
                                    nextEntry.isFile = nextDocument.isFile;
                                    nextEntry.length = nextDocument.size;
                                    nextEntry.fileType = 2;
                                    nextEntry.position = next;
                                    break;
                                }
                            }
                        }
                    }
                    openFileItem(nextEntry, isEndOfList);
                    return;
                }
            } else if (storage == 1) {
                // Folder mode on storage 1 sorts the sibling folders of parentPath and picks the
                // folder after the one named like fileName. It opens that folder's first file that
                // passes FileTypeFilter 4, at position 0. Errors are printed and treated as no
                // next entry.
                String folderPath = this.parentPath;
                int sortMode = settings.getSortMode();
                String currentName = this.fileName;
                try {
                    File[] folders = new File(folderPath).getParentFile().listFiles(new file.FileTypeFilter(0));
                    if (folders != null) {
                        Arrays.sort(folders, new file.FileSortComparator(this, sortMode, 0));
                        File nextFolder = null;
                        for (int i = 0; i < folders.length - 1; i++) {
                            if (currentName.equals(folders[i].getName())) {
                                nextFolder = folders[i + 1];
                                break;
                            }
                        }
                        if (nextFolder != null) {
                            File[] content = nextFolder.listFiles(new file.FileTypeFilter(4));
                            if (content.length > 0) {
                                Arrays.sort(content, new file.FileSortComparator(this, sortMode, 0));
                                item.FileEntry foundItem = new item.FileEntry();
                                foundItem.name = content[0].getName();
                                foundItem.path = content[0].getPath();
                                foundItem.parent = content[0].getParent();
                                foundItem.contentUri = "";
                                foundItem.storage = 1;
                                foundItem.isFile = content[0].isFile();
                                foundItem.length = content[0].length();
                                foundItem.fileType = 4;
                                foundItem.position = 0;
                                nextEntry = foundItem;
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                openFileItem(nextEntry, isEndOfList);
            } else {
                if (storage == 2) {
                    new Thread(new NextFileTask(this, isEndOfList, 4)).start();
                    return;
                }
                if (storage == 5) {
                    new Thread(new NextFileTask(this, isEndOfList, 5)).start();
                    return;
                }
                if (storage == 3) {
                    new Thread(new NextFileTask(this, isEndOfList, 6)).start();
                    return;
                }
                if (storage == 4) {
                    // Storage 4 follows the same folder logic as storage 1 but through document
                    // listings. Hidden entries and non-directories are dropped from the siblings,
                    // and hidden, non-file or unsupported names are dropped from the next folder's
                    // children.
                    String folderPath = this.parentPath;
                    int sortMode = settings.getSortMode();
                    String currentName = this.fileName;
                    try {
                        File parentFolder = new File(folderPath).getParentFile();
                        item.DocFileEntry[] siblings = StorageUtils.listDocuments(this, StorageUtils.getTreeUri(parentFolder), parentFolder.getPath());
                        ArrayList list = new ArrayList<>(Arrays.asList(siblings));
                        for (int i = list.size() - 1; i >= 0; i--) {
                            item.DocFileEntry document = (item.DocFileEntry) list.get(i);
                            if (document.name.startsWith(".") || !document.isDirectory()) {
                                list.remove(document);
                            }
                        }
                        item.DocFileEntry[] folders = (item.DocFileEntry[]) list.toArray(new item.DocFileEntry[list.size()]);
                        if (folders != null) {
                            Arrays.sort(folders, new file.FileSortComparator(this, sortMode, 2));
                            item.DocFileEntry nextFolder = null;
                            for (int i = 0; i < folders.length - 1; i++) {
                                if (currentName.equals(folders[i].name)) {
                                    nextFolder = folders[i + 1];
                                    break;
                                }
                            }
                            if (nextFolder != null) {
                                String folderUrl = nextFolder.path;
                                item.DocFileEntry[] children = StorageUtils.listDocuments(this, StorageUtils.getTreeUri(new File(folderUrl)), folderUrl);
                                ArrayList childList = new ArrayList<>(Arrays.asList(children));
                                for (int i = childList.size() - 1; i >= 0; i--) {
                                    item.DocFileEntry child = (item.DocFileEntry) childList.get(i);
                                    if (child.name.startsWith(".") || !child.isFile || !ViewerUtils.isSupportedName(child.name)) {
                                        childList.remove(child);
                                    }
                                }
                                item.DocFileEntry[] images = (item.DocFileEntry[]) childList.toArray(new item.DocFileEntry[childList.size()]);
                                if (images.length > 0) {
                                    Arrays.sort(images, new file.FileSortComparator(this, sortMode, 2));
                                    item.FileEntry foundItem = new item.FileEntry();
                                    item.DocFileEntry first = images[0];
                                    String name = first.name;
                                    String path = first.path;
                                    foundItem.name = name;
                                    foundItem.path = path;
                                    foundItem.parent = new File(path).getParent();
                                    foundItem.contentUri = first.uri;
                                    foundItem.storage = 4;
                                    foundItem.isFile = first.isFile;
                                    foundItem.length = first.size;
                                    foundItem.fileType = 4;
                                    foundItem.position = 0;
                                    nextEntry = foundItem;
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    openFileItem(nextEntry, isEndOfList);
                }
            }
        }
    }

    /**
     * Saves the current position and can also report it to the list. With no pages, a blank
     * HistItem is returned and nothing is saved.
     */
    public final item.HistItem saveCurrentHistory(boolean sendResult, boolean isFinishing) {
        if (pageCount == 0) {
            return new item.HistItem();
        }
        int currentItem = ((PagerView) pagerView).getCurrentItem();
        item.HistItem historyItem = createHistoryItem(((PagerView) pagerView).getCurrentItemOffset(), currentItem);
        // compType 3 saves through runWithPageView, which waits for the page view to be laid out
        // when needed. Other types save straight away.
        if (listDirItem.compType == 3) {
            runWithPageView(currentItem, ((PagerView) pagerView).getView(), new common.ResultHandler(this, Looper.getMainLooper(), historyItem, 2));
        } else {
            session.saveHistory(archiveMode, saveHistoryEnabled, historyItem);
        }
        // The message's what field is callPageMode, and arg1 is 1 when finishing. isLastPage is
        // true only with more than 5 pages and the last one showing: 6 pages on item 5 gives true,
        // while 5 pages never do. The launch messenger is used first; if there is none, the
        // session's list handler gets the message.
        if (sendResult) {
            Message message = new Message();
            message.what = callPageMode;
            Bundle bundle = new Bundle();
            bundle.putBoolean("archivetf", listDirItem.archive);
            bundle.putInt("storage", listDirItem.storage);
            bundle.putInt("listPosition", launchIntent.getIntExtra("ListPosition", 0));
            bundle.putString("parenturl", listDirItem.parentUrl);
            bundle.putLong("fileSize", listDirItem.size);
            bundle.putParcelable("HistItem", historyItem);
            int count = pageCount;
            bundle.putBoolean("isLastPage", count > 5 && count == ((PagerView) pagerView).getCurrentItem() + 1);
            bundle.putBoolean("isBookmarkUpdate", bookmarkUpdated);
            message.setData(bundle);
            message.arg1 = (byte) (isFinishing ? 1 : 0);
            Messenger messenger = (Messenger) launchIntent.getParcelableExtra("ListHandler");
            if (messenger != null) {
                try {
                    messenger.send(message);
                    return historyItem;
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                    return historyItem;
                }
            }
            Handler handler = (Handler) session.listHandler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
        return historyItem;
    }

    /**
     * Sets the fit-screen menu icon for mode 1 (height), 2 (width), 3 (stretch) or anything else
     * (off). When save is true, the mode is committed synchronously to set_img_fitscreen.
     * optionsMenu must already be set.
     */
    public final void updateFitScreenIcon(int mode, boolean save) {
        MenuItem item = optionsMenu.findItem(R.id.menu_img_fitscreen);
        if (mode == 1) {
            item.setIcon(R.mipmap.ic_fitscreen_height_white);
        } else if (mode == 2) {
            item.setIcon(R.mipmap.ic_fitscreen_width_white);
        } else if (mode == 3) {
            item.setIcon(R.mipmap.ic_fitscreen_stretch_white);
        } else {
            item.setIcon(R.mipmap.ic_fitscreen_off_white);
        }
        if (save) {
            SharedPreferences.Editor editor = settings.editor;
            editor.putInt("set_img_fitscreen", mode);
            editor.commit();
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The base context is wrapped with the app's locale before the activity uses it for
        // resources.
        super.attachBaseContext(StorageUtils.wrapLocale(context));
    }

    /**
     * Shows or hides the reader controls and updates the window, page buttons and menu button to
     * match. Showing first refreshes the page text and seek bar for pageIndex, so they are current
     * when they appear.
     */
    public final void toggleControls(int pageIndex, Boolean showControls) {
        if (showControls) {
            controlsVisible = true;
            updatePageText(pageIndex);
            updateSeekBar(pageIndex);
            if (immersiveMode) {
                // System UI flags 1536 lay the content out behind the status and navigation bars
                // while the bars stay visible. The 5894 used when hiding adds hide-navigation,
                // fullscreen and immersive-sticky.
                getWindow().getDecorView().setSystemUiVisibility(1536);
            }
            animateMenu(true);
            seekBarLayout.setVisibility(View.VISIBLE);
            menuButton.setFocusable(false);
            menuButton.setClickable(false);
            pageButtonBlock.setVisibility(View.GONE);
            View content = findBindingView(android.R.id.content);
            // A global layout listener handles the layout after the controls appear, and setFreeze
            // is called on the bottom ad with adFreezeDelay.
            content.getViewTreeObserver().addOnGlobalLayoutListener(new observer.LayoutCallback(2, this, content));
            ((LinearAdLayout) findBindingView(R.id.img_layout_ad_bottom)).setFreeze(adFreezeDelay);
            return;
        }
        controlsVisible = false;
        if (immersiveMode) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        animateMenu(false);
        seekBarLayout.setVisibility(View.GONE);
        // The menu button becomes focusable and clickable only when it is actually visible.
        if (menuButton.getVisibility() == View.VISIBLE) {
            menuButton.setFocusable(true);
            menuButton.setClickable(true);
        }
        if (pageButtonsEnabled) {
            pageButtonBlock.setVisibility(View.VISIBLE);
        }
        galleryLayout.setVisibility(View.GONE);
        // Hiding the controls while the tutorial message is showing counts one viewing and hides
        // it. After three such counts, initFromIntent no longer shows the message.
        if (tutorialMsg.getVisibility() == View.VISIBLE) {
            model.Settings prefHelper = this.settings;
            int count = prefHelper.prefs.getInt("set_tutorial_msg_cnt", 0) + 1;
            SharedPreferences.Editor editor = prefHelper.editor;
            editor.putInt("set_tutorial_msg_cnt", count);
            editor.apply();
            tutorialMsg.setVisibility(View.GONE);
        }
        // For users without in-app status, a positive timer posts ImgRunnable 4 five seconds after
        // the controls are hidden.
        if (!inAppUser && timerSeconds > 0) {
            seekBarLayout.postDelayed(new ImgRunnable(this, 4), 5000L);
        }
    }

    /**
     * Opens the crop screen for the current page, passing its path, the pager size, the page mode
     * and the spread. compType 3 goes through runWithPageView with a ResultHandler instead of
     * launching directly.
     */
    public final void openCropActivity() {
        int currentItem = ((PagerView) pagerView).getCurrentItem();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("intent_caller", 0);
        intent.putExtra("crop_from_path", pagePaths[currentItem]);
        intent.putExtra("width", ((PagerView) pagerView).getWidth());
        intent.putExtra("height", ((PagerView) pagerView).getHeight());
        intent.putExtra("opt_page_mode", pageMode);
        intent.putExtra("spread", ((Integer) displayPages.getValue(currentItem, 106)).intValue());
        if (compressType == 3) {
            runWithPageView(currentItem, ((PagerView) pagerView).getView(), new common.ResultHandler(this, Looper.getMainLooper(), intent, 1));
            return;
        }
        cropLauncher.launch(intent);
    }

    public final void setPlusButton(TextView buttonView) {
        buttonView.setText("+");
        buttonView.setOnTouchListener(new imgviewer.PageButtonTouchListener(this, 1));
    }

    /**
     * Handles all mapped keys itself. Actions run only on key up (action 1), but both the down and
     * up events of a mapped key are consumed, so the system does not also act on them. Unmapped
     * keys go to the superclass unless a Ctrl+Shift shortcut handled the up event.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        String keyCodeStr = String.valueOf(event.getKeyCode());
        boolean isNextKey = nextKeys.contains(keyCodeStr);
        boolean isPrevKey = prevKeys.contains(keyCodeStr);
        boolean isForwardKey = forwardKeys.contains(keyCodeStr);
        boolean isBackKey = backKeys.contains(keyCodeStr);
        boolean isNextFileKey = volumeKeys.contains(keyCodeStr);
        int action = event.getAction();
        boolean handled = false;
        if (action == KeyEvent.ACTION_UP) {
            if (isNextKey) {
                goNext(false);
            } else if (isPrevKey) {
                goPrevious(false);
            } else if (isForwardKey) {
                goNext(true);
            } else if (isBackKey) {
                goPrevious(true);
            } else if (isNextFileKey) {
                View view = nextButton;
                if (view != null) {
                    view.performClick();
                }
            } else {
                // Ctrl+Shift shortcuts: N turns to the next page, P to the previous page, V clicks
                // the next-file button, Page Up scrolls smoothly forward, and Page Down scrolls
                // smoothly back.
                boolean hasCtrl = (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
                boolean hasShift = (event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0;
                if (hasCtrl && hasShift) {
                    int keyCode = event.getKeyCode();
                    if (keyCode != KeyEvent.KEYCODE_N) {
                        if (keyCode != KeyEvent.KEYCODE_P) {
                            if (keyCode != KeyEvent.KEYCODE_V) {
                                if (keyCode != KeyEvent.KEYCODE_PAGE_UP) {
                                    if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                                        goPrevious(true);
                                        handled = true;
                                    }
                                } else {
                                    goNext(true);
                                    handled = true;
                                }
                            } else {
                                View view = nextButton;
                                if (view != null) {
                                    view.performClick();
                                }
                                handled = true;
                            }
                        } else {
                            goPrevious(false);
                            handled = true;
                        }
                    } else {
                        goNext(false);
                        handled = true;
                    }
                }
            }
        }
        if (!isNextKey && !isPrevKey && !isForwardKey && !isBackKey && !isNextFileKey && !handled) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * When the page sits in a vertical scroll view and the zoom is above 1, the view is animated
     * out first. If the photo view has an attacher, two runnables are posted to run after it on
     * the main thread.
     */
    public final void adjustPhotoView(ImagePhotoView photoView) {
        if (photoView.getParent() instanceof ImageScrollViewV && scaleValue > 1.0F) {
            ((ImageScrollViewV) photoView.getParent()).animateViewOut(photoView);
        }
        if (photoView.getAttacher() != null) {
            photoView.post(new KeptZoomTask(12, this, photoView, false));
            photoView.post(new photo.ScrollToTopTask(photoView, 1));
        }
    }

    /**
     * Pointing right places the next button at the right edge, vertically centred (gravity 21),
     * with no rotation. Pointing left uses the left edge (gravity 19) and turns the button 180
     * degrees. The matching animation replaces nextAnimation.
     */
    public final void setNextButtonDirection(boolean isRight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isRight) {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            nextButton.setRotation(0.0F);
        } else {
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            nextButton.setRotation(180.0F);
        }
        nextButton.setLayoutParams(params);
        if (isRight) {
            nextAnimation = AnimationUtils.loadAnimation(this, R.anim.animset_img_next_right);
        } else {
            nextAnimation = AnimationUtils.loadAnimation(this, R.anim.animset_img_next_left);
        }
        nextAnimation.setAnimationListener(new imgviewer.ImgAnimationListener(this, 0));
    }

    public final void setGestureDetector(pager.GestureTarget target) {
        // Each target gets its own GestureDetector, driven by a PageGestureListener bound to that
        // target.
        target.setGestureDetector(new GestureDetector(this, new PageGestureListener(this, target)));
    }

    /**
     * Jumps immediately when display pages and a controller exist. Otherwise it stores a
     * PendingPageHandler with the request, replacing any earlier one.
     */
    public final void scheduleLoad(int mode, int targetIndex, int spread, float offset) {
        if (!displayPages.isEmpty() && pagerController != null) {
            navigateToPage(offset, targetIndex, spread);
            return;
        }
        pageLoadTask = new PendingPageHandler(this, Looper.getMainLooper(), mode, targetIndex, offset, spread);
    }

    /**
     * Jumps to the page held at targetIndex. Its page number (key 100) survives the list rebuild,
     * and findPageIndex finds where that page lands with the requested spread. The title and
     * preloading are updated only when the index did not move; when re-pairing in pageMode 2
     * shifts the page to another index, they are skipped.
     */
    public final void navigateToPage(float offset, int targetIndex, int spread) {
        int pageNo = (Integer) displayPages.getValue(targetIndex, 100);
        updatePageList(pageNo);
        int index = findPageIndex(pageNo, spread);
        loadPage(index - 1);
        loadPage(index);
        loadPage(index + 1);
        if (paddingEnabled) {
            loadPage(index + 2);
            loadPage(index - 2);
        }
        pagerController.setPaths(pagePaths);
        pagerController.refresh();
        ((PagerView) pagerView).moveTo(offset, index);
        updatePageText(index);
        updateSeekBar(index);
        if (targetIndex == index) {
            updateTitle(index);
            preloadAdjacent(index);
        }
        if (galleryFragment == null) {
            return;
        }
        getGalleryFragment().refresh();
    }

    /**
     * Steps back one screen. In the recycler, the scroll covers the viewport minus scrollStepDp
     * (converted in sp, unit 2), so a strip of the old view stays visible. A 2000-pixel viewport
     * with a 48-pixel step scrolls by -1952.
     */
    public final void goPrevious(boolean smooth) {
        ViewGroup pager = this.pagerView;
        if (pager instanceof RecyclerView) {
            int step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scrollStepDp, getResources().getDisplayMetrics());
            boolean vertical = verticalScroll;
            int dx;
            int dy;
            if (vertical) {
                dx = (int) ((PagerView) this.pagerView).getViewRecycler().getX();
                dy = (((PagerView) this.pagerView).getView().getMeasuredHeight() - step) * -1;
            } else {
                int shift = ((PagerView) this.pagerView).getView().getMeasuredWidth() - step;
                dy = (int) ((PagerView) this.pagerView).getViewRecycler().getY();
                dx = shift * -1;
            }
            if (smooth) {
                ((PagerView) this.pagerView).getViewRecycler().smoothScrollBy(dx, dy);
                return;
            }
            RecyclerView viewRecycler = ((PagerView) this.pagerView).getViewRecycler();
            LinearLayoutManager layoutManager = (LinearLayoutManager) viewRecycler.getLayoutManager();
            // Without smooth scrolling, dx changes sign when the layout manager is horizontal and
            // laid out in reverse.
            viewRecycler.scrollBy(layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && layoutManager.getReverseLayout() ? -dx : dx, dy);
            return;
        }
        // In pager mode with fit 1, a wide page first scrolls back inside its horizontal scroll
        // view while more than one step remains. If the page view cannot be found, the turn is
        // dropped.
        if (fitScreenMode == 1) {
            int currentItem = ((PagerView) pager).getCurrentItem();
            View pageRoot = (ViewGroup) ((PagerView) this.pagerView).findViewWithTag(currentItem + 100000000);
            if (pageRoot == null) {
                return;
            }
            HorizontalScrollView scrollView = (HorizontalScrollView) pageRoot.findViewById(R.id.img_scroll);
            if (scrollView != null && scrollView.canScrollHorizontally(-1)) {
                int scrollX = scrollView.getScrollX();
                int step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scrollStepDp, getResources().getDisplayMetrics());
                if (scrollX > step) {
                    int shift = -scrollView.getMeasuredWidth() + step;
                    if (smooth) {
                        scrollView.smoothScrollBy(shift, 0);
                        return;
                    }
                    scrollView.scrollBy(shift, 0);
                    return;
                }
            }
        }
        // Otherwise the method preloads, moves to the previous item and re-pairs backward with
        // direction 1.
        preloadAdjacent(((PagerView) this.pagerView).getCurrentItem());
        ((PagerView) this.pagerView).getViewPager().setCurrentItem(((PagerView) this.pagerView).getCurrentItem() - 1, smooth);
        updateSortedPages(1);
    }

    /**
     * Steps forward one screen. In pager mode with fit 1, the horizontal scroll view is used first
     * while the remaining width exceeds one step. With a range of 3000, a width of 1000 and
     * scrollX 1500, 500 remains; that is more than a 48-pixel step, so the view scrolls by 952.
     */
    public final void goNext(boolean smooth) {
        ViewGroup pager = this.pagerView;
        if (!(pager instanceof RecyclerView)) {
            if (fitScreenMode == 1) {
                int currentItem = ((PagerView) pager).getCurrentItem();
                View pageRoot = (ViewGroup) ((PagerView) this.pagerView).findViewWithTag(currentItem + 100000000);
                if (pageRoot == null) {
                    return;
                }
                ImageScrollViewH scrollView = (ImageScrollViewH) pageRoot.findViewById(R.id.img_scroll);
                if (scrollView != null && scrollView.canScrollHorizontally(1)) {
                    int scrollRange = scrollView.computeHorizontalScrollRange();
                    int scrollX = scrollView.getScrollX();
                    int remaining = scrollRange - (scrollView.getMeasuredWidth() + scrollX);
                    int step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scrollStepDp, getResources().getDisplayMetrics());
                    if (remaining > step) {
                        int shift = scrollView.getMeasuredWidth() - step;
                        if (smooth) {
                            scrollView.smoothScrollBy(shift, 0);
                            return;
                        }
                        scrollView.scrollBy(shift, 0);
                        return;
                    }
                }
            }
            // On the last item, in-app users whose next button is showing go straight to the next
            // file. Otherwise the next button is shown, and the turn and forward re-pairing still
            // run.
            if (((PagerView) this.pagerView).getCurrentItem() == pageCount - 1) {
                if (inAppUser && nextButton.getVisibility() == View.VISIBLE) {
                    openNextFile(true);
                    return;
                }
                showNextButton();
            }
            preloadAdjacent(((PagerView) this.pagerView).getCurrentItem());
            ((PagerView) this.pagerView).getViewPager().setCurrentItem(((PagerView) this.pagerView).getCurrentItem() + 1, smooth);
            updateSortedPages(2);
            return;
        }
        int step = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scrollStepDp, getResources().getDisplayMetrics());
        boolean vertical = verticalScroll;
        int dx;
        int dy;
        if (vertical) {
            dx = (int) ((PagerView) this.pagerView).getViewRecycler().getX();
            dy = ((PagerView) this.pagerView).getView().getMeasuredHeight() - step;
        } else {
            dx = ((PagerView) this.pagerView).getView().getMeasuredWidth() - step;
            dy = (int) ((PagerView) this.pagerView).getViewRecycler().getY();
        }
        if (smooth) {
            ((PagerView) this.pagerView).getViewRecycler().smoothScrollBy(dx, dy);
        } else {
            // When the recycler cannot scroll forward, it first gets a 1,1 smooth scroll before
            // the instant scroll.
            if (!((PagerView) this.pagerView).getViewRecycler().canScrollForward()) {
                ((PagerView) this.pagerView).getViewRecycler().smoothScrollBy(1, 1);
            }
            RecyclerView viewRecycler = ((PagerView) this.pagerView).getViewRecycler();
            LinearLayoutManager layoutManager = (LinearLayoutManager) viewRecycler.getLayoutManager();
            viewRecycler.scrollBy(layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && layoutManager.getReverseLayout() ? -dx : dx, dy);
        }
        // In the recycler, in-app users whose next button is visible move on to the next file
        // after the scroll.
        if (inAppUser && nextButton.getVisibility() == View.VISIBLE) {
            openNextFile(true);
        }
    }

    /**
     * The divider is added only when the recycler has no decorations yet, so calling this again
     * does not add a second one. The RecyclerTouchListener added last time is removed before a
     * new one is added.
     */
    public RecyclerTouchListener recyclerTouchListener;

    public final void setupRecyclerView(ImageRecyclerView recyclerView) {
        if (recyclerDividerEnabled && recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerDecoration(recyclerView, ViewerUtils.dividerSize(recyclerView.getContext(), 1)));
        }
        if (recyclerTouchListener != null) {
            recyclerView.removeOnItemTouchListener(recyclerTouchListener);
        }
        recyclerView.addOnItemTouchListener(recyclerTouchListener = new RecyclerTouchListener(this, recyclerView));
    }

    /**
     * In pager mode the page label is built directly. It shows the 1-based page from key 101, adds
     * an L or R suffix for spreads 1 and 2 in pageMode 1, and in pageMode 2 lists both pages in
     * reading order: 4,5 left to right and 5,4 right to left, followed by the base page count.
     * Out-of-range indexes are ignored. The recycler's label is written by a PageTextRunnable.
     */
    public final void updatePageText(int pageIndex) {
        if (pagerMode) {
            if (displayPages.size() < pageIndex + 1) {
                return;
            }
            String pageText = String.valueOf(((Integer) displayPages.getValue(pageIndex, 101)).intValue() + 1);
            int mode = pageMode;
            if (mode == 1) {
                int spread = (Integer) displayPages.getValue(pageIndex, 106);
                if (spread == 1) {
                    pageText = pageText + " L";
                }
                if (spread == 2) {
                    pageText = pageText + " R";
                }
            } else if (mode == 2) {
                int pairPage = (Integer) displayPages.getValue(pageIndex, 108);
                if (pairPage != -1) {
                    if (readLeftToRight) {
                        pageText = pageText + "," + String.valueOf(pairPage + 1);
                    } else {
                        pageText = String.valueOf(pairPage + 1) + "," + pageText;
                    }
                }
            }
            pageNumberText.setText(" " + pageText + " / " + basePages.size() + " ");
            return;
        }
        new PageTextRunnable(this, pageIndex, 0).run();
    }

    /**
     * The seek bar spans the base pages. With 120 base pages the max is 119, and a display item
     * showing base page 9 (key 101) sets the progress to 9. Nothing happens when there are no
     * pages.
     */
    public final void updateSeekBar(int pageIndex) {
        if (!hasPages()) {
            return;
        }
        int page = (Integer) displayPages.getValue(pageIndex, 101);
        int max = basePages.size() - 1;
        pageSeekBar.setMax(max);
        pageSeekBar.setProgress(page);
    }

    /**
     * Paints the seek and ad areas and picks the seek bar style by luminance: below 0.3 uses the
     * dark style and anything else the light style. The bar is rebuilt only when its style
     * actually changes.
     */
    public final void updateBackgroundColor(int color) {
        LinearLayout seekBackground = (LinearLayout) findBindingView(R.id.img_seek_background);
        seekBackground.setBackgroundColor(color);
        ((LinearLayout) findBindingView(R.id.img_layout_ad_bottom)).setBackgroundColor(color);
        boolean darkBackground = androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.3;
        ImageSeekBar seekBar = this.pageSeekBar;
        if (darkBackground) {
            if (seekBar.getCurrentStyle() != R.style.AppSeekDarkTheme) {
                this.pageSeekBar = replaceSeekBar(R.style.AppSeekDarkTheme, seekBackground, this.pageSeekBar);
                return;
            }
        } else if (seekBar.getCurrentStyle() != R.style.AppSeekLightTheme) {
            this.pageSeekBar = replaceSeekBar(R.style.AppSeekLightTheme, seekBackground, this.pageSeekBar);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 301 returning anything other than RESULT_OK (-1) closes all of this task's
        // activities with finishAffinity.
        if (requestCode == 301 && resultCode != -1) {
            finishAffinity();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open gallery. In-app users then leave directly. Other users see the
        // purchase dialog when more than 30 seconds have passed since the last resume and the ad
        // failure count exceeds 10.
        View view = galleryLayout;
        if (view != null && view.getVisibility() == 0) {
            galleryLayout.setVisibility(8);
            return;
        }
        if (inAppUser) {
            finishWithResult();
            return;
        }
        long elapsed = System.currentTimeMillis() - this.screenOnTime;
        SharedPreferences sharedPreferences = getSharedPreferences("basedata", 0);
        sharedPreferences.edit();
        int failCount = sharedPreferences.getInt("ad_fail_count_admob", 0);
        Log.e("debug onBackPressed", "ScreenOn_TimeMills: " + elapsed);
        Log.e("debug onBackPressed", "adFailCount : " + failCount);
        if (30000L < elapsed && 10 < failCount) {
            showAdDialog(new purchase.AdDialogCallback(this, 11));
            return;
        }
        finishWithResult();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the cutout mode for the new orientation on API 28 and later, using the same
        // rule as initFromIntent. Ads are reloaded when the smallest width changed. The remaining
        // handling is deferred to a layout callback after pendingLayout is set.
        if (Build.VERSION.SDK_INT >= 28) {
            if (cutoutPortrait && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                CutoutCompat.setCutoutMode(attributes, 1);
                getWindow().setAttributes(attributes);
            } else if (cutoutLandscape && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                CutoutCompat.setCutoutMode(attributes, 1);
                getWindow().setAttributes(attributes);
            } else {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                CutoutCompat.setCutoutMode(attributes, 2);
                getWindow().setAttributes(attributes);
            }
        }
        if (!inAppUser) {
            ads.AdManager adManager = smallestWidthHelper;
            if (adManager != null) {
                int currentWidthDp = adManager.currentWidthDp;
                int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
                if (currentWidthDp != smallestScreenWidthDp) {
                    adManager.loadForWidth(smallestScreenWidthDp);
                }
            }
        }
        View view = findBindingView(android.R.id.content);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        stateHolder.pendingLayout = true;
        viewTreeObserver.addOnGlobalLayoutListener(new observer.ConfigLayoutCallback(this, view, configuration));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets up the shared singletons, then finishes early if the session is not ready.
        Context applicationContext = getApplicationContext();
        if (appcore.AppContextHolder.appContext == null) {
            appcore.AppContextHolder.appContext = applicationContext;
        }
        session = AppSession.getInstance();
        viewerState = viewer.ViewerState.getInstance();
        FirebaseAnalytics.getInstance(this);
        if (!AppSession.isReady(this)) {
            finish();
            return;
        }
        config.AppConfig.init(this, session);
        // The result launchers are registered here because registerForActivityResult must be
        // called before the activity is started.
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallback(this));
        chkLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this));
        Intent intent = getIntent();
        // launchIntent is a new Intent built from the original one. Later code reads this field
        // instead of getIntent().
        Intent intentCopy = launchIntent = new Intent(intent);
        if (bundle == null) {
            callActivity = intentCopy.getIntExtra("callActivity", -1);
            this.dataUri = launchIntent.getData();
        } else {
            callActivity = bundle.getInt("callActivity", -1);
            this.dataUri = (Uri) bundle.getParcelable("uriData");
        }
        // callActivity -1 is the external-open path. It calls initFromIntent only once the uri is
        // resolved (through the helper and task.ActivityTask 14); until then, initialized stays
        // false and onDestroy and onSaveInstanceState skip their own work.
        if (callActivity == -1) {
            // Opened from an external link: resolve the data uri to a file entry
            task.ActivityTask openTask = new task.ActivityTask(14, this, bundle, false);
            Intent intentRef = launchIntent;
            Uri dataVar = this.dataUri;
            link.ExternalLinkHelper helper = new link.ExternalLinkHelper();
            helper.context = this;
            helper.extra = intentRef;
            helper.callback = openTask;
            File imageFile;
            try {
                // A content uri is resolved to a file path by a query, or by the helper's fallback
                // when the query returns null. Other schemes use the uri's path. Any failure
                // leaves imageFile null, and the activity finishes with an error toast.
                if (dataVar.getScheme().equals("content")) {
                    String queriedPath = helper.queryPath(dataVar);
                    String realPath = queriedPath == null ? helper.resolvePath(dataVar) : queriedPath;
                    imageFile = new File(realPath);
                } else {
                    String path = dataVar.getPath();
                    imageFile = new File(path);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                imageFile = null;
            }
            if (imageFile == null) {
                Toast.makeText(this, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                item.FileEntry entry;
                File[] siblings;
                // A file that is readable, writable and present among its filtered siblings is
                // used directly as storage 1. Otherwise a document route is tried: first a tree
                // uri for its folder, then the data uri itself.
                if (!imageFile.canRead() || !imageFile.canWrite()
                        || (siblings = imageFile.getParentFile().listFiles(new file.SiblingFilter(imageFile))) == null || siblings.length == 0) {
                    Uri treeUri = StorageUtils.getTreeUri(imageFile);
                    androidx.documentfile.provider.DocumentFile fileRef;
                    if (treeUri == null) {
                        fileRef = null;
                    } else {
                        fileRef = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, treeUri);
                    }
                    boolean foundInTree;
                    if (fileRef != null && fileRef.exists()) {
                        foundInTree = true;
                    } else {
                        fileRef = androidx.documentfile.provider.DocumentFile.fromSingleUri(this, dataVar);
                        foundInTree = false;
                    }
                    Uri docUri = fileRef.getUri();
                    // A document with length 0 or no name cannot be opened, so the activity
                    // finishes with an error.
                    if (fileRef.length() == 0L || fileRef.getName() == null) {
                        Toast.makeText(this, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    entry = null;
                    // A document that is not readable is kept as it is if a file descriptor still
                    // opens. Only when opening fails is it copied into the public Downloads folder
                    // in 8192-byte chunks and opened from there as storage 1.
                    if (!fileRef.canRead()) {
                        try {
                            getContentResolver().openFileDescriptor(docUri, "r").close();
                        } catch (IOException openError) {
                            // Not directly readable: copy it into the downloads folder
                            try {
                                // Only the last part of the reported name is used, so the copy stays in
                                // the Downloads folder.
                                String copyPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                        .getPath() + "/" + new File(fileRef.getName()).getName();
                                File copyFile = new File(copyPath);
                                try (InputStream inputStream = getContentResolver().openInputStream(docUri);
                                        FileOutputStream outputStream = new FileOutputStream(copyFile)) {
                                    byte[] buffer = new byte[8192];
                                    while (true) {
                                        int read = inputStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        outputStream.write(buffer, 0, read);
                                    }
                                }
                                entry = new item.FileEntry();
                                entry.name = copyFile.getName();
                                entry.path = copyFile.getPath();
                                entry.parent = copyFile.getParent();
                                entry.contentUri = "";
                                entry.storage = 1;
                                entry.isFile = copyFile.isFile();
                                entry.length = copyFile.length();
                                entry.fileType = ViewerUtils.getFileType(copyFile.getName(), copyFile.isDirectory());
                                entry.position = ViewerUtils.findFilePosition(this, copyFile.getParent(), copyFile.getName(), 0);
                            } catch (IOException copyError) {
                                Toast.makeText(this, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                        }
                    }
                    // Otherwise the entry points at the document uri as storage 4. Its position in
                    // the folder is looked up only when the tree uri matched; otherwise it stays
                    // -1.
                    if (entry == null) {
                        String uriText = docUri.toString();
                        String path = imageFile.getPath();
                        String name = fileRef.getName();
                        long size = fileRef.length();
                        fileRef.lastModified();
                        imageFile.getPath();
                        entry = new item.FileEntry();
                        entry.name = name;
                        entry.path = path;
                        entry.parent = new File(path).getParent();
                        entry.contentUri = uriText;
                        entry.storage = 4;
                        entry.isFile = true;
                        entry.length = size;
                        entry.fileType = ViewerUtils.getFileType(name, false);
                        entry.position = -1;
                        if (foundInTree) {
                            entry.position = ViewerUtils.findDocumentPosition(this, new File(path).getParent(), name, 0);
                        }
                    }
                } else {
                    entry = new item.FileEntry();
                    entry.name = imageFile.getName();
                    entry.path = imageFile.getPath();
                    entry.parent = imageFile.getParent();
                    entry.contentUri = "";
                    entry.storage = 1;
                    entry.isFile = imageFile.isFile();
                    entry.length = imageFile.length();
                    entry.fileType = ViewerUtils.getFileType(imageFile.getName(), imageFile.isDirectory());
                    entry.position = ViewerUtils.findFilePosition(this, imageFile.getParent(), imageFile.getName(), 0);
                }
                model.Settings settingsHelper = new model.Settings(this, 1);
                file.FileInfoOptions fileProps = new file.FileInfoOptions(settingsHelper, -1);
                String zipPassword = config.AppConfig.zipPassword(this);
                String rarPassword = config.AppConfig.rarPassword(this);
                String sevenZipPassword = config.AppConfig.sevenZipPassword(this);
                String pdfPassword = config.AppConfig.pdfPassword(this);
                secure.PasswordSet passwords = new secure.PasswordSet(zipPassword, rarPassword, sevenZipPassword, pdfPassword, 9);
                ImgActivity owner = (ImgActivity) helper.context;
                // The item is built with the stored passwords. Non-archives start at their seq.
                // initFromIntent (through the helper) opens it on the reader's own route,
                // processItem; a storage-4 picture with no place in a folder (seq -1) is given as
                // a one-page list of the data uri.
                model.ListDirItem openItem = new model.ListDirItem(entry, true, owner, fileProps, passwords);
                if (!openItem.archive) {
                    openItem.infoPage = openItem.seq;
                }
                ArrayList fallbackList = null;
                if (openItem.fileType == 4 && openItem.storage == 4 && openItem.seq == -1) {
                    fallbackList = new ArrayList<>();
                    fallbackList.add(dataVar.toString());
                }
                helper.openItem(openItem, fallbackList);
            }
            return;
        }
        initFromIntent(bundle);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Archives use archive menus and other items use single menus. Storages 1 and 4 get the
        // _local resources and the rest get _nw. An archive on any other storage gets no menu
        // resource.
        boolean archive = this.archiveMode;
        int storage = this.storageType;
        if (archive) {
            if (storage != 1 && storage != 4) {
                if (storage == 2 || storage == 5 || storage == 3) {
                    getMenuInflater().inflate(R.menu.menu_imgactivity_archive_nw, menu);
                }
            } else {
                getMenuInflater().inflate(R.menu.menu_imgactivity_archive_local, menu);
            }
        } else if (storage != 1 && storage != 4) {
            getMenuInflater().inflate(R.menu.menu_imgactivity_single_nw, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_imgactivity_single_local, menu);
        }
        // optionsMenu must be set before updateFitScreenIcon reads it. The fit-screen item is
        // hidden when the recycler is in use.
        optionsMenu = menu;
        updateFitScreenIcon(fitScreenMode, false);
        if (!pagerMode) {
            menu.findItem(R.id.menu_img_fitscreen).setVisible(false);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // Only the superclass runs if initFromIntent never ran. Otherwise history is saved unless
        // it was already saved on leaving or in onSaveInstanceState. Pending image displays near
        // the current item are then cancelled, and callbacks, the loader and executors are
        // released.
        if (!initialized) {
            super.onDestroy();
            return;
        }
        if (!finishing && !stateSaved) {
            saveCurrentHistory(false, false);
        }
        if (archiveMode) {
            drawerActive = false;
        }
        dialog.AdBannerView banner = adBannerView;
        if (banner != null) {
            banner.destroy();
        }
        // Display tasks are cancelled for views tagged with the current item and its neighbours,
        // for items further out in archive mode, and for pair tags (offset 100000) in pageMode 2.
        // The pager is released afterwards.
        ViewGroup pager = this.pagerView;
        if (pager != null) {
            ImageView pageView = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem());
            if (pageView != null) {
                imageLoader.cancelDisplayTask(pageView);
            }
            ImageView nextView = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() + 1);
            if (nextView != null) {
                imageLoader.cancelDisplayTask(nextView);
            }
            ImageView previousView = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() - 1);
            if (previousView != null) {
                imageLoader.cancelDisplayTask(previousView);
            }
            if (archiveMode) {
                ImageView nextView2 = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() + 2);
                if (nextView2 != null) {
                    imageLoader.cancelDisplayTask(nextView2);
                }
                ImageView previousView2 = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() - 2);
                if (previousView2 != null) {
                    imageLoader.cancelDisplayTask(previousView2);
                }
            }
            if (pageMode == 2) {
                ImageView spreadView = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() + 100000);
                if (spreadView != null) {
                    imageLoader.cancelDisplayTask(spreadView);
                }
                ImageView spreadNext = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() + 100001);
                if (spreadNext != null) {
                    imageLoader.cancelDisplayTask(spreadNext);
                }
                ImageView spreadPrevious = (ImageView) ((PagerView) pager).findViewWithTag(((PagerView) pager).getCurrentItem() - 1 + 100000);
                if (spreadPrevious != null) {
                    imageLoader.cancelDisplayTask(spreadPrevious);
                }
                if (archiveMode) {
                    ImageView spreadNext2 = (ImageView) ((PagerView) pager)
                            .findViewWithTag(((PagerView) pager).getCurrentItem() + 100002);
                    if (spreadNext2 != null) {
                        imageLoader.cancelDisplayTask(spreadNext2);
                    }
                    ImageView spreadPrevious2 = (ImageView) ((PagerView) pager)
                            .findViewWithTag(((PagerView) pager).getCurrentItem() - 2 + 100000);
                    if (spreadPrevious2 != null) {
                        imageLoader.cancelDisplayTask(spreadPrevious2);
                    }
                }
            }
            ((PagerView) this.pagerView).release();
        }
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        displayOptions = null;
        PageSource source = pageLoader;
        if (source != null) {
            source.close();
        }
        decode.ExecutorHolder holder = this.executorHolder;
        if (holder != null) {
            ExecutorService executor = holder.executor;
            if (executor != null) {
                executor.shutdown();
            }
        }
        if (pageLoader != null && pageLoader instanceof NetworkPageSource) {
            ((NetworkPageSource) pageLoader).shutdown();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key (82) is always consumed and back (4) goes to the superclass. Other keys are
        // consumed only when mapped, matching dispatchKeyEvent, so the system does not act on them
        // as well.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            String keyCodeStr = String.valueOf(keyCode);
            if (!nextKeys.contains(keyCodeStr) && !prevKeys.contains(keyCodeStr) && !forwardKeys.contains(keyCodeStr) && !backKeys.contains(keyCodeStr) && !volumeKeys.contains(keyCodeStr)) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Follows the same rule as onKeyDown for key-up events, so a mapped key is consumed on
        // both edges.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyUp(keyCode, event);
            }
            String keyCodeStr = String.valueOf(keyCode);
            if (!nextKeys.contains(keyCodeStr) && !prevKeys.contains(keyCodeStr) && !forwardKeys.contains(keyCodeStr) && !backKeys.contains(keyCodeStr) && !volumeKeys.contains(keyCodeStr)) {
                return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Routes toolbar and menu actions. Page actions need pages: without them the switch breaks
        // and the method still returns true, so nothing else handles the item.
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.menu_list_iab) {
                switch (itemId) {
                    case R.id.menu_img_bookcover:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.menu_img_bookcover).setMessage(R.string.dialog_bookcover_msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialog_ok_msg, new common.DialogButtonListener(this, 20))
                                    .setNegativeButton(R.string.dialog_cancel_msg, new dialog.CancelListener(8));
                            builder.create().show();
                            return true;
                        }
                    case R.id.menu_img_bookmark:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            int currentItem = ((PagerView) pagerView).getCurrentItem();
                            item.HistItem bookmark = createHistoryItem(((PagerView) pagerView).getCurrentItemOffset(), currentItem);
                            SettingCallback callback = new SettingCallback(this, 2);
                            new dialog.BookmarkDialog(this, bookmark, true, callback);
                            return true;
                        }
                    case R.id.menu_img_bookmark_list:
                        if (!hasPages()) {
                            break;
                        }
                        showBookmarkList();
                        return true;
                    case R.id.menu_img_doubletap:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            // The scale slider starts at a minimum of 120, and the stored scale
                            // defaults to 180. The neutral default button gets its listener after
                            // show(), once the button exists.
                            model.Settings prefHelper = this.settings;
                            Looper mainLooper = Looper.getMainLooper();
                            ImgHandler handler = new ImgHandler(this, mainLooper, 0);
                            OptionDialog doubleTapDialog = new OptionDialog(this);
                            doubleTapDialog.setTitle(R.string.dialog_doubletap_title);
                            View view = View.inflate(this, R.layout.item_dialog_doubletap, null);
                            doubleTapDialog.selector = (RadioGroup) view.findViewById(R.id.pop_doubletap_rdgup);
                            doubleTapDialog.option1 = (RadioButton) view.findViewById(R.id.pop_doubletap_rdo_off);
                            doubleTapDialog.option2 = (RadioButton) view.findViewById(R.id.pop_doubletap_rdo_fit);
                            doubleTapDialog.option3 = (RadioButton) view.findViewById(R.id.pop_doubletap_rdo_zoom);
                            doubleTapDialog.option4 = (RadioButton) view.findViewById(R.id.pop_doubletap_rdo_zoomfit);
                            doubleTapDialog.extraView = (LinearLayout) view.findViewById(R.id.pop_doubletap_scale_layout);
                            doubleTapDialog.titleText = (TextView) view.findViewById(R.id.pop_doubletap_scale_label);
                            doubleTapDialog.control = (RangeSeekBar) view.findViewById(R.id.pop_doubletap_scale_seek);
                            doubleTapDialog.valueText = (TextView) view.findViewById(R.id.pop_doubletap_scale_txt);
                            ((RadioGroup) doubleTapDialog.selector).setOnCheckedChangeListener(new dialog.DoubleTapModeListener(doubleTapDialog, 2));
                            ((RangeSeekBar) doubleTapDialog.control).setMin(120);
                            ((RangeSeekBar) doubleTapDialog.control).setOnSeekBarChangeListener(new common.SeekBarListener(doubleTapDialog, 1));
                            doubleTapDialog.setView(view);
                            doubleTapDialog.setCancelable(false);
                            doubleTapDialog.setPositiveButton(R.string.dialog_ok_msg, new common.DoubleTapSaveListener(doubleTapDialog, prefHelper, handler, 4));
                            doubleTapDialog.setNeutralButton(R.string.dialog_default_msg, null);
                            doubleTapDialog.setNegativeButton(R.string.dialog_cancel_msg, new dialog.CancelListener(2));
                            AlertDialog dialog = doubleTapDialog.create();
                            doubleTapDialog.setMode(prefHelper.prefs.getInt("set_img_doubleTap_mode", 0));
                            doubleTapDialog.setScale(prefHelper.prefs.getInt("set_img_doubleTap_scale", 180));
                            dialog.show();
                            dialog.getButton(-3)
                                    .setOnClickListener(v -> {
                                        doubleTapDialog.setMode(0);
                                        doubleTapDialog.setScale(180);
                                    });
                            return true;
                        }
                    case R.id.menu_img_filter:
                        if (!hasPages()) {
                            break;
                        }
                        showFilterDialog();
                        return true;
                    case R.id.menu_img_fitscreen:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            // Each of the four buttons passes its mode, 0 to 3, and the dialog to
                            // an ImgHandler-backed listener.
                            Looper mainLooper = Looper.getMainLooper();
                            ImgHandler handler = new ImgHandler(this, mainLooper, 1);
                            View view = getLayoutInflater().inflate(R.layout.item_submenu_fitscreen, null);
                            View offButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_off_btn);
                            View heightButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_height_btn);
                            View widthButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_width_btn);
                            View stretchButton = (ImageButton) view.findViewById(R.id.submenu_fitscreen_stretch_btn);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(true).setView(view);
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            offButton.setOnClickListener(new common.FitScreenClickListener(handler, dialog, 0));
                            heightButton.setOnClickListener(new common.FitScreenClickListener(handler, dialog, 1));
                            widthButton.setOnClickListener(new common.FitScreenClickListener(handler, dialog, 2));
                            stretchButton.setOnClickListener(new common.FitScreenClickListener(handler, dialog, 3));
                            return true;
                        }
                    case R.id.menu_img_hardbtn:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            SettingCallback callback = new SettingCallback(this, 3);
                            dialog.HardKeyDialog hardKeyDialog = new dialog.HardKeyDialog(this);
                            hardKeyDialog.keyItems = new ArrayList<>();
                            model.Settings prefHelper = new model.Settings(this, 1);
                            hardKeyDialog.settings = prefHelper;
                            hardKeyDialog.keyNames = getResources().getStringArray(R.array.hardbtn_keymap_array);
                            View view = View.inflate(this, R.layout.item_dialog_hardbtn, null);
                            hardKeyDialog.setView(view);
                            hardKeyDialog.inputText = (TextView) view.findViewById(R.id.pop_hardbtn_intput);
                            hardKeyDialog.radioGroup = (RadioGroup) view.findViewById(R.id.pop_hardbtn_rdgup);
                            hardKeyDialog.nextRadio = (RadioButton) view.findViewById(R.id.pop_hardbtn_rdo_next);
                            hardKeyDialog.prevRadio = (RadioButton) view.findViewById(R.id.pop_hardbtn_rdo_prev);
                            hardKeyDialog.forwardRadio = (RadioButton) view.findViewById(R.id.pop_hardbtn_rdo_frwd);
                            hardKeyDialog.backRadio = (RadioButton) view.findViewById(R.id.pop_hardbtn_rdo_back);
                            hardKeyDialog.volumeRadio = (RadioButton) view.findViewById(R.id.pop_hardbtn_rdo_nvol);
                            hardKeyDialog.addButton = (FloatingActionButton) view.findViewById(R.id.pop_hardbtn_add);
                            hardKeyDialog.keyList = (ListView) view.findViewById(R.id.pop_hardbtn_list);
                            hardKeyDialog.setCancelable(true);
                            // Each stored key code becomes a HardKeyItem tagged with its action
                            // kind: 1 next, 2 previous, 3 forward, 4 back, and 5 for the set that
                            // dispatchKeyEvent treats as next file. The items are sorted, and the
                            // header row is visible only when there are keys.
                            ArrayList list = new ArrayList<>();
                            HashSet nextSet = prefHelper.getNextKeys();
                            if (!nextSet.isEmpty()) {
                                for (String key : (HashSet<String>) nextSet) {
                                    int parseInt = Integer.parseInt(key);
                                    list.add(new HardKeyItem(parseInt, 1));
                                }
                            }
                            HashSet prevSet = prefHelper.getPrevKeys();
                            if (!prevSet.isEmpty()) {
                                for (String key : (HashSet<String>) prevSet) {
                                    int parseInt = Integer.parseInt(key);
                                    list.add(new HardKeyItem(parseInt, 2));
                                }
                            }
                            HashSet forwardSet = prefHelper.getForwardKeys();
                            if (!forwardSet.isEmpty()) {
                                for (String key : (HashSet<String>) forwardSet) {
                                    int parseInt = Integer.parseInt(key);
                                    list.add(new HardKeyItem(parseInt, 3));
                                }
                            }
                            HashSet backSet = prefHelper.getBackKeys();
                            if (!backSet.isEmpty()) {
                                for (String key : (HashSet<String>) backSet) {
                                    int parseInt = Integer.parseInt(key);
                                    list.add(new HardKeyItem(parseInt, 4));
                                }
                            }
                            HashSet volumeSet = prefHelper.getVolumeKeys();
                            if (!volumeSet.isEmpty()) {
                                for (String key : (HashSet<String>) volumeSet) {
                                    int parseInt = Integer.parseInt(key);
                                    list.add(new HardKeyItem(parseInt, 5));
                                }
                            }
                            Collections.sort(list, new sort.IndexedComparator(5));
                            hardKeyDialog.keyItems = list;
                            ArrayList keyItems = hardKeyDialog.keyItems;
                            hardKeyDialog.keyAdapter = hardKeyDialog.new KeyListAdapter(this, R.layout.item_dialog_hardbtn_row, keyItems);
                            View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.item_dialog_hardbtn_header, null);
                            hardKeyDialog.keyList.addHeaderView(header);
                            if (hardKeyDialog.keyItems.size() > 0) {
                                header.setVisibility(View.VISIBLE);
                            } else {
                                header.setVisibility(View.INVISIBLE);
                            }
                            hardKeyDialog.keyList.setAdapter(hardKeyDialog.keyAdapter);
                            hardKeyDialog.addButton.setOnClickListener(hardKeyDialog);
                            Dialog dialog = hardKeyDialog.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setOnDismissListener(new common.DismissListener(callback, 5));
                            dialog.setOnKeyListener(hardKeyDialog);
                            dialog.show();
                            return true;
                        }
                    case R.id.menu_img_orient:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            SettingCallback callback = new SettingCallback(this, 0);
                            boolean sensor = orientSensor;
                            model.Settings prefHelper = this.settings;
                            View view = getLayoutInflater().inflate(R.layout.item_dialog_orientmode, null);
                            RadioGroup group = (RadioGroup) view.findViewById(R.id.pop_orient_mode_rdgup);
                            RadioButton manualButton = (RadioButton) view.findViewById(R.id.pop_orient_mode_rdo_manual);
                            RadioButton sensorButton = (RadioButton) view.findViewById(R.id.pop_orient_mode_rdo_sensor);
                            if (!sensor) {
                                group.check(manualButton.getId());
                            } else {
                                group.check(sensorButton.getId());
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.dialog_orient_title).setCancelable(true).setView(view);
                            Dialog dialog = builder.create();
                            dialog.setOnDismissListener(new common.OrientDismissListener(group, manualButton, sensorButton, prefHelper, callback));
                            dialog.show();
                            return true;
                        }
                    case R.id.menu_img_refresh:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            // Storages other than 2, 5 and 3 refresh the current page through +2
                            // and jump again. Storages 2, 5 and 3 first cancel pending loads,
                            // clearing the progress count and bar when that succeeds, and also
                            // refresh the previous page.
                            int storage = this.storageType;
                            if (storage != 2 && storage != 5 && storage != 3) {
                                prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem());
                                prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem() + 1);
                                prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem() + 2);
                                scheduleLoad(pageMode, ((PagerView) pagerView).getCurrentItem(), -1, ((PagerView) pagerView).getCurrentItemOffset());
                                return true;
                            }
                            if (pageLoader.cancelAll()) {
                                pendingLoads = 0;
                                loadingBar.setVisibility(View.GONE);
                            }
                            prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem());
                            prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem() + 1);
                            prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem() + 2);
                            prefetchPage(pageLoader, ((PagerView) pagerView).getCurrentItem() - 1);
                            scheduleLoad(pageMode, ((PagerView) pagerView).getCurrentItem(), -1, ((PagerView) pagerView).getCurrentItemOffset());
                            return true;
                        }
                    case R.id.menu_img_softbtn:
                        {
                            if (!hasPages()) {
                                break;
                            }
                            boolean portrait = currentOrientation == 1;
                            boolean leftToRight = readLeftToRight;
                            ResultCallback callback = new ResultCallback(this);
                            new com.veltazo.widget.PageButtonDialog(this, portrait, leftToRight, callback::run);
                            return true;
                        }
                    default:
                        return super.onOptionsItemSelected(item);
                }
            } else if (hasPages()) {
                Intent intent = new Intent(this, ChkActivity.class);
                intent.putExtra("is_inapp_user", inAppUser);
                chkLauncher.launch(intent);
                return true;
            }
            return true;
        }
        // In archive mode, Home creates the drawer fragment if needed and then, depending on the
        // drawer's state, either closes it or posts ImgRunnable 0. For folders, Home leaves the
        // reader.
        if (archiveMode) {
            getDrawerFragment();
            if (drawerFragment.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
                drawerFragment.drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
                return true;
            }
            drawerContainer.post(new ImgRunnable(this, 0));
            return true;
        }
        finishWithResult();
        return true;
    }

    @Override
    public final void onPause() {
        // Clearing stateSaved here means only a state save that follows the last pause stops
        // onDestroy from saving history.
        stateSaved = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Re-hides the system bars for in-app users whose controls are hidden. Finishes if the
        // watched file is gone or unreadable, refreshes the top menu and restarts the screen-on
        // timer.
        super.onResume();
        if (inAppUser && !controlsVisible && immersiveMode) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        if (watchedPath != null) {
            int storage = this.storageType;
            boolean readable = true;
            // Storage 1 checks the watched file on disk. Storage 4 reopens the content uri instead
            // of using watchedPath.
            if (storage == 1) {
                File file = new File(watchedPath);
                if (!file.exists() || !file.canRead()) {
                    finish();
                }
            } else if (storage == 4) {
                io.FileOpener opener = new io.FileOpener(listDirItem.contentUri);
                if (opener.open()) {
                    // A document counts as unreadable when its descriptor is missing, reports a
                    // size of 0 or less, or throws SecurityException.
                    if (opener.isDocument) {
                        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) opener.descriptor;
                        if (descriptor != null) {
                            try {
                                if (descriptor.getStatSize() <= 0L) {
                                    readable = false;
                                }
                            } catch (SecurityException securityException) {
                                readable = false;
                            }
                        } else {
                            readable = false;
                        }
                    } else {
                        readable = ((File) opener.file).canRead();
                    }
                    if (!readable) {
                        finish();
                    }
                } else {
                    finish();
                }
                opener.close();
            }
        }
        TopMenuAdapter menuAdapter = this.topMenuAdapter;
        if (menuAdapter != null) {
            menuAdapter.notifyChanged();
        }
        screenOnTime = System.currentTimeMillis();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saves the position and item for recreation and sets stateSaved, so onDestroy does not
        // save again. page_no is written only for non-archives opened with callPageMode 11 or from
        // a storage other than 1. On restore, initFromIntent prefers it over a folder lookup.
        super.onSaveInstanceState(bundle);
        if (initialized) {
            stateSaved = true;
            bundle.putParcelable("HistItem", saveCurrentHistory(false, false));
            bundle.putParcelable("ListDirItem", listDirItem);
            bundle.putInt("callActivity", callActivity);
            bundle.putParcelable("uriData", dataUri);
            session.AppSession currentSession = session;
            String path = sessionPath;
            currentSession.currentPath = path;
            AppSession.clearTemp(path);
            if (pageCount != 0) {
                if (!archiveMode && (callPageMode == 11 || storageType != 1)) {
                    try {
                        bundle.putInt("page_no", (Integer) displayPages.getValue(((PagerView) pagerView).getCurrentItem(), 100));
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                    }
                }
                // For users without in-app status, PageTextRunnable mode 1 runs on the toolbar 50
                // ms later.
                if (!inAppUser) {
                    int currentItem = ((PagerView) pagerView).getCurrentItem();
                    toolbarView.postDelayed(new PageTextRunnable(this, currentItem, 1), 50L);
                }
            }
        }
    }

    /**
     * Sizes the page buttons from the pager size; nothing happens when disabled. Mode 0 sets both
     * button heights to ratio times the pager height (2000 and 0.1 give 200) and resizes the wall.
     * Mode 1 sets the block width. Mode 2 gives each button half of ratio times the width (1080
     * and 0.2 give 108). Mode 3 gives each button half of the height share and resizes the wall.
     */
    public final void setPageButtonSize(boolean isEnabled, int sizeMode, float ratio) {
        if (isEnabled) {
            if (sizeMode == 0) {
                int height = (int) (getPagerHeight() * ratio);
                ViewGroup.LayoutParams layoutParams = minusButtonView.getLayoutParams();
                layoutParams.height = height;
                minusButtonView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = plusButtonView.getLayoutParams();
                layoutParams1.height = height;
                plusButtonView.setLayoutParams(layoutParams1);
                setWallHeight(ratio, sizeMode);
                return;
            }
            if (sizeMode == 1) {
                int width = (int) (getPagerWidth() * ratio);
                ViewGroup.LayoutParams layoutParams = pageButtonBlock.getLayoutParams();
                layoutParams.width = width;
                pageButtonBlock.setLayoutParams(layoutParams);
                return;
            }
            if (sizeMode == 2) {
                int width = (int) (getPagerWidth() * ratio) / 2;
                ViewGroup.LayoutParams layoutParams = minusButtonView.getLayoutParams();
                layoutParams.width = width;
                minusButtonView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = plusButtonView.getLayoutParams();
                layoutParams1.width = width;
                plusButtonView.setLayoutParams(layoutParams1);
                return;
            }
            if (sizeMode == 3) {
                int height = (int) (getPagerHeight() * ratio) / 2;
                ViewGroup.LayoutParams layoutParams = minusButtonView.getLayoutParams();
                layoutParams.height = height;
                minusButtonView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = plusButtonView.getLayoutParams();
                layoutParams1.height = height;
                plusButtonView.setLayoutParams(layoutParams1);
                setWallHeight(ratio, sizeMode);
            }
        }
    }

    /**
     * The wall under the buttons keeps a height only for mode 0 with a ratio up to 0.15 and for
     * mode 3 with a ratio up to 0.3; otherwise its height is 0. The height is softkeyWallPercent
     * per mille of the pager height, capped at 300. A value of 100 on a 2000-pixel pager gives
     * 200, plus 22dp when not in portrait on screens under 600dp smallest width.
     */
    public final void setWallHeight(float ratio, int wallMode) {
        View wallView = pageButtonBlock.findViewById(R.id.item_img_pagebtn_wall);
        ViewGroup.LayoutParams layoutParams = wallView.getLayoutParams();
        if (wallMode == 0 && ratio <= 0.15F) {
            if (softkeyWallPercent > 300) {
                softkeyWallPercent = 300;
            }
            float wallRatio = softkeyWallPercent / 1000.0F;
            float wallHeight = getPagerHeight() * wallRatio;
            layoutParams.height = (int) (currentOrientation != 1 && getResources().getConfiguration().smallestScreenWidthDp < 600
                    ? wallHeight + ViewerUtils.dpToPx(this, 22) : wallHeight);
        } else if (wallMode == 3 && ratio <= 0.3F) {
            if (softkeyWallPercent > 300) {
                softkeyWallPercent = 300;
            }
            float wallRatio = softkeyWallPercent / 1000.0F;
            float wallHeight = getPagerHeight() * wallRatio;
            layoutParams.height = (int) (currentOrientation != 1 && getResources().getConfiguration().smallestScreenWidthDp < 600
                    ? wallHeight + ViewerUtils.dpToPx(this, 22) : wallHeight);
        } else {
            layoutParams.height = 0;
        }
        wallView.setLayoutParams(layoutParams);
    }

    /**
     * Right-to-left reading is produced by rotating the pager and seek bar 180 degrees. The page
     * buttons follow unless pageButtonsKeepRotation is set. Left to right resets all of them to 0.
     * An existing gallery is told the new direction, read back from the seek bar's rotation.
     */
    public final void applyRotation(boolean leftToRight) {
        boolean reversed = false;
        if (leftToRight) {
            setNextButtonDirection(true);
            ((PagerView) pagerView).setRotation(0.0F);
            pageSeekBar.setRotation(0.0F);
            int layout = this.pageButtonLayout;
            if (layout == 0) {
                pageButtonBlock.getChildAt(1).setRotation(0.0F);
            } else if (layout == 2) {
                pageButtonBlock.setRotation(0.0F);
            }
        } else {
            setNextButtonDirection(false);
            ((PagerView) pagerView).setRotation(180.0F);
            pageSeekBar.setRotation(180.0F);
            if (!pageButtonsKeepRotation) {
                int layout = this.pageButtonLayout;
                if (layout == 0) {
                    pageButtonBlock.getChildAt(1).setRotation(180.0F);
                } else if (layout == 2) {
                    pageButtonBlock.setRotation(180.0F);
                }
            }
        }
        if (galleryFragment == null) {
            return;
        }
        if (pageSeekBar.getRotation() == 180.0F) {
            reversed = true;
        }
        imgviewer.GalleryFragment fragment = getGalleryFragment();
        fragment.reversed = reversed;
        fragment.galleryList.setReversed(reversed);
    }

    /**
     * Chooses the pager widget and makes the other one INVISIBLE (4) rather than gone. The
     * recycler gets orientation 1 for vertical scrolling and 0 otherwise. clipToPadding false lets
     * pages draw inside the padding set by the padding helpers. A kept zoom turns zoom lock off,
     * and compType 3 recyclers get the page gesture detector.
     */
    public final void setupPagerView(boolean useViewPager) {
        if (useViewPager) {
            this.pagerView = (ImageViewPager) findBindingView(R.id.img_viewPager);
        } else {
            this.pagerView = (ImageRecyclerView) findBindingView(R.id.img_recycler);
        }
        if (this.pagerView instanceof androidx.viewpager.widget.ViewPager) {
            findBindingView(R.id.img_viewPager).setVisibility(View.VISIBLE);
            findBindingView(R.id.img_recycler).setVisibility(View.INVISIBLE);
        } else {
            findBindingView(R.id.img_viewPager).setVisibility(View.INVISIBLE);
            findBindingView(R.id.img_recycler).setVisibility(View.VISIBLE);
        }
        ViewGroup pager = this.pagerView;
        if (pager instanceof RecyclerView) {
            if (verticalScroll) {
                ((PagerView) pager).getViewRecycler().setOrientation(LinearLayoutManager.VERTICAL);
            } else {
                ((PagerView) pager).getViewRecycler().setOrientation(LinearLayoutManager.HORIZONTAL);
            }
        }
        ((PagerView) this.pagerView).setBackgroundColor(backgroundColor);
        ((PagerView) this.pagerView).setClipToPadding(false);
        if (this.pagerView instanceof androidx.viewpager.widget.ViewPager && scaleLocked && scaleValue > 1.0F) {
            ((PagerView) this.pagerView).getViewPager().setZoomLockMode(false);
        }
        if (this.pagerView instanceof RecyclerView && compressType == 3) {
            setGestureDetector(((PagerView) this.pagerView).getViewRecycler());
        }
    }

    /**
     * The page text and seek bar change only while the controls are shown. Folders also show the
     * file name as the title and the key 102 value as the subtitle.
     */
    public final void updateTitle(int pageIndex) {
        if (controlsVisible) {
            updatePageText(pageIndex);
            updateSeekBar(pageIndex);
        }
        if (!archiveMode) {
            toolbarView.setTitle(fileName);
            toolbarView.setSubtitle((String) displayPages.getValue(pageIndex, 102));
        }
    }

    /**
     * Leaves the reader with a result. Archives and storages 2, 5 and 3 copy the first source page
     * as the cover when the cover file is missing or empty. The memory cache and temp path are
     * cleared, and history is saved and sent as finishing.
     */
    public final void finishWithResult() {
        finishing = true;
        model.ListDirItem item = listDirItem;
        if (item == null) {
            finish();
            return;
        }
        int storage;
        if (item.archive || (storage = this.storageType) == 2 || storage == 5 || storage == 3) {
            File coverFile = new File(listDirItem.coverPath);
            if (!coverFile.exists() || coverFile.length() == 0L) {
                try {
                    ViewerUtils.copyFile((String) sourcePages.getValue(0, 103), listDirItem.coverPath);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        LruCache cache = ImageCache.memoryCache;
        if (cache != null) {
            cache.evictAll();
        }
        session.currentPath = "";
        AppSession.clearTemp(sessionPath);
        saveCurrentHistory(true, true);
        // Result bit 0 is lightUpdated and bit 1 is inAppUser. Both set give 3, only in-app gives
        // 2, and neither gives 0.
        int resultFlags = this.lightUpdated ? 1 : 0;
        setResult(inAppUser ? resultFlags | 2 : resultFlags & ~2);
        finish();
    }

    /**
     * Preloads around the current item for every source except plain folders on storage 1 or 4,
     * and skips compType 3. The direction is the move since the last call. Moving from 4 to 5 runs
     * loadPage for 6, 7 and 3 and quiet loads for 8 and 9. Moving back mirrors this, and
     * staying at 5 quietly loads 3 and 7.
     */
    public final void preloadAdjacent(int index) {
        int storage = this.storageType;
        if ((storage != 1 || archiveMode) && (storage != 4 || archiveMode) && compressType != 3) {
            int lastIndex = lastPreloadIndex;
            if (lastIndex < index) {
                lastPreloadIndex = index;
                loadPage(index + 1);
                loadPage(index + 2);
                loadPageQuietly(pageLoader, index + 3);
                loadPageQuietly(pageLoader, index + 4);
                loadPage(index - 2);
                return;
            }
            if (lastIndex > index) {
                lastPreloadIndex = index;
                loadPage(index - 1);
                loadPage(index - 2);
                loadPageQuietly(pageLoader, index - 3);
                loadPageQuietly(pageLoader, index - 4);
                loadPage(index + 2);
                return;
            }
            if (lastIndex == index) {
                lastPreloadIndex = index;
                loadPageQuietly(pageLoader, index + 2);
                loadPageQuietly(pageLoader, index - 2);
            }
        }
    }

    /**
     * Starts the show animation only when the toolbar layout is not already VISIBLE, and the hide
     * animation only when it is not already INVISIBLE. ImgAnimationListener modes 1 and 2 receive
     * each animation's events.
     */
    public final void animateMenu(boolean showMenu) {
        View menu = this.contentLayout;
        if (showMenu) {
            if (menu.getVisibility() != View.VISIBLE) {
                Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.animset_img_menu_show);
                showAnim.setAnimationListener(new imgviewer.ImgAnimationListener(this, 1));
                this.contentLayout.startAnimation(showAnim);
                return;
            }
        } else if (menu.getVisibility() != View.INVISIBLE) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.animset_img_menu_hide);
            hideAnim.setAnimationListener(new imgviewer.ImgAnimationListener(this, 2));
            this.contentLayout.startAnimation(hideAnim);
            return;
        }
    }

    /**
     * Fills the filter dialog from the system preferences, where the upscale mode defaults to 2
     * and the night level to 50. Each widget is set before its listener is added, so the initial
     * values do not fire filterCallback.
     */
    public final void showFilterDialog() {
        SettingCallback filterCallback = new SettingCallback(this, 1);
        dialog.FilterDialog filterDialog = new dialog.FilterDialog(this);
        SharedPreferences sharedPreferences = getSharedPreferences("system", Context.MODE_PRIVATE);
        sharedPreferences.edit();
        filterDialog.gray = sharedPreferences.getBoolean("set_img_filter_gray_yn", false);
        filterDialog.contrast = sharedPreferences.getBoolean("set_img_filter_contrast_yn", false);
        filterDialog.upscale = sharedPreferences.getBoolean("set_img_filter_upscale_yn", false);
        filterDialog.upscaleMode = sharedPreferences.getInt("set_img_filter_upscale_mode", 2);
        filterDialog.sharp = sharedPreferences.getBoolean("set_img_filter_sharp_yn", false);
        filterDialog.sharpLevel = sharedPreferences.getInt("set_img_filter_sharp_level", 0);
        filterDialog.invert = sharedPreferences.getBoolean("set_img_filter_invert_yn", false);
        filterDialog.night = sharedPreferences.getBoolean("set_img_filter_night_yn", false);
        filterDialog.nightLevel = sharedPreferences.getInt("set_img_filter_night_level", 50);
        View dialogView = View.inflate(this, R.layout.item_dialog_filter, null);
        filterDialog.setView(dialogView);
        CompoundButton grayCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_gray);
        CompoundButton contrastCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_contrast);
        CompoundButton upscaleCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_upscale);
        LinearLayout upscaleLayout = (LinearLayout) dialogView.findViewById(R.id.pop_filter_layout_upscale);
        RadioGroup upscaleRadioGroup = (RadioGroup) dialogView.findViewById(R.id.pop_filter_rdgup);
        RadioButton linearRadioBtn = (RadioButton) dialogView.findViewById(R.id.pop_filter_rdo_linear);
        RadioButton cubicRadioBtn = (RadioButton) dialogView.findViewById(R.id.pop_filter_rdo_cubic);
        RadioButton lanczosRadioBtn = (RadioButton) dialogView.findViewById(R.id.pop_filter_rdo_lanczos);
        CompoundButton sharpCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_sharp);
        LinearLayout sharpLayout = (LinearLayout) dialogView.findViewById(R.id.pop_filter_layout_sharp);
        SeekBar sharpSeekBar = (SeekBar) dialogView.findViewById(R.id.pop_filter_seek_sharp);
        TextView sharpValueTxt = (TextView) dialogView.findViewById(R.id.pop_filter_txt_sharp);
        CompoundButton invertCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_invert);
        CompoundButton nightCheckBox = (CheckBox) dialogView.findViewById(R.id.pop_filter_chk_night);
        LinearLayout nightLayout = (LinearLayout) dialogView.findViewById(R.id.pop_filter_layout_night);
        SeekBar nightSeekBar = (SeekBar) dialogView.findViewById(R.id.pop_filter_seek_night);
        TextView nightValueTxt = (TextView) dialogView.findViewById(R.id.pop_filter_txt_night);
        grayCheckBox.setChecked(filterDialog.gray);
        contrastCheckBox.setChecked(filterDialog.contrast);
        upscaleCheckBox.setChecked(filterDialog.upscale);
        if (!filterDialog.upscale) {
            upscaleLayout.setVisibility(View.GONE);
        }
        int mode = filterDialog.upscaleMode;
        if (mode == 0) {
            upscaleRadioGroup.check(linearRadioBtn.getId());
        } else if (mode == 1) {
            upscaleRadioGroup.check(cubicRadioBtn.getId());
        } else if (mode == 2) {
            upscaleRadioGroup.check(lanczosRadioBtn.getId());
        }
        sharpCheckBox.setChecked(filterDialog.sharp);
        if (!filterDialog.sharp) {
            sharpLayout.setVisibility(View.GONE);
        }
        sharpSeekBar.setProgress(filterDialog.sharpLevel);
        sharpValueTxt.setText(String.valueOf(filterDialog.sharpLevel));
        invertCheckBox.setChecked(filterDialog.invert);
        nightCheckBox.setChecked(filterDialog.night);
        if (!filterDialog.night) {
            nightLayout.setVisibility(View.GONE);
        }
        nightSeekBar.setProgress(filterDialog.nightLevel);
        nightValueTxt.setText(String.valueOf(filterDialog.nightLevel));
        grayCheckBox.setOnCheckedChangeListener(new dialog.FilterCheckListener(filterDialog, filterCallback, 0));
        contrastCheckBox.setOnCheckedChangeListener(new dialog.FilterCheckListener(filterDialog, filterCallback, 1));
        upscaleCheckBox.setOnCheckedChangeListener(new dialog.FilterToggleListener(filterDialog, upscaleLayout, filterCallback, 0));
        upscaleRadioGroup.setOnCheckedChangeListener(new dialog.UpscaleModeListener(filterDialog, linearRadioBtn, cubicRadioBtn, lanczosRadioBtn, filterCallback));
        sharpCheckBox.setOnCheckedChangeListener(new dialog.FilterToggleListener(filterDialog, sharpLayout, filterCallback, 1));
        sharpSeekBar.setOnSeekBarChangeListener(new dialog.FilterSeekListener(filterDialog, filterCallback, sharpValueTxt));
        invertCheckBox.setOnCheckedChangeListener(new dialog.FilterCheckListener(filterDialog, filterCallback, 2));
        nightCheckBox.setOnCheckedChangeListener(new dialog.FilterToggleListener(filterDialog, nightLayout, filterCallback, 2));
        nightSeekBar.setOnSeekBarChangeListener(new dialog.FilterSeekListener(filterDialog, nightValueTxt, filterCallback, 0));
        filterDialog.setCancelable(true);
        Dialog dialog = filterDialog.create();
        // Clearing window flag 2 (dim behind) keeps the page under the dialog undimmed while
        // filters are adjusted.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(new common.DismissListener(filterCallback, 4));
    }

    /**
     * A progress-tracked load. Each requested entry shows the loading bar and adds one to
     * pendingLoads, so a page with a pair adds two. ImgHandler 2 and ImgHandler 3 are the
     * completion targets for the primary and pair entries.
     */
    public final void loadPageWithProgress(PageSource source, int index) {
        if (index >= 0 && index < pageCount) {
            int entryIndex = (Integer) displayPages.getValue(index, 104);
            String path = pagePaths[index];
            loadingBar.setVisibility(View.VISIBLE);
            pendingLoads++;
            source.load(entryIndex, pageDoneHandler, pageHandler, index, path, new ImgHandler(this, Looper.getMainLooper(), 2));
            if (pageMode == 2) {
                int pairEntryIndex = (Integer) displayPages.getValue(index, 110);
                if (pairEntryIndex != -1) {
                    String pairPath = (String) displayPages.getValue(index, 109);
                    loadingBar.setVisibility(View.VISIBLE);
                    pendingLoads++;
                    source.load(pairEntryIndex, pageDoneHandler, pageHandler, index + 100000, pairPath, new ImgHandler(this, Looper.getMainLooper(), 3));
                }
            }
        }
    }

    /**
     * Applies only to the view pager. Locking refreshes the adapter once with refreshMode 3 and
     * then sets it back to 0. Unlocking resets the zoom to 1 and refreshes. Both the flag and the
     * value are saved, the flag with commit and the value with apply.
     */
    public final void setScaleLock(boolean isLocked) {
        ViewGroup pager = this.pagerView;
        if (pager instanceof RecyclerView) {
            return;
        }
        ImageViewPager viewPager = ((PagerView) pager).getViewPager();
        if (isLocked) {
            this.scaleLocked = true;
            viewPager.setZoomLockMode(false);
            pager.PagerController controller = this.pagerController;
            if (controller instanceof ImagePagerAdapter) {
                ImagePagerAdapter pageAdapter = (ImagePagerAdapter) controller;
                pageAdapter.refreshMode = 3;
                pageAdapter.refresh();
                pageAdapter.refreshMode = 0;
            }
            scaleLockButton.setImageResource(iconScalePinOn);
            Toast.makeText(this, R.string.opt_scale_lock_yn, Toast.LENGTH_SHORT).show();
        } else {
            this.scaleLocked = false;
            this.scaleValue = 1.0F;
            viewPager.setZoomLockMode(true);
            this.pagerController.refresh();
            scaleLockButton.setImageResource(iconScalePinOff);
        }
        model.Settings prefHelper = this.settings;
        boolean locked = this.scaleLocked;
        SharedPreferences.Editor editor = prefHelper.editor;
        editor.putBoolean("set_img_scale_keep", locked);
        editor.commit();
        float value = this.scaleValue;
        editor.putFloat("set_img_scale_value", value);
        editor.apply();
    }

    /**
     * Works like loadPageWithProgress but without progress tracking or a completion handler.
     * Out-of-range indexes do nothing.
     */
    public final void loadPageQuietly(PageSource source, int index) {
        if (index >= 0 && index < pageCount) {
            int entryIndex = (Integer) displayPages.getValue(index, 104);
            String path = pagePaths[index];
            source.load(entryIndex, pageDoneHandler, pageHandler, index, path, null);
            if (pageMode == 2) {
                int pairEntryIndex = (Integer) displayPages.getValue(index, 110);
                if (pairEntryIndex != -1) {
                    String pairPath = (String) displayPages.getValue(index, 109);
                    source.load(pairEntryIndex, pageDoneHandler, pageHandler, index + 100000, pairPath, null);
                }
            }
        }
    }

    /**
     * Rebuilds displayPages from basePages for the current pageMode, then refreshes pagePaths and
     * pageCount. pageNo is used only in pageMode 2.
     */
    public final void updatePageList(int pageNo) {
        int mode = pageMode;
        if (mode == 0) {
            model.PageList pages = basePages;
            displayPages = pages.copyList();
        }
        if (pageMode == 1) {
            model.PageList pages = basePages;
            boolean leftToRight = readLeftToRight;
            model.PageList orderedList = new model.PageList();
            int size = pages.size();
            // Split wide pages into a left and a right half
            for (int i = 0; i < size; i++) {
                model.PageItem pageItem = pages.getItem(i);
                int index = pageItem.index;
                int zipIndex = pageItem.zipIndex;
                String name = pageItem.name;
                String rawPath = pageItem.path;
                int entrySize = pageItem.size;
                int type = pageItem.type;
                // A content uri loses its scheme while the path is reworked, and the scheme is
                // added back to every path built from it.
                String prefix = "content://";
                if (rawPath.startsWith("content://")) {
                    rawPath = rawPath.replace("content://", "");
                } else {
                    prefix = "";
                }
                // The two halves of a type-2 page share index, entry and size and differ in
                // spread. Left to right the first half has spread 1; right to left it has spread
                // 2. The second half's path is built with "/./" between the prefix and the raw
                // path, so it differs from the first half's path.
                if (type == 2) {
                    model.PageItem firstHalf = new model.PageItem();
                    model.PageItem secondHalf = new model.PageItem();
                    if (leftToRight) {
                        firstHalf.index = index;
                        firstHalf.zipIndex = zipIndex;
                        firstHalf.name = name;
                        firstHalf.path = prefix + rawPath;
                        firstHalf.size = entrySize;
                        firstHalf.type = type;
                        firstHalf.spread = 1;
                        firstHalf.pairIndex = -1;
                        firstHalf.pairZipIndex = -1;
                        firstHalf.pairPath = "";
                        firstHalf.pairSize = -1;
                        firstHalf.pairType = 0;
                        secondHalf.index = index;
                        secondHalf.zipIndex = zipIndex;
                        secondHalf.name = name;
                        secondHalf.path = prefix + "/./" + rawPath;
                        secondHalf.size = entrySize;
                        secondHalf.type = type;
                        secondHalf.spread = 2;
                        secondHalf.pairIndex = -1;
                        secondHalf.pairZipIndex = -1;
                        secondHalf.pairPath = "";
                        secondHalf.pairSize = -1;
                        secondHalf.pairType = 0;
                    } else {
                        firstHalf.index = index;
                        firstHalf.zipIndex = zipIndex;
                        firstHalf.name = name;
                        firstHalf.path = prefix + rawPath;
                        firstHalf.size = entrySize;
                        firstHalf.type = type;
                        firstHalf.spread = 2;
                        firstHalf.pairIndex = -1;
                        firstHalf.pairZipIndex = -1;
                        firstHalf.pairPath = "";
                        firstHalf.pairSize = -1;
                        firstHalf.pairType = 0;
                        secondHalf.index = index;
                        secondHalf.zipIndex = zipIndex;
                        secondHalf.name = name;
                        secondHalf.path = prefix + "/./" + rawPath;
                        secondHalf.size = entrySize;
                        secondHalf.type = type;
                        secondHalf.spread = 1;
                        secondHalf.pairIndex = -1;
                        secondHalf.pairZipIndex = -1;
                        secondHalf.pairPath = "";
                        secondHalf.pairSize = -1;
                        secondHalf.pairType = 0;
                    }
                    orderedList.add(firstHalf);
                    orderedList.add(secondHalf);
                } else {
                    model.PageItem single = new model.PageItem();
                    single.index = index;
                    single.zipIndex = zipIndex;
                    single.name = name;
                    single.path = prefix + rawPath;
                    single.size = entrySize;
                    single.type = type;
                    single.spread = 0;
                    single.pairIndex = -1;
                    single.pairZipIndex = -1;
                    single.pairPath = "";
                    single.pairSize = -1;
                    single.pairType = 0;
                    orderedList.add(single);
                }
            }
            displayPages = orderedList;
        }
        if (pageMode == 2) {
            boolean pager = pagerMode;
            model.PageList pages = basePages;
            if (pager) {
                // In pager mode, the page just before pageNo stays single so that pageNo starts a
                // pair. For pageNo 5, page 4 stands alone and pages 5 and 6 pair. Type-2 pages are
                // cloned unchanged, and a page followed by a type-2 page, as well as the last
                // page, stay single.
                int singlePage = pageNo - 1;
                model.PageList orderedList = new model.PageList();
                int size = pages.size();
                // Pair consecutive pages; wide pages and the page before the start stay single
                for (int i = 0; i < size; i++) {
                    model.PageItem pageItem = pages.getItem(i);
                    int index = pageItem.index;
                    int zipIndex = pageItem.zipIndex;
                    String name = pageItem.name;
                    String path = pageItem.path;
                    int entrySize = pageItem.size;
                    int type = pageItem.type;
                    if (type != 2 && index != singlePage) {
                        if (i == pages.size() - 1) {
                            model.PageItem lastSingle = new model.PageItem();
                            lastSingle.index = index;
                            lastSingle.zipIndex = zipIndex;
                            lastSingle.name = name;
                            lastSingle.path = path;
                            lastSingle.size = entrySize;
                            lastSingle.type = type;
                            lastSingle.spread = 0;
                            lastSingle.pairIndex = -1;
                            lastSingle.pairZipIndex = -1;
                            lastSingle.pairPath = "";
                            lastSingle.pairSize = -1;
                            lastSingle.pairType = 0;
                            orderedList.add(lastSingle);
                        } else {
                            int nextIndex = i + 1;
                            if (((Integer) pages.getValue(nextIndex, 105)).intValue() == 2) {
                                model.PageItem single = new model.PageItem();
                                single.index = index;
                                single.zipIndex = zipIndex;
                                single.name = name;
                                single.path = path;
                                single.size = entrySize;
                                single.type = type;
                                single.spread = 0;
                                single.pairIndex = -1;
                                single.pairZipIndex = -1;
                                single.pairPath = "";
                                single.pairSize = -1;
                                single.pairType = 0;
                                orderedList.add(single);
                            } else {
                                model.PageItem paired = new model.PageItem();
                                paired.index = index;
                                paired.zipIndex = zipIndex;
                                paired.name = name;
                                paired.path = path;
                                paired.size = entrySize;
                                paired.type = type;
                                paired.spread = 0;
                                model.PageItem second = pages.getItem(nextIndex);
                                paired.pairIndex = second.index;
                                paired.pairZipIndex = second.zipIndex;
                                paired.pairPath = second.path;
                                paired.pairSize = second.size;
                                paired.pairType = second.type;
                                orderedList.add(paired);
                                i = nextIndex;
                            }
                        }
                    } else {
                        orderedList.add(pageItem.clone());
                    }
                }
                displayPages = orderedList;
            } else {
                // The recycler keeps a plain copy of basePages with no pairing.
                displayPages = pages.copyList();
            }
        }
        pageCount = (pagePaths = displayPages.toPathArray()).length;
    }

    /**
     * Starts loads for a display index. It does nothing for compType 3. Storages 3, 2 and 5 use
     * progress loads. Other storages call loadLocal on the entry, and in pageMode 2 on its pair,
     * when the index is in range.
     */
    public final void loadPage(int index) {
        if (compressType != 3) {
            int storage = this.storageType;
            if (storage == 3) {
                loadPageWithProgress(pageLoader, index);
                return;
            }
            if (storage == 2 || storage == 5) {
                loadPageWithProgress(pageLoader, index);
                return;
            }
            if (index >= 0 && index < pageCount) {
                int entryIndex = (Integer) displayPages.getValue(index, 104);
                pageLoader.loadLocal(entryIndex, pageDoneHandler);
                if (pageMode == 2) {
                    int pairEntryIndex = (Integer) displayPages.getValue(index, 110);
                    if (pairEntryIndex != -1) {
                        pageLoader.loadLocal(pairEntryIndex, pageDoneHandler);
                    }
                }
            }
        }
    }

    /**
     * pageMode 1 matches both page and spread and falls back to the first item holding the page.
     * Modes 0 and 2 match the page as primary (key 100) or pair (key 107). Other modes return -1.
     */
    public final int findPageIndex(int pageNo, int spread) {
        int mode = pageMode;
        if (mode == 1) {
            int index = displayPages.indexOfPair(100, pageNo, spread);
            if (index == -1) {
                return displayPages.indexOfValue(100, pageNo);
            }
            return index;
        }
        if (mode != 0 && mode != 2) {
            return -1;
        }
        return displayPages.indexOfEither(100, 107, pageNo);
    }

    /**
     * Runs a PageViewTask for the entry at index with a result handler. It runs at once when the
     * page view already has a size; otherwise it is posted so it runs later on the main thread.
     * Out-of-range indexes do nothing, and the handler is then never called.
     */
    public final void runWithPageView(int index, View pageView, Handler handler) {
        if (index >= 0 && index < pageCount) {
            int entryIndex = (Integer) displayPages.getValue(index, 104);
            PageViewTask pageViewTask = new PageViewTask(this, entryIndex, pageView, handler);
            if (pageView.getWidth() > 0 && pageView.getHeight() > 0) {
                pageViewTask.run();
                return;
            }
            pageView.post(new RunnableWrapper(pageViewTask, 12));
        }
    }
}
