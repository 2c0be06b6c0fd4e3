/*
 * Sizes and loads the reader's bottom banner for a width in dp. loadForWidth destroys any banner
 * the reader still holds, reserves the banner height in the ad row and pads the page-button layer
 * by the same amount, then creates an AdBannerView, attaches a listener and starts the load. The
 * listener keeps a failure counter in shared preferences and, on failure, gives the reserved space
 * back to the pages. chooseSize turns the reader's adSize mode and the width into the AdSize used
 * for both the reserved height and the banner.
 */
package ads;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;

import dialog.AdBannerView;

import hashing.HashCache;

/**
 * The reader's bottom banner, the counterpart of ListActivity.loadAd: sized by the screen width and
 * the ad size mode, loaded into img_layout_ad_bottom. A failed load counts up
 * "ad_fail_count_admob" in "basedata"; a loaded ad resets it.
 */
public class AdManager {
    /**
     * Typed as Object and cast back to ImgActivity in loadForWidth; the constructor only accepts
     * an ImgActivity, so the cast holds.
     */
    public final Object activity;
    public final ImgActivity owner;
    /**
     * Set before any early return, so the last width asked for is kept even when no banner is
     * shown.
     */
    public int currentWidthDp;

    public AdManager(ImgActivity activity, ImgActivity owner) {
        this.activity = activity;
        this.owner = owner;
    }

    public void loadForWidth(int widthDp) {
        final ImgActivity reader = (ImgActivity) activity;
        currentWidthDp = widthDp;
        // In-app users get no banner, and this return and the ones below leave any earlier banner
        // and padding as they were.
        if (reader.inAppUser) {
            return;
        }
        View container = reader.findBindingView(R.id.img_layout_ad_bottom);
        if (!(container instanceof LinearLayout)) {
            return;
        }
        final LinearLayout layout = (LinearLayout) container;
        // The old banner is destroyed before a new one is made, so the reader holds at most one
        // live banner.
        if (reader.adBannerView != null) {
            reader.adBannerView.destroy();
            reader.adBannerView = null;
        }
        AdSize size = chooseSize(reader, widthDp);
        // The banner height in dp becomes pixels for this display, e.g. 50 dp at density 3.0 gives
        // 150 px, and the row's minimum height is its top padding plus that.
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.getHeight(), reader.getResources().getDisplayMetrics());
        layout.setMinimumHeight(layout.getPaddingTop() + heightPx);
        // The page-button layer ends where the ad row begins
        final View softLayout = reader.findBindingView(R.id.img_soft_layout);
        softLayout.setPadding(0, 0, 0, layout.getMinimumHeight());
        // Ads are only loaded when the package checksum matches a known build
        String checksum = HashCache.hash(reader.getApplicationContext().getPackageName()
                + reader.getResources().getString(R.string.chksum_v3));
        if (!checksum.equals("b69d2d3d6b04d5612aa55654f1bb3ac45a3b44807749ed7c0fb6f41e8210525e")
                && !checksum.equals("72f99484398f47eb32172531eae373091769a4b24a2a382dfc855574f40eb064")) {
            return;
        }
        AdBannerView adView = new AdBannerView(reader);
        // Clears whatever the row showed before, so only the new banner sits in it.
        layout.removeAllViews();
        layout.addView(adView);
        adView.setup(size, "ERRPMof2pZgQviW3oDTJSCcAPUEffGHYEompTZT3HljuBByAYwRKZ8pUjH3lEgP3");
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                SharedPreferences prefs = reader.getSharedPreferences("basedata", 0);
                prefs.edit().putInt("ad_fail_count_admob", 0).apply();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                SharedPreferences prefs = reader.getSharedPreferences("basedata", 0);
                prefs.edit().putInt("ad_fail_count_admob", prefs.getInt("ad_fail_count_admob", 0) + 1).apply();
                // A failed load collapses the row and drops the page layer's bottom padding, so
                // pages take the full height again.
                layout.setMinimumHeight(0);
                softLayout.setPadding(0, 0, 0, 0);
            }
        });
        adView.load();
        reader.adBannerView = adView;
    }

    public static AdSize chooseSize(ImgActivity reader, int widthDp) {
        // A width under 10 dp, such as 0 before a layout pass, gets the standard 320 by 50 banner.
        if (widthDp < 10) {
            return AdSize.BANNER;
        }
        int mode = reader.adSize;
        if (mode == 0) {
            return widthDp < 600 ? AdSize.BANNER : AdSize.FULL_BANNER;
        }
        if (mode == 1) {
            // Mode 1 spans the full width, 56 dp tall below 600 dp and 64 dp from 600 dp up.
            return new AdSize(widthDp, widthDp < 600 ? 56 : 64);
        }
        // Other modes take the adaptive height only when it is positive and below the cap: at 400
        // dp an adaptive 50 stays 50, while 62 becomes the 58 cap.
        AdSize adaptive = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(reader, widthDp);
        int maxHeight = widthDp <= 550 ? 58 : 64;
        if (adaptive.getHeight() > 0 && adaptive.getHeight() < maxHeight) {
            return new AdSize(widthDp, adaptive.getHeight());
        }
        return new AdSize(widthDp, maxHeight);
    }
}
