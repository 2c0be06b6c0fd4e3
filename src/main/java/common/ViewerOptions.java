/*
 * Builds one snapshot of settings for a screen when constructed: it creates an AppSettings,
 * applies the saved brightness to the activity in every mode, then copies the chosen mode's values
 * into mutable public fields that callers read afterward. Mode 1 draws on three sources: the
 * AppSettings getters, the raw "system" preference file for settings with no getter, and the
 * launching Intent for orientation extras. It also changes the window while reading. Within mode 1
 * the orientation must be settled before the page mode, since an auto page mode is derived from
 * it. A mode other than 0, 1 or 2 sets only prefs and fontFamily.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.veltazo.archive.ScreenUtils;

import com.veltazo.data.AppSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * Copies AppSettings for one screen into public fields: mode 0 the list, 1 the reader (under the
 * names ImgActivity reads), 2 only the crop fields. Fields a mode skips keep Java defaults.
 */
public class ViewerOptions {
  /**
   * Created in every mode, so callers can read settings this class does not copy.
   */
  public AppSettings prefs;
  public String fontFamily;
  // mode 0 (list)
  public int brightnessLevel, sortMode, listMode, gridColumns, gridBackground;
  public boolean recentFileShown, quickFabShown, pathViewShown, gridTextVisible, squareCells;
  // mode 1 (reader)
  public boolean immersiveMode, statusBarVisible, saveHistoryEnabled, keepScreenOn, recyclerDividerEnabled;
  public boolean cutoutPortrait, cutoutLandscape, brightnessManual;
  public int backgroundColor, nextArchiveMode;
  public String themeKey;
  /**
   * Each set is a new HashSet built from the stored values, so the reader may change it without
   * touching the Set the preferences returned; outside mode 1 all five stay null.
   */
  public HashSet<String> nextKeys, prevKeys, forwardKeys, backKeys, volumeKeys;
  public boolean pageButtonsEnabled, pageButtonsBothPlus, pageButtonsSwapped, pageButtonsKeepRotation;
  public boolean pageButtonsBottom, pageButtonsLeft, pageButtonSizeEnabled;
  public int pageButtonLayout, scrollStepDp;
  public float pageButtonAlpha, pageButtonSize;
  /**
   * After mode 1, currentOrientation is only 1 or 2, and pageMode is 1 or 2 when the saved page
   * mode is 3, otherwise the saved value unchanged.
   */
  public int fitScreenMode, currentOrientation, pageMode;
  public boolean orientSensor, orientLock, reversePortrait, reverseLandscape, pageModeAuto;
  public boolean pagerMode, readLeftToRight, verticalScroll;
  public boolean filterGray, filterContrast, filterUpscale, filterSharp, filterInvert, filterNight;
  public int upscaleMode, sharpLevel, nightLevel;
  public boolean paddingEnabled;
  public float paddingRatio;
  public int paddingColor, paddingMode;
  public boolean autoCropEnabled, cropWhiteOnly, cropBlackOnly, cropKeepAspect, scaleLocked;
  public float[] cropMargins;
  public int cropThreshold, cropLevel;
  /**
   * In mode 1 it defaults to 1.0 when unsaved; mode 2 does not read it, so it stays 0.0 there.
   */
  public float scaleValue;

