package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config, a service that can't be had here: it holds no fetched
 * values, so every key answers the empty string, as the real client does for an unknown key.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
