/*
 * Runs off the main thread and makes a readable local copy of a network book. fetch picks the
 * source by storage value: 3 goes through the shared host client of ViewerState, 4 reads a content
 * uri, and any other value reads over SMB with the app's SMB login. run shows the loading bar
 * first, copies, then on the main thread either reports the failure or points the item at the copy
 * and reopens it. fetch locks on the class, so only one copy runs at a time across all callers.
 */
package download;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.veltazo.comicscreen.ImgActivity;
import com.veltazo.comicscreen.R;
import com.veltazo.init.AppConfig;
import com.veltazo.init.AppStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFile;

import org.apache.commons.compress.utils.IOUtils;

import viewer.ViewerState;

/**
 * Copies the reader's network archive into the work folder, then opens the local copy on the main
 * thread; a failed copy shows an error and, for the reader's own book, closes the reader.
 */
public class ArchiveDownloadTask implements Runnable {
    public final ImgActivity activity;
    /**
     * Changed in place on success: its url is replaced with the local copy's path before it is
     * reopened.
     */
    public final model.ListDirItem item;
    public final int kind;

    public ArchiveDownloadTask(ImgActivity activity, model.ListDirItem item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    /**
     * Copies the file as "<work>/<size>_<name>" unless a copy of that size is there; null on failure.
     * Synchronized: the thumbnail slots and the reader share the FTP client.
     */
    public static synchronized File fetch(Context context, int storage, String url, String contentUri, long size, String name) {
        // The size is part of the file name, so a remote file whose size changed gets a new copy
        // rather than the old one; size 1048576 and name a.zip give "<work>1048576_a.zip".
        File local = new File(AppStorage.getWorkPath(context) + size + "_" + name);
        if (local.exists() && local.length() == size) {
            return local;
        }
        boolean done;
        try {
            // The mkdirs result is ignored; if the folder can't be made, the FileOutputStream
            // throws and the catch below reports failure.
            local.getParentFile().mkdirs();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(local), 65536);
            // The FTP path takes its success from retrieveFile's boolean, while the stream paths
            // count as done once the copy returns without throwing.
            if (storage == 3) {
                done = ViewerState.getInstance().refreshHost().retrieveFile(url, out);
            } else {
                InputStream in = storage == 4 ? context.getContentResolver().openInputStream(Uri.parse(contentUri))
                        : new SmbFile(url, AppConfig.getInstance().getSmbAuth()).getInputStream();
                IOUtils.copy(in, out);
                in.close();
                done = true;
            }
            // Closing flushes the 64 KiB buffer, so the file is complete only after this line.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            done = false;
        }
        if (!done) {
            // The partial file is removed so it can't be found on a later call or fill the work
            // folder.
            local.delete();
        }
        return done ? local : null;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingBar.setVisibility(View.VISIBLE);
            }
        });
        // This is the slow part, and it runs on the calling thread, not the UI thread.
        final File local = fetch(activity, item.storage, item.url, item.contentUri, item.size, item.name);
        final boolean done = local != null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingBar.setVisibility(View.GONE);
                // The bar is hidden first, so it doesn't stay up when a closing reader skips the
                // rest.
                if (activity.isFinishing()) {
                    return;
                }
                if (!done) {
                    Toast.makeText(activity, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                    // Reference check: the reader is closed only when the failed item is the book
                    // it is showing; for other items the toast alone is shown.
                    if (item == activity.listDirItem) {
                        activity.finishWithResult();
                    }
                    return;
                }
                item.url = local.getPath();
                common.ViewerUtils.prepareLocal(item);
                activity.openByCompressType(item);
            }
        });
    }
}
