package com.veltazo.model;

/**
 * Simple data holder for the values of a file entry.
 */
public class FileMeta {
    public String name = null;

    public String path = null;

    public String parentPath = null;

    public String thumbUrl = null;

    public long totalBytes;

    public long lastModified;

    public int fileType;

    public int storage;

    public int hostKey;

    public int seq;

    public int rotation;
}
