package config;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Reader start-up configuration: the network clients (the in-repo com.veltazo.init.AppConfig
 * singleton) and the session's decode limit, the window's immersive mode, and the stored default
 * passwords for zip, rar, 7z and pdf files ("system" preferences).
 */
public class AppConfig {

    /**
     * Prepares a reader: the shared SMB/FTP configuration exists, and the session's largest page
     * side decoded whole is the device limit (AppState), reduced on screens denser than 490 dpi
     * (never below 80%), as ImgActivity.getMaxSize reduces it.
     */
    public static void init(Context context, session.AppSession session) {
        com.veltazo.init.AppConfig.getInstance();
        int size = com.veltazo.init.AppState.getInstance().getMaxSize();
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        if (size >= 2048 && xdpi > 490.0F) {
            size = (int) (size * Math.max(0.8F, 490.0F / xdpi));
        }
        session.maxImageSize = size;
    }

    /**
     * Applies the immersive choice to the window: on hides the status bar (mode 1 also hides the
     * navigation bar, sticky), off shows it over the page background colour. Returns the choice.
     */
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
