/*
 * Tests the launcher activity under Robolectric, against a device storage built fresh in a
 * temporary folder. makeStorage writes the folders, pictures and archives and points the shadow
 * environment at them. start then grants all-files access and launches the activity, so
 * makeStorage has to run first. The tap helpers click rows by position, and settle or waitFor idle
 * the main looper so background listings, thumbnails and starts get posted. The row and name
 * helpers read what the adapters draw, and nextStarted picks up the reader intent. The record and
 * read helpers, with BookmarkDao, fill the history and bookmark tables that the recent and
 * bookmark tabs show.
 */
package com.veltazo.comicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.Messenger;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veltazo.archive.BookmarkDao;
import com.veltazo.compression.RarTestFiles;
import com.veltazo.model.Bookmark;

import core.ListItem;

import fileops.DbHelper;

import model.HostItem;
import model.ListDirItem;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import session.AppSession;

/**
 * ListActivity, the launcher, on a device storage the tests make: the host tab, browsing local
 * folders, the tabs, opening a book in the reader, the recent and bookmark tabs, and the caution
 * and error a folder can give.
 */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * Each test gets its own folder, removed afterwards. newFolder fails if the folder already
     * exists, so makeStorage can run only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by makeStorage. openDevice and most assertions compare the activity's current folder
     * with this path.
     */
    File root;
    /**
     * Set by start. It stays null when a test fails before launching, and tearDown checks for
     * that.
     */
    ActivityController<ListActivity> controller;
    ListActivity a;

    /** Storage with Comics/{Sub/, a1.png, a2.png, book.cbz, notes.txt} and Empty/. */
    File makeStorage() throws Exception {
        // The storage root holds Comics and Empty, and some tests add Pics or Gone next to them.
        root = tmp.newFolder("storage");
        File comics = new File(root, "Comics");
        // mkdirs creates Comics and Sub together, so the file writes below find their folder.
        new File(comics, "Sub").mkdirs();
        new File(root, "Empty").mkdirs();
        png(new File(comics, "a1.png"), 40, 60);
        png(new File(comics, "a2.png"), 40, 60);
        // The entries are written in p2.png, p1.png order, not in name order.
        zip(new File(comics, "book.cbz"), "p2.png", "p1.png");
        write(new File(comics, "notes.txt"), "notes");
        // From here Environment.getExternalStorageDirectory gives root, which the Device row shows
        // and opens.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // a device has at least one external volume (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir("primary");
        return comics;
    }

    static ShadowStorageManager storage() {
        // Volumes added to this shadow manager appear as rows on the host tab, as the SD card row
        // does in the first test.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class));
    }

    /** Starts the launcher as a person does, with all-files access granted. */
    void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunApp.warmUpBitmaps();
        // each test is a fresh process, whose Application holds its own context (the holder is static)
        appcore.AppContextHolder.appContext = app;
        // Environment.isExternalStorageManager checks the storage app-op for this uid and package,
        // so the uid is tied to the package before the op is set to allowed.
        int uid = android.os.Binder.getCallingUid();
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create, resume and makes the window visible, so list
        // views already have adapters when the tests read them.
        controller = Robolectric.buildActivity(ListActivity.class, launch).setup();
        a = controller.get();
        // Lets the first host list and any work posted during creation run before a test looks at
        // the activity.
        settle();
    }

    @After
    public void tearDown() {
        // Null when the test never reached start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void settle() throws Exception {
        // Ten rounds of idling with a 30 ms sleep between them give background threads about 300
        // ms to post. The closing idle runs what they posted during the last sleep. This is a
        // fixed wait, so slower work uses waitFor.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (background loads post their results to it). */
    void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 400 times, 25 ms apart, which is about 10 seconds. It stops as soon as done
        // holds, and the assert fails the test if done never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static void png(File f, int width, int height) throws Exception {
        // A single colour at the given size, written as a real PNG that BitmapFactory can decode
        // and the thumbnailer can read.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void zip(File f, String... pages) throws Exception {
        // One page image is written next to the archive, and its bytes are reused for every entry.
        // It is deleted afterwards, so it never shows in a folder listing.
        File page = new File(f.getParentFile(), ".page.png");
        png(page, 40, 60);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String name : pages) {
                z.putNextEntry(new ZipEntry(name));
                z.write(Files.readAllBytes(page.toPath()));
                z.closeEntry();
            }
        }
        page.delete();
    }

    static void write(File f, String text) throws Exception {
        // The files hold plain text. A name such as c.zip written this way is not an archive.
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** The texts of one row of a list as the adapter draws it. */
    static String rowText(AbsListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so every position can be read,
        // including rows the list has not laid out.
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        StringBuilder text = new StringBuilder();
        collect(row, text);
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Non-empty texts are joined depth first with " | ". For example, the Device row gives
            // "Device | " followed by the root path.
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    ArrayList<String> rows(AbsListView list) {
        ArrayList<String> rows = new ArrayList<>();
        // There is one string per adapter position, so section header rows count as rows too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        // fileItems is in list order, so an index here is the position that tap clicks.
        for (Object o : a.fileItems) {
            names.add(((ListItem) o).name);
        }
        return names;
    }

    void tapHost(String title) throws Exception {
        // The first host row with this title is clicked, with position and id both set to its
        // index. A title that is not listed fails the test.
        for (int i = 0; i < a.hostItems.size(); i++) {
            if (((HostItem) a.hostItems.get(i)).title.equals(title)) {
                a.hostListView.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(title + " not on the host tab");
    }

    void tap(String name) throws Exception {
        // The row index in names() is the position passed to the click, which is why names must
        // match the adapter order.
        int i = names().indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        a.fileListView.performItemClick(null, i, i);
        settle();
    }

    void openDevice() throws Exception {
        tapHost("Device");
        // The listing loads in the background, so the wait ends only when the current folder has
        // become the root.
        waitFor(() -> root.getPath().equals(a.currentDir));
    }

    void open(String folder) throws Exception {
        // The target path is computed before the tap, while the current folder is still the
        // parent. For example, root plus "/Comics".
        String dir = a.currentDir + "/" + folder;
        tap(folder);
        waitFor(() -> dir.equals(a.currentDir));
    }

    @Test
    public void startShowsRecentDeviceEachVolumeAndTheSavedHosts() throws Exception {
        makeStorage();
        // a volume other than the device storage: under Robolectric the app's external files
        // folder lies outside it, as a card's does on a device
        String card = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getPath();
        // The external files folder is like X/Android/data/package/files. Cutting before
        // "/Android/" leaves X, the volume root the host row shows.
        card = card.substring(0, card.indexOf("/Android/"));
        // and a removable card
        storage().addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/ABCD-1234"), "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true)
                .setFsUuid("ABCD-1234").build());
        // The saved host is written straight into TB_HOSTCONN before the launch, so the launcher
        // finds it on its first load.
        DbHelper hosts = DbHelper.openHosts(RuntimeEnvironment.getApplication(), true);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("PROTOCOL", 1);
        v.put("STORAGE", 1);
        v.put("HOSTNM", "My comics");
        v.put("HOSTIP", root.getPath() + "/Comics");
        v.put("SHORTCUT", 1);
        v.put("TIMESTAMP", System.currentTimeMillis());
        hosts.db.insert("TB_HOSTCONN", null, v);
        hosts.close();
        start();

        // The launcher opens on the host tab.
        assertEquals(0, a.itemPager.getCurrentItem());
        ArrayList<String> rows = rows(a.hostListView);
        // With no history yet, the Recent row shows the storage root.
        assertEquals("Recent | " + root.getPath(), rows.get(0));
        assertEquals("Device | " + root.getPath(), rows.get(1));
        // The order of the volume rows is not checked, only that each is listed.
        assertTrue(rows.toString(), rows.contains("External Memory | " + card));
        assertTrue(rows.toString(), rows.contains("SD card | /storage/ABCD-1234"));
        // The saved host row comes last, after Recent, Device and the volumes.
        assertEquals("My comics | " + root.getPath() + "/Comics", rows.get(rows.size() - 1));
    }

    @Test
    public void tapDeviceListsItsFoldersArchivesAndPicturesSortedAsSetWithThumbnails() throws Exception {
        File comics = makeStorage();
        // c.zip, e.cbr and g.pdf are not what their names say
        for (String name : new String[]{"c.zip", "e.cbr", "g.pdf"}) {
            write(new File(comics, name), name);
        }
        File page = tmp.newFile("page.png");
        png(page, 40, 60);
        // A real RAR holding one page.
        RarTestFiles.write(new File(comics, "d.rar"), Collections.singletonMap("p1.png", Files.readAllBytes(page.toPath())), false);
        // A real 7z holding one page, written with Commons Compress.
        try (SevenZOutputFile z = new SevenZOutputFile(new File(comics, "f.7z"))) {
            z.putArchiveEntry(z.createArchiveEntry(page, "p1.png"));
            z.write(Files.readAllBytes(page.toPath()));
            z.closeArchiveEntry();
        }

        // sort 1: by name, descending
        RuntimeEnvironment.getApplication().getSharedPreferences("system", 0).edit()
                .putInt("set_menu_list_sort", 1).commit();
        start();
        openDevice();
        assertEquals(1, a.itemPager.getCurrentItem());
        // Descending by name puts Empty before Comics.
        assertEquals(Arrays.asList("Empty", "Comics"), names());
        open("Comics");

        // Sub, the only folder, comes first, and then all files follow in descending name order.
        assertEquals(Arrays.asList("Sub", "notes.txt", "g.pdf", "f.7z", "e.cbr", "d.rar", "c.zip", "book.cbz",
                "a2.png", "a1.png"), names());
        for (String name : new String[]{"a1.png", "a2.png", "book.cbz", "d.rar", "f.7z"}) {
            ListItem row = (ListItem) a.fileItems.get(names().indexOf(name));
            // Thumbnails are made in the background. A readable picture or archive reaches state 2
            // with a decodable file at thumbPath.
            waitFor(() -> row.thumbState == 2);
            Bitmap thumb = BitmapFactory.decodeFile(row.thumbPath);
            assertNotNull(name, thumb);
        }
        // rows with nothing to show keep their icon
        for (String name : new String[]{"notes.txt", "c.zip", "e.cbr", "g.pdf"}) {
            // Rows for text or fake files reach state 3 with no thumbnail path.
            ListItem row = (ListItem) a.fileItems.get(names().indexOf(name));
            waitFor(() -> row.thumbState == 3);
            assertNull(name, row.thumbPath);
        }
    }

    @Test
    public void openAFolderAndGoBackUpWithBack() throws Exception {
        File comics = makeStorage();
        start();
        openDevice();
        open("Comics");
        // The toolbar shows the folder's name, and pathText shows its full path.
        assertEquals("Comics", String.valueOf(a.toolbar.getTitle()));
        assertEquals(comics.getPath(), a.pathText.getText().toString());
        assertTrue(names().contains("book.cbz"));

        a.onBackPressed();
        waitFor(() -> root.getPath().equals(a.currentDir));
        assertEquals(root.getPath(), a.pathText.getText().toString());
        // With no sort preference the order is ascending by name: Comics, then Empty.
        assertEquals(Arrays.asList("Comics", "Empty"), names());
        // Going back up stays on the file tab.
        assertEquals(1, a.itemPager.getCurrentItem());
    }

    /** Drags across the pager from right to left (next tab) as a finger does. */
    void swipeLeft() throws Exception {
        // The drag runs at half height from 90% to 10% of the width.
        float width = a.itemPager.getWidth();
        float y = a.itemPager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event shares the same down time, so the pager treats them as one gesture.
        a.itemPager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        // Eight moves, each 10% of the width further left and 20 ms apart. The eighth reaches 10%
        // at 160 ms.
        for (int i = 1; i <= 8; i++) {
            a.itemPager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    width * (0.9f - i * 0.1f), y, 0));
        }
        // Lifting the finger 20 ms after the last move ends a quick 80%-wide drag.
        a.itemPager.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        settle();
    }

    @Test
    public void switchTabsBySwipingAndByTappingATab() throws Exception {
        makeStorage();
        start();
        swipeLeft();
        assertEquals(1, a.itemPager.getCurrentItem());
        // currentTab follows the pager.
        assertEquals(1, a.currentTab);
        // the file tab opens on the device storage when nothing is shown yet
        waitFor(() -> root.getPath().equals(a.currentDir));
        assertEquals(Arrays.asList("Comics", "Empty"), names());

        TabLayout tabs = (TabLayout) a.findViewById(R.id.item_list_tab);
        // The fourth tab, index 3, is the bookmark tab.
        assertEquals("Bookmark", String.valueOf(tabs.getTabAt(3).getText()));
        tabs.getTabAt(3).view.performClick();
        settle();
        assertEquals(3, a.itemPager.getCurrentItem());
        assertEquals(3, a.currentTab);
        tabs.getTabAt(0).view.performClick();
        settle();
        assertEquals(0, a.currentTab);
    }

    /** The activity the list started, once its background task has posted it. */
    Intent nextStarted() throws Exception {
        // Up to 100 settle rounds, about 30 seconds at most. getNextStartedActivity removes the
        // intent it returns, so each start is seen once. The result is null if nothing started.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            settle();
            started = shadowOf(a).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void tapAnArchiveOrAPictureStartsTheReaderWithTheExtrasItReads() throws Exception {
        File comics = makeStorage();
        start();
        openDevice();
        open("Comics");

        tap("book.cbz");
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(ImgActivity.class.getName(), started.getComponent().getClassName());
        // callActivity and callPageMode are 1 when the list starts the reader.
        assertEquals(1, started.getIntExtra("callActivity", -1));
        assertEquals(1, started.getIntExtra("callPageMode", -1));
        // ListPosition is the tapped row's position in the file list.
        assertEquals(names().indexOf("book.cbz"), started.getIntExtra("ListPosition", -1));
        // The Messenger lets the reader send back to the list that started it.
        assertTrue(started.getParcelableExtra("ListHandler") instanceof Messenger);
        ListDirItem book = (ListDirItem) started.getParcelableExtra("ListDirItem");
        assertEquals(new File(comics, "book.cbz").getPath(), book.url);
        assertEquals(comics.getPath(), book.parentUrl);
        // The reader gets the file's byte size, its containing folder and its path.
        assertEquals(new File(comics, "book.cbz").length(), book.size);
        assertTrue(book.archive);
        // A .cbz gives compType 1. Device storage is storage 1, the same value record writes.
        assertEquals(1, book.compType);
        assertEquals(1, book.storage);

        tap("a2.png");
        started = nextStarted();
        assertNotNull(started);
        ListDirItem picture = (ListDirItem) started.getParcelableExtra("ListDirItem");
        assertFalse(picture.archive);
        // A picture is fileType 4, which record also uses for pictures. A book is fileType 2.
        assertEquals(4, picture.fileType);
        assertEquals(new File(comics, "a2.png").getPath(), picture.url);
        // the folder opens at this picture: one picture (a1.png) comes before it
        assertEquals(1, picture.infoPage);

        // the reader shows the folder's two pictures, at the one tapped
        ActivityController<ImgActivity> reader = Robolectric.buildActivity(ImgActivity.class, started).setup();
        waitFor(() -> reader.get().pageCount == 2);
        // Only a1.png and a2.png are pictures in Comics, so the reader has two pages and a2.png is
        // at index 1.
        assertEquals(new File(comics, "a2.png").getPath(), reader.get().pagePaths[1]);
        // The pager opens at index 1, the tapped picture.
        assertEquals(1, ((pager.PagerView) reader.get().pagerView).getCurrentItem());
        // The reader is shut down here, since tearDown only closes the launcher.
        reader.pause().stop().destroy();
    }

    /** The reader's history record of a book, written as the reader writes it. */
    static Bookmark record(File book, int fileType, int page, int pages) {
        // The fields are set from the file itself, with storage 1 and hostKey -1.
        Bookmark entry = new Bookmark();
        entry.name = book.getName();
        entry.path = book.getPath();
        entry.parentPath = book.getParent();
        entry.contentUri = "";
        entry.size = book.length();
        entry.fileType = fileType;
        entry.storage = 1;
        entry.hostKey = -1;
        entry.chapterNo = 0;
        entry.viewPage = page;
        // infoPage is the zero-based page: page 2 gives infoPage 1 and viewUrl "p2.png".
        entry.infoPage = page - 1;
        // fullPage is the page count, so the rows show page/fullPage, such as "2/2".
        entry.fullPage = pages;
        entry.viewDay = "2026-12-18";
        entry.viewUrl = "p" + page + ".png";
        entry.remark = "";
        return entry;
    }

    /** The reader's record of leaving a book, waited for until it is the rows-th TB_HISTORY row. */
    void read(Bookmark entry, int rows) throws Exception {
        // The first argument is true only for fileType 2, a book, and false for pictures.
        AppSession.getInstance().saveHistory(entry.fileType == 2, true, entry);
        // Each poll opens and closes its own history connection. The wait ends when TB_HISTORY
        // holds exactly rows rows, so callers pass the running count: 1, 2, 3.
        waitFor(() -> {
            DbHelper h = DbHelper.openHistory(a, false);
            long n = android.database.DatabaseUtils.queryNumEntries(h.db, "TB_HISTORY");
            h.close();
            return n == rows;
        });
    }

    @Test
    public void recentAndBookmarkTabsListTheirRowsWithProgress() throws Exception {
        File comics = makeStorage();
        File book = new File(comics, "book.cbz");
        start();
        openDevice();
        open("Comics");
        tap("book.cbz");
        // Opening the book first puts it through the list's own start path before its history is
        // written.
        assertNotNull(nextStarted());
        // the reader records page 2 of 2 on leaving, and a bookmark on page 1
        read(record(book, 2, 2, 2), 1);
        // The bookmark is written directly, without the reader.
        BookmarkDao marks = BookmarkDao.open(a, true);
        marks.insert(record(book, 2, 1, 2));
        marks.close();

        TabLayout tabs = (TabLayout) a.findViewById(R.id.item_list_tab);
        tabs.getTabAt(2).view.performClick();
        settle();
        // The recent tab shows the name with the saved page of the page count.
        assertEquals(Arrays.asList("book.cbz | 2/2"), rows(a.gridView));
        // With a row present, the caution text stays hidden.
        assertEquals(View.GONE, a.gridCautionText.getVisibility());

        tabs.getTabAt(3).view.performClick();
        settle();
        // A header row with the book's name comes before its bookmark row, which shows the page
        // and the saved day.
        assertEquals(Arrays.asList("book.cbz", "1/2 | 2026-12-18"), rows(a.markListView));
        assertEquals(View.GONE, a.markCautionText.getVisibility());

        // the host tab's Recent row points at the last book and opens its folder, where the
        // book's row shows the progress the reader saved
        tabs.getTabAt(0).view.performClick();
        settle();
        // The Recent host row now points at the last book read instead of the storage root.
        assertEquals("Recent | " + book.getPath(), rowText(a.hostListView, 0));
        tapHost("Recent");
        // The book's row shows its progress and day in one text, separated by two spaces. The
        // listing loads in the background, so the test waits for it.
        waitFor(() -> "book.cbz | 2/2  2026-12-18".equals(rowText(a.fileListView, names().indexOf("book.cbz"))));
        // Recent opened the book's own folder.
        assertEquals(comics.getPath(), a.currentDir);
    }

    @Test
    public void anEmptyFolderShowsTheCautionAndAnUnreadableOneTheError() throws Exception {
        makeStorage();
        File gone = new File(root, "Gone");
        gone.mkdirs();
        start();
        openDevice();
        // The root has entries, so no caution is shown.
        assertEquals(View.GONE, a.listCautionText.getVisibility());
        open("Empty");
        assertEquals(View.VISIBLE, a.listCautionText.getVisibility());
        // An empty folder shows caution_msg4 instead of rows.
        assertEquals(a.getString(R.string.caution_msg4), a.listCautionText.getText().toString());
        assertTrue(names().isEmpty());

        a.onBackPressed();
        waitFor(() -> root.getPath().equals(a.currentDir));
        assertEquals(View.GONE, a.listCautionText.getVisibility());
        // a listed folder that went away (a card taken out, another app) can't be read
        assertTrue(gone.delete());
        // Gone was listed before it was deleted, so its row is still there to tap.
        tap("Gone");
        // A folder that can no longer be read gives error_msg2. The current folder does not change
        // and the old listing stays.
        assertEquals(a.getString(R.string.error_msg2), ShadowToast.getTextOfLatestToast());
        assertEquals(root.getPath(), a.currentDir);
        assertTrue(names().contains("Gone"));
    }

    /** Taps the book's row; the resume dialog asks, and its button (Continue or From the start) is tapped. */
    ListDirItem resume(int button) throws Exception {
        // With resume set to Ask, the tap only shows the dialog. No activity starts until a button
        // is clicked.
        tap("book.cbz");
        android.app.AlertDialog preview = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        preview.getButton(button).performClick();
        // If nothing starts, nextStarted gives null and this line throws.
        return (ListDirItem) nextStarted().getParcelableExtra("ListDirItem");
    }

    @Test
    public void aTapOnAnotherFileIsRefusedAndResumeSetToAskAsksBeforeOpening() throws Exception {
        File comics = makeStorage();
        // the book was read to page 2
        String size = String.valueOf(new File(comics, "book.cbz").length());
        // The saved progress is a preferences file named by the book's length in bytes, holding
        // view page 2 and info page 1.
        RuntimeEnvironment.getApplication().getSharedPreferences(size, 0).edit().putInt("viewpage", 2).putInt("info_page", 1).commit();
        // the settings screen's "Resume reading": Ask
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The option is set through the settings screen's own list.
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.setting_container);
        // The rows are searched by title, and the matching one is clicked at its position.
        ListAdapter rows = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("Resume reading".equals(String.valueOf(((android.preference.Preference) rows.getItem(i)).getTitle()))) {
                ((AbsListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, i, 0);
            }
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The setting is stored before the launcher starts.
        start();
        openDevice();
        open("Comics");
        tap("notes.txt");
        // A file that is neither a picture nor an archive is refused with caution_msg2, and
        // nothing starts.
        assertEquals(a.getString(R.string.caution_msg2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Continue opens at the saved page; From the start drops it
        assertEquals(1, resume(android.content.DialogInterface.BUTTON_NEGATIVE).infoPage);
        // The positive button starts from the beginning with infoPage -1. The negative button,
        // checked above, keeps the saved index 1.
        assertEquals(-1, resume(android.content.DialogInterface.BUTTON_POSITIVE).infoPage);
    }

    @Test
    public void backStepsBackThroughTheTabsEndsSelectionFirstAndLeavesFromTheHostTab() throws Exception {
        makeStorage();
        start();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.item_list_tab);
        tabs.getTabAt(3).view.performClick();
        settle();
        // Back from the bookmark tab (3) steps to the recent tab (2), then to the file tab (1).
        a.onBackPressed();
        settle();
        assertEquals(2, a.currentTab);
        a.onBackPressed();
        settle();
        assertEquals(1, a.currentTab);
        // Reaching the file tab loads the device storage.
        waitFor(() -> root.getPath().equals(a.currentDir));

        // a long tap starts selection; Back only ends it
        a.fileListView.getOnItemLongClickListener().onItemLongClick(a.fileListView, null, 0, 0);
        // The long click on position 0 has started an action mode.
        settle();
        assertNotNull(a.actionMode);
        // This Back only ends the selection. The tab and folder stay the same.
        a.onBackPressed();
        settle();
        assertNull(a.actionMode);
        assertEquals(1, a.currentTab);
        assertEquals(root.getPath(), a.currentDir);

        tabs.getTabAt(0).view.performClick();
        settle();
        assertFalse(a.isFinishing());
        // Only from the host tab does Back finish the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Taps the row of the recent (2) or bookmark (3) tab and returns the reader's item. */
    ListDirItem openRow(int tab, int row) throws Exception {
        ((TabLayout) a.findViewById(R.id.item_list_tab)).getTabAt(tab).view.performClick();
        settle();
        // Tab 2 uses the grid and tab 3 the bookmark list. row counts header rows, so in the
        // bookmark list row 1 is the first bookmark under its header.
        AbsListView list = tab == 2 ? a.gridView : a.markListView;
        list.performItemClick(null, row, row);
        return (ListDirItem) nextStarted().getParcelableExtra("ListDirItem");
    }

    @Test
    public void bookmarkAndRecentRowsOpenTheirBookAtTheirOwnPage() throws Exception {
        File comics = makeStorage();
        File book = new File(comics, "book3.cbz");
        // A three-page book beside the others.
        zip(book, "p1.png", "p2.png", "p3.png");
        start();
        BookmarkDao marks = BookmarkDao.open(a, true);
        marks.insert(record(book, 2, 1, 3));
        marks.close();
        // read on to page 3 after the bookmark
        read(record(book, 2, 3, 3), 1);
        // The bookmark on page 1 opens at index 0.
        assertEquals(0, openRow(3, 1).infoPage);
        // The recent row at page 3 opens at index 2, so each row keeps its own page.
        assertEquals(2, openRow(2, 0).infoPage);
    }

    @Test
    public void pictureRowsOpenTheirOwnFolderAtTheirPicture() throws Exception {
        File comics = makeStorage();
        File pics = new File(root, "Pics");
        pics.mkdirs();
        // Four pictures in one folder: c1.png to c4.png.
        for (int i = 1; i <= 4; i++) {
            png(new File(pics, "c" + i + ".png"), 40, 60);
        }
        start();
        openDevice();
        open("Comics");
        read(record(new File(pics, "c4.png"), 4, 4, 4), 1);
        BookmarkDao marks = BookmarkDao.open(a, true);
        marks.insert(record(new File(pics, "c2.png"), 4, 2, 4));
        marks.close();
        // The recent row for c4.png (page 4) opens at index 3.
        assertEquals(3, openRow(2, 0).infoPage);
        // The bookmark for c2.png (page 2) opens at index 1.
        assertEquals(1, openRow(3, 1).infoPage);
    }

    @Test
    public void recentKeepsTheNewestPictureOfAFolderAndBookmarksGroupUnderHeaders() throws Exception {
        File comics = makeStorage();
        File pics = new File(root, "Pics");
        pics.mkdirs();
        png(new File(pics, "c1.png"), 40, 60);
        // c2.png has a different size from c1.png.
        png(new File(pics, "c2.png"), 60, 90);
        File book = new File(comics, "book.cbz");
        start();
        // Three history rows are written in order, with c2.png newest.
        read(record(new File(pics, "c1.png"), 4, 1, 2), 1);
        read(record(book, 2, 2, 2), 2);
        read(record(new File(pics, "c2.png"), 4, 2, 2), 3);
        BookmarkDao marks = BookmarkDao.open(a, true);
        // Two book bookmarks are inserted page 2 first, then one bookmark for a picture.
        marks.insert(record(book, 2, 2, 2));
        marks.insert(record(book, 2, 1, 2));
        marks.insert(record(new File(pics, "c1.png"), 4, 1, 2));
        marks.close();

        TabLayout tabs = (TabLayout) a.findViewById(R.id.item_list_tab);
        tabs.getTabAt(2).view.performClick();
        // c1.png's row gives way to c2.png. The newest row comes first, labelled with the folder
        // name.
        settle();
        // c1.png's row gives way to the newer c2.png, which stands for its folder
        assertEquals(Arrays.asList("Pics | 2/2", "book.cbz | 2/2"), rows(a.gridView));

        tabs.getTabAt(3).view.performClick();
        settle();
        // Bookmarks are grouped under the book's name and under the picture folder's path. The
        // book's marks appear page 1 before page 2, not in insert order.
        assertEquals(Arrays.asList("book.cbz", "1/2 | 2026-12-18", "2/2 | 2026-12-18", pics.getPath(),
                "c1.png | 2026-12-18"), rows(a.markListView));
    }
}
