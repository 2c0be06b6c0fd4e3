/*
 * Listener of a list banner. A loaded banner shows its container; a failed one empties the
 * container and gives back the height reserved for it.
 */
package listui;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import com.veltazo.comicscreen.ListActivity;

import core.ChkSettingsHelper;

public class AdLoadListener extends AdListener {
    public final ListActivity activity;
    public final ChkSettingsHelper settings;
    public final LinearLayout layout;

    public AdLoadListener(ListActivity activity, ChkSettingsHelper settings, LinearLayout layout) {
        this.activity = activity;
        this.settings = settings;
        this.layout = layout;
    }

    @Override
    public void onAdLoaded() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        layout.removeAllViews();
        layout.setMinimumHeight(0);
    }
}
