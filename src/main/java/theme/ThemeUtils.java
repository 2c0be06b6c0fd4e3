/*
 * Theme and window helpers for the list screen: the theme colours a row is drawn with and the
 * status bar (hidden, or shown in a colour).
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class ThemeUtils {

    public static int primaryTextColor(Context context) {
        return themeColor(context, android.R.attr.textColorPrimary, 0xFF000000);
    }

    public static int secondaryTextColor(Context context) {
        return themeColor(context, android.R.attr.textColorSecondary, 0xFF757575);
    }

    public static int accentColor(Context context) {
        return themeColor(context, androidx.appcompat.R.attr.colorAccent, 0xFF009688);
    }

    public static int dividerColor(Context context) {
        return themeColor(context, android.R.attr.colorControlHighlight, 0x1F000000);
    }

    /** The colour (or colour list's default) of a theme attribute, or fallback when unset. */
    public static int themeColor(Context context, int attr, int fallback) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, fallback);
        array.recycle();
        return color;
    }

    /** kind 0: the activity's status bar, hidden, or shown with the given colour. */
    public static void setStatusBar(Activity activity, int kind, boolean hide, int color) {
        Window window = activity.getWindow();
        if (hide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
