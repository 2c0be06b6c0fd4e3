package com.veltazo.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the storage volumes under the storage root ("/storage"): folders other than the primary
 * storage's "emulated" and its "self" link.
 */
public class StorageDirFilter implements FileFilter {

    @Override
    public boolean accept(File target) {
        if (!target.isDirectory()) {
            return false;
        }
        String name = target.getName();
        return !name.equals("emulated") && !name.equals("self");
    }
}
