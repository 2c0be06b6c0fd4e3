/*
 * Reads and writes one of the app's preference files: mode 0 "basedata" (purchase marker, ad
 * load counter), mode 1 "system" (the settings).
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ChkSettingsHelper {

    public final SharedPreferences preferences;

    public ChkSettingsHelper(Context context, int mode) {
        preferences = context.getSharedPreferences(mode == 0 ? "basedata" : "system", 0);
    }

    /** "set_system_theme": 0 follows the system's night mode, 1 light, 2 dark. */
    public int getThemeIndex() {
        return preferences.getInt("set_system_theme", 0);
    }

    /** The purchase marker is Build.MODEL + Build.DEVICE of the device that bought. */
    public boolean isInAppUser() {
        return preferences.getString("is_inapp_user", "").equals(Build.MODEL + Build.DEVICE);
    }

    public void markInAppUser() {
        preferences.edit().putString("is_inapp_user", Build.MODEL + Build.DEVICE).commit();
    }

    public void increment() {
        preferences.edit().putInt("ad_load_count", getCount() + 1).commit();
    }

    public int getCount() {
        return preferences.getInt("ad_load_count", 0);
    }

    /** 5-second steps the banner is held back: one per 4 loads. */
    public long getDelayFactor() {
        return getCount() / 4;
    }
}
