package com.veltazo.model;

/**
 * One entry of a file listing, read field by field by FileEntry's list-row constructor.
 */
public interface ItemSource {

    String getName();

    String getUrl();

    boolean isFile();

    String getParent();

    long getFileSize();

    int getFileType();

    int getStorage();

    int getSeq();
}
