package com.veltazo.init;

import java.util.HashMap;

/**
 * Process-wide state shared by the file tools: the SAF tree grants, keyed by storage-root path
 * (e.g. "/storage/1234-ABCD") with the granted tree URI as value, and the largest image side
 * the viewer renders.
 */
public class AppState {

    private static AppState instance;

    private final HashMap<String, String> treeUriMap = new HashMap<String, String>();
    private int maxSize = 4096;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public HashMap<String, String> getTreeUriMap() {
        return treeUriMap;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
