/*
 * Handles process start-up and keeps the "basedata" and "system" SharedPreferences files current.
 * onCreate runs initialization, starts background threads, registers activity tracking and, if
 * cloud sync is enabled, connects it. When the stored base_app_version differs from 2295, onCreate
 * renames or splits old "system" keys into their newer forms and starts a one-time migration
 * thread. saveChangeInfo and saveReleaseInfo persist parsed JSON into "basedata" under remote_
 * keys. The value change in onCreate clears the three keys that saveChangeInfo writes.
 */
package com.veltazo.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import appcore.AppContextHolder;
import appcore.AppInitializer;

import callbacks.TaskCallback;

import cloud.CloudSync;

import migration.MigrationTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import startup.ActivityTracker;
import startup.StartupTask;

public final class AppClass extends Application {
    public static final int VERSION_CODE_DEFAULT = 0;

    /**
     * Every field is read before the editor is opened, so a missing or mistyped key throws
     * JSONException and writes nothing. Expected input looks like
     * {"chngYN":true,"chngMsg":"…","chngUrl":"…"}. apply() writes to disk asynchronously.
     */
    public final void saveChangeInfo(String jsonStr) throws JSONException {
        JSONObject jSONObject = new JSONObject(jsonStr);
        boolean z = jSONObject.getBoolean("chngYN");
        String string = jSONObject.getString("chngMsg");
        String string2 = jSONObject.getString("chngUrl");
        SharedPreferences sharedPreferences = getSharedPreferences("basedata", 0);
        Editor edit = sharedPreferences.edit();
        edit.putBoolean("remote_check_chng_chngYN", z);
        edit.putString("remote_check_chng_chngMsg", string);
        edit.putString("remote_check_chng_chngUrl", string2);
        edit.apply();
    }

    /**
     * Same all-or-nothing pattern as saveChangeInfo. "code" must be a JSON number or a numeric
     * string for getInt, otherwise JSONException is thrown before any write.
     */
    public final void saveReleaseInfo(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        int i = jSONObject.getInt("code");
        String string = jSONObject.getString("name");
        String string2 = jSONObject.getString("lang_ko");
        String string3 = jSONObject.getString("lang_en");
        SharedPreferences sharedPreferences = getSharedPreferences("basedata", 0);
        Editor edit = sharedPreferences.edit();
        edit.putInt("remote_info_release_code", i);
        edit.putString("remote_info_release_name", string);
        edit.putString("remote_info_release_lang_ko", string2);
        edit.putString("remote_info_release_lang_en", string3);
        edit.apply();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Only on API 34 and above is the code cache directory marked read-only, and this happens
        // before AppInitializer runs.
        if (Build.VERSION.SDK_INT >= 34) {
            getApplicationContext().getCodeCacheDir().setReadOnly();
        }
        AppInitializer.initialize(getApplicationContext());
        new Thread(new StartupTask(this)).start();
        Context applicationContext = getApplicationContext();
        // Only the first context stored is kept; a value already present in the holder is left in
        // place.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = applicationContext;
        }
        registerActivityLifecycleCallbacks(new ActivityTracker());
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("basedata", 0);
        Editor edit = sharedPreferences.edit();
        // The -1 default marks a first run, which just records 2295 with no migration. A different
        // stored value (e.g. 2200) triggers every migration below. An equal value skips them all.
        int i = sharedPreferences.getInt("base_app_version", -1);
        if (i == -1) {
            edit.putInt("base_app_version", 2295);
            edit.apply();
        } else if (i != 2295) {
            edit.putInt("base_app_version", 2295);
            edit.apply();
            edit.remove("remote_check_update_fail_count");
            edit.apply();
            edit.remove("remote_check_chng_chngYN");
            edit.remove("remote_check_chng_chngMsg");
            edit.remove("remote_check_chng_chngUrl");
            edit.apply();
            Context applicationContext2 = getApplicationContext();
            SharedPreferences sharedPreferences2 = applicationContext2.getSharedPreferences("system", 0);
            // The old set_novice_yn key is replaced by set_tutorial_complete=true whatever its
            // stored value was. commit() writes synchronously, so later reads of "system" in this
            // method see the change.
            if (sharedPreferences2.contains("set_novice_yn")) {
                Editor edit2 = sharedPreferences2.edit();
                edit2.putBoolean("set_tutorial_complete", true);
                edit2.remove("set_novice_yn");
                edit2.commit();
            }
            SharedPreferences sharedPreferences3 = applicationContext2.getSharedPreferences("system", 0);
            if (sharedPreferences3.contains("set_menu_img_cutout")) {
                Editor edit3 = sharedPreferences3.edit();
                edit3.putBoolean("set_menu_img_cutout_port", true);
                edit3.remove("set_menu_img_cutout");
                edit3.commit();
            }
            SharedPreferences sharedPreferences4 = applicationContext2.getSharedPreferences("system", 0);
            if (sharedPreferences4.contains("set_menu_theme")) {
                Editor edit4 = sharedPreferences4.edit();
                // The boolean theme maps to set_system_theme (true→1, false→2) only on API 28 and
                // below. On newer APIs the old key is simply removed.
                if (Build.VERSION.SDK_INT <= 28) {
                    if (sharedPreferences4.getBoolean("set_menu_theme", true)) {
                        edit4.putInt("set_system_theme", 1);
                    } else {
                        edit4.putInt("set_system_theme", 2);
                    }
                }
                edit4.remove("set_menu_theme");
                edit4.commit();
            }
            Thread thread = new Thread(new MigrationTask(this, applicationContext2));
            SharedPreferences sharedPreferences5 = applicationContext2.getSharedPreferences("basedata", 0);
            Editor edit5 = sharedPreferences5.edit();
            // The flag is committed before the thread starts, so MigrationTask runs at most once
            // per install even if the stored value changes again later.
            if (!sharedPreferences5.getBoolean("is_removed_page_array_11", false)) {
                edit5.putBoolean("is_removed_page_array_11", true);
                edit5.commit();
                thread.start();
            }
            SharedPreferences sharedPreferences6 = applicationContext2.getSharedPreferences("system", 0);
            // One auto/value pair becomes separate light and dark copies of the same values. A
            // missing value defaults to 50 and a missing auto flag to true.
            if (sharedPreferences6.contains("set_system_light_auto")) {
                Editor edit6 = sharedPreferences6.edit();
                boolean z = sharedPreferences6.getBoolean("set_system_light_auto", true);
                edit6.putBoolean("set_system_light_auto_light", z);
                edit6.putBoolean("set_system_light_auto_dark", z);
                int i2 = sharedPreferences6.getInt("set_system_light_value", 50);
                edit6.putInt("set_system_light_value_light", i2);
                edit6.putInt("set_system_light_value_dark", i2);
                edit6.remove("set_system_light_auto");
                edit6.remove("set_system_light_value");
                edit6.commit();
            }
        }

        // The app's own folders are made before any screen writes into them.
        new Thread(() -> {
            for (String dir : new String[]{AppStorage.getThumbnailPath(this), AppStorage.getBasePath(this),
                    AppStorage.getCachePath(this), AppStorage.getWorkPath(this), AppStorage.getAppDir(this)}) {
                new File(dir).mkdirs();
            }
        }).start();
        SharedPreferences sharedPreferences7 = getSharedPreferences("system", 0);
        // Cloud sync connects only when the user has enabled set_menu_cloud_sync; its default is
        // off.
        if (sharedPreferences7.getBoolean("set_menu_cloud_sync", false)) {
            CloudSync cloudSync = new CloudSync(this);
            cloudSync.connect(new TaskCallback(20, cloudSync, this));
        }
    }
}
