/*
 * Stores app settings in a private SharedPreferences file named "basedata" through typed getters
 * and setters, each tied to one fixed key and a default used when the key is unset. Remote config
 * flags, release and licence info, rating counters and a sort flag all share this one store. Every
 * write goes through the single Editor made in the constructor. Each setter commits that Editor,
 * except incrementBookCount, which applies it. shouldShowRating combines the stored book count
 * with the device language to decide when to prompt for a rating.
 */
package com.veltazo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltazo.archive.ScreenUtils;

public class AppPrefs {
    final SharedPreferences           prefs;
    /**
     * One Editor is reused by every setter, so edits staged by any method are written together on
     * the next commit or apply.
     */
    final SharedPreferences.Editor    editor;


    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("basedata", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    // config -----------------------
    public boolean  isSoftkeyWallUse() {
        return prefs.getBoolean("remote_config_softkey_wall_use", false);
    }
    public void     setSoftkeyWallUse(boolean v) {
        editor.putBoolean("remote_config_softkey_wall_use", v);
        // commit writes to disk synchronously before returning, so a read right after sees the new
        // value.
        editor.commit();
    }
    /**
     * Unset ratio reads as 100.
     */
    public int      getSoftkeyWallRatio() {
        return prefs.getInt("remote_config_softkey_wall_percent", 100);
    }
    public void     setSoftkeyWallRatio(int v) {
        editor.putInt("remote_config_softkey_wall_percent", v);
        editor.commit();
    }
    public boolean  isMediation() {
        return prefs.getBoolean("remote_config_mediation", false);
    }
    public void     setMediation(boolean v) {
        editor.putBoolean("remote_config_mediation", v);
        editor.commit();
    }
    public boolean  isAdsizeCheck() {
        return prefs.getBoolean("remote_config_adsize_check", false);
    }
    public void     setAdsizeCheck(boolean v) {
        editor.putBoolean("remote_config_adsize_check", v);
        editor.commit();
    }
    public int      getTimerSwitch() {
        return prefs.getInt("remote_config_timer_switch", 0);
    }
    public void     setTimerSwitch(int v) {
        editor.putInt("remote_config_timer_switch", v);
        editor.commit();
    }
    /**
     * Reads the key "remote_config_timer_sec", not a key matching the method name; the default is
     * 100.
     */
    public int      getTimerSecImg() {
        return prefs.getInt("remote_config_timer_sec", 100);
    }
    public void     setTimerSecImg(int v) {
        editor.putInt("remote_config_timer_sec", v);
        editor.commit();
    }
    // remote info ---------------------
    public void     setReleaseInfo(int releaseCode, String releaseName, String langKo, String langEn) {
        editor.putInt("remote_info_release_code", releaseCode);
        editor.putString("remote_info_release_name", releaseName);
        editor.putString("remote_info_release_lang_ko", langKo);
        editor.putString("remote_info_release_lang_en", langEn);
        editor.commit();
    }
    public int      getReleaseCode() {
        return prefs.getInt("remote_info_release_code", 0);
    }
    public String   getReleaseName() {
        return prefs.getString("remote_info_release_name", "");
    }
    public String   getReleaseLangKo() {
        return prefs.getString("remote_info_release_lang_ko", "");
    }
    public String   getReleaseLangEn() {
        return prefs.getString("remote_info_release_lang_en", "");
    }
    // licence info ------------------
    public void     setLicenceInfo(int expireCode, int blockCode, int updateCode, boolean chngYN, String chngMsg, String chngUrl) {
        editor.putInt("remote_check_licence_expireCode", expireCode);
        editor.putInt("remote_check_licence_blockCode", blockCode);
        // The getter reads back this exact key spelling, so the two must be changed together.
        editor.putInt("remote_check_licence_undateCode", updateCode);
        editor.putBoolean("remote_check_licence_chngYN", chngYN);
        editor.putString("remote_check_licence_chngMsg", chngMsg);
        editor.putString("remote_check_licence_chngUrl", chngUrl);
        editor.commit();
    }
    public int      getLicenceExpireCode() {
        return prefs.getInt("remote_check_licence_expireCode", 0);
    }
    public int      getLicenceBlockCode() {
        return prefs.getInt("remote_check_licence_blockCode", 0);
    }
    public int      getLicenceUpdateCode() {
        return prefs.getInt("remote_check_licence_undateCode", 0);
    }
    public boolean  isLicenceChanged() {
        return prefs.getBoolean("remote_check_licence_chngYN", false);
    }
    public String   getLicenceChangeMsg() {
        return prefs.getString("remote_check_licence_chngMsg", "");
    }
    public String   getLicenceChangeUrl() {
        return prefs.getString("remote_check_licence_chngUrl", "");
    }
    // data ------------------
    public int      getBookCount() {
        return prefs.getInt("base_bookcnt", 0);
    }
    /**
     * Returns the new count, for example 5 when the stored value was 4; apply updates the
     * in-memory value at once and writes to disk in the background.
     */
    public int      incrementBookCount() {
        int bookCount = this.getBookCount() + 1;
        editor.putInt("base_bookcnt", bookCount);
        editor.apply();
        return bookCount;
    }
    public int      getUserFeedback() {
        return prefs.getInt("rat_user_feedback", 0);
    }
    public void     setUserFeedback(int userFeedback) {
        editor.putInt("rat_user_feedback", userFeedback);
        editor.commit();
    }
    public int      getLaterCount() {
        return prefs.getInt("rat_later_count", 0);
    }
    /**
     * Same read-plus-one pattern as the book count, but committed synchronously and with no value
     * returned.
     */
    public void     incrementLaterCount(){
        int laterCount = getLaterCount() + 1;
        editor.putInt("rat_later_count", laterCount);
        editor.commit();
    }
    /**
     * True when the book count is above a per-language threshold and a multiple of 5. For "ja"
     * (threshold 5), 5 gives false and 10 gives true; for "ko" (threshold 0), 5 is already true
     * while 0 is false; other languages first get true at 20.
     */
    public boolean  shouldShowRating(Context context) {
        int bookCount = getBookCount();
        int openThreshold;

        String language = ScreenUtils.getLanguage(context);
        if (language.equals("ko")) {
            openThreshold = 0;
        } else if (language.equals("ja")) {
            openThreshold = 5;
        } else {
            openThreshold = 15;
        }

        if (bookCount > openThreshold && bookCount % 5 == 0) {
            return true;
        }
        return false;
    }

    public boolean isSortErrorV8() {
        return prefs.getBoolean("is_sort_error_v8", false);
    }

    public void setSortErrorV8(boolean v) {
        editor.putBoolean("is_sort_error_v8", v);
        editor.commit();
    }
}
