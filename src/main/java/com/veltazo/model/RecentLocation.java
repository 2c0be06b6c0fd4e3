package com.veltazo.model;

/**
 * The last place worked in: path, file name, storage type and host key, as AppSettings keeps it.
 */
public class RecentLocation {

    final String path;
    final String file;
    final int storageType;
    final int hostKey;

    public RecentLocation(String path, String file, int storageType, int hostKey) {
        this.path = path;
        this.file = file;
        this.storageType = storageType;
        this.hostKey = hostKey;
    }

    // The path of the recent location, shown as the host address in the recent-host dialog.
    public String getHostAddress() {
        return path;
    }

    public String getFileName() {
        return file;
    }

    public int getStorageType() {
        return storageType;
    }

    public int getHostKey() {
        return hostKey;
    }
}
