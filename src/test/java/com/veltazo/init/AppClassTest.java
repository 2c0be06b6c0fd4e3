/*
 * Checks AppClass start-up under Robolectric, which creates the application and runs its onCreate
 * before each test. On a fresh install the app records the version, starts the image loader and
 * creates the work and thumbnail folders. On an upgrade it renames or drops old preference keys
 * and runs a per-book migration only once. It also stores release and change notices parsed from
 * JSON. Folder creation and the migration are waited for with waitFor rather than assumed done
 * when onCreate returns.
 */
package com.veltazo.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppClassTest {
    private AppClass app;

    @Before
    public void setUp() {
        app = (AppClass) RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the private preference file of the given name; the tests use basedata, system and a
     * book file named 1234.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Polls every 50 ms for at most 100 tries, about 5 seconds. It returns quietly on timeout, so
     * the assertion after each call is what fails.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void firstStartRecordsTheVersionConfiguresTheImageLoaderAndMakesTheFolders() throws Exception {
        // The start-up run made by Robolectric has already stored 2295 as base_app_version.
        assertEquals(2295, prefs("basedata").getInt("base_app_version", -1));
        assertTrue(ImageLoader.getInstance().isInited());
        assertFalse(prefs("basedata").getBoolean("is_removed_page_array_11", false));
        File work = new File(AppStorage.getWorkPath(app));
        waitFor(work::isDirectory);
        assertTrue(work.isDirectory());
        assertTrue(new File(AppStorage.getThumbnailPath(app)).isDirectory());
    }

    @Test
    public void upgradeMovesSystemKeysAndRunsTheMigrationOnce() throws Exception {
        // Sets up a user coming from 2200 with the old system keys and a book file holding both
        // page_arrys9 and page_arrys10. commit writes synchronously, so the values are on disk
        // before onCreate runs again.
        prefs("basedata").edit().putInt("base_app_version", 2200)
                .putBoolean("remote_check_chng_chngYN", true).commit();
        prefs("system").edit().putBoolean("set_novice_yn", true).putBoolean("set_menu_theme", false)
                .putBoolean("set_system_light_auto", false).putInt("set_system_light_value", 30).commit();
        SharedPreferences book = prefs("1234");
        book.edit().putString("page_arrys9", "old").putString("page_arrys10", "new").commit();

        // Runs onCreate a second time, now seeing the stored version 2200.
        app.onCreate();

        SharedPreferences system = prefs("system");
        // set_novice_yn is expected to become set_tutorial_complete and set_menu_theme to be
        // dropped. The light keys move to new names, with the value 30 reappearing under
        // set_system_light_value_light.
        assertTrue(system.getBoolean("set_tutorial_complete", false));
        assertFalse(system.contains("set_novice_yn"));
        assertFalse(system.contains("set_menu_theme"));
        assertFalse(system.getBoolean("set_system_light_auto_dark", true));
        assertEquals(30, system.getInt("set_system_light_value_light", 0));
        assertFalse(system.contains("set_system_light_value"));
        assertEquals(2295, prefs("basedata").getInt("base_app_version", -1));
        // The stored change flag is cleared by the upgrade.
        assertFalse(prefs("basedata").contains("remote_check_chng_chngYN"));
        waitFor(() -> !book.contains("page_arrys9"));
        assertFalse(book.contains("page_arrys9"));
        // Only page_arrys9 is removed; page_arrys10 keeps its value.
        assertEquals("new", book.getString("page_arrys10", null));

        // a later upgrade does not run the one-time migration again
        book.edit().putString("page_arrys9", "old").commit();
        // Going from 2290 is expected to skip the migration, so the page_arrys9 put back just
        // above must survive. A fixed 300 ms sleep is used because success here means nothing
        // changes.
        prefs("basedata").edit().putInt("base_app_version", 2290).commit();
        app.onCreate();
        Thread.sleep(300);
        assertEquals("old", book.getString("page_arrys9", null));
    }

    @Test
    public void releaseAndChangeNoticesAreStoredFromTheirJson() throws JSONException {
        // code, name and lang_en land under remote_info_release_ keys, and chngYN and chngUrl
        // under remote_check_chng_ keys.
        app.saveReleaseInfo("{\"code\":2300,\"name\":\"2.3.0\",\"lang_ko\":\"ko\",\"lang_en\":\"Faster lists\"}");
        app.saveChangeInfo("{\"chngYN\":true,\"chngMsg\":\"Moved\",\"chngUrl\":\"https://example.org\"}");
        SharedPreferences base = prefs("basedata");
        assertEquals(2300, base.getInt("remote_info_release_code", 0));
        assertEquals("Faster lists", base.getString("remote_info_release_lang_en", null));
        assertTrue(base.getBoolean("remote_check_chng_chngYN", false));
        assertEquals("https://example.org", base.getString("remote_check_chng_chngUrl", null));

        try {
            // A string in code makes saveReleaseInfo throw JSONException. The asserts after it
            // expect the earlier code 2300 and name 2.3.0 to remain.
            app.saveReleaseInfo("{\"code\":\"new\",\"name\":\"2.4.0\",\"lang_ko\":\"\",\"lang_en\":\"\"}");
            fail("a malformed release is refused");
        } catch (JSONException expected) {
        }
        assertEquals(2300, base.getInt("remote_info_release_code", 0));
        assertEquals("2.3.0", base.getString("remote_info_release_name", null));
    }
}
