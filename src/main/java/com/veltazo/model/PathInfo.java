package com.veltazo.model;

/**
 * The app's storage roots, each ending in "/": thumbnails, extracted archives, cached archive
 * pages and cached remote images.
 */
public class PathInfo {

    public String thumbDir;
    public String archiveDir;
    public String zipDir;
    public String imageDir;

    public PathInfo(String basePath, String cachePath, String thumbnailPath, String workPath) {
        this.imageDir = basePath;
        this.zipDir = cachePath;
        this.thumbDir = thumbnailPath;
        this.archiveDir = workPath;
    }
}
