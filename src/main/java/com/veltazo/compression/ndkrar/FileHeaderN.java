/*
 * Immutable record of one archive entry, returned by the native header-listing calls and read by
 * RarArchive to choose between its solid and non-solid extraction calls.
 */
package com.veltazo.compression.ndkrar;

public class FileHeaderN {
    private final String hdName;
    private final long hdPos;
    private final boolean hdEncrypted, hdSolid, hdDirectory;

    public FileHeaderN(String hdName, long hdPos, boolean hdEncrypted, boolean hdSolid, boolean hdDirectory) {
        this.hdName = hdName;
        this.hdPos = hdPos;
        this.hdEncrypted = hdEncrypted;
        this.hdSolid = hdSolid;
        this.hdDirectory = hdDirectory;
    }

    public String getHeaderName() {
        return hdName;
    }

    public long getHeaderPos() {
        return hdPos;
    }

    public boolean isEncrypted() {
        return hdEncrypted;
    }

    public boolean isSolid() {
        return hdSolid;
    }

    public boolean isDirectory() {
        return hdDirectory;
    }

    /**
     * Returns the same stored name as getHeaderName; no other form of the name is kept.
     */
    public String getFileNameAuto() {
        return hdName;
    }
}
