package com.veltazo.init;

import android.content.Context;

/**
 * The app's own folders, each returned with a trailing "/": the thumbnails under the files folder,
 * the page caches, extracted archives and capture files under the cache folder.
 */
public class AppStorage {

    /** Root of the gallery index thumbnails ("index/" below it). */
    public static String getStoragePath(Context context) {
        return context.getFilesDir().getPath() + "/";
    }

    /** Cached remote images (PathInfo.imageDir). */
    public static String getBasePath(Context context) {
        return context.getCacheDir().getPath() + "/single/";
    }

    /** Cached archive pages, "<size>/<name>/" below it (PathInfo.zipDir). */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getPath() + "/solid/";
    }

    /** List thumbnails (PathInfo.thumbDir). */
    public static String getThumbnailPath(Context context) {
        return context.getFilesDir().getPath() + "/thumb/";
    }

    /** Extracted archives, "<size>" below it, and copies of network books (PathInfo.archiveDir). */
    public static String getWorkPath(Context context) {
        return context.getCacheDir().getPath() + "/unzip/";
    }

    /** Staging root where an archive is extracted before it moves into the page cache. */
    public static String getRootDir(Context context) {
        return context.getCacheDir().getPath() + "/";
    }

    /** Work files of the capture dialog. */
    public static String getAppDir(Context context) {
        return context.getCacheDir().getPath() + "/capture/";
    }
}
