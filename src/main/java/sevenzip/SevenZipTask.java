/*
 * Reads a 7z archive from a content uri or a file path and writes each picture entry into a folder
 * under the work path. The folder is named by the archive's byte size. The page paths are then
 * sorted and posted to callback through a Handler on the main looper, so the callback runs on the
 * main thread whichever thread runs this task. A page file already present with the entry's size
 * is reused instead of being written again, and any IOException ends the run with the error
 * message.
 */
package sevenzip;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.veltazo.comicscreen.R;
import com.veltazo.file.NaturalOrderComparator;
import com.veltazo.init.AppStorage;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Opens a 7z archive for the reader: its blocks are solid, so every picture is extracted once into
 * "<unzip>/<size>/". The callback gets what 0 with the page files in obj, or what 1 with arg1.
 */
public class SevenZipTask implements Runnable {
    /**
     * A value of 4, together with a non-empty contentUri, reads the archive through the content
     * resolver; any other case opens url as a file path.
     */
    public final int storage;
    public final String url;
    public final String contentUri;
    /**
     * The archive's byte size, used as the extraction folder's name.
     */
    public final long size;
    public final Handler.Callback callback;

    public SevenZipTask(int storage, String url, String contentUri, long size, Handler.Callback callback) {
        this.storage = storage;
        this.url = url;
        this.contentUri = contentUri;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        Context context = appcore.AppContextHolder.getContext();
        // Messages sent through this handler reach callback on the main thread.
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        // For a size of 1048576, the folder is the work path followed by "1048576/".
        File folder = new File(AppStorage.getWorkPath(context) + size + "/");
        final ArrayList<String> pages = new ArrayList<>();
        SevenZFile archive = null;
        ParcelFileDescriptor pfd = null;
        try {
            folder.mkdirs();
            if (storage == 4 && contentUri != null && !contentUri.isEmpty()) {
                // The descriptor is kept in pfd so that finally can close it once the archive,
                // which reads through it, is closed.
                pfd = context.getContentResolver().openFileDescriptor(Uri.parse(contentUri), "r");
                archive = new SevenZFile(new FileInputStream(pfd.getFileDescriptor()).getChannel());
            } else {
                archive = new SevenZFile(new File(url));
            }
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            // Each getNextEntry call moves to the next entry, and archive.read then returns that
            // entry's data.
            while ((entry = archive.getNextEntry()) != null) {
                if (entry.isDirectory() || !com.veltazo.archive.FileUtils.isImageName(entry.getName())) {
                    continue;
                }
                // Backslashes become slashes, so a name such as "ch1\p1.jpg" lands in a "ch1"
                // subfolder.
                File target = new File(folder, entry.getName().replace('\\', '/'));
                // An entry whose canonical path falls outside the folder, such as "../p1.jpg", is
                // skipped, so nothing is written outside it.
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    continue;
                }
                // A missing file, or one whose length differs from the entry's size (such as a
                // partly written copy), is written again.
                if (!target.exists() || target.length() != entry.getSize()) {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    int read;
                    while ((read = archive.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                }
                // Reused files and newly written ones are listed alike.
                pages.add(target.getPath());
            }
            final NaturalOrderComparator names = new NaturalOrderComparator();
            Collections.sort(pages, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return names.compareNames(a, b);
                }
            });
            // what is 1 when no picture was found and 0 otherwise; obj holds the list in both
            // cases.
            Message message = handler.obtainMessage(pages.isEmpty() ? 1 : 0, pages);
            message.arg1 = pages.isEmpty() ? R.string.error_msg2 : 0;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage(1);
            message.arg1 = R.string.error_msg2;
            handler.sendMessage(message);
        } finally {
            try {
                if (archive != null) {
                    archive.close();
                }
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
