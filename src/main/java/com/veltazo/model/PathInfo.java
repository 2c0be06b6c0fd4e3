package com.veltazo.model;

/**
 * The app's storage roots that FileEntry builds thumbnail, extract and cache paths from. Each
 * ends in "/": thumbDir holds thumbnails ("zip/<size>", "<thumb size>/<size>_<name>"),
 * archiveDir the extracted archives ("<size>"), zipDir the cached archive pages
 * ("<size>/<name>/") and imageDir the cached remote images (FileUtils.buildCachePath).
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
