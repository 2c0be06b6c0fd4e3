/*
 * Asks the Android media scanner to index a file or directory as soon as it is constructed. In
 * recursive mode scanDirectory walks the whole tree, requests one scan per regular file, and hands
 * empty or unlistable directories to scanEmptyDirectory. Otherwise scanRoot scans a lone file, or
 * a directory only when it is empty. Scan requests are asynchronous, so construction returns
 * before indexing finishes.
 */
package com.veltazo.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.veltazo.model.SafFile;

import java.io.File;
import java.io.IOException;

// to scan directory for media store.
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context _context, SafFile targetDir, boolean isRecursion) {
        context = _context;
        if (isRecursion) {
            scanDirectory(targetDir);
        } else {
            scanRoot(targetDir);
        }
    }

    public void scanDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();

            // listFiles() returns null when the directory cannot be read, and that case is handled
            // the same way as an empty directory.
            if (list == null || list.length==0) {
                scanEmptyDirectory(dir);
            } else {
                for (int i = 0; i < list.length; i++) {
                    // Call it self
                    if (list[i].isDirectory()) {
                        scanDirectory(list[i]);
                    } else {
                        scanFile(list[i]);
                    }
                }
            }
        } else {
            scanFile(dir);
        }
    }

    public void scanFile(File file) {
        MediaScannerConnection.scanFile(context,
            new String[]{file.getPath()},
            null,
            null
        );
    }

    // Scans a temporary file inside the empty directory, then deletes it and scans its path again.
    public void scanEmptyDirectory(File file) {
        try {
            // The prefix ".tmp" meets the three-character minimum of createTempFile, and the empty
            // suffix adds nothing after the generated part. An IOException means nothing is
            // scanned.
            final File tmp = File.createTempFile(".tmp", "", file);

            MediaScannerConnection.scanFile(context,
                    new String[]{tmp.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            tmp.delete();
                            MediaScannerConnection.scanFile(context,
                                new String[]{tmp.getPath()},
                                null,
                                null
                            );
                        }
                    }
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void scanRoot(SafFile safFile) {
        if (safFile.isDirectory()) {
            File[] fs = ((File) safFile).listFiles();
            // In this mode a directory that is not empty gets no scan at all.
            if (fs == null || fs.length == 0) {
                scanEmptyDirectory(safFile);
            }
        } else {
            scanFile(safFile);
        }
    }
}
