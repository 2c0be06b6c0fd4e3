package appcore;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. AppClass stores it once
 * in onCreate; until then getContext returns null.
 */
public class AppContextHolder {

    public static Context appContext;

    public static Context getContext() {
        return appContext;
    }
}
