package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's banner listener; every callback does nothing unless
 * overridden.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
