/*
 * Drives the list screen against two SMB hosts, an FTP host and a document-tree volume, checking
 * listings, thumbnails, back navigation, the move panel, a move that skips a clash, and the
 * reader. setUp rebuilds the same tree in the SMB share and in a fresh FTP root, starts an FTP
 * server on a free loopback port, grants all-files storage access and launches the list activity.
 * Each test then adds hosts through the menu dialogs with addHost before tapping them. The only
 * synchronisation is waitFor, which alternately drains the main looper and sleeps so the app's
 * background work can finish.
 */
package com.veltazo.comicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import core.ListItem;

import model.HostItem;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Network hosts and a document-tree volume, each holding cover.png, book.zip (two pages) and
 * Pics/{p1.png, p2.png, Sub/s1.png}: Samba serving /tmp/comicscreen-smb/share on 127.0.0.1:4450 (SMB1)
 * and 127.0.0.1:4451 (SMB 2 and up only; scripts/samba.sh, which .ci/run starts), an FTP server in
 * this JVM, and a removable volume whose documents provider stands in for the host's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {
    /**
     * The share's contents are wiped and refilled in setUp, so every test starts from the same
     * tree; extra files a test adds, such as Dest, are removed by the next setUp.
     */
    static final File SMB_SHARE = new File("/tmp/comicscreen-smb/share");
    /**
     * File-system UUID of the removable volume; it prefixes every document ID the Volume provider
     * returns and parses, as in ABCD-1234:Pics/p1.png.
     */
    static final String VOLUME = "ABCD-1234";

    /**
     * Holds the FTP root, the external storage directory and the volume folder, all deleted after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so no two tests share a server.
     */
    FtpServer ftp;
    /**
     * The port the listener actually bound, read back after start because setUp asks for port 0.
     */
    int ftpPort;
    /**
     * The list activity under test, rebuilt for each test.
     */
    ListActivity a;

    /**
     * A 40x60 opaque picture in one colour; read later checks that the centre pixel of the shown
     * page is exactly this colour, so every fetch and decode path must keep it intact.
     */
    static void png(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF336699);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void fill(File root) throws Exception {
        // Pics/Sub is created first because the png calls below write into it.
        new File(root, "Pics/Sub").mkdirs();
        png(new File(root, "cover.png"));
        png(new File(root, "Pics/p1.png"));
        png(new File(root, "Pics/p2.png"));
        png(new File(root, "Pics/Sub/s1.png"));
        ListActivityTest.zip(new File(root, "book.zip"), "p1.png", "p2.png");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built so that the first native decode happens on this thread
        // rather than on one of the app's workers.
        RunApp.warmUpBitmaps();
        // Set before the activity is built, since the static holder is not reset between tests.
        appcore.AppContextHolder.appContext = app;
        // Only the share's children are deleted, so the directory the SMB server serves stays in
        // place; it must already exist, because listFiles returns null for a missing directory and
        // the loop then throws.
        for (File f : SMB_SHARE.listFiles()) {
            com.veltazo.archive.FileUtils.deleteRecursive(f.getPath());
        }
        fill(SMB_SHARE);
        File ftpRoot = tmp.newFolder("ftp");
        fill(ftpRoot);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Bound to loopback only; port 0 lets the system pick a free port, which becomes known
        // only after start.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        // An anonymous user whose home is the filled FTP root, so the host's root listing is the
        // tree made by fill.
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(ftpRoot.getPath());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
        ftpPort = factory.getListener("default").getPort();

        // External storage is redirected into the temporary folder so the app never touches a real
        // path.
        ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("storage").toPath());
        ShadowEnvironment.addExternalDir("primary");
        // Maps the calling uid to this package so that the app-ops mode set next applies to it,
        // letting the app see all-files access as allowed.
        int uid = android.os.Binder.getCallingUid();
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Started from the manifest's launch intent; setup takes it through create, start and
        // resume.
        a = Robolectric.buildActivity(ListActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The host list fills in asynchronously, and addHost and host rely on it being loaded.
        waitFor(() -> !a.hostItems.isEmpty());
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and threads before the next test starts another.
        ftp.stop();
    }

    /**
     * Each of the up to 400 rounds runs queued main-thread work and sleeps 25 ms, giving at least
     * ten seconds in all; the closing check turns a timeout into a failed assertion instead of a
     * silent return.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Row names in the adapter's order, read from fileItems.
     */
    ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (Object o : a.fileItems) {
            names.add(((ListItem) o).name);
        }
        return names;
    }

    /** Waits for the rows, and for the thumbnails of pictures and archives, which must decode. */
    void listed(String... rows) throws Exception {
        // The names must match exactly, in order and count, so rows left from an earlier folder
        // fail the wait. Folders are skipped below; each file row must reach thumbState 2 and its
        // thumbnail file must decode, and the row name is the failure message.
        waitFor(() -> names().equals(Arrays.asList(rows)));
        for (Object o : a.fileItems) {
            ListItem row = (ListItem) o;
            if (row.isFile) {
                waitFor(() -> row.thumbState == 2);
                assertNotNull(row.name, BitmapFactory.decodeFile(row.thumbPath));
            }
        }
    }

    void tap(String name) {
        // A name not listed gives -1, so callers wait for the row with listed before tapping.
        int i = names().indexOf(name);
        a.fileListView.performItemClick(null, i, i);
    }

    /**
     * Returns null until a host with that title is loaded, which addHost polls for.
     */
    HostItem host(String title) {
        for (Object o : a.hostItems) {
            if (((HostItem) o).title.equals(title)) {
                return (HostItem) o;
            }
        }
        return null;
    }

    void tapHost(String title) {
        // An unknown title gives host null and an index of -1.
        int i = a.hostItems.indexOf(host(title));
        a.hostListView.performItemClick(null, i, i);
    }

    /** Network Host menu: a protocol, then its form; returns the form's title. */
    String addHost(int protocol, String name, String address) throws Exception {
        // Page 0 of the pager is the host list, where the create-host menu item acts.
        a.itemPager.setCurrentItem(0);
        shadowOf(a).clickMenuItem(R.id.menu_list_host_create);
        // The protocol picker's list; positions 0, 1 and 2 give the SMB v1, SMB v2,3 and FTP
        // forms, as addHosts checks by title.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        choices.performItemClick(null, protocol, protocol);
        // Lets the form dialog open, so it replaces the picker as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.pop_connection_hostnm_edit)).setText(name);
        ((EditText) form.findViewById(R.id.pop_connection_hostip_edit)).setText(address);
        if (protocol == 2) {
            ((EditText) form.findViewById(R.id.pop_connection_hostport_edit)).setText(String.valueOf(ftpPort));
        }
        // Saving adds the host asynchronously, hence the wait on host(name).
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> host(name) != null);
        return String.valueOf(shadowOf(form).getTitle());
    }

    void addHosts() throws Exception {
        assertEquals("SMB v1 Server", addHost(0, "smb1", "127.0.0.1:4450/comics"));
        assertEquals("SMB v2,3 Server", addHost(1, "smb23", "127.0.0.1:4451/comics"));
        assertEquals("FTP Server", addHost(2, "ftp", "127.0.0.1"));
    }

    @Test
    public void addedSmbV1SmbV23AndFtpHostsListWithThumbnailsAndBackGoesUpOneLevelAtATime() throws Exception {
        addHosts();
        String[] hosts = {"smb1", "smb23", "ftp"};
        int[] storages = {2, 5, 3};
        for (int h = 0; h < 3; h++) {
            assertEquals(storages[h], host(hosts[h]).storage);
            openPics(hosts[h], storages[h]);
            tap("Sub");
            listed("s1.png");
            a.onBackPressed();
            listed("Sub", "p1.png", "p2.png");
            a.onBackPressed();
            listed("Pics", "book.zip", "cover.png");
            a.onBackPressed();
            waitFor(() -> a.itemPager.getCurrentItem() == 0);
        }
    }

    /** Taps the host and, once its root is listed, its Pics folder. */
    void openPics(String host, int storage) throws Exception {
        // Waiting for the host's storage type first keeps rows still shown from the previous host
        // from satisfying listed.
        tapHost(host);
        waitFor(() -> a.storageType == storage);
        listed("Pics", "book.zip", "cover.png");
        tap("Pics");
        listed("Sub", "p1.png", "p2.png");
    }

    /** Selects row, opens the move panel once it shows count rows, and taps its folder. */
    ListView movePanelFolder(String row, int count, String folder) throws Exception {
        // A long click selects the row before the move button opens the panel. The caller's count
        // includes every panel row, for example 5 at Pics and 6 at the root once Dest exists. The
        // folder search starts at position 1, so position 0 is never matched.
        int i = names().indexOf(row);
        a.fileListView.getOnItemLongClickListener().onItemLongClick(a.fileListView, null, i, i);
        a.moveButton.performClick();
        ListView panel = (ListView) a.dirPanel.getView().findViewById(R.id.frag_dir_listview);
        waitFor(() -> panel.getCount() == count);
        int f = 1;
        while (!((com.veltazo.data.FileEntry) panel.getItemAtPosition(f)).name.equals(folder)) {
            f++;
        }
        panel.performItemClick(null, f, f);
        return panel;
    }

    @Test
    public void theMovePanelOfAnSmbAndAnFtpHostKeepsItsRowsUntilTheNextFolderIsListed() throws Exception {
        addHosts();
        String[] hosts = {"smb1", "ftp"};
        int[] storages = {2, 3};
        for (int h = 0; h < 2; h++) {
            openPics(hosts[h], storages[h]);
            // p1.png is selected and the move panel opens at Pics
            ListView panel = movePanelFolder("p1.png", 5, "Sub");
            // until Sub's rows are installed, the panel's adapter still holds the rows it shows
            assertEquals(hosts[h], panel.getCount(), panel.getAdapter().getCount());
            waitFor(() -> panel.getCount() == 3);
            assertEquals("s1.png", ((com.veltazo.data.FileEntry) panel.getItemAtPosition(2)).name);
            // Back and page 0 put the screen back at the host list before the next host.
            a.onBackPressed();
            a.itemPager.setCurrentItem(0);
        }
    }

    @Test
    public void anSmbFolderMovedWithSkipKeepsTheFilesItSkipped() throws Exception {
        // Dest/Pics/p1.png already exists, so moving Pics into Dest clashes on p1.png alone, while
        // p2.png and Sub move freely.
        new File(SMB_SHARE, "Dest/Pics").mkdirs();
        png(new File(SMB_SHARE, "Dest/Pics/p1.png"));
        addHosts();
        tapHost("smb1");
        waitFor(() -> a.storageType == 2);
        listed("Dest", "Pics", "book.zip", "cover.png");
        // Six panel rows at the root because Dest now sits beside Pics, book.zip and cover.png.
        ListView panel = movePanelFolder("Pics", 6, "Dest");
        waitFor(() -> panel.getCount() == 3);
        // Tapping position 0 inside Dest starts the move, and the clash then raises the dialog
        // awaited next.
        panel.performItemClick(null, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The neutral button is the skip choice, so p1.png must stay in Pics.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // the move is through once p2.png and Sub have left Pics
        waitFor(() -> !new File(SMB_SHARE, "Pics/p2.png").exists() && !new File(SMB_SHARE, "Pics/Sub").exists());
        assertTrue(new File(SMB_SHARE, "Dest/Pics/p2.png").exists());
        assertTrue(new File(SMB_SHARE, "Dest/Pics/Sub/s1.png").exists());
        assertTrue(new File(SMB_SHARE, "Pics/p1.png").exists());
    }

    /** The reader's first page as shown, or null before it is. */
    static Bitmap page(ImgActivity reader) {
        // The reader tags its first page view 0; null is returned until that view holds a
        // BitmapDrawable, so waitFor can poll it.
        View view = ((View) reader.pagerView).findViewWithTag(0);
        return view != null && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
    }

    /** Taps a row; the reader it starts shows "1 / pages" and the page's pixels. */
    ImgActivity read(String name, int pages) throws Exception {
        // Taps the row, then builds the reader from the intent the list started. Robolectric does
        // not lay windows out, so the decor is measured and laid out at 1080x1920 before pages can
        // show. The page label and the centre pixel, which must equal the colour png fills, show
        // the page was fetched and decoded.
        tap(name);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        ActivityController<ImgActivity> controller = Robolectric.buildActivity(ImgActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        ImgActivity reader = controller.get();
        View decor = reader.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        waitFor(() -> reader.pageCount == pages && page(reader) != null);
        assertEquals(name, "1 / " + pages, reader.pageNumberText.getText().toString().trim());
        Bitmap page = page(reader);
        assertEquals(name, 0xFF336699, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // The reader is shut down before the next read builds another, while the returned object
        // still gives its cache directory to readEach.
        controller.pause().stop().destroy();
        return reader;
    }

    /** A picture, a folder's picture and a zip of the listed root. */
    void readEach(int storage) throws Exception {
        // The picture and the zip are read from the root, then p1.png from Pics, where the reader
        // counts Pics' two pictures as its pages and leaves Sub out.
        waitFor(() -> a.storageType == storage);
        listed("Pics", "book.zip", "cover.png");
        read("cover.png", 1);
        read("book.zip", 2);
        tap("Pics");
        listed("Sub", "p1.png", "p2.png");
        ImgActivity reader = read("p1.png", 2);
        // Not run for storage type 4, the document-tree volume; for the network hosts exactly one
        // cached copy of p1.png is expected.
        if (storage != 4) {
            // a copy broken off leaves the start of the page in the cache; the next read fetches it again
            File[] cached = new File(reader.listDirItem.cacheDir).listFiles((dir, n) -> n.endsWith("_p1.png"));
            assertEquals(1, cached.length);
            try (java.io.RandomAccessFile cut = new java.io.RandomAccessFile(cached[0], "rw")) {
                cut.setLength(20);
            }
            read("p1.png", 2);
        }
    }

    @Test
    public void aPictureAFolderAndAZipOpenFromEachHostAndADocumentTreeFolder() throws Exception {
        addHosts();
        String[] hosts = {"smb1", "smb23", "ftp"};
        int[] storages = {2, 5, 3};
        for (int h = 0; h < 3; h++) {
            tapHost(hosts[h]);
            readEach(storages[h]);
            a.itemPager.setCurrentItem(0);
        }
        // a removable volume, reached through the documents provider after the tree is granted
        File volume = tmp.newFolder("volume");
        fill(volume);
        // Set before the provider is registered, since every query and open resolves files against
        // it.
        Volume.root = volume;
        Robolectric.setupContentProvider(Volume.class, "com.android.externalstorage.documents");
        // A mounted removable volume whose fsUuid is VOLUME, so it shows as the host titled SD
        // card once the host list reloads.
        shadowOf(a.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                new File("/storage/" + VOLUME), "SD card", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid(VOLUME).build());
        a.loadHostList();
        tapHost("SD card");
        // Tapping the volume first asks for a tree grant; the test answers the picker with the
        // tree URI of the volume root, ABCD-1234 followed by an empty path.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", VOLUME + ":")));
        readEach(4);
    }

    /** The documents provider of volume ABCD-1234, serving the test's folder root. */
    public static class Volume extends ImgActivityTest.SharedFiles {
        /**
         * Shared with the test, which sets it before the provider is registered.
         */
        static File root;

        /**
         * Drops the document ID up to its first colon: ABCD-1234: gives root itself and
         * ABCD-1234:Pics/p1.png gives root/Pics/p1.png. With no colon, indexOf yields -1 and the
         * whole ID is used as the path.
         */
        static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(uri);
            List<File> files = uri.getPath().endsWith("/children") ? Arrays.asList(file.listFiles())
                    : file.exists() ? Arrays.asList(file) : new ArrayList<>();
            for (File f : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // The root's relative path is empty, so its own ID comes back as ABCD-1234:;
                    // directories report the directory MIME type and every file a generic binary
                    // type.
                    row[i] = column.equals(Document.COLUMN_DOCUMENT_ID)
                            ? VOLUME + ":" + root.toPath().relativize(f.toPath())
                            : column.equals(Document.COLUMN_DISPLAY_NAME) ? f.getName()
                            : column.equals(Document.COLUMN_MIME_TYPE)
                            ? (f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                            : column.equals(Document.COLUMN_SIZE) ? f.length()
                            : column.equals(Document.COLUMN_LAST_MODIFIED) ? f.lastModified() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always opens read-only, whatever mode is asked.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
