package com.veltazo.model;

/**
 * Immutable holder for an index and three related strings.
 */
public class Tagged {

    public final int index;
    public final String title;
    public final String url;
    public final String localPath;

    public Tagged(int index, String title, String url, String localPath) {
        this.index = index;
        this.title = title;
        this.url = url;
        this.localPath = localPath;
    }
}
