/*
 * Runs the comic reader end to end under Robolectric. Each test writes pictures, zip, 7z or pdf
 * files into a temporary folder. It then reaches the reader in one of two ways: by walking
 * ListActivity down to a file and taking the intent the list starts, or by a VIEW intent on a file
 * or content uri. After that it checks page order, labels, views, rendered pixels and saved
 * history. Helpers build the files, lay windows out at 1080x1920, send touches, keys and swipes,
 * and poll the main looper until background loading has delivered its results. Settings are
 * written to the "system" preferences before a reader is built, and a test that changes them
 * builds a fresh reader to see the change.
 */
package com.veltazo.comicscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.widget.ImageScrollViewV;

import core.ListItem;

import model.HostItem;
import model.ListDirItem;
import model.PageItem;
import model.PageList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import pager.PagerView;

/**
 * The reader, reached as a person reaches it: from the list (a tap on a file row, which starts
 * ImgActivity with the intent OpenBookTask builds) or by an "open with" VIEW intent, on pictures
 * and archives made in a temporary device storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgActivityTest {
    /**
     * Each test gets its own root folder. tapInList also makes that folder the external storage
     * directory, so every file a test writes is reachable from the list's Device entry.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set only by tapInList. Later steps that click more rows or read list rows depend on it, so
     * those tests must call tapInList first. It stays unset in the VIEW-intent tests, which never
     * build a list.
     */
    private ListActivity list;

    /** Each test's Application stands for a new process; the static holder keeps the first it saw. */
    @Before
    public void newProcess() throws Exception {
        // Overwritten at the start of every test so that code reading the holder sees this test's
        // Application and not one from an earlier test.
        appcore.AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        RunApp.warmUpBitmaps();
    }

    // ---- files

    private File picture(File dir, String name, int width, int height) throws Exception {
        // Draws a bitmap of one solid colour and saves it as PNG. Most callers use 60x90, which is
        // taller than wide, so those pages are ordinary portrait pages; a later test passes 90x60
        // to make a wide page.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private File folder(String name, String... pages) throws Exception {
        // TemporaryFolder.newFolder fails if the folder already exists, so each folder name can be
        // used only once per test.
        File dir = temp.newFolder(name);
        for (String page : pages) {
            picture(dir, page, 60, 90);
        }
        return dir;
    }

    private File zip(File dir, String name, String password, String... pages) throws Exception {
        // The pictures are drawn in a separate fresh folder, so they never appear as loose files
        // beside the archive in dir, where the list or the reader would otherwise find them.
        File src = temp.newFolder();
        ArrayList<File> files = new ArrayList<>();
        for (String page : pages) {
            files.add(picture(src, page, 60, 90));
        }
        ZipParameters params = new ZipParameters();
        // A null password gives a plain zip. Otherwise zip4j encrypts every entry with standard
        // zip encryption under that password.
        if (password != null) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            params.setPassword(password);
        }
        File zip = new File(dir, name);
        // Entries are written in the order the pages were passed. Callers pass them out of order,
        // for example p10, p2, p1, to show that the reader sorts them itself.
        new ZipFile(zip).addFiles(files, params);
        return zip;
    }

    private File sevenZip(File dir, String name, String... pages) throws Exception {
        // Same layout as zip, but written with Commons Compress. Each entry is named after its
        // page and filled with the bytes of the PNG.
        File src = temp.newFolder();
        File file = new File(dir, name);
        // Closing the SevenZOutputFile finishes the archive. Leaving the try block is what makes
        // the file readable.
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            for (String page : pages) {
                File picture = picture(src, page, 60, 90);
                out.putArchiveEntry(out.createArchiveEntry(picture, page));
                out.write(Files.readAllBytes(picture.toPath()));
                out.closeArchiveEntry();
            }
        }
        return file;
    }

    /** A pdf of red 200x300 pages, written with PDFBox. */
    private static File pdf(File dir, String name, int pages) throws Exception {
        // Page size is in PDF points, so each page is 200 wide by 300 tall (portrait) and is
        // filled completely with red.
        File file = new File(dir, name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDFBox takes an AWT colour here, which is why java.awt.Color appears next to
                    // android.graphics.Color.
                    content.setNonStrokingColor(java.awt.Color.RED);
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** Reader settings as the settings screen stores them ("system" preferences). */
    static void setting(String key, Object value) {
        // Mode 0 is a private preferences file.
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("system", 0).edit();
        // The value's runtime type picks the put method. Boolean and Integer map directly.
        // Anything else must be a String[] and is stored as a string set, as the hard-button
        // key-code settings are.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putStringSet(key, new HashSet<>(Arrays.asList((String[]) value)));
        }
        // commit writes synchronously, so the value is on disk before the next reader is built and
        // reads it.
        editor.commit();
    }

    // ---- driving

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 400 times, 25 ms apart, which is about ten seconds. Each round runs queued
        // main-looper tasks so results posted from background threads get delivered.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle and then a hard assert, so a timeout fails the test instead of letting it
        // continue on half-loaded state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    static void layout(android.app.Activity activity) {
        // Forces a measure and layout of the whole window at exactly 1080x1920, so the widths,
        // heights and screen positions the tests read are set. It is called again after controls
        // are toggled or pages are bound, because those change the view tree.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /**
     * Linear search of the list's current file rows by display name. It returns -1 when the name
     * is absent, which waitFor callers treat as "not loaded yet".
     */
    private int row(String name) {
        for (int i = 0; i < list.fileItems.size(); i++) {
            if (((ListItem) list.fileItems.get(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Starts the list on the device storage, taps Device, the folders down to the file, then the file. */
    private Intent tapInList(File file) throws Exception {
        // Makes the temp root the device storage. It then grants MANAGE_EXTERNAL_STORAGE through
        // app ops for the calling uid; that uid first has to be mapped to this package, or the
        // mode would apply to no known package.
        ShadowEnvironment.setExternalStorageDirectory(temp.getRoot().toPath());
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        int uid = android.os.Binder.getCallingUid();
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Launched with the package's own launcher intent, the way a person opens the app. setup()
        // takes the activity through create, start and resume.
        list = Robolectric.buildActivity(ListActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        layout(list);
        // Clicks every host row titled "Device". The loop does not stop at the first match.
        for (int i = 0; i < list.hostItems.size(); i++) {
            if (((HostItem) list.hostItems.get(i)).title.equals("Device")) {
                list.hostListView.performItemClick(null, i, i);
            }
        }
        // Takes the path relative to the temp root and splits it on "/". For example,
        // root/comics/book.zip gives ["comics", "book.zip"]. Each name is tapped once its row
        // appears: folders open in the list, and the last tap starts the reader.
        String[] names = file.getPath().substring(temp.getRoot().getPath().length() + 1).split("/");
        for (String name : names) {
            waitFor(() -> row(name) >= 0);
            list.fileListView.performItemClick(null, row(name), row(name));
        }
        // The reader is not launched here. The started intent is taken off the list's queue so the
        // caller decides how to build the reader from it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    private ImgActivity start(Intent intent) throws Exception {
        // Returns as soon as setup finishes, with pages possibly not loaded yet. The password test
        // uses this form because its page count stays 0 until the dialog is answered.
        ImgActivity reader = Robolectric.buildActivity(ImgActivity.class, intent).setup().get();
        layout(reader);
        return reader;
    }

    private ImgActivity read(Intent intent) throws Exception {
        ImgActivity reader = start(intent);
        // Pages arrive after the first layout, so read lays the window out again once pageCount is
        // positive, then idles so page views get bound.
        waitFor(() -> reader.pageCount > 0);
        layout(reader);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private static int current(ImgActivity reader) {
        // Valid only in pager modes. In vertical scroll mode pagerView is a RecyclerView, and this
        // cast would throw.
        return ((PagerView) reader.pagerView).getCurrentItem();
    }

    private static String pageText(ImgActivity reader) {
        return reader.pageNumberText.getText().toString().trim();
    }

    private static void touch(View view, int action, float x, float y, long down, long time) {
        // Single-pointer event with no meta state. It is recycled after dispatch, since each call
        // builds a new one.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the page hides the controls and brings up the page buttons; then "+" or "-" is tapped. */
    private static void tapPageButton(ImgActivity reader, boolean plus) {
        // The controls are hidden by calling toggleControls directly rather than tapping. The
        // window is then laid out again so the button has a real size before it is touched.
        if (reader.controlsVisible) {
            reader.toggleControls(current(reader), Boolean.FALSE);
            layout(reader);
        }
        View button = plus ? reader.plusButtonView : reader.minusButtonView;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (2,2), inside the button's bounds, so the pair reads as a
        // tap.
        touch(button, MotionEvent.ACTION_DOWN, 2, 2, now, now);
        touch(button, MotionEvent.ACTION_UP, 2, 2, now, now + 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ten evenly spaced moves 10 ms apart along the view's middle. For example, 900 to 100 moves
     * 80 px per step. After the up event it idles a full second so the page settle animation can
     * finish.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, fromX, y, now, now);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, now, now + i * 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y, now, now + 110);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void key(ImgActivity reader, int keyCode) {
        // Both the down and the up go to the activity, so a handler on either phase sees the key.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView pageImage(ImgActivity reader, int index) {
        // Page views are found by a tag equal to their index. The result is null until that page's
        // view exists, which is why halves checks for null before using it.
        return (ImageView) ((ViewGroup) reader.pagerView).findViewWithTag(index);
    }

    // ---- jobs

    @Test
    public void aFolderOfPicturesOpensAtItsFirstPageWithOneOfN() throws Exception {
        // p10 comes after p2: the expected order compares the numbers inside names, not the raw
        // strings.
        File dir = folder("book", "p1.png", "p2.png", "p10.png");
        ImgActivity reader = read(tapInList(new File(dir, "p1.png")));

        assertEquals(Arrays.asList("p1.png", "p2.png", "p10.png"), names(reader.pagePaths));
        assertEquals(0, current(reader));
        assertEquals("1 / 3", pageText(reader));
        assertEquals(0, reader.pageSeekBar.getProgress());
        assertEquals(2, reader.pageSeekBar.getMax());
        // Waits for the bitmap to be decoded and set, so the width checked below belongs to a
        // loaded page.
        waitFor(() -> pageImage(reader, 0).getDrawable() instanceof BitmapDrawable);
        // fit mode 0 (the default): the page fills the pager
        assertEquals(reader.pagerView.getWidth(), pageImage(reader, 0).getWidth());
    }

    @Test
    public void pageButtonsVolumeKeysSwipeAndSeekBarTurnPagesAndTheLastShowsTheNextFileButton() throws Exception {
        // Key codes are stored as strings in string sets, one set for forward and one for back.
        setting("set_hardbtn_next", new String[]{String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)});
        setting("set_hardbtn_prev", new String[]{String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)});
        File dir = folder("book", "p1.png", "p2.png", "p3.png", "p4.png");
        ImgActivity reader = read(tapInList(new File(dir, "p1.png")));

        tapPageButton(reader, true);
        assertEquals(1, current(reader));
        int[] plus = new int[2], ad = new int[2];
        reader.plusButtonView.getLocationOnScreen(plus);
        reader.findBindingView(R.id.img_layout_ad_bottom).getLocationOnScreen(ad);
        // The bottom edge of the plus button must not reach below the top of the bottom ad layout.
        assertTrue(plus[1] + reader.plusButtonView.getHeight() <= ad[1]);
        tapPageButton(reader, false);
        assertEquals(0, current(reader));

        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, current(reader));
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, current(reader));

        // With no direction setting written, a right-to-left finger swipe moves forward by one
        // page.
        swipe(reader.pagerView, 900, 100);
        assertEquals(1, current(reader));

        reader.toggleControls(current(reader), Boolean.TRUE);
        layout(reader);
        // a drag on the seek bar to its end
        View bar = reader.pageSeekBar;
        long now = SystemClock.uptimeMillis();
        // A drag from the middle to the last pixel moves the seek bar to its maximum. That maximum
        // is 3, the last index of four pages.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, now, now);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, bar.getHeight() / 2f, now, now + 50);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f, now, now + 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, current(reader));
        assertEquals("4 / 4", pageText(reader));

        // The next-file button stays hidden on the last page until "+" is tapped once more past
        // it.
        assertEquals(View.GONE, reader.nextButton.getVisibility());
        tapPageButton(reader, true);
        assertEquals(View.VISIBLE, reader.nextButton.getVisibility());
    }

    @Test
    public void aZipAndACbzOpenFromTheListInNaturalPageOrder() throws Exception {
        File dir = temp.newFolder("comics");
        zip(dir, "book.zip", null, "p10.png", "p2.png", "p1.png");
        // a9, a10, b: the number inside a name is compared as a number, so a9 sorts before a10.
        File cbz = zip(dir, "book.cbz", null, "b.png", "a10.png", "a9.png");

        ImgActivity reader = read(tapInList(new File(dir, "book.zip")));
        assertEquals(Arrays.asList("p1.png", "p2.png", "p10.png"), names(reader.pagePaths));
        assertEquals("1 / 3", pageText(reader));
        waitFor(() -> pageImage(reader, 0).getDrawable() instanceof BitmapDrawable);

        // The list is still alive behind the first reader, so its cbz row can be tapped directly.
        list.fileListView.performItemClick(null, row(cbz.getName()), row(cbz.getName()));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ImgActivity second = read(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList("a9.png", "a10.png", "b.png"), names(second.pagePaths));
    }

    @Test
    public void a7zAndAPdfOpenFromTheListAndThePdfHasAThumbnailAndRedPages() throws Exception {
        File dir = temp.newFolder("comics");
        sevenZip(dir, "book.7z", "p10.png", "p2.png", "p1.png");
        pdf(dir, "book.pdf", 2);

        ImgActivity reader = read(tapInList(new File(dir, "book.7z")));
        assertEquals(Arrays.asList("p1.png", "p2.png", "p10.png"), names(reader.pagePaths));
        assertEquals("1 / 3", pageText(reader));
        waitFor(() -> pageImage(reader, 0).getDrawable() instanceof BitmapDrawable);

        ListItem pdfRow = (ListItem) list.fileItems.get(row("book.pdf"));
        // The pdf row's thumbnail state must reach 2 before the row is opened.
        waitFor(() -> pdfRow.thumbState == 2);
        list.fileListView.performItemClick(null, row("book.pdf"), row("book.pdf"));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ImgActivity pdfReader = read(shadowOf(list).getNextStartedActivity());
        assertEquals("1 / 2", pageText(pdfReader));
        waitFor(() -> pageImage(pdfReader, 0).getDrawable() instanceof BitmapDrawable);
        Bitmap page = ((BitmapDrawable) pageImage(pdfReader, 0).getDrawable()).getBitmap();
        // The centre pixel of the first page must be strongly red with little green, so a rendered
        // page passes and a blank or failed one does not. The hex string is the failure message.
        int pixel = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void aPasswordZipAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        File dir = temp.newFolder("comics");
        zip(dir, "locked.zip", "secret", "p2.png", "p1.png");
        // start, not read: with a locked archive the page count stays 0 until the right password
        // is given.
        ImgActivity reader = start(tapInList(new File(dir, "locked.zip")));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) dialog.findViewById(R.id.pop_file_passwd_edit);
        field.setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password must leave the dialog open, put the mismatch error on the field and
        // load no pages.
        waitFor(() -> field.getError() != null);
        assertEquals(reader.getString(R.string.dialog_password_mismatch), field.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, reader.pageCount);

        // The same dialog and field are reused for the second attempt; the reader is not reopened.
        field.setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> reader.pageCount == 2);
        assertFalse(dialog.isShowing());
        assertEquals("1 / 2", pageText(reader));
        waitFor(() -> pageImage(reader, 0).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theViewModesPagerLeftToRightRightToLeftAndVerticalScroll() throws Exception {
        File dir = folder("book", "p1.png", "p2.png", "p3.png");
        Intent open = tapInList(new File(dir, "p1.png"));

        // Each direction setting is written before its reader is built from the same intent, and
        // the previous reader is finished first.
        setting("set_img_page_direction_right", true);
        ImgActivity ltr = read(open);
        assertTrue(ltr.pagerView instanceof androidx.viewpager.widget.ViewPager);
        assertEquals(0f, ltr.pagerView.getRotation(), 0f);
        ltr.finish();

        setting("set_img_page_direction_right", false);
        ImgActivity rtl = read(open);
        assertTrue(rtl.pagerView instanceof androidx.viewpager.widget.ViewPager);
        // right to left: the pager and the seek bar are mirrored, so the next page lies to the left
        assertEquals(180f, rtl.pagerView.getRotation(), 0f);
        assertEquals(180f, rtl.pageSeekBar.getRotation(), 0f);
        // Even with the pager mirrored, "+" still moves to index 1.
        tapPageButton(rtl, true);
        assertEquals(1, current(rtl));
        rtl.finish();

        // Both settings are set, and the reader then shows a RecyclerView with a vertical
        // LinearLayoutManager holding one item per page.
        setting("set_img_page_direction_scroll", true);
        setting("set_img_page_direction_vertical", true);
        ImgActivity scroll = read(open);
        assertTrue(scroll.pagerView instanceof RecyclerView);
        assertEquals(View.VISIBLE, scroll.pagerView.getVisibility());
        assertEquals(LinearLayoutManager.VERTICAL,
                ((LinearLayoutManager) ((RecyclerView) scroll.pagerView).getLayoutManager()).getOrientation());
        assertEquals(3, ((RecyclerView) scroll.pagerView).getAdapter().getItemCount());
        assertEquals("1 / 3", pageText(scroll));
    }

    @Test
    public void theTwoPageSpreadShowsPagesInPairs() throws Exception {
        // Mode 2 shows pages in pairs. pageCount counts screens: five pages give three (1+2, 3+4,
        // 5), while the label still uses page numbers.
        setting("set_img_pagemode_default", 2);
        setting("set_img_page_direction_right", true);
        File dir = folder("book", "p1.png", "p2.png", "p3.png", "p4.png", "p5.png");
        Intent open = tapInList(new File(dir, "p1.png"));
        ImgActivity reader = read(open);
        assertEquals(3, reader.pageCount);
        assertEquals("1,2 / 5", pageText(reader));
        tapPageButton(reader, true);
        // tapPageButton hid the controls, so they are shown again before the label is read.
        reader.toggleControls(current(reader), Boolean.TRUE);
        assertEquals("3,4 / 5", pageText(reader));
        tapPageButton(reader, true);
        reader.toggleControls(current(reader), Boolean.TRUE);
        assertEquals("5 / 5", pageText(reader));
        reader.finish();

        setting("set_img_page_direction_right", false);
        ImgActivity rtl = read(open);
        // Right to left, the same first pair is labelled in reverse order.
        assertEquals("2,1 / 5", pageText(rtl));
    }

    @Test
    public void leavingTheBookSavesItsHistoryRowAndTheListRowShowsTheProgress() throws Exception {
        File dir = temp.newFolder("comics");
        File book = zip(dir, "book.cbz", null, "p1.png", "p2.png", "p3.png");
        Intent open = tapInList(book);
        // The list passes its Messenger to the reader in the "ListHandler" extra. The row progress
        // checked at the end of this test goes back to the list through it.
        assertTrue(open.getParcelableExtra("ListHandler") instanceof Messenger);
        ImgActivity reader = read(open);
        tapPageButton(reader, true);
        // Taken before leaving so the saved timestamp can be checked to be no earlier.
        long before = System.currentTimeMillis();

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        final long[] saved = new long[3];
        waitFor(() -> {
            // The history database is opened and closed on every poll. moveToLast takes the last
            // matching row for this path.
            fileops.DbHelper helper = fileops.DbHelper.openHistory(app, false);
            Cursor cursor = helper.db.rawQuery("SELECT VIEWPAGE, FULLPAGE, TIMESTAMP FROM TB_HISTORY WHERE PATH = ?",
                    new String[]{book.getPath()});
            boolean found = cursor.moveToLast();
            if (found) {
                saved[0] = cursor.getLong(0);
                saved[1] = cursor.getLong(1);
                saved[2] = cursor.getLong(2);
            }
            cursor.close();
            helper.close();
            return found;
        });
        // One "+" from the first page gives VIEWPAGE 2 of FULLPAGE 3, so the stored page number is
        // counted from one.
        assertEquals(2, saved[0]);
        assertEquals(3, saved[1]);
        assertTrue(saved[2] >= before);

        waitFor(() -> ((ListItem) list.fileItems.get(row("book.cbz"))).progressText.startsWith("2/3"));
        // A null convertView makes the adapter build a fresh row view, so this shows what a newly
        // drawn row displays.
        View rowView = list.fileListView.getAdapter().getView(row("book.cbz"), null, (ViewGroup) list.fileListView);
        assertTrue(texts(rowView).toString(), texts(rowView).stream().anyMatch(t -> t.startsWith("2/3")));
    }

    @Test
    public void openWithAZipOrAPictureOpensItWithoutTheList() throws Exception {
        File dir = temp.newFolder("download");
        File zip = zip(dir, "ext.zip", null, "b.png", "a.png");
        // The intent names ImgActivity explicitly and carries a file uri. No list exists here.
        ImgActivity reader = read(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip))
                .setClass(RuntimeEnvironment.getApplication(), ImgActivity.class));
        assertEquals(Arrays.asList("a.png", "b.png"), names(reader.pagePaths));
        assertEquals("1 / 2", pageText(reader));

        // The folder also holds ext.zip. A page count of 2 shows the zip is not taken as a page.
        // p2 is opened so the starting index is 1, not 0.
        picture(dir, "p1.png", 60, 90);
        File second = picture(dir, "p2.png", 60, 90);
        ImgActivity pictures = read(new Intent(Intent.ACTION_VIEW, Uri.fromFile(second))
                .setClass(RuntimeEnvironment.getApplication(), ImgActivity.class));
        // the picture's folder opens at that picture
        assertEquals(2, pictures.pageCount);
        assertEquals(1, current(pictures));
        assertEquals("2 / 2", pageText(pictures));
    }

    /** Taps "+" past the last page, then the next-file button; returns the intent it starts. */
    private static Intent nextFile(ImgActivity reader) throws Exception {
        // pageCount taps of "+" from the first page go one step past the last page, which is what
        // reveals the next-file button.
        for (int i = 0; i < reader.pageCount; i++) {
            tapPageButton(reader, true);
        }
        reader.nextButton.performClick();
        // This intent is on the reader's own queue, not the list's.
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        return shadowOf(reader).getNextStartedActivity();
    }

    /** A sharing app's FileProvider: its uris have no file path behind them. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Each test sets it before use,
         * and StreamedFiles reads the same field through inheritance.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(dir, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only DISPLAY_NAME and SIZE are answered; any other requested column is null. The
                // cursor always has exactly one row.
                row[i] = projection[i].equals(OpenableColumns.DISPLAY_NAME) ? displayName(file)
                        : projection[i].equals(OpenableColumns.SIZE) ? (Object) file.length() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Overridden by StreamedFiles to add a folder prefix.
         */
        String displayName(File file) {
            return file.getName();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only. The reader gets a descriptor, not a path.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Reports no MIME type, so the reader has only the name and the content to go on.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openWithASharedContentUriOfAZipOrAPictureReadsItThroughTheUri() throws Exception {
        // The folder must be set before the provider is registered under the test.share authority.
        SharedFiles.dir = temp.newFolder("shared");
        zip(SharedFiles.dir, "ext.zip", null, "b.png", "a.png");
        picture(SharedFiles.dir, "p.png", 60, 90);
        Robolectric.setupContentProvider(SharedFiles.class, "test.share");
        ImgActivity reader = read(new Intent(Intent.ACTION_VIEW, Uri.parse("content://test.share/ext.zip"))
                .setClass(RuntimeEnvironment.getApplication(), ImgActivity.class));
        assertEquals(Arrays.asList("a.png", "b.png"), names(reader.pagePaths));
        ImgActivity picture = read(new Intent(Intent.ACTION_VIEW, Uri.parse("content://test.share/p.png"))
                .setClass(RuntimeEnvironment.getApplication(), ImgActivity.class));
        // A single picture given by a content uri opens as a one-page book.
        assertEquals("1 / 1", pageText(picture));
        waitFor(() -> pageImage(picture, 0).getDrawable() instanceof BitmapDrawable);
    }

    /** A provider that streams its documents but opens no descriptor, and names them with a folder. */
    public static class StreamedFiles extends SharedFiles {
        @Override
        String displayName(File file) {
            // A display name containing a slash. The copy is still expected in Downloads as plain
            // ext.zip.
            return "Comics/" + file.getName();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always fails, so the reader cannot get a descriptor and must read the input stream
            // instead.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    public void openWithAStreamOnlyDocumentCopiesItIntoDownloadsUnderItsOwnName() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(temp.getRoot().toPath());
        // The public Downloads folder under the shadowed storage is created here, because the temp
        // root starts empty.
        File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        StreamedFiles.dir = temp.newFolder("streamed");
        File zip = zip(StreamedFiles.dir, "ext.zip", null, "b.png", "a.png");
        Robolectric.setupContentProvider(StreamedFiles.class, "test.stream");
        Uri uri = Uri.parse("content://test.stream/ext.zip");
        // The shadow resolver returns this stream when the uri is opened for input. A
        // FileInputStream can be read through only once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.FileInputStream(zip));
        ImgActivity reader = read(new Intent(Intent.ACTION_VIEW, uri)
                .setClass(RuntimeEnvironment.getApplication(), ImgActivity.class));
        assertEquals(Arrays.asList("a.png", "b.png"), names(reader.pagePaths));
        // The document must have been copied into Downloads under the last part of its display
        // name.
        assertTrue(new File(downloads, "ext.zip").isFile());
    }

    @Test
    public void theBookmarkListOfAFolderKeepsABookmarkWhosePictureWasRemoved() throws Exception {
        File dir = folder("marked", "p1.png", "p2.png", "p3.png");
        com.veltazo.archive.BookmarkDao marks = com.veltazo.archive.BookmarkDao.open(RuntimeEnvironment.getApplication(), true);
        // ListActivityTest.record builds the bookmark rows, one for p2 and one for p3.
        marks.insert(ListActivityTest.record(new File(dir, "p2.png"), 4, 2, 3));
        marks.insert(ListActivityTest.record(new File(dir, "p3.png"), 4, 3, 3));
        marks.close();
        // p3 is deleted after it was bookmarked. The folder then has two pages, but both bookmarks
        // must still be listed.
        assertTrue(new File(dir, "p3.png").delete());
        ImgActivity reader = read(tapInList(new File(dir, "p1.png")));
        assertEquals(2, reader.pageCount);
        // The menu handler is driven directly with a RoboMenuItem carrying the bookmark-list id.
        reader.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_img_bookmark_list));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView marked = (android.widget.ListView) reader.findViewById(R.id.snackbar_bookmark_list);
        assertEquals(2, marked.getAdapter().getCount());
    }

    @Test
    public void theNextFileButtonOpensTheNextArchiveInTheFolderA7zAndAPdfToo() throws Exception {
        File dir = temp.newFolder("comics");
        File first = zip(dir, "a.cbz", null, "p1.png", "p2.png");
        File next = sevenZip(dir, "b.7z", "q1.png", "q2.png", "q3.png");
        pdf(dir, "c.pdf", 2);
        ImgActivity reader = read(tapInList(first));
        Intent started = nextFile(reader);
        // The next item after a.cbz in the folder is b.7z. The new intent marks itself as coming
        // from the next button and passes on the list's handler.
        assertEquals(next.getPath(), ((ListDirItem) started.getParcelableExtra("ListDirItem")).url);
        assertTrue(started.getBooleanExtra("isNextBtn", false));
        assertNotNull(started.getParcelableExtra("ListHandler"));
        // the reader closes itself a moment after the next one started
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(reader.isFinishing());

        ImgActivity nextReader = read(started);
        assertEquals("1 / 3", pageText(nextReader));
        // From b.7z, the next file is c.pdf with two pages.
        assertEquals("1 / 2", pageText(read(nextFile(nextReader))));
    }

    @Test
    public void theNextFolderIsTheNextFolderNotAFileBetween() throws Exception {
        folder("book1", "p1.png");
        // By name, book1b.png sorts between book1 and book2. The next item after book1 must still
        // be book2's first picture, skipping the loose picture.
        picture(temp.getRoot(), "book1b.png", 60, 90);
        File next = folder("book2", "q1.png", "q2.png");
        ImgActivity reader = read(tapInList(new File(temp.getRoot(), "book1/p1.png")));
        assertEquals(new File(next, "q1.png").getPath(), ((ListDirItem) nextFile(reader).getParcelableExtra("ListDirItem")).url);
    }

    // ---- rules

    private static PageItem page(int index, int type) {
        // Minimal synthetic page: index and zipIndex are equal, size 100+index keeps sizes
        // distinct, the path is under a fixed folder, and type is taken from the caller.
        PageItem page = new PageItem();
        page.index = index;
        page.zipIndex = index;
        page.name = index + ".png";
        page.path = "/b/" + index + ".png";
        page.size = 100 + index;
        page.type = type;
        return page;
    }

    private static String pairs(PageList pages) {
        // Each display entry is written as its index, plus "+pair" when pairIndex is not -1. For
        // example, "0+1 2 3 4+5 6".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            PageItem page = pages.getItem(i);
            text.append(page.index).append(page.pairIndex == -1 ? "" : "+" + page.pairIndex).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void spreadPairingKeepsWidePagesThePageBeforeAWideOneThePageBeforeTheStartAndTheLastAlone() throws Exception {
        setting("set_img_pagemode_default", 2);
        File dir = folder("book", "p1.png", "p2.png");
        // A real reader is opened only to get an activity in spread mode. Its base pages are then
        // replaced with seven synthetic ones.
        ImgActivity reader = read(tapInList(new File(dir, "p1.png")));
        PageList base = new PageList();
        // Index 3 has type 2, the wide page in this test's pairing rules; all the others are type
        // 1.
        int[] types = {1, 1, 1, 2, 1, 1, 1};
        for (int i = 0; i < types.length; i++) {
            base.add(page(i, types[i]));
        }
        reader.basePages = base;

        // Start 0: 0+1, then 2 stands alone because the next page is wide, 3 stands alone, 4+5,
        // and 6 is left alone at the end. Start 1: 0 stands alone before the start, then 1+2, 3,
        // 4+5, 6.
        reader.updatePageList(0);
        assertEquals("0+1 2 3 4+5 6", pairs(reader.displayPages));
        reader.updatePageList(1);
        assertEquals("0 1+2 3 4+5 6", pairs(reader.displayPages));
        // Start 5: 0+1, 2, 3, then 4 alone before the start, then 5+6, which makes five entries.
        // Page 6 sits in entry 4, which findPageIndex must return.
        reader.updatePageList(5);
        assertEquals("0+1 2 3 4 5+6", pairs(reader.displayPages));
        assertEquals(5, reader.pageCount);
        assertEquals(4, reader.findPageIndex(6, 0));
    }

    @Test
    public void aWidePageSplitsInSplitModeAndStandsAloneInASpread() throws Exception {
        File dir = folder("book", "p1.png", "p3.png", "p4.png");
        // p2 is 90x60, wider than tall, so it is the wide page.
        picture(dir, "p2.png", 90, 60);
        Intent open = tapInList(new File(dir, "p1.png"));
        setting("set_img_pagemode_default", 1);
        ImgActivity split = read(open);
        // Four pages with one wide page split in two give five.
        assertEquals(5, split.pageCount);
        split.finish();

        setting("set_img_pagemode_default", 2);
        // Spread mode: p1 alone before the wide page, the wide page alone, then p3+p4.
        assertEquals("0 1 2+3", pairs(read(open).displayPages));
    }

    /** The colours at a tenth and at nine tenths across the page shown at index: "r", "g", "b". */
    private static String halves(ImgActivity reader, int index) throws Exception {
        waitFor(() -> pageImage(reader, index) != null && pageImage(reader, index).getDrawable() instanceof BitmapDrawable);
        Bitmap page = ((BitmapDrawable) pageImage(reader, index).getDrawable()).getBitmap();
        String text = "";
        // For a page 1000 wide, the samples are at x=100 and x=900. "r r" means both points are
        // red, so the screen shows only one half of the source picture.
        for (int x : new int[]{page.getWidth() / 10, page.getWidth() * 9 / 10}) {
            int pixel = page.getPixel(x, page.getHeight() / 2);
            text += (text.isEmpty() ? "" : " ") + (Color.red(pixel) > 128 ? "r" : "") + (Color.green(pixel) > 128 ? "g" : "")
                    + (Color.blue(pixel) > 128 ? "b" : "");
        }
        return text;
    }

    @Test
    public void splitModeShowsEachHalfOfAWidePictureAndOfAWidePdfPage() throws Exception {
        setting("set_img_pagemode_default", 1);
        setting("set_img_page_direction_right", true);
        File dir = folder("book", "p1.png");
        // a 2000x700 picture, red on the left and blue on the right
        Bitmap wide = Bitmap.createBitmap(2000, 700, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        android.graphics.Canvas canvas = new android.graphics.Canvas(wide);
        // The clip limits drawColor to the left half, so the left 1000 px become red and the right
        // half stays blue.
        canvas.clipRect(0, 0, 1000, 700);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "p2.png"))) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // and a pdf whose one page is wide, green on the left and blue on the right
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(600, 300));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.setNonStrokingColor(java.awt.Color.GREEN);
                content.addRect(0, 0, 300, 300);
                content.fill();
                content.setNonStrokingColor(java.awt.Color.BLUE);
                content.addRect(300, 0, 300, 300);
                content.fill();
            }
            document.save(new File(dir, "book.pdf"));
        }

        Intent open = tapInList(new File(dir, "p1.png"));
        ImgActivity reader = read(open);
        // Index 0 is p1, so the two halves of the wide p2 are at indexes 1 and 2. Left to right,
        // the red half comes first.
        tapPageButton(reader, true);
        assertEquals("r r", halves(reader, 1));
        assertEquals("b b", halves(reader, 2));

        list.fileListView.performItemClick(null, row("book.pdf"), row("book.pdf"));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ImgActivity pdf = read(shadowOf(list).getNextStartedActivity());
        // The single wide pdf page is split into two pages.
        assertEquals(2, pdf.pageCount);
        assertEquals("g g", halves(pdf, 0));
        assertEquals("b b", halves(pdf, 1));

        // right to left, the right half comes first
        setting("set_img_page_direction_right", false);
        ImgActivity rtl = read(open);
        tapPageButton(rtl, true);
        // The same two halves in reverse order.
        assertEquals("b b", halves(rtl, 1));
        assertEquals("r r", halves(rtl, 2));
    }

    @Test
    public void fitModesWrapATallPageAsTheSettingSays() throws Exception {
        File dir = temp.newFolder("book");
        picture(dir, "tall.png", 60, 110);
        Intent open = tapInList(new File(dir, "tall.png"));

        // fit screen (0) wraps only pages more than twice as tall as wide
        ImgActivity fit = read(open);
        waitFor(() -> pageImage(fit, 0).getDrawable() instanceof BitmapDrawable);
        // 60x110 is less than twice as tall as wide, so in fit mode 0 the page is not wrapped in a
        // vertical scroll view.
        assertFalse(pageImage(fit, 0).getParent() instanceof ImageScrollViewV);
        fit.finish();

        // fit width (2) wraps a page taller than the screen's shape, so it scrolls down
        setting("set_img_fitscreen", 2);
        ImgActivity width = read(open);
        waitFor(() -> pageImage(width, 0).getParent() instanceof ImageScrollViewV);
        // and the page fills the scroll view's width
        layout(width);
        // Checked after a fresh layout, once the scroll view has sized the image.
        assertEquals(width.pagerView.getWidth(), pageImage(width, 0).getWidth());
        width.finish();

        // stretch (3) fills the whole pager with the page
        setting("set_img_fitscreen", 3);
        ImgActivity stretch = read(open);
        waitFor(() -> pageImage(stretch, 0).getDrawable() instanceof BitmapDrawable);
        layout(stretch);
        // The drawable's bounds mapped through the image matrix give the size shown on screen.
        // Matching both the pager's width and height within 1 px means the page was stretched
        // without keeping its shape.
        android.graphics.RectF shown = new android.graphics.RectF(pageImage(stretch, 0).getDrawable().getBounds());
        pageImage(stretch, 0).getImageMatrix().mapRect(shown);
        assertEquals(stretch.pagerView.getWidth(), shown.width(), 1);
        assertEquals(stretch.pagerView.getHeight(), shown.height(), 1);
    }

    @Test
    public void aTapOnThePageHidesTheControlsAndASecondShowsThemWithThePageLabel() throws Exception {
        File dir = folder("book", "p1.png", "p2.png", "p3.png");
        ImgActivity reader = read(tapInList(new File(dir, "p1.png")));
        View overlay = reader.findViewById(R.id.img_motion_layout);
        // A tap at the window centre on the motion layout. It then idles a full second of looper
        // time so any task the tap schedules with a delay has run before the check.
        Runnable tap = () -> {
            long now = SystemClock.uptimeMillis();
            touch(overlay, MotionEvent.ACTION_DOWN, 540, 960, now, now);
            touch(overlay, MotionEvent.ACTION_UP, 540, 960, now, now + 50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            layout(reader);
        };
        tap.run();
        assertEquals(View.GONE, reader.seekBarLayout.getVisibility());
        // The controls are already hidden, so tapPageButton only taps "+". The second centre tap
        // then shows them with the new page label.
        tapPageButton(reader, true);
        tap.run();
        assertEquals(View.VISIBLE, reader.seekBarLayout.getVisibility());
        assertEquals("2 / 3", pageText(reader));
    }

    private static ArrayList<String> names(String[] paths) {
        // Reduces paths to bare file names so the order checks ignore folders and archive
        // locations.
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    private static ArrayList<String> texts(View view) {
        // Depth-first collection: a TextView's own text comes before the texts of any children.
        ArrayList<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
