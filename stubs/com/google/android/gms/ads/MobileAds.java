package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's entry point; initialising does nothing, as there is no SDK.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
