package listener;

import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.veltazo.comicscreen.ImgActivity;

/**
 * Success listener of the reader's consent update request (kind 14, made for non-paying users when
 * the remote GDPR flag is on). It stores the consent status in "basedata" ("ad_consent_status")
 * and, once ads may be requested, reloads the reader's banner for the current width; while
 * consent is still required or unknown the banner is left as it is.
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
        prefs.edit().putInt("ad_consent_status", consentInformation.getConsentStatus()).apply();
        if (activity.isFinishing() || activity.inAppUser || !consentInformation.canRequestAds()) {
            return;
        }
        if (activity.smallestWidthHelper != null) {
            activity.smallestWidthHelper.loadForWidth(activity.getResources().getConfiguration().smallestScreenWidthDp);
        }
    }
}
