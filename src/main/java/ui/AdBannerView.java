/*
 * A list banner: an AdMob AdView set up with a size and the list's ad-unit string, as stored.
 */
package ui;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerView extends AdView {

    public AdBannerView(Context context) {
        super(context);
    }

    public void setup(AdSize size, String unitId) {
        setAdSize(size);
        setAdUnitId(unitId);
    }

    public void setListener(AdListener listener) {
        setAdListener(listener);
    }

    public void load() {
        loadAd(new AdRequest.Builder().build());
    }
}
