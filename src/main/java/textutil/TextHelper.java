/*
 * Preference helper for ListActivity: reads a string set that is never null.
 */
package textutil;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TextHelper {

    /** The stored set under key, or an empty set when none is stored. */
    public static Set<String> getStringSet(SharedPreferences preferences, String key) {
        Set<String> set = preferences.getStringSet(key, null);
        return set != null ? set : new HashSet<String>();
    }
}
