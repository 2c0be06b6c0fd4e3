package com.veltazo.archive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.veltazo.data.AppSettings;

import java.util.Set;

/**
 * Reads AppSettings once per construction and copies the values for one screen into public fields.
 * Fields the chosen mode does not touch keep Java defaults (0, false, null).
 */
public class ViewerSettings {
  public AppSettings prefs;
  public Set<String> bookmarkTags, hiddenTags;
  public String fontFamily;
  public int brightnessLevel, pageGap, marginLeft, marginTop, textSize;
  public int animationSpeed, zoomMode, imageQuality, cacheSize;
  public int orientationSetting, colorMode, pageTransition, scrollDirection;
  public int brightnessMode, toolbarPosition, orientationMode;
  public int sortOrder, filterMode;
  public float pageScale, dimAmount, brightnessValue;
  public float[] marginValues;
  public boolean showStatusBar, showNavBar, fullscreen, snapToPage, swipeToTurn;
  public boolean volumeKeys, tapToTurn, longPressMenu, doubleTapZoom, smoothScroll;
  public boolean lockOrientation, autoRotate, reversePortraitOk, reverseLandscapeOk;
  public boolean invertColors, grayscale, nightMode, twoPageSpread, readRightToLeft;
  public boolean showPageCounter, hideCursor, wakeLock, soundOnTurn;
  public boolean autoSave, confirmExit, showToolbar, vibrateOnTurn;
  public boolean rememberPosition, openLastBook, orientationForced, pageFlipAnim;
  public boolean historyEnabled, cropDual;

  /**
   * mode 0 fills the list fields, mode 1 fills the image-viewer fields and also changes the
   * activity's orientation and keep-screen-on flag, and mode 2 fills only the crop fields. Any
   * other mode sets only fontFamily and the brightness.
   */
  public ViewerSettings(Activity ctx, Intent data, int mode) {
    // Load base preferences
    prefs = new AppSettings(ctx);
    fontFamily = prefs.getMenuCharset();

    // Apply the saved screen brightness
    ScreenUtils.setBrightness(ctx, prefs.isSystemLightAuto(), prefs.getSystemLightValue());

    if (mode == 0) {
      showStatusBar = prefs.isMenuRecentFile();
      showNavBar = prefs.isMenuListQuickfab();
      fullscreen = prefs.isMenuListPathview();
      brightnessLevel = prefs.getMenuListResumeType();

      pageGap = prefs.getMenuListSort();
      marginLeft = prefs.getMenuListMode();
      marginTop = prefs.getMenuGridColumn();
      snapToPage = prefs.isMenuGridTextVisible();
      swipeToTurn = prefs.isMenuGridSquareCell();
      textSize = prefs.getMenuGridBackground();

    } else if (mode == 1) {
      volumeKeys = prefs.isMenuImgFullscreen();
      tapToTurn = prefs.isMenuImg2pageline();
      longPressMenu = prefs.isMenuImgVpageline();
      animationSpeed = prefs.getMenuImgResumeType();

      zoomMode = prefs.getImgFitscreen();
      doubleTapZoom = prefs.isImgPageDirectionVertical();
      smoothScroll = prefs.isImgPageDirectionRight();
      lockOrientation = prefs.isImgOrientSensorYn();
      autoRotate = prefs.isImgOrientSensorLock();

      // Resolve current screen orientation, unless the intent supplies it
      int curOrient = ScreenUtils.getOrientation(ctx);
      boolean isSys = ScreenUtils.isNaturalLandscape(ctx);

      // Without opt_orient_info the device's current state is used. With it, each extra falls back
      // to that same value when absent.
      if (!data.getBooleanExtra("opt_orient_info", false)) {
        reversePortraitOk = ScreenUtils.isReversePortrait(curOrient, isSys);
        reverseLandscapeOk = ScreenUtils.isReverseLandscape(curOrient, isSys);
        orientationSetting = curOrient;
      } else {
        reversePortraitOk = data.getBooleanExtra("opt_orient_manual_reverse_port", ScreenUtils.isReversePortrait(curOrient, isSys));
        reverseLandscapeOk = data.getBooleanExtra("opt_orient_manual_reverse_land", ScreenUtils.isReverseLandscape(curOrient, isSys));
        orientationSetting = data.getIntExtra("opt_orient_cur", curOrient);
      }
      // Sensor rotation is turned on only when the sensor option is on and the lock option is off.
      // Every other combination pins the screen where it is now.
      if (lockOrientation && !autoRotate) {
        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      } else {
        ScreenUtils.lockCurrentOrientation(ctx);
      }

      colorMode = prefs.getImgPageColor();
      invertColors = prefs.isImgFilterGrayYn();
      grayscale = prefs.isImgFilterContrastYn();
      nightMode = prefs.isImgFilterUpscaleYn();
      pageTransition = prefs.getImgFilterUpscaleMode();
      twoPageSpread = prefs.isImgFilterSharpYn();
      scrollDirection = prefs.getImgFilterSharpLevel();
      readRightToLeft = prefs.isImgFilterInvertYn();
      showPageCounter = prefs.isImgPaddingYn();
      pageScale = prefs.getImgPaddingRatio();

      imageQuality = prefs.getImgDoubleTapMode();
      cacheSize = prefs.getImgDoubleTapScale();
      hideCursor = prefs.isSystemLightKeep();
      wakeLock = prefs.isSystemLightAuto();
      brightnessMode = prefs.getSystemLightValue();

      // Keep the screen on if enabled
      ScreenUtils.keepScreenOn(ctx, hideCursor);

      bookmarkTags = prefs.getHardbtnNext();
      hiddenTags = prefs.getHardbtnPrev();
      autoSave = prefs.isMenuPagekeyUse();
      confirmExit = prefs.isMenuPagekeyReserve();
      showToolbar = prefs.isMenuPagekeyFix();

      toolbarPosition = prefs.getMenuPagekeyType();
      vibrateOnTurn = prefs.isMenuPagekeyBottom();
      soundOnTurn = prefs.isMenuPagekeyLeft();
      dimAmount = prefs.getMenuPagekeyAlpha();
      brightnessValue = prefs.getMenuPagekeyThick();
      rememberPosition = prefs.isMenuPagekeySmooth();
      openLastBook = prefs.isMenuPagekeyScroll();

      // A stored value of 3 depends on orientationSetting, so it must be read after the
      // orientation block above.
      int savedRotate = prefs.getImgPagemodeDefault();
      // 3 derives the mode from the current orientation (1 portrait, 2 otherwise)
      if (savedRotate == 3) {
        if (ScreenUtils.isPortrait(orientationSetting)) {
          orientationMode = 1;
        } else {
          orientationMode = 2;
        }
        // Marks that orientationMode was derived rather than taken as stored.
        orientationForced = true;
      } else {
        orientationMode = savedRotate;
        orientationForced = false;
      }
      pageFlipAnim = prefs.isImgCropYn();
      historyEnabled = prefs.isImgCropAuto();
      cropDual = prefs.isImgCropDual();
      marginValues = prefs.getImgCropRatio();
      sortOrder = prefs.getImgCropAutoPadV();
      filterMode = prefs.getImgCropAutoPadH();

    } else if (mode == 2) {
      // Same crop reads as the end of mode 1, for callers that need only these.
      pageFlipAnim = prefs.isImgCropYn();
      historyEnabled = prefs.isImgCropAuto();
      cropDual = prefs.isImgCropDual();
      marginValues = prefs.getImgCropRatio();
      sortOrder = prefs.getImgCropAutoPadV();
      filterMode = prefs.getImgCropAutoPadH();
    }
  }
}
