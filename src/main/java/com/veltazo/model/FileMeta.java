package com.veltazo.model;

/**
 * Simple data holder for the values of a file entry.
 */
public class FileMeta {
    public String name = null;

    public String path = null;

    public String mimeType = null;

    public String checksum = null;

    public long totalBytes;

    public long lastModified;

    public int pageCount;

    public int width;

    public int height;

    public int state;

    public int rotation;
}
