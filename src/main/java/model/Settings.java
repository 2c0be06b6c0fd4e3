package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * The reader's access to its preference files: mode 0 "basedata" (remote config, in-app flags,
 * ad counters), mode 1 "system" (the settings). Callers use prefs and editor directly.
 */
public class Settings {
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public Settings(Context context, int mode) {
        this.context = context;
        this.prefs = context.getSharedPreferences(mode == 0 ? "basedata" : "system", 0);
        this.editor = this.prefs.edit();
    }

    /** The purchase marker: "is_inapp_user" holds this device's model and device name. */
    public boolean isInAppUser() {
        return prefs.contains("is_inapp_user")
                && prefs.getString("is_inapp_user", "").equals(Build.MODEL + Build.DEVICE);
    }

    /** {on/off flag, left, top, width, height}, the last four as fractions of the pager size. */
    public float[] getMenuArea() {
        float[] area = {1.0F, 0.25F, 0.25F, 0.5F, 0.5F};
        String[] parts = prefs.getString("is_inapp_menu_area_rect", "").split(",");
        if (parts.length == 5) {
            try {
                for (int i = 0; i < 5; i++) {
                    area[i] = Float.parseFloat(parts[i]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return area;
    }

    /** The theme choice: 0 follows the system, 1 light, 2 dark. */
    public int getTheme() {
        return prefs.getInt("set_system_theme", 0);
    }

    /** The list sort: 0/1 name up/down, 2/3 size, 4/5 date. */
    public int getSortMode() {
        return prefs.getInt("set_menu_list_sort", 0);
    }

    public HashSet getNextKeys() {
        return keySet("set_hardbtn_next");
    }

    public HashSet getPrevKeys() {
        return keySet("set_hardbtn_prev");
    }

    public HashSet getForwardKeys() {
        return keySet("set_hardbtn_frwd");
    }

    public HashSet getBackKeys() {
        return keySet("set_hardbtn_back");
    }

    public HashSet getVolumeKeys() {
        return keySet("set_hardbtn_nvol");
    }

    // A copy: the set SharedPreferences returns must not be changed in place.
    private HashSet<String> keySet(String key) {
        Set<String> stored = prefs.getStringSet(key, new HashSet<String>());
        return new HashSet<>(stored);
    }
}
