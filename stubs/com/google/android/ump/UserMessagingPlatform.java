package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for the User Messaging Platform's entry point: one consent state per process.
 */
public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }
}
