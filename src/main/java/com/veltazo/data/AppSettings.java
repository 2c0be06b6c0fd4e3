/*
 * Stores the app's user preferences in the private SharedPreferences file named "system", with a
 * getter, a setter and a refresh method for each setting. The getter returns the stored value or a
 * default. The setter writes and commits at once. The refresh method writes the getter's current
 * result back so the key exists explicitly. All writes go through one Editor created in the
 * constructor. A few defaults are computed at read time from other settings or from the device
 * (language, charset, night mode, API level), and resetSettings clears the file and then calls the
 * refresh methods to store fresh defaults.
 */
package com.veltazo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import com.veltazo.model.RecentLocation;

import java.util.HashSet;
import java.util.Set;

/**
 * getSharedPreferences returns the same SharedPreferences object for the same name within a
 * process, so separate instances of this class read one store. Each instance still has its own
 * Editor and sees another instance's writes only after they are committed or applied.
 */
public class AppSettings {
    final Context context;
    final SharedPreferences prefs;
    /**
     * One Editor is shared by every setter, so any put still pending on it goes out with the next
     * commit or apply made through this instance.
     */
    final SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("system", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    // 최근 작업
    public RecentLocation getRecent() {
        // Each key falls back on its own, so a store holding only some recent keys yields a mix of
        // stored and default values. The default path is the root of primary external storage,
        // with an empty file name, storage type 1 and host key -1.
        return new RecentLocation(
                prefs.getString("set_menu_recent_path", Environment.getExternalStorageDirectory().getPath()),
                prefs.getString("recent_file", ""),
                prefs.getInt("recent_storage", 1),
                prefs.getInt("recent_hostkey", -1)
        );
    }

    public void saveRecent(String strPath, String strFile, int StorageType, int iHostkey) {
        editor.putString("set_menu_recent_path", strPath);
        editor.putString("recent_file", strFile);
        editor.putInt("recent_storage", StorageType);
        editor.putInt("recent_hostkey", iHostkey);
        // apply() makes the values visible to getRecent at once while the disk write runs
        // asynchronously. This is the only write here that does not wait for the disk.
        editor.apply();
    }

    public void resetRecent() {
        // Builds the same defaults getRecent falls back on, so after a reset the recent keys exist
        // explicitly instead of being absent.
        RecentLocation recent = new RecentLocation(
                Environment.getExternalStorageDirectory().getPath(),
                "",
                1,
                -1
        );
        // The path argument of saveRecent is filled from getHostAddress() of the object built
        // above.
        saveRecent(recent.getHostAddress(), recent.getFileName(), recent.getStorageType(), recent.getHostKey());
    }

    // 메뉴 - 최근 작업 유지
    public boolean isMenuRecentFile() {
        return prefs.getBoolean("set_menu_recent_file", true);
    }

    public void setMenuRecentFile(boolean value) {
        editor.putBoolean("set_menu_recent_file", value);
        // commit() writes to disk on the calling thread and returns whether it succeeded. That
        // result is discarded here and in every other setter.
        editor.commit();
    }

    /**
     * Writes back whatever the getter returns now. When the key is absent, this stores the default
     * and turns a computed default into a fixed stored value. Every other refresh method except
     * refreshMenuTheme follows this same pattern.
     */
    public void refreshMenuRecentFile() {
        setMenuRecentFile(isMenuRecentFile());
    }

    // 메뉴 - 언어 설정
    public String getMenuLocale() {
        // While the key is absent, the default is recomputed from the device language on every
        // call and so follows a change of system language. Once a value is stored by setMenuLocale
        // or refreshMenuLocale, it no longer does.
        return prefs.getString("set_menu_locale", getSystemLanguage());
    }

    private String getSystemLanguage() {
        // The branch runs from API 24 on, where getLocales() exists. Older versions read the
        // single locale field. Both paths read Resources.getSystem(), the system-wide
        // configuration, rather than this context's resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        }
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public void setMenuLocale(String value) {
        editor.putString("set_menu_locale", value);
        editor.commit();
    }

    public void refreshMenuLocale() {
        setMenuLocale(getMenuLocale());
    }

    // 메뉴 - 언어 이름 설정
    public String getMenuLocaleName() {
        // This name is stored separately from set_menu_locale, and nothing here keeps the two in
        // step.
        return prefs.getString("set_menu_locale_name", "System Default");
    }

    public void setMenuLocaleName(String value) {
        editor.putString("set_menu_locale_name", value);
        editor.commit();
    }

    public void refreshMenuLocaleName() {
        setMenuLocaleName(getMenuLocaleName());
    }

    // 메뉴 - 해당 언어 환경의 문자셋
    public String getMenuCharset() {
        return prefs.getString("set_menu_charset", getDefaultCharset());
    }

    /**
     * Follows getMenuLocale, so it depends on the stored language or, if none is stored, on the
     * device language. "ja" gives Shift_JIS, "ko" gives EUC-KR, and any other code, such as "en",
     * gives UTF-8. The comparison is an exact string match on the language code.
     */
    public String getDefaultCharset() {
        if (getMenuLocale().equals("ja")) {
            return "Shift_JIS";
        }
        if (getMenuLocale().equals("ko")) {
            return "EUC-KR";
        }
        return "UTF-8";
    }

    /**
     * Once a charset is stored it stays fixed even if the locale changes later; only an absent key
     * tracks the locale.
     */
    public void setMenuCharset(String value) {
        editor.putString("set_menu_charset", value);
        editor.commit();
    }

    public void refreshMenuCharset() {
        setMenuCharset(getMenuCharset());
    }

    // 메뉴 - 테마: true is light. set_system_theme (into which init/AppClass migrates the old
    // boolean set_menu_theme) is 0 to follow the system's night mode, 1 light, 2 dark.
    public boolean isMenuTheme() {
        // An absent key also reads as 0, so a fresh install follows the system night mode.
        int theme = prefs.getInt("set_system_theme", 0);
        if (theme == 0) {
            // Uses this context's configuration, not Resources.getSystem(). Any night flag other
            // than UI_MODE_NIGHT_YES, including UI_MODE_NIGHT_UNDEFINED, counts as light.
            return (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
        }
        // Every stored value other than 0 and 2 is treated as light, not just 1.
        return theme != 2;
    }

    public void setMenuTheme(boolean value) {
        // Only 1 or 2 can be stored here, so choosing a theme through this setter leaves
        // follow-system mode. Mode 0 comes back only through a cleared key.
        editor.putInt("set_system_theme", value ? 1 : 2);
        editor.commit();
    }

    public void refreshMenuTheme() {
        // Copies the raw stored int instead of calling setMenuTheme(isMenuTheme()). That call
        // would turn follow-system mode 0 into 1 or 2 according to the current night mode.
        editor.putInt("set_system_theme", prefs.getInt("set_system_theme", 0));
        editor.commit();
    }

    // Brightness is kept per theme: init/AppClass splits the old keys into _light and _dark.
    private String lightSuffix() {
        // Evaluated on every call, so the brightness keys switch with the effective theme,
        // including when the system night mode changes while following the system. In dark mode
        // getSystemLightValue reads set_system_light_value_dark, and the light entry is left
        // untouched.
        return isMenuTheme() ? "_light" : "_dark";
    }

    // 시스템 - 밝기 유지
    public boolean isSystemLightKeep() {
        // This key has no theme suffix, so one value covers both themes, unlike the auto and value
        // settings.
        return prefs.getBoolean("set_system_light_keep", false);
    }

    public void setSystemLightKeep(boolean value) {
        editor.putBoolean("set_system_light_keep", value);
        editor.commit();
    }

    public void refreshSystemLightKeep() {
        setSystemLightKeep(isSystemLightKeep());
    }

    // 시스템 - 밝기 자동
    public boolean isSystemLightAuto() {
        return prefs.getBoolean("set_system_light_auto" + lightSuffix(), true);
    }

    public void setSystemLightAuto(boolean value) {
        editor.putBoolean("set_system_light_auto" + lightSuffix(), value);
        editor.commit();
    }

    /**
     * Writes only under the suffix of the theme in effect at the time of the call; the other
     * theme's key is unaffected.
     */
    public void refreshSystemLightAuto() {
        setSystemLightAuto(isSystemLightAuto());
    }

    // 시스템 - 밝기 값
    public int getSystemLightValue() {
        // An unstored key gives 50 for whichever theme is active. Each theme keeps its own value
        // once one is written.
        return prefs.getInt("set_system_light_value" + lightSuffix(), 50);
    }

    public void setSystemLightValue(int value) {
        editor.putInt("set_system_light_value" + lightSuffix(), value);
        editor.commit();
    }

    public void refreshSystemLightValue() {
        setSystemLightValue(getSystemLightValue());
    }

    // UUID
    public String getUuid(String authority) {
        // The key is "uuid" followed by the decimal hashCode of the authority, which can be
        // negative: a hash of -42 gives "uuid-42". Authorities with equal hash codes share one
        // entry. Returns null when nothing is stored, and a null authority throws
        // NullPointerException.
        return prefs.getString("uuid" + String.valueOf(authority.hashCode()), null);
    }

    /**
     * resetSettings clears these entries and makes no refresh call for them, so every stored UUID
     * is gone after a reset.
     */
    public void setUuid(String authority, String uuid) {
        editor.putString("uuid" + String.valueOf(authority.hashCode()), uuid);
        editor.commit();
    }

    // 메뉴 - 목록 상태 표시줄
    public boolean isMenuListStatusbar() {
        return prefs.getBoolean("set_menu_list_statusbar", true);
    }

    public void setMenuListStatusbar(boolean value) {
        editor.putBoolean("set_menu_list_statusbar", value);
        editor.commit();
    }

    public void refreshMenuListStatusbar() {
        setMenuListStatusbar(isMenuListStatusbar());
    }

    // 메뉴 - 목록 빠른 옵션
    public boolean isMenuListQuickfab() {
        return prefs.getBoolean("set_menu_list_quickfab", true);
    }

    public void setMenuListQuickfab(boolean value) {
        editor.putBoolean("set_menu_list_quickfab", value);
        editor.commit();
    }

    public void refreshMenuListQuickfab() {
        setMenuListQuickfab(isMenuListQuickfab());
    }

    // 메뉴 - 경로 위치 표시
    public boolean isMenuListPathview() {
        return prefs.getBoolean("set_menu_list_pathview", true);
    }

    public void setMenuListPathview(boolean value) {
        editor.putBoolean("set_menu_list_pathview", value);
        editor.commit();
    }

    public void refreshMenuListPathview() {
        setMenuListPathview(isMenuListPathview());
    }

    // 메뉴 - 이미지 전체화면
    public boolean isMenuImgFullscreen() {
        return prefs.getBoolean("set_menu_img_fullscreen", true);
    }

    public void setMenuImgFullscreen(boolean value) {
        editor.putBoolean("set_menu_img_fullscreen", value);
        editor.commit();
    }

    public void refreshMenuImgFullscreen() {
        setMenuImgFullscreen(isMenuImgFullscreen());
    }

    // 메뉴 - 두 페이지 구분선 표시
    public boolean isMenuImg2pageline() {
        return prefs.getBoolean("set_menu_img_2pageline", true);
    }

    public void setMenuImg2pageline(boolean value) {
        editor.putBoolean("set_menu_img_2pageline", value);
        editor.commit();
    }

    public void refreshMenuImg2pageline() {
        setMenuImg2pageline(isMenuImg2pageline());
    }

    // 메뉴 - 세로 페이지 구분선 표시
    public boolean isMenuImgVpageline() {
        return prefs.getBoolean("set_menu_img_vpageline", false);
    }

    public void setMenuImgVpageline(boolean value) {
        editor.putBoolean("set_menu_img_vpageline", value);
        editor.commit();
    }

    public void refreshMenuImgVpageline() {
        setMenuImgVpageline(isMenuImgVpageline());
    }

    // 이미지 - 다음 곧바로 동작 하드웨어 버튼
    public Set<String> getHardbtnNext() {
        // The returned set may be the instance SharedPreferences keeps internally. Copy it before
        // changing it and passing it back to setHardbtnNext. The empty default is a new HashSet on
        // each call.
        return prefs.getStringSet("set_hardbtn_next", new HashSet<String>());
    }

    public void setHardbtnNext(Set<String> set) {
        editor.putStringSet("set_hardbtn_next", set);
        editor.commit();
    }

    public void refreshHardbtnNext() {
        setHardbtnNext(getHardbtnNext());
    }

    // 이미지 - 이전 곧바로 동작 하드웨어 버튼
    public Set<String> getHardbtnPrev() {
        // Same handling as getHardbtnNext: copy the returned set before changing it.
        return prefs.getStringSet("set_hardbtn_prev", new HashSet<String>());
    }

    public void setHardbtnPrev(Set<String> set) {
        editor.putStringSet("set_hardbtn_prev", set);
        editor.commit();
    }

    public void refreshHardbtnPrev() {
        setHardbtnPrev(getHardbtnPrev());
    }

    // 목록 - 정렬 종류
    public int getMenuListSort() {
        return prefs.getInt("set_menu_list_sort", 0);
    }

    public void setMenuListSort(int sort) {
        editor.putInt("set_menu_list_sort", sort);
        editor.commit();
    }

    public void refreshMenuListSort() {
        setMenuListSort(getMenuListSort());
    }

    // 목록 - 표시 방식
    public int getMenuListMode() {
        return prefs.getInt("set_menu_list_mode", 1);
    }

    public void setMenuListMode(int mode) {
        editor.putInt("set_menu_list_mode", mode);
        editor.commit();
    }

    public void refreshMenuListMode() {
        setMenuListMode(getMenuListMode());
    }

    // 목록 - 그리드 열 수
    public int getMenuGridColumn() {
        return prefs.getInt("set_menu_grid_column", 4);
    }

    public void setMenuGridColumn(int col) {
        editor.putInt("set_menu_grid_column", col);
        editor.commit();
    }

    public void refreshMenuGridColumn() {
        setMenuGridColumn(getMenuGridColumn());
    }

    // 목록 - 그리드 - 텍스트 표시
    public boolean isMenuGridTextVisible() {
        return prefs.getBoolean("set_menu_grid_text_visible", true);
    }

    public void setMenuGridTextVisible(boolean value) {
        editor.putBoolean("set_menu_grid_text_visible", value);
        editor.commit();
    }

    public void refreshMenuGridTextVisible() {
        setMenuGridTextVisible(isMenuGridTextVisible());
    }

    // 목록 - 그리드 - 정사각형 셀 모드
    public boolean isMenuGridSquareCell() {
        return prefs.getBoolean("set_menu_grid_square_cell", false);
    }

    public void setMenuGridSquareCell(boolean value) {
        editor.putBoolean("set_menu_grid_square_cell", value);
        editor.commit();
    }

    public void refreshMenuGridSquareCell() {
        setMenuGridSquareCell(isMenuGridSquareCell());
    }

    // 목록 - 그리드 - 배경색
    public int getMenuGridBackground() {
        // Color.parseColor with six hex digits yields an opaque color, so this default is
        // 0xFF303030.
        return prefs.getInt("set_menu_grid_background", Color.parseColor("#303030"));
    }

    public void setMenuGridBackground(int color) {
        editor.putInt("set_menu_grid_background", color);
        editor.commit();
    }

    public void refreshMenuGridBackground() {
        setMenuGridBackground(getMenuGridBackground());
    }

    // 상태 - 캐시 관리 - 썸네일 용량
    public int getMenuCacheThumbSize() {
        return prefs.getInt("set_menu_cache_thumb_size", 3);
    }

    public void setMenuCacheThumbSize(int sizeLevel) {
        editor.putInt("set_menu_cache_thumb_size", sizeLevel);
        editor.commit();
    }

    public void refreshMenuCacheThumbSize() {
        setMenuCacheThumbSize(getMenuCacheThumbSize());
    }

    // 상태 - 캐시 관리 - 최대 도서 유지 기간
    public int getMenuCacheBookPeriod() {
        return prefs.getInt("set_menu_cache_book_period", 3);
    }

    public void setMenuCacheBookPeriod(int iPeriod) {
        editor.putInt("set_menu_cache_book_period", iPeriod);
        editor.commit();
    }

    public void refreshMenuCacheBookPeriod() {
        setMenuCacheBookPeriod(getMenuCacheBookPeriod());
    }

    // 이미지 - 화면 크기에 맞춤
    public int getImgFitscreen() {
        return prefs.getInt("set_img_fitscreen", 0);
    }

    public void setImgFitscreen(int value) {
        editor.putInt("set_img_fitscreen", value);
        editor.commit();
    }

    public void refreshImgFitscreen() {
        setImgFitscreen(getImgFitscreen());
    }

    // 이미지 - 넘기는 방향 - 세로로 넘기기
    public boolean isImgPageDirectionVertical() {
        return prefs.getBoolean("set_img_page_direction_vertical", false);
    }

    public void setImgPageDirectionVertical(boolean value) {
        editor.putBoolean("set_img_page_direction_vertical", value);
        editor.commit();
    }

    public void refreshImgPageDirectionVertical() {
        setImgPageDirectionVertical(isImgPageDirectionVertical());
    }

    // 이미지 - 넘기는 방향 - 오른쪽 방향으로 넘기기
    public boolean isImgPageDirectionRight() {
        // The default comes from the language setting through isLocaleRightDefault. Refreshing
        // stores that derived value, after which a locale change no longer moves it.
        return prefs.getBoolean("set_img_page_direction_right", isLocaleRightDefault());
    }

    public boolean isLocaleRightDefault() {
        // true for every language code except "ja", including when the stored or device language
        // is "ko".
        return !getMenuLocale().equals("ja");
    }

    public void setImgPageDirectionRight(boolean value) {
        editor.putBoolean("set_img_page_direction_right", value);
        editor.commit();
    }

    public void refreshImgPageDirectionRight() {
        setImgPageDirectionRight(isImgPageDirectionRight());
    }

    // 이미지 - 방향 센서 사용
    public boolean isImgOrientSensorYn() {
        return prefs.getBoolean("set_img_orient_sensor_yn", false);
    }

    public void setImgOrientSensorYn(boolean value) {
        editor.putBoolean("set_img_orient_sensor_yn", value);
        editor.commit();
    }

    public void refreshImgOrientSensorYn() {
        setImgOrientSensorYn(isImgOrientSensorYn());
    }

    // 이미지 - 방향 센서 잠금
    public boolean isImgOrientSensorLock() {
        return prefs.getBoolean("set_img_orient_sensor_lock", false);
    }

    public void setImgOrientSensorLock(boolean value) {
        editor.putBoolean("set_img_orient_sensor_lock", value);
        editor.commit();
    }

    public void refreshImgOrientSensorLock() {
        setImgOrientSensorLock(isImgOrientSensorLock());
    }

    // 이미지 - 페이지 보기 형태
    public int getImgPagemodeDefault() {
        return prefs.getInt("set_img_pagemode_default", 0);
    }

    public void setImgPagemodeDefault(int value) {
        editor.putInt("set_img_pagemode_default", value);
        editor.commit();
    }

    public void refreshImgPagemodeDefault() {
        setImgPagemodeDefault(getImgPagemodeDefault());
    }

    // 이미지 - 회색음영
    public boolean isImgFilterGrayYn() {
        return prefs.getBoolean("set_img_filter_gray_yn", false);
    }

    public void setImgFilterGrayYn(boolean value) {
        editor.putBoolean("set_img_filter_gray_yn", value);
        editor.commit();
    }

    public void refreshImgFilterGrayYn() {
        setImgFilterGrayYn(isImgFilterGrayYn());
    }

    // 이미지 - 여백 자동 제거 사용
    public boolean isImgCropYn() {
        return prefs.getBoolean("set_img_crop_yn", false);
    }

    public void setImgCropYn(boolean value) {
        editor.putBoolean("set_img_crop_yn", value);
        editor.commit();
    }

    public void refreshImgCropYn() {
        setImgCropYn(isImgCropYn());
    }

    // 이미지 - 자동 감지 - 여백
    public boolean isImgCropAuto() {
        return prefs.getBoolean("set_img_crop_auto", false);
    }

    public void setImgCropAuto(boolean value) {
        editor.putBoolean("set_img_crop_auto", value);
        editor.commit();
    }

    public void refreshImgCropAuto() {
        setImgCropAuto(isImgCropAuto());
    }

    // 이미지 - 자동 감지 - 양면 대응
    public boolean isImgCropDual() {
        return prefs.getBoolean("set_img_crop_dual", false);
    }

    public void setImgCropDual(boolean value) {
        editor.putBoolean("set_img_crop_dual", value);
        editor.commit();
    }

    public void refreshImgCropDual() {
        setImgCropDual(isImgCropDual());
    }

    // 이미지 - 여백 유지 비율
    public float[] getImgCropRatio() {
        // Builds a new array on each call, so callers may change it without affecting stored
        // values. Missing keys fall back by index, so a partly stored ratio mixes stored and
        // default entries.
        float[] imgCropRatio = new float[5];
        imgCropRatio[0] = prefs.getFloat("set_img_crop_ratio_0", 0.0f);
        imgCropRatio[1] = prefs.getFloat("set_img_crop_ratio_1", 0.0f);
        imgCropRatio[2] = prefs.getFloat("set_img_crop_ratio_2", 0.0f);
        imgCropRatio[3] = prefs.getFloat("set_img_crop_ratio_3", 1.0f);
        imgCropRatio[4] = prefs.getFloat("set_img_crop_ratio_4", 1.0f);
        return imgCropRatio;
    }

    /**
     * values must hold at least five entries, and only indices 0 to 4 are stored. A shorter array
     * throws ArrayIndexOutOfBoundsException, and the puts made before the throw stay pending on
     * the shared editor until the next commit.
     */
    public void setImgCropRatio(float[] values) {
        editor.putFloat("set_img_crop_ratio_0", values[0]);
        editor.putFloat("set_img_crop_ratio_1", values[1]);
        editor.putFloat("set_img_crop_ratio_2", values[2]);
        editor.putFloat("set_img_crop_ratio_3", values[3]);
        editor.putFloat("set_img_crop_ratio_4", values[4]);
        editor.commit();
    }

    public void refreshImgCropRatio() {
        setImgCropRatio(getImgCropRatio());
    }

    // 이미지 - 자동 감지 - 위아래 여백
    public int getImgCropAutoPadV() {
        return prefs.getInt("set_img_crop_auto_pad_v", 0);
    }

    public void setImgCropAutoPadV(int value) {
        editor.putInt("set_img_crop_auto_pad_v", value);
        editor.commit();
    }

    public void refreshImgCropAutoPadV() {
        setImgCropAutoPadV(getImgCropAutoPadV());
    }

    // 이미지 - 자동 감지 - 좌우 여백
    public int getImgCropAutoPadH() {
        return prefs.getInt("set_img_crop_auto_pad_h", 0);
    }

    public void setImgCropAutoPadH(int value) {
        editor.putInt("set_img_crop_auto_pad_h", value);
        editor.commit();
    }

    public void refreshImgCropAutoPadH() {
        setImgCropAutoPadH(getImgCropAutoPadH());
    }

    // 이미지 - 페이지 배경색
    public int getImgPageColor() {
        // Opaque like the grid background: the default is 0xFF333333.
        return prefs.getInt("set_img_page_color", Color.parseColor("#333333"));
    }

    public void setImgPageColor(int color) {
        editor.putInt("set_img_page_color", color);
        editor.commit();
    }

    public void refreshImgPageColor() {
        setImgPageColor(getImgPageColor());
    }

    // 이미지 - 명암 대비
    public boolean isImgFilterContrastYn() {
        return prefs.getBoolean("set_img_filter_contrast_yn", false);
    }

    public void setImgFilterContrastYn(boolean value) {
        editor.putBoolean("set_img_filter_contrast_yn", value);
        editor.commit();
    }

    public void refreshImgFilterContrastYn() {
        setImgFilterContrastYn(isImgFilterContrastYn());
    }

    // 이미지 - 화면 비율 늘리기
    public boolean isImgFilterUpscaleYn() {
        return prefs.getBoolean("set_img_filter_upscale_yn", false);
    }

    public void setImgFilterUpscaleYn(boolean value) {
        editor.putBoolean("set_img_filter_upscale_yn", value);
        editor.commit();
    }

    public void refreshImgFilterUpscaleYn() {
        setImgFilterUpscaleYn(isImgFilterUpscaleYn());
    }

    // 이미지 - 화면 비율 늘리기 - 방법
    public int getImgFilterUpscaleMode() {
        return prefs.getInt("set_img_filter_upscale_mode", getDefaultUpscaleMode());
    }

    public int getDefaultUpscaleMode() {
        // Gives 2 on API 22 and above and 1 below. Because it depends only on the device, a
        // refresh stores the value for the device the app runs on.
        return (Build.VERSION.SDK_INT >= 22 ? 2 : 1);
    }

    public void setImgFilterUpscaleMode(int value) {
        editor.putInt("set_img_filter_upscale_mode", value);
        editor.commit();
    }

    public void refreshImgFilterUpscaleMode() {
        setImgFilterUpscaleMode(getImgFilterUpscaleMode());
    }

    // 이미지 - 선명하게 하기
    public boolean isImgFilterSharpYn() {
        return prefs.getBoolean("set_img_filter_sharp_yn", false);
    }

    public void setImgFilterSharpYn(boolean value) {
        editor.putBoolean("set_img_filter_sharp_yn", value);
        editor.commit();
    }

    public void refreshImgFilterSharpYn() {
        setImgFilterSharpYn(isImgFilterSharpYn());
    }

    // 이미지 - 선명하게 하기 - 레벨
    public int getImgFilterSharpLevel() {
        return prefs.getInt("set_img_filter_sharp_level", 0);
    }

    public void setImgFilterSharpLevel(int value) {
        editor.putInt("set_img_filter_sharp_level", value);
        editor.commit();
    }

    public void refreshImgFilterSharpLevel() {
        setImgFilterSharpLevel(getImgFilterSharpLevel());
    }

    // 이미지 - 반전
    public boolean isImgFilterInvertYn() {
        return prefs.getBoolean("set_img_filter_invert_yn", false);
    }

    public void setImgFilterInvertYn(boolean value) {
        editor.putBoolean("set_img_filter_invert_yn", value);
        editor.commit();
    }

    public void refreshImgFilterInvertYn() {
        setImgFilterInvertYn(isImgFilterInvertYn());
    }

    // 이미지 - 패딩 사용
    public boolean isImgPaddingYn() {
        return prefs.getBoolean("set_img_padding_yn", false);
    }

    public void setImgPaddingYn(boolean value) {
        editor.putBoolean("set_img_padding_yn", value);
        editor.commit();
    }

    public void refreshImgPaddingYn() {
        setImgPaddingYn(isImgPaddingYn());
    }

    // 이미지 - 여백 비율
    public float getImgPaddingRatio() {
        return prefs.getFloat("set_img_padding_ratio", 0.00f);
    }

    public void setImgPaddingRatio(float value) {
        editor.putFloat("set_img_padding_ratio", value);
        editor.commit();
    }

    public void refreshImgPaddingRatio() {
        setImgPaddingRatio(getImgPaddingRatio());
    }

    // 이미지 - 두번 터치 모드
    public int getImgDoubleTapMode() {
        return prefs.getInt("set_img_doubleTap_mode", 0);
    }

    public void setImgDoubleTapMode(int mode) {
        editor.putInt("set_img_doubleTap_mode", mode);
        editor.commit();
    }

    public void refreshImgDoubleTapMode() {
        setImgDoubleTapMode(getImgDoubleTapMode());
    }

    // 이미지 - 두번 터치 배율
    public int getImgDoubleTapScale() {
        return prefs.getInt("set_img_doubleTap_scale", 180);
    }

    public void setImgDoubleTapScale(int value) {
        editor.putInt("set_img_doubleTap_scale", value);
        editor.commit();
    }

    public void refreshImgDoubleTapScale() {
        setImgDoubleTapScale(getImgDoubleTapScale());
    }

    // 이미지 - 슬라이드 쇼 장 이동
    public boolean isImgSlideChapter() {
        return prefs.getBoolean("set_img_slide_chapter", true);
    }

    public void setImgSlideChapter(boolean value) {
        editor.putBoolean("set_img_slide_chapter", value);
        editor.commit();
    }

    public void refreshImgSlideChapter() {
        setImgSlideChapter(isImgSlideChapter());
    }

    // 페이지 키 - 사용
    public boolean isMenuPagekeyUse() {
        return prefs.getBoolean("set_menu_pagekey_use", true);
    }

    public void setMenuPagekeyUse(boolean value) {
        editor.putBoolean("set_menu_pagekey_use", value);
        editor.commit();
    }

    public void refreshMenuPagekeyUse() {
        setMenuPagekeyUse(isMenuPagekeyUse());
    }

    // 페이지 키 - 예약
    public boolean isMenuPagekeyReserve() {
        return prefs.getBoolean("set_menu_pagekey_reserve", false);
    }

    public void setMenuPagekeyReserve(boolean value) {
        editor.putBoolean("set_menu_pagekey_reserve", value);
        editor.commit();
    }

    public void refreshMenuPagekeyReserve() {
        setMenuPagekeyReserve(isMenuPagekeyReserve());
    }

    // 페이지 키 - 고정 배치 사용
    public boolean isMenuPagekeyFix() {
        return prefs.getBoolean("set_menu_pagekey_fix", false);
    }

    public void setMenuPagekeyFix(boolean value) {
        editor.putBoolean("set_menu_pagekey_fix", value);
        editor.commit();
    }

    public void refreshMenuPagekeyFix() {
        setMenuPagekeyFix(isMenuPagekeyFix());
    }

    // 페이지 키 - 고정 배치 유형
    public int getMenuPagekeyType() {
        return prefs.getInt("set_menu_pagekey_type", 0);
    }

    public void setMenuPagekeyType(int type) {
        editor.putInt("set_menu_pagekey_type", type);
        editor.commit();
    }

    public void refreshMenuPagekeyType() {
        setMenuPagekeyType(getMenuPagekeyType());
    }

    // 페이지 키 - 하단부
    public boolean isMenuPagekeyBottom() {
        return prefs.getBoolean("set_menu_pagekey_bottom", true);
    }

    public void setMenuPagekeyBottom(boolean value) {
        editor.putBoolean("set_menu_pagekey_bottom", value);
        editor.commit();
    }

    public void refreshMenuPagekeyBottom() {
        setMenuPagekeyBottom(isMenuPagekeyBottom());
    }

    // 페이지 키 - 왼쪽부
    public boolean isMenuPagekeyLeft() {
        return prefs.getBoolean("set_menu_pagekey_left", true);
    }

    public void setMenuPagekeyLeft(boolean value) {
        editor.putBoolean("set_menu_pagekey_left", value);
        editor.commit();
    }

    public void refreshMenuPagekeyLeft() {
        setMenuPagekeyLeft(isMenuPagekeyLeft());
    }

    // 페이지 키 - 투명도
    public float getMenuPagekeyAlpha() {
        return prefs.getFloat("set_menu_pagekey_alpha", 1.0f);
    }

    /**
     * No range is enforced here; any float a caller passes is stored as is.
     */
    public void setMenuPagekeyAlpha(float value) {
        editor.putFloat("set_menu_pagekey_alpha", value);
        editor.commit();
    }

    public void refreshMenuPagekeyAlpha() {
        setMenuPagekeyAlpha(getMenuPagekeyAlpha());
    }

    // 페이지 키 - 두께
    public float getMenuPagekeyThick() {
        return prefs.getFloat("set_menu_pagekey_thick", 0.10f);
    }

    /**
     * Like the alpha, the thickness is stored unchecked.
     */
    public void setMenuPagekeyThick(float value) {
        editor.putFloat("set_menu_pagekey_thick", value);
        editor.commit();
    }

    public void refreshMenuPagekeyThick() {
        setMenuPagekeyThick(getMenuPagekeyThick());
    }

    // 페이지 키 - 동작 방식 - 부드럽게
    public boolean isMenuPagekeySmooth() {
        return prefs.getBoolean("set_menu_pagekey_smooth", true);
    }

    public void setMenuPagekeySmooth(boolean value) {
        editor.putBoolean("set_menu_pagekey_smooth", value);
        editor.commit();
    }

    public void refreshMenuPagekeySmooth() {
        setMenuPagekeySmooth(isMenuPagekeySmooth());
    }

    // 페이지 키 - 동작 방식 - 스크롤
    public boolean isMenuPagekeyScroll() {
        return prefs.getBoolean("set_menu_pagekey_scroll", true);
    }

    public void setMenuPagekeyScroll(boolean value) {
        editor.putBoolean("set_menu_pagekey_scroll", value);
        editor.commit();
    }

    public void refreshMenuPagekeyScroll() {
        setMenuPagekeyScroll(isMenuPagekeyScroll());
    }

    // 시작 - 목록 화면 종류
    public int getMenuListResumeType() {
        return prefs.getInt("set_menu_list_resume_type", 1);
    }

    public void setMenuListResumeType(int value) {
        editor.putInt("set_menu_list_resume_type", value);
        editor.commit();
    }

    public void refreshMenuListResumeType() {
        setMenuListResumeType(getMenuListResumeType());
    }

    // 시작 - 이미지 화면 종류
    public int getMenuImgResumeType() {
        return prefs.getInt("set_menu_img_resume_type", 0);
    }

    public void setMenuImgResumeType(int value) {
        editor.putInt("set_menu_img_resume_type", value);
        editor.commit();
    }

    public void refreshMenuImgResumeType() {
        setMenuImgResumeType(getMenuImgResumeType());
    }

    // 설정 - 초보자 모드 사용 여부: novice until set_tutorial_complete, into which init/AppClass
    // migrates the old set_novice_yn.
    public boolean isNovice() {
        // The stored flag is the inverse of the result: novice means the tutorial is not complete,
        // so an absent key reads as novice.
        return !prefs.getBoolean("set_tutorial_complete", false);
    }

    public void setNovice(boolean value) {
        // Storing !value keeps isNovice() equal to the last value passed here. setNovice(false)
        // marks the tutorial complete.
        editor.putBoolean("set_tutorial_complete", !value);
        editor.commit();
    }

    public void refreshNovice() {
        setNovice(isNovice());
    }

    // 초기화: 모든 값을 지운 뒤 기본값을 다시 저장
    public void resetSettings() {
        // The clear must be committed before the refresh calls. Otherwise the getters would still
        // see the old in-memory values and the refreshes would write them straight back after the
        // clear took effect.
        editor.clear();
        editor.commit();

        // Stores the recent-location defaults with apply(). None of the refresh calls below read
        // these keys.
        resetRecent();

        // Each refresh below finds its key absent and so stores the default computed right now,
        // which fixes derived defaults such as language, charset and page direction at their
        // current values.
        refreshMenuRecentFile();
        refreshSystemLightKeep();
        // With the theme key just cleared, lightSuffix follows the system night mode. Only that
        // theme's brightness keys get stored; the other theme's keys stay absent until first
        // written.
        refreshSystemLightAuto();
        refreshSystemLightValue();
        // After this call the stored locale is the current device language. The charset and
        // page-direction defaults refreshed further down derive from getMenuLocale and therefore
        // from that value.
        refreshMenuLocale();
        refreshMenuLocaleName();
        refreshMenuCharset();
        // The theme key was cleared, so this stores 0 and the app follows the system night mode
        // again.
        refreshMenuTheme();
        refreshMenuListStatusbar();
        refreshMenuListQuickfab();
        refreshMenuListPathview();
        refreshMenuImgFullscreen();
        refreshMenuImg2pageline();
        refreshMenuImgVpageline();
        // Both hardware-button sets are stored as empty sets.
        refreshHardbtnNext();
        refreshHardbtnPrev();
        refreshMenuListSort();
        refreshMenuListMode();
        refreshMenuGridColumn();
        refreshMenuGridTextVisible();
        refreshMenuGridSquareCell();
        refreshMenuGridBackground();
        refreshMenuCacheThumbSize();
        refreshMenuCacheBookPeriod();
        refreshImgFitscreen();
        refreshImgPageDirectionVertical();
        // Stores true unless the language stored above is "ja".
        refreshImgPageDirectionRight();
        refreshImgOrientSensorYn();
        refreshImgOrientSensorLock();
        refreshImgPagemodeDefault();

        refreshImgCropYn();
        refreshImgCropAuto();
        refreshImgCropDual();
        // Writes all five ratio keys with their per-index defaults.
        refreshImgCropRatio();
        refreshImgCropAutoPadV();
        refreshImgCropAutoPadH();

        refreshImgPageColor();
        refreshImgFilterGrayYn();
        refreshImgFilterContrastYn();
        refreshImgFilterUpscaleYn();
        // Stores the API-level default from getDefaultUpscaleMode.
        refreshImgFilterUpscaleMode();
        refreshImgFilterSharpYn();
        refreshImgFilterSharpLevel();
        refreshImgFilterInvertYn();
        refreshImgPaddingYn();
        refreshImgPaddingRatio();

        refreshImgDoubleTapMode();
        refreshImgDoubleTapScale();
        refreshImgSlideChapter();

        refreshMenuPagekeyUse();
        refreshMenuPagekeyReserve();
        refreshMenuPagekeyFix();
        refreshMenuPagekeyType();
        refreshMenuPagekeyBottom();
        refreshMenuPagekeyLeft();
        refreshMenuPagekeyAlpha();
        refreshMenuPagekeyThick();
        refreshMenuPagekeySmooth();
        refreshMenuPagekeyScroll();

        refreshMenuListResumeType();
        refreshMenuImgResumeType();

        // Stores set_tutorial_complete as false, so a reset brings novice mode back.
        refreshNovice();
    }
}
