/*
 * Runs after the consent information refreshes. It always stores the new consent status in the
 * "basedata" preferences. Then, unless the reader is finishing, the user is an in-app user, or ads
 * may not be requested, it asks the smallest-width helper to load the banner for the current
 * smallestScreenWidthDp.
 */
package listener;

import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.veltazo.comicscreen.ImgActivity;

/**
 * Success listener of the reader's consent update: stores "ad_consent_status" and reloads the
 * banner once ads may be requested.
 */
public class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final int kind;
    public final ConsentInformation consentInformation;
    public final ImgActivity activity;

    public ConsentUpdateListener(int kind, ConsentInformation consentInformation, ImgActivity activity) {
        this.kind = kind;
        this.consentInformation = consentInformation;
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        SharedPreferences prefs = activity.getSharedPreferences("basedata", 0);
        // The status is written before the early return below, so it is kept even when no banner
        // is loaded.
        prefs.edit().putInt("ad_consent_status", consentInformation.getConsentStatus()).apply();
        if (activity.isFinishing() || activity.inAppUser || !consentInformation.canRequestAds()) {
            return;
        }
        // When the helper is null, nothing is loaded and no error is raised.
        if (activity.smallestWidthHelper != null) {
            activity.smallestWidthHelper.loadForWidth(activity.getResources().getConfiguration().smallestScreenWidthDp);
        }
    }
}
