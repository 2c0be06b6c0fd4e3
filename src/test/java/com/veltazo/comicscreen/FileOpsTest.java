/*
 * Drives ListActivity under Robolectric against a temporary folder made to look like external
 * storage with all-files access granted, and checks the effects both on disk and in the activity's
 * fields such as fileItems, actionMode, currentDir and the frames' visibility. Every test calls
 * openComics first; it sets root, comics, controller and a, which the helpers row, names, tap,
 * select, moveHere and sideMenu all read. After each user step the tests call settle, which
 * advances the paused main looper in 50 ms steps and also sleeps in real time, so that posted and
 * delayed work gets to run before the assertions. Dialogs are fetched as the latest one shown, so
 * press and message act on the newest dialog. tearDown winds the activity down only when a test
 * got as far as building it.
 */
package com.veltazo.comicscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.veltazo.archive.FileUtils;
import com.veltazo.data.FileEntry;

import core.ListItem;
import model.HostItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The file tab's selection mode and file operations on local storage, each started from the
 * launcher: the Device host is tapped and the folder Comics opened, then rows are selected and the
 * button bar, the move-target panel, the dialogs, the search view and the side menu are used.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so no files carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These four fields stay null until openComics runs.
     */
    File root;
    File comics;
    ActivityController<ListActivity> controller;
    ListActivity a;

    /** Storage with Comics/{a1.png, a2.png, notes.txt, Sub/}, the launcher started, Comics open. */
    void openComics() throws Exception {
        root = tmp.newFolder("storage");
        comics = new File(root, "Comics");
        new File(comics, "Sub").mkdirs();
        png(new File(comics, "a1.png"), 0xFF336699);
        png(new File(comics, "a2.png"), 0xFF993366);
        write(new File(comics, "notes.txt"), "notes");
        // The storage directory is pointed at root so the host entry whose path equals root,
        // looked up below, lists these files.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getPath());
        Application app = RuntimeEnvironment.getApplication();
        RunApp.warmUpBitmaps();
        // The uid is mapped to this package first so the app-op mode set next applies to the app's
        // own uid.
        int uid = android.os.Binder.getCallingUid();
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(ListActivity.class, launch).setup();
        a = controller.get();
        settle();
        // If no host's path equals root, nothing is tapped and the tap on Comics then fails
        // because the row is not listed.
        for (int i = 0; i < a.hostItems.size(); i++) {
            if (root.getPath().equals(((HostItem) a.hostItems.get(i)).path)) {
                a.hostListView.performItemClick(null, i, i);
                break;
            }
        }
        settle();
        tap("Comics");
        assertEquals(comics.getPath(), a.currentDir);
    }

    @After
    public void tearDown() {
        // controller is null when a test failed before openComics built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void settle() throws Exception {
        // Twelve rounds give 600 ms of looper time and about 480 ms of real time; the final idle
        // runs anything that has fallen due by then.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void png(File f, int color) throws Exception {
        // The two pictures get different colours so their bytes differ, letting content checks
        // tell a1 from a2.
        Bitmap b = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * The index into fileItems is used as the list position in taps, so fileItems and the list's
     * rows are expected to line up.
     */
    int row(String name) {
        for (int i = 0; i < a.fileItems.size(); i++) {
            if (((ListItem) a.fileItems.get(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (Object o : a.fileItems) {
            names.add(((ListItem) o).name);
        }
        return names;
    }

    void tap(String name) throws Exception {
        int i = row(name);
        // A null view is enough; position and id are both the row index.
        a.fileListView.performItemClick(null, i, i);
        settle();
    }

    /** Long-press on the first name starts selection mode; taps check the others. */
    void select(String... rows) throws Exception {
        AbsListView list = a.fileListView;
        int first = row(rows[0]);
        // The long-click listener is called directly, so no laid-out row or touch is needed; rows
        // must hold at least one name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        for (int i = 1; i < rows.length; i++) {
            int p = row(rows[i]);
            list.performItemClick(null, p, p);
        }
        settle();
    }

    /** Picks a folder in the move-target panel, then its "move here" row. */
    void moveHere(View button, String folder) throws Exception {
        button.performClick();
        settle();
        ListView dirList = (ListView) a.dirPanel.getView().findViewById(R.id.frag_dir_listview);
        // Rows are matched by FileEntry name; if the folder is missing nothing is clicked and the
        // next click acts on the current panel list.
        for (int i = 0; i < dirList.getCount(); i++) {
            if (((FileEntry) dirList.getItemAtPosition(i)).name.equals(folder)) {
                dirList.performItemClick(null, i, i);
                break;
            }
        }
        settle();
        // Once the folder is open, row 0 is taken to be the move-here row.
        dirList.performItemClick(null, 0, 0);
        settle();
    }

    AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * The extra 300 ms sleep and second settle give the operation started by the button time to
     * finish and post its results.
     */
    void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        settle();
        Thread.sleep(300);
        settle();
    }

    String message(AlertDialog d) {
        // valueOf turns a null message into the text null, so a contains or endsWith check fails
        // instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    ListView sideMenu() throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        return a.listFragment.listView;
    }

    ArrayList<String> sideMenuNames(ListView menu) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Names come from listFragment.items by index, counted by the view's rows, so both
            // must have the same length and order.
            names.add(a.listFragment.items.get(i).galleryName);
        }
        return names;
    }

    @Test
    public void selectionModeCountsSelectAllAndBackLeaves() throws Exception {
        openComics();
        // The edit menu item starts selection mode with nothing checked, and back must end it
        // again.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_list_host_edit));
        settle();
        assertNotNull(a.actionMode);
        a.onBackPressed();
        settle();
        assertNull(a.actionMode);

        select("a1.png", "a2.png");
        assertNotNull(a.actionMode);
        // The title shows the count of checked rows, two after the long-press and one tap.
        assertEquals("2", String.valueOf(a.actionMode.getTitle()));
        assertEquals(View.VISIBLE, a.gridFrame.getVisibility());
        assertEquals(View.GONE, a.copyButton.getVisibility());
        a.selectAllButton.performClick();
        assertEquals(String.valueOf(a.fileItems.size()), String.valueOf(a.actionMode.getTitle()));

        a.onBackPressed();
        settle();
        assertNull(a.actionMode);
        assertEquals(View.GONE, a.gridFrame.getVisibility());
        assertEquals(View.VISIBLE, a.listFrame.getVisibility());
        // Leaving selection mode clears every check and keeps the folder that was open.
        assertEquals(0, a.fileListView.getCheckedItemCount());
        assertEquals(comics.getPath(), a.currentDir);
    }

    @Test
    public void moveToPanelFolderAfterConfirm() throws Exception {
        openComics();
        select("a1.png");
        moveHere(a.moveButton, "Sub");
        // The count 1 comes first in the confirm message, followed by the move text.
        assertTrue(message(dialog()).contains("1 " + a.getString(R.string.dialog_move_msg)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(comics, "Sub/a1.png").exists());
        assertFalse(new File(comics, "a1.png").exists());
        assertFalse(names().contains("a1.png"));
        assertNull(a.actionMode);
    }

    @Test
    public void moveIntoFolderWithClashOverwrites() throws Exception {
        openComics();
        // The text file at Sub/a1.png makes one clash, which the dialog reports as [ 1 followed by
        // the same-file text.
        write(new File(comics, "Sub/a1.png"), "old");
        byte[] picture = Files.readAllBytes(new File(comics, "a1.png").toPath());
        select("a1.png");
        moveHere(a.moveButton, "Sub");
        assertTrue(message(dialog()).contains("[ 1" + a.getString(R.string.dialog_file_same)));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming overwrites, so Sub/a1.png now holds the original picture bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(comics, "Sub/a1.png").toPath()));
    }

    /** Clash counting and refusals of checkMoveTargets, then the skip and cancel choices. */
    @Test
    public void clashRulesSkipAndCancel() throws Exception {
        openComics();
        write(new File(comics, "Sub/a1.png"), "old");
        write(new File(comics, "Sub/notes.txt"), "old");
        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(row("a1.png"), true);
        checked.put(row("a2.png"), true);
        checked.put(row("notes.txt"), true);
        String sub = new File(comics, "Sub").getPath();
        // Of the three checked files, a1.png and notes.txt already exist in Sub, so the clash
        // count is 2.
        assertEquals(2, FileUtils.checkMoveTargets(1, sub, a.fileItems, checked, a.viewerState));
        // A target equal to the folder the files are in is refused with -1.
        assertEquals(-1, FileUtils.checkMoveTargets(1, comics.getPath(), a.fileItems, checked, a.viewerState));
        SparseBooleanArray folder = new SparseBooleanArray();
        folder.put(row("Sub"), true);
        // Moving Sub into a path below itself is refused with -2.
        assertEquals(-2, FileUtils.checkMoveTargets(1, sub + "/Inner", a.fileItems, folder, a.viewerState));
        // With the same-folder target, moveSelected shows the error_msg6 toast.
        a.moveSelected(1, comics.getPath(), "SlideDirFragment", 1, checked);
        assertEquals(a.getString(R.string.error_msg6), ShadowToast.getTextOfLatestToast());

        select("a1.png", "a2.png", "notes.txt");
        moveHere(a.moveButton, "Sub");
        // The same two clashes now show up through the panel's dialog.
        assertTrue(message(dialog()).contains("[ 2"));
        // The negative button cancels: nothing moves and all three rows stay checked.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(comics, "a2.png").exists());
        assertEquals("old", read(new File(comics, "Sub/a1.png")));
        assertEquals("3", String.valueOf(a.actionMode.getTitle()));

        moveHere(a.moveButton, "Sub");
        // The neutral button skips clashes: a1.png and notes.txt stay where they are and Sub keeps
        // its old copies, while a2.png, which has no clash, moves into Sub.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("old", read(new File(comics, "Sub/a1.png")));
        assertEquals("old", read(new File(comics, "Sub/notes.txt")));
        assertTrue(new File(comics, "a1.png").exists());
        assertTrue(new File(comics, "Sub/a2.png").exists());
        assertFalse(new File(comics, "a2.png").exists());
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        openComics();
        select("notes.txt", "a2.png");
        a.deleteButton.performClick();
        settle();
        // The delete prompt ends with the number of checked rows in parentheses, here (2).
        assertTrue(message(dialog()).endsWith("(2)"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(comics, "notes.txt").exists());
        assertFalse(new File(comics, "a2.png").exists());
        assertFalse(names().contains("notes.txt"));
        assertTrue(names().contains("a1.png"));
    }

    EditText renameField() {
        return (EditText) dialog().findViewById(R.id.pop_input_edit);
    }

    @Test
    public void renameOneItem() throws Exception {
        openComics();
        select("a2.png");
        a.renameButton.performClick();
        settle();
        // Only the base name is typed; the file becomes b2.png, so the extension is kept.
        renameField().setText("b2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(comics, "b2.png").exists());
        assertFalse(new File(comics, "a2.png").exists());
        assertTrue(names().contains("b2.png"));
    }

    /** An empty name leaves OK disabled; a name already in the folder shows the error and keeps both files. */
    @Test
    public void renameRefusesEmptyAndClashingNames() throws Exception {
        openComics();
        byte[] a1 = Files.readAllBytes(new File(comics, "a1.png").toPath());
        select("a2.png");
        a.renameButton.performClick();
        settle();
        renameField().setText("");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // As renameOneItem shows, a1 becomes a1.png once the extension is kept, so it clashes with
        // the existing a1.png.
        renameField().setText("a1");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().isShowing());
        assertTrue(new File(comics, "a2.png").exists());
        assertArrayEquals(a1, Files.readAllBytes(new File(comics, "a1.png").toPath()));
    }

    @Test
    public void bookmarkSelectedItemsShowsThemInSideMenu() throws Exception {
        openComics();
        // A folder and a file are bookmarked together, and the bookmark button also ends selection
        // mode.
        select("Sub", "a1.png");
        a.bookmarkButton.performClick();
        settle();
        assertNull(a.actionMode);
        ArrayList<String> menu = sideMenuNames(sideMenu());
        assertTrue(menu.toString(), menu.contains("Sub"));
        assertTrue(menu.toString(), menu.contains("a1.png"));
    }

    @Test
    public void shortcutForCurrentFolderAppearsInHostTab() throws Exception {
        openComics();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_list_shortcut));
        settle();
        ((EditText) dialog().findViewById(R.id.pop_connection_hostnm_edit)).setText("My comics");
        press(DialogInterface.BUTTON_POSITIVE);
        HostItem found = null;
        for (Object o : a.hostItems) {
            if (((HostItem) o).title.equals("My comics")) {
                found = (HostItem) o;
            }
        }
        assertNotNull(found);
        assertEquals(comics.getPath(), found.path);
        // The position is the host's index; the id is not used by this check.
        a.hostListView.performItemClick(null, a.hostItems.indexOf(found), 0);
        settle();
        assertEquals(comics.getPath(), a.currentDir);
    }

    @Test
    public void shareSelectedPictures() throws Exception {
        openComics();
        select("a1.png", "a2.png");
        a.shareButton.performClick();
        // Sharing must start a chooser wrapping ACTION_SEND_MULTIPLE with one content URI per
        // checked picture.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("com.veltazo.comicscreen.files", uris.get(i).getAuthority());
            // Each URI is read back through the content resolver, and its bytes must match a1.png
            // and then a2.png, in selection order.
            try (java.io.InputStream in = a.getContentResolver().openInputStream(uris.get(i))) {
                assertArrayEquals(Files.readAllBytes(new File(comics, "a" + (i + 1) + ".png").toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void searchListsMatchesAndRestoresLists() throws Exception {
        openComics();
        // A picture inside Sub shows that search reaches into subfolders.
        png(new File(comics, "Sub/sample.png"), 0xFF000000);
        MenuItem search = a.optionsMenu.findItem(R.id.menu_list_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("S", true);
        settle();
        ArrayList<String> found = names();
        assertEquals(3, found.size());
        assertTrue(found.containsAll(java.util.Arrays.asList("Sub", "sample.png", "notes.txt")));
        assertEquals(View.GONE, a.listFrame.getVisibility());

        // Tapping a folder among the results opens it normally, and back returns to the same
        // result list.
        tap("Sub");
        assertEquals(new File(comics, "Sub").getPath(), a.currentDir);
        assertEquals("[sample.png]", names().toString());
        a.onBackPressed();
        settle();
        assertEquals(found, names());

        search.collapseActionView();
        settle();
        // Collapsing the search view clears searchState and brings back Comics with its full list.
        assertNull(a.searchState);
        assertEquals(comics.getPath(), a.currentDir);
        assertTrue(names().contains("a1.png"));
        assertEquals(View.VISIBLE, a.listFrame.getVisibility());
    }

    /** The side menu lists favourites and albums; a row dropped on a favourite folder moves there, a tap opens it. */
    @Test
    public void sideMenuListsFavouritesDropsAndOpensOne() throws Exception {
        openComics();
        select("Sub");
        a.bookmarkButton.performClick();
        settle();
        ListView menu = sideMenu();
        assertEquals(View.VISIBLE, a.sideMenuLayout.getVisibility());
        ArrayList<String> rows = sideMenuNames(menu);
        // The menu starts with the Favorites row and also lists Albums, with the bookmarked Sub
        // among them.
        assertEquals("Favorites", rows.get(0));
        assertTrue(rows.toString(), rows.contains("Albums"));
        int sub = rows.indexOf("Sub");

        // Measuring and laying out the list at 600 by 1600 creates its child views; getChildAt
        // takes an index counted from the first visible row.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 1600);
        View subRow = menu.getChildAt(sub - menu.getFirstVisiblePosition());
        // The clip text is the list row index of a1.png, which the drop moves into the favourite
        // folder.
        ClipData clip = ClipData.newPlainText("row", String.valueOf(row("a1.png")));
        // The row sees a drag start before the drop, as a real drag delivers them.
        subRow.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        subRow.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip)
                .setClipDescription(clip.getDescription()).build());
        settle();
        assertTrue(new File(comics, "Sub/a1.png").exists());
        assertFalse(names().contains("a1.png"));

        // Switching the pager to page 0 first shows that tapping the favourite moves back to tab 1
        // as well as opening the folder.
        a.itemPager.setCurrentItem(0);
        settle();
        menu.performItemClick(null, sub, sub);
        settle();
        assertEquals(1, a.currentTab);
        assertEquals(new File(comics, "Sub").getPath(), a.currentDir);
        assertTrue(names().contains("a1.png"));
    }
}
