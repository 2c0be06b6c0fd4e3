package config;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Reader start-up configuration: the network clients and decode limit, the window's immersive
 * mode, and the stored default passwords by file type.
 */
public class AppConfig {

    /** The decode limit is reduced on screens denser than 490 dpi, to no less than 80%. */
    public static void init(Context context, session.AppSession session) {
        com.veltazo.init.AppConfig.getInstance();
        int size = com.veltazo.init.AppState.getInstance().getMaxSize();
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        if (size >= 2048 && xdpi > 490.0F) {
            size = (int) (size * Math.max(0.8F, 490.0F / xdpi));
        }
        session.maxImageSize = size;
    }

    /** Mode 1 also hides the navigation bar; returns immersive. */
    public static boolean resolveImmersive(Activity activity, int mode, boolean immersive, int backgroundColor) {
        if (immersive) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mode == 1) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setStatusBarColor(backgroundColor);
        }
        return immersive;
    }

    public static String zipPassword(Context context) {
        return password(context, "zip");
    }

    public static String rarPassword(Context context) {
        return password(context, "rar");
    }

    public static String sevenZipPassword(Context context) {
        return password(context, "7z");
    }

    public static String pdfPassword(Context context) {
        return password(context, "pdf");
    }

    private static String password(Context context, String kind) {
        return context.getSharedPreferences("system", 0).getString("set_archive_passwd_" + kind, null);
    }
}
