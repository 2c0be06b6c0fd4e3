/*
 * Static helpers for an Activity's window: reading and locking screen orientation, keeping the
 * screen awake, setting window brightness, showing a dim overlay, and building a context that uses
 * the menu locale stored in AppSettings. On older platforms, the orientation lock chains
 * getOrientation, isNaturalLandscape and the isReverse checks into applyOrientation. No state is
 * kept between calls, and each method acts on the Activity or Context it is given.
 */
package com.veltazo.archive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltazo.comicscreen.R;
import com.veltazo.data.AppSettings;

import java.util.Locale;

public class ScreenUtils {
  public static int getOrientation(Activity ctx) {
    return ctx.getResources().getConfiguration().orientation;
  }

  /** Tells whether the display is turned away from its usual rotation for its natural shape */
  public static boolean isNaturalLandscape(Activity ctx) {
    WindowManager win = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    int display = win.getDefaultDisplay().getRotation();

    DisplayMetrics m = new DisplayMetrics();
    int swLand, phLand;
    // Real metrics give the full display size on API 17 and later, and only the comparison of
    // width with height matters here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      win.getDefaultDisplay().getRealMetrics(m);
    } else {
      win.getDefaultDisplay().getMetrics(m);
    }

    swLand = m.widthPixels;
    phLand = m.heightPixels;
    // True when the device's natural shape is landscape: wider than tall at rotation 0 or 180, or
    // taller than wide at 90 or 270.
    boolean isLandNatural = ( (((display == Surface.ROTATION_0) || (display == Surface.ROTATION_180)) && swLand > phLand) || (((display != Surface.ROTATION_0) && (display != Surface.ROTATION_180)) && phLand > swLand));
    // Natural-landscape devices return true at 90 or 270 and others at 180 or 270, so a portrait
    // phone at ROTATION_180 gives true and at ROTATION_90 gives false.
    if (isLandNatural) {
      return display != Surface.ROTATION_0 && display != Surface.ROTATION_180;
    } else {
      return display != Surface.ROTATION_0 && display != Surface.ROTATION_90;
    }
  }

  /** Locks the screen to its current orientation */
  public static void lockCurrentOrientation(Activity ctx) {
    // API 18 and later lock directly, while older versions rebuild a fixed orientation from the
    // current configuration and the rotation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    } else {
      int no = getOrientation(ctx);
      boolean isSys = isNaturalLandscape(ctx);
      applyOrientation(ctx, no, isReversePortrait(no, isSys), isReverseLandscape(no, isSys));
    }
  }

  public static void applyOrientation(Activity ctx, int no, boolean revPort, boolean revLand) {
    // Any value other than the portrait constant, including an undefined orientation, takes the
    // landscape branch.
    if (no == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      if (!revPort) {
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      }
    } else {
      if (!revLand) {
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      }
    }
  }

  public static void keepScreenOn(Activity ctx, Boolean enable) {
    // Only adds the flag, so false leaves an existing flag in place, unlike setKeepScreenOn; a
    // null Boolean throws on unboxing.
    if (enable) {
      ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  public static void setKeepScreenOn(Activity ctx, Boolean enable) {
    if (enable) {
      ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  /**
   * When auto is true the value stays -1, which follows the system. A level of 1..100 maps to
   * 0.01..1.0, for example 40 gives 0.4. Zero or negative gives 0.01 so the window never goes
   * fully dark.
   */
  public static void setBrightness(Activity ctx, Boolean auto, float level) {
    // -1.0 follows the system brightness
    float brightnessNorm = (float) -1.0;
    if (auto) {
    } else if (level > (float) 0) {
      brightnessNorm = level / (float) 100.0;
    } else {
      brightnessNorm = (float) 0.01;
    }

    // The attributes are changed and set back so that the window applies the new brightness.
    WindowManager.LayoutParams layoutParams = ctx.getWindow().getAttributes();
    layoutParams.screenBrightness = brightnessNorm;
    ctx.getWindow().setAttributes(layoutParams);
  }

  /** Shows the dim overlay when brightness is manual and the level is not above zero */
  public static void updateDimLayer(Activity ctx, Boolean enable, float dimValue) {
    boolean showLayer = enable;
    // The layer shows only when enable is false and dimValue is zero or negative.
    if (showLayer || dimValue > (float) 0) {
      showLayer = false;
    } else {
      showLayer = true;
    }

    FrameLayout layer = (FrameLayout) ctx.findViewById(R.id.img_dim_layout);
    if (showLayer) {
      layer.setVisibility(View.VISIBLE);
      // A negative dimValue becomes the alpha, so -30 gives 0.4 and -75 gives full opacity.
      layer.setAlpha(-dimValue / (float) 75.0);
    } else {
      layer.setVisibility(View.GONE);
    }
  }

  public static String getLanguage(Context ctx) {
    AppSettings prefs = new AppSettings(ctx);
    return prefs.getMenuLocale();
  }

  /** Apply UI locale from settings to the given context */
  public static Context applyLocale(Context inputCtx) {
    AppSettings prefs = new AppSettings(inputCtx);
    String lang = prefs.getMenuLocale();
    Locale locale = new Locale(lang);
    Configuration cfg = new Configuration();
    Context contextWithLang = inputCtx;

    // Above API 23 setLocale is used and API 17 to 23 set the locale field, and both return a new
    // context; older versions change the input context's resources in place and return that same
    // context.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      cfg.setLocale(locale);
      contextWithLang = inputCtx.createConfigurationContext(cfg);
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      cfg.locale = locale;
      contextWithLang = inputCtx.createConfigurationContext(cfg);
    } else {
      cfg.locale = locale;
      inputCtx.getResources().updateConfiguration(cfg, inputCtx.getResources().getDisplayMetrics());
    }
    return contextWithLang;
  }

  public static boolean isPortrait(int orient) {
    return (orient == Configuration.ORIENTATION_PORTRAIT);
  }

  /**
   * isSys is the isNaturalLandscape result, so reverse is reported only when the configuration
   * also matches this orientation.
   */
  public static boolean isReversePortrait(int orient, boolean isSys) {
    return (orient == Configuration.ORIENTATION_PORTRAIT && isSys);
  }

  public static boolean isReverseLandscape(int orient, boolean isSys) {
    return (orient == Configuration.ORIENTATION_LANDSCAPE && isSys);
  }
}
