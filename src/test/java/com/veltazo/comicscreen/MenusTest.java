/*
 * Robolectric tests open each option of the launcher list's menu and check what it produces: a
 * dialog, a started screen, a toast, a stored preference or a result code. setUp points external
 * storage at a fresh temporary folder and grants all-files access. Each test then starts
 * ListActivity through the package's launch intent, which is the same intent the system uses.
 * History rows go straight into TB_HISTORY through DbHelper rather than through the app's own
 * reading path. Because the list loads its data off the main thread, settle and waitFor repeatedly
 * idle the main looper and sleep, so that loader results are delivered before the assertions run.
 */
package com.veltazo.comicscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import fileops.DbHelper;
import model.HostItem;

/**
 * ListActivity's option menus and the screens they open: clear history, app info, add shortcut,
 * settings, purchase, about and exit, each started from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {
    /**
     * Milliseconds in one hour, used by read to turn an age given in hours into a timestamp.
     */
    private static final long HOUR = 3600000L;

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so the storage root, and
     * every path built from it, differs from test to test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File storage;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RunApp.warmUpBitmaps();
        storage = temp.newFolder("storage");
        // Pointing external storage at the temporary folder means that every path the list shows
        // or stores begins with storage.getPath(), which the assertions rely on.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getPath());
        // All-files access granted, as a person does at the first start.
        int uid = android.os.Binder.getCallingUid();
        // Tying the calling uid to this package lets the app-ops mode set on the next line be
        // found under a matching uid and package pair.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Lets the main looper and the loaders' threads run for a moment. */
    private static void settle() throws InterruptedException {
        // The wait is fixed at ten rounds of idle followed by a 30 ms sleep, roughly 300 ms,
        // whatever progress the loaders make.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Polls up to 100 times, about 3 seconds, and returns without error on timeout. In that case
     * the caller's next assertion is what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // One more idle once the condition holds runs any main-thread work that was queued during
        // the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen with the intent the code built and lets it settle. */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // menus and views are ready for clicks.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the launcher as the system does. */
    private ListActivity launch() throws InterruptedException {
        return start(ListActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** A history row of a book read ageHours ago; every book has its own size. */
    private void read(String name, double ageHours) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("PATH", storage.getPath() + "/books/" + name);
        values.put("PARENTPATH", storage.getPath() + "/books");
        // Java's remainder keeps the sign of hashCode, so the size falls anywhere from 1 to 1999.
        values.put("SIZE", 1000 + name.hashCode() % 1000);
        values.put("FILETYPE", 2);
        values.put("STORAGE", 1);
        values.put("HOSTKEY", -1);
        values.put("FULLPAGE", 10);
        // For example, an age of 0.5 gives a timestamp of now minus 1,800,000 ms.
        values.put("TIMESTAMP", System.currentTimeMillis() - (long) (ageHours * HOUR));
        DbHelper db = DbHelper.openHistory(app, true);
        db.db.insert("TB_HISTORY", null, values);
        // The helper is closed after every insert, so each row is written before the list opens
        // the history itself.
        db.close();
    }

    @Test
    public void clearHistoryRangesChangeTheRecentTabAndTheRecentEntry() throws Exception {
        // The order of the radio buttons matches the index range: 0 is one hour and 4 is all.
        int[] radios = {R.id.pop_clearhistory_rdo_1h, R.id.pop_clearhistory_rdo_5h, R.id.pop_clearhistory_rdo_1d,
                R.id.pop_clearhistory_rdo_1w, R.id.pop_clearhistory_rdo_all};
        for (int range = 0; range < radios.length; range++) {
            // The table is emptied in every round, so each range starts from the same five rows.
            DbHelper db = DbHelper.openHistory(app, true);
            db.db.delete("TB_HISTORY", null, null);
            db.close();
            // Read 10 days, 3 days, 12 hours, 3 hours and 30 minutes ago; the newest is the
            // recent book of the host tab's Recent entry.
            read("a.cbz", 240);
            read("b.cbz", 72);
            read("c.cbz", 12);
            read("d.cbz", 3);
            read("e.cbz", 0.5);
            // The recent path points at e.cbz. The host entry splits it into the folder, stored as
            // path, and the file, stored as recentName, as the next assertions check.
            app.getSharedPreferences("system", 0).edit()
                    .putString("set_menu_recent_path", storage.getPath() + "/books/e.cbz").commit();
            ListActivity list = launch();
            HostItem recent = (HostItem) list.hostItems.get(0);
            assertEquals(storage.getPath() + "/books", recent.path);
            assertEquals("e.cbz", recent.recentName);
            // Page 2 holds the recent tab. Its adapter is filled only after the loader finishes,
            // hence the wait.
            list.itemPager.setCurrentItem(2);
            waitFor(() -> list.gridView.getAdapter() != null);
            assertEquals(5, list.gridView.getAdapter().getCount());

            shadowOf(list).clickMenuItem(R.id.menu_list_clearhistory);
            AlertDialog dialog = latestDialog();
            dialog.findViewById(radios[range]).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Each range removes what was read inside it: 1, 2, 3, 4 books, then all 5.
            int left = range == 4 ? 0 : 4 - range;
            assertEquals("range " + range, left, list.gridView.getAdapter().getCount());
            // e was read 30 minutes ago, so it falls inside every range. That is why the recent
            // entry always falls back to the storage root with an empty name.
            assertEquals(storage.getPath(), recent.path);
            assertEquals("", recent.recentName);
            // Finishing the activity makes the next round launch a new list, which reads the
            // changed history.
            list.finish();
        }
    }

    private AlertDialog openAppInfo(int releaseCode, int books) throws InterruptedException {
        // These values stand for the fetched release info. The code is compared with the installed
        // release, 2295, and base_bookcnt is the number of books read so far.
        app.getSharedPreferences("basedata", 0).edit()
                .putInt("remote_info_release_code", releaseCode)
                .putString("remote_info_release_name", "2.3.00")
                .putString("remote_info_release_lang_en", "Faster pages")
                .putString("remote_info_release_lang_ko", "ko notes")
                .putInt("base_bookcnt", books).commit();
        ListActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_list_app_info);
        return latestDialog();
    }

    @Test
    public void appInfoShowsBothVersionsAndOpensTheStore() throws Exception {
        AlertDialog dialog = openAppInfo(2300, 45);
        assertEquals("Installed version 2.2.95", ((TextView) dialog.findViewById(R.id.info_curversion_txt)).getText().toString());
        assertEquals("Latest version 2.3.00", ((TextView) dialog.findViewById(R.id.info_newversion_txt)).getText().toString());
        assertEquals("Faster pages", ((TextView) dialog.findViewById(R.id.info_feature_txt)).getText().toString());
        // The positive button is review, shown here because 45 books have been read. The neutral
        // button is update, enabled because 2300 is newer than 2295.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // getNextStartedActivity removes the intent it returns from the queue.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veltazo.comicscreen", store.getDataString());
        // Opening the store leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void reviewNeedsFortyFiveBooksAndUpdateANewerRelease() throws Exception {
        // 44 books hide review; a release equal to the installed 2295 leaves update disabled.
        AlertDialog dialog = openAppInfo(2295, 44);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
    }

    /** Opens the storage root from the host tab, then taps the folder "comics" in it. */
    private ListActivity openComicsFolder() throws Exception {
        // The folder is created before launching so that the first listing of the root already
        // includes it.
        new File(storage, "comics").mkdir();
        ListActivity list = launch();
        list.hostListView.performItemClick(null, 1, 0);
        waitFor(() -> list.fileItems.size() > 0);
        // The loop records the position of the row named comics in fileItems, keeping the last
        // match.
        int row = -1;
        for (int i = 0; i < list.fileItems.size(); i++) {
            if ("comics".equals(((core.ListItem) list.fileItems.get(i)).name)) {
                row = i;
            }
        }
        list.fileListView.performItemClick(null, row, 0);
        // currentDir changes only after the tapped folder has finished loading.
        waitFor(() -> (storage.getPath() + "/comics").equals(list.currentDir));
        return list;
    }

    private ArrayList<String> hostTitles(ListActivity list) {
        ArrayList<String> titles = new ArrayList<>();
        for (Object host : list.hostItems) {
            // Title and path are joined with a space, so a single contains check matches both
            // fields.
            titles.add(((HostItem) host).title + " " + ((HostItem) host).path);
        }
        return titles;
    }

    @Test
    public void addShortcutSavesTheFolderUnderAName() throws Exception {
        ListActivity list = openComicsFolder();
        shadowOf(list).clickMenuItem(R.id.menu_list_shortcut);
        AlertDialog dialog = latestDialog();
        TextView name = (TextView) dialog.findViewById(R.id.pop_connection_hostnm_edit);
        TextView path = (TextView) dialog.findViewById(R.id.pop_connection_hostip_edit);
        // The path field is filled with the current folder and disabled, leaving only the name for
        // the user to edit.
        assertEquals(storage.getPath() + "/comics", path.getText().toString());
        assertFalse(path.isEnabled());
        name.setText("My comics");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing the clock by 400 ms runs work that the save posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Page 0 is the host tab, where saved shortcuts appear as host entries.
        list.itemPager.setCurrentItem(0);
        settle();
        assertTrue(hostTitles(list).toString(), hostTitles(list).contains("My comics " + storage.getPath() + "/comics"));
    }

    @Test
    public void anEmptyShortcutNameIsRefused() throws Exception {
        ListActivity list = openComicsFolder();
        // The host count before the attempt is the baseline the refusal must leave unchanged.
        int hosts = list.hostItems.size();
        shadowOf(list).clickMenuItem(R.id.menu_list_shortcut);
        AlertDialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.pop_connection_hostnm_edit)).setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Reloading from storage makes the count reflect what was saved, not just what is held in
        // memory.
        list.loadHostList();
        assertEquals(hostTitles(list).toString(), hosts, list.hostItems.size());
        assertEquals(app.getString(R.string.error_msg_export), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the settings row whose preference has this key (or the last row when key is null). */
    private static void clickSetting(SettingActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Positions in the root adapter match the ListView's rows, so clicking row i selects the
        // i-th preference.
        int count = screen.getRootAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Object row = screen.getRootAdapter().getItem(i);
            // A null key picks the last row, which the tests use to reach the about entry.
            if (key == null ? i == count - 1 : key.equals(((android.preference.Preference) row).getKey())) {
                rows.performItemClick(null, i, 0);
                return;
            }
        }
        // A key with no matching row fails the test instead of clicking nothing.
        throw new AssertionError("no setting " + key);
    }

    private SettingActivity openSettings() throws InterruptedException {
        ListActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_list_setting);
        // The list finishes itself when it opens settings; leaving settings starts a new list.
        assertTrue(list.isFinishing());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return start(SettingActivity.class, intent);
    }

    @Test
    public void settingsChangeTheListAndOpenAbout() throws Exception {
        ListActivity before = launch();
        before.itemPager.setCurrentItem(1);
        // The path bar is created only once page 1 is shown, so the test waits until it exists.
        waitFor(() -> before.pathText != null);
        assertEquals(View.VISIBLE, before.pathText.getVisibility());
        SettingActivity settings = openSettings();
        // Unticking the path bar stores false under the key the list reads.
        clickSetting(settings, "set_menu_list_pathview");
        // The default passed here is true, so false can only come from a stored value.
        assertFalse(app.getSharedPreferences("system", 0).getBoolean("set_menu_list_pathview", true));
        // The last entry opens the about screen.
        clickSetting(settings, null);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Back starts the list again, which now hides its path bar.
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(settings.isFinishing());
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), back.getComponent().getClassName());
        // The new list reads the changed preference when it is created, so it hides its path bar.
        ListActivity after = start(ListActivity.class, back);
        after.itemPager.setCurrentItem(1);
        waitFor(() -> after.pathText != null);
        assertEquals(View.GONE, after.pathText.getVisibility());
    }

    @Test
    public void aboutShowsWithTheThemeAndClosesOnItsArrow() throws Exception {
        // Theme value 2 is the one that must produce AppDarkTheme in the assertion below.
        app.getSharedPreferences("system", 0).edit().putInt("set_system_theme", 2).commit();
        SettingActivity settings = openSettings();
        clickSetting(settings, null);
        AboutActivity about = start(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
        // getThemeResId is hidden in the framework's public API, so the call goes through
        // reflection.
        assertEquals(R.style.AppDarkTheme, (int) (Integer) ReflectionHelpers.callInstanceMethod(about, "getThemeResId"));
        assertTrue(about.getSupportActionBar().isShowing());
        // android.R.id.home is the action bar's up arrow.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /** Opens the purchase screen from the list's menu with the extra the list puts. */
    private ChkActivity openPurchase(ListActivity list) throws InterruptedException {
        shadowOf(list).clickMenuItem(R.id.menu_list_iab);
        // The list starts purchase with a result request, so the intent is taken from the
        // for-result queue and the result code goes back to the list.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ChkActivity.class.getName(), intent.getComponent().getClassName());
        return start(ChkActivity.class, intent);
    }

    @Test
    public void purchaseWithoutAStoreIsUnpaid() throws Exception {
        ListActivity list = launch();
        ChkActivity chk = openPurchase(list);
        assertFalse(chk.isInAppUser);
        // Robolectric provides no billing service, so connecting to the store fails with code 3.
        // The toast adds the code and its name after the message.
        assertEquals(app.getString(R.string.error_msg28) + " [Code:3 BILLING_UNAVAILABLE]", ShadowToast.getTextOfLatestToast());
        // Every option that requires payment stays disabled for an unpaid user.
        assertFalse(chk.firstHideCheck.isEnabled());
        assertFalse(chk.prevHideCheck.isEnabled());
        assertFalse(chk.nextHideCheck.isEnabled());
        assertFalse(chk.menuAreaCheck.isEnabled());
        assertFalse(chk.menuAreaButton.isEnabled());
        chk.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(chk.isFinishing());
        // Nothing changed, so the result is 0.
        assertEquals(0, shadowOf(chk).getResultCode());
    }

    @Test
    public void purchaseResultBits() throws Exception {
        // The list believed the user had paid (marker of this device), the store says otherwise:
        // the status changed, bit 8.
        app.getSharedPreferences("basedata", 0).edit().putString("is_inapp_user", Build.MODEL + Build.DEVICE).commit();
        ListActivity list = launch();
        assertTrue(list.inAppUser);
        // no banner space for a paying user
        assertEquals(0, list.adContainer0.getMinimumHeight());
        ChkActivity chk = openPurchase(list);
        assertTrue(chk.isInAppUser);
        // Removing the marker makes the current status unpaid, which no longer matches the list's
        // true, so the result is bit 8.
        chk.settings.preferences.edit().remove("is_inapp_user").commit();
        chk.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(8, shadowOf(chk).getResultCode());
        // A changed purchase adds bit 4; a status that stayed as the list had it gives neither.
        chk = openPurchase(list);
        // The marker is still missing, so bit 8 stays set. Adding bit 4 for the changed purchase
        // gives 8 + 4 = 12.
        chk.purchaseChanged = true;
        // The up arrow reports the result the same way as back does.
        shadowOf(chk).clickMenuItem(android.R.id.home);
        assertEquals(12, shadowOf(chk).getResultCode());
        chk = openPurchase(list);
        // Restoring the marker makes the status match the list's again, so neither bit is set and
        // the result is 0.
        chk.settings.markInAppUser();
        shadowOf(chk).clickMenuItem(android.R.id.home);
        assertEquals(0, shadowOf(chk).getResultCode());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        ListActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_list_app_exit);
        assertTrue(list.isFinishing());
    }
}
