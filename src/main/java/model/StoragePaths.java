/*
 * The primary shared storage: its root path and its volume id, the last segment of that root
 * ("0" for /storage/emulated/0), which checkAccess maps to the SAF volume "primary".
 */
package model;

import android.os.Environment;

public class StoragePaths {
    public static String internalRoot = Environment.getExternalStorageDirectory().getPath();
    public static String internalVolumeId = internalRoot.substring(internalRoot.lastIndexOf("/") + 1);
}
