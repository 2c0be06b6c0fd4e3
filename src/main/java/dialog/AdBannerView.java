package dialog;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A banner ad view as the list and the reader use it; setup passes the ad-unit string on as given.
 */
public class AdBannerView extends AdView {

    public AdBannerView(Context context) {
        super(context);
    }

    public void setup(AdSize size, String adUnitId) {
        setAdSize(size);
        setAdUnitId(adUnitId);
    }

    public void setListener(AdListener listener) {
        setAdListener(listener);
    }

    public void load() {
        loadAd(new AdRequest.Builder().build());
    }
}