  /** Mode 1 also sets the activity's orientation and keep-screen-on flag. */
  public ViewerOptions(Activity ctx, Intent data, int mode) {
    prefs = new AppSettings(ctx);
    fontFamily = prefs.getMenuCharset();

    // Apply the saved screen brightness
    ScreenUtils.setBrightness(ctx, prefs.isSystemLightAuto(), prefs.getSystemLightValue());

    if (mode == 0) {
      recentFileShown = prefs.isMenuRecentFile();
      quickFabShown = prefs.isMenuListQuickfab();
      pathViewShown = prefs.isMenuListPathview();
      brightnessLevel = prefs.getMenuListResumeType();

      sortMode = prefs.getMenuListSort();
      listMode = prefs.getMenuListMode();
      gridColumns = prefs.getMenuGridColumn();
      gridTextVisible = prefs.isMenuGridTextVisible();
      squareCells = prefs.isMenuGridSquareCell();
      gridBackground = prefs.getMenuGridBackground();

    } else if (mode == 1) {
      // Settings with no AppSettings getter are read from the "system" file directly, each with
      // the default written beside its key; 0 is Context.MODE_PRIVATE.
      SharedPreferences sys = ctx.getSharedPreferences("system", 0);
      immersiveMode = prefs.isMenuImgFullscreen();
      statusBarVisible = sys.getBoolean("set_menu_img_statusbar", false);
      recyclerDividerEnabled = prefs.isMenuImgVpageline();
      saveHistoryEnabled = sys.getBoolean("set_menu_img_history", true);
      nextArchiveMode = prefs.getMenuImgResumeType();
      // Stored as an int but kept as its decimal string, so an unsaved theme becomes "0".
      themeKey = String.valueOf(sys.getInt("set_system_theme", 0));
      cutoutPortrait = sys.getBoolean("set_menu_img_cutout_port", false);
      cutoutLandscape = sys.getBoolean("set_menu_img_cutout_land", false);
      backgroundColor = prefs.getImgPageColor();

      fitScreenMode = prefs.getImgFitscreen();
      verticalScroll = prefs.isImgPageDirectionVertical();
      // "right" means the next page lies to the right, i.e. left-to-right reading
      readLeftToRight = prefs.isImgPageDirectionRight();
      // Inverted: the pager is used unless the scroll direction was saved as true.
      pagerMode = !sys.getBoolean("set_img_page_direction_scroll", false);
      orientSensor = prefs.isImgOrientSensorYn();
      orientLock = prefs.isImgOrientSensorLock();

      int curOrient = ScreenUtils.getOrientation(ctx);
      // Read once and passed to both reverse checks, which need to know whether the device's
      // natural orientation is landscape.
      boolean isSys = ScreenUtils.isNaturalLandscape(ctx);

      // With opt_orient_info each extra falls back to the device's current state when absent
      if (!data.getBooleanExtra("opt_orient_info", false)) {
        reversePortrait = ScreenUtils.isReversePortrait(curOrient, isSys);
        reverseLandscape = ScreenUtils.isReverseLandscape(curOrient, isSys);
        // Still the raw orientation value here; it is reduced to 1 or 2 only after the orientation
        // request below.
        currentOrientation = curOrient;
      } else {
        reversePortrait = data.getBooleanExtra("opt_orient_manual_reverse_port", ScreenUtils.isReversePortrait(curOrient, isSys));
        reverseLandscape = data.getBooleanExtra("opt_orient_manual_reverse_land", ScreenUtils.isReverseLandscape(curOrient, isSys));
        currentOrientation = data.getIntExtra("opt_orient_cur", curOrient);
      }
      // Any other combination pins the screen where it is now
      if (orientSensor && !orientLock) {
        // Example: sensor on with lock on takes the else branch and keeps the current orientation;
        // only sensor on with lock off lets the screen rotate freely.
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      } else {
        ScreenUtils.lockCurrentOrientation(ctx);
      }
      // The reader treats 1 as portrait and 2 as landscape (Configuration values)
      currentOrientation = ScreenUtils.isPortrait(currentOrientation) ? 1 : 2;

      filterGray = sys.getBoolean("set_img_filter_gray_yn", false);
      filterContrast = sys.getBoolean("set_img_filter_contrast_yn", false);
      filterUpscale = sys.getBoolean("set_img_filter_upscale_yn", false);
      upscaleMode = sys.getInt("set_img_filter_upscale_mode", 2);
      filterSharp = sys.getBoolean("set_img_filter_sharp_yn", false);
      sharpLevel = sys.getInt("set_img_filter_sharp_level", 0);
      filterInvert = sys.getBoolean("set_img_filter_invert_yn", false);
      filterNight = sys.getBoolean("set_img_filter_night_yn", false);
      nightLevel = sys.getInt("set_img_filter_night_level", 50);
      paddingEnabled = prefs.isImgPaddingYn();
      paddingRatio = prefs.getImgPaddingRatio();
      paddingColor = sys.getInt("set_img_padding_color", Color.parseColor("#333333"));
      paddingMode = sys.getInt("set_img_padding_mode", 0);

      keepScreenOn = prefs.isSystemLightKeep();
      brightnessManual = !prefs.isSystemLightAuto();
      brightnessLevel = prefs.getSystemLightValue();

      // Applied to the window during construction, so the flag holds from then on; the field only
      // records it.
      ScreenUtils.keepScreenOn(ctx, keepScreenOn);

      nextKeys = new HashSet<>(prefs.getHardbtnNext());
      prevKeys = new HashSet<>(prefs.getHardbtnPrev());
      forwardKeys = new HashSet<>(sys.getStringSet("set_hardbtn_frwd", new HashSet<String>()));
      backKeys = new HashSet<>(sys.getStringSet("set_hardbtn_back", new HashSet<String>()));
      volumeKeys = new HashSet<>(sys.getStringSet("set_hardbtn_nvol", new HashSet<String>()));
      pageButtonsEnabled = prefs.isMenuPagekeyUse();
      pageButtonsSwapped = prefs.isMenuPagekeyReserve();
      pageButtonsKeepRotation = prefs.isMenuPagekeyFix();
      pageButtonLayout = prefs.getMenuPagekeyType();
      pageButtonsBottom = prefs.isMenuPagekeyBottom();
      pageButtonsLeft = prefs.isMenuPagekeyLeft();
      pageButtonAlpha = prefs.getMenuPagekeyAlpha();
      pageButtonSize = prefs.getMenuPagekeyThick();
      pageButtonSizeEnabled = prefs.isMenuPagekeySmooth();
      pageButtonsBothPlus = sys.getBoolean("set_menu_pagekey_bothplus", false);
      scrollStepDp = sys.getInt("set_menu_pagekey_scroll_dp", 50);

      // Example: saved 3 on a landscape screen gives currentOrientation 2, so pageMode 2 and
      // pageModeAuto true; saved 1 gives pageMode 1 and pageModeAuto false whatever the
      // orientation. This block relies on currentOrientation already being 1 or 2.
      int savedRotate = prefs.getImgPagemodeDefault();
      // 3 derives the mode from the orientation above (1 portrait, 2 otherwise)
      if (savedRotate == 3) {
        if (currentOrientation == 1) {
          pageMode = 1;
        } else {
          pageMode = 2;
        }
        pageModeAuto = true;
      } else {
        pageMode = savedRotate;
        pageModeAuto = false;
      }
      autoCropEnabled = prefs.isImgCropAuto();
      cropWhiteOnly = sys.getBoolean("set_img_crop_white", false);
      cropBlackOnly = sys.getBoolean("set_img_crop_black", false);
      cropKeepAspect = prefs.isImgCropDual();
      // The array getImgCropRatio returns is stored as is, not copied here.
      cropMargins = prefs.getImgCropRatio();
      cropThreshold = prefs.getImgCropAutoPadV();
      cropLevel = prefs.getImgCropAutoPadH();
      scaleLocked = sys.getBoolean("set_img_scale_keep", false);
      scaleValue = sys.getFloat("set_img_scale_value", 1.0F);

    } else if (mode == 2) {
      // Mode 2 reads the same crop getters as mode 1, but not the white-only, black-only or scale
      // settings, which stay false and 0.
      autoCropEnabled = prefs.isImgCropAuto();
      cropKeepAspect = prefs.isImgCropDual();
      cropMargins = prefs.getImgCropRatio();
      cropThreshold = prefs.getImgCropAutoPadV();
      cropLevel = prefs.getImgCropAutoPadH();
    }
  }
}
