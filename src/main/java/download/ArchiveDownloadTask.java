package download;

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

/**
 * Copies an archive from a network host into the work folder ("<unzip>/<size>_<name>"), then
 * opens the local copy by its compression type on the main thread: 25 and 26 read it from an SMB
 * host (storages 2 and 5), 27 from the FTP host (storage 3). A copy already complete (same size)
 * is reused. The loading bar shows meanwhile; a failed copy shows an error and is deleted.
 */
public class ArchiveDownloadTask implements Runnable {
    public final ImgActivity activity;
    public final model.ListDirItem item;
    public final int kind;

    public ArchiveDownloadTask(ImgActivity activity, model.ListDirItem item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingBar.setVisibility(View.VISIBLE);
            }
        });
        final File local = new File(AppStorage.getWorkPath(activity) + item.size + "_" + item.name);
        boolean done = local.exists() && local.length() == item.size;
        if (!done) {
            try {
                local.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(local), 65536);
                if (kind == 27) {
                    done = AppConfig.getInstance().getSecondaryClient().retrieveFile(item.url, out);
                    out.close();
                } else {
                    InputStream in = new SmbFile(item.url, AppConfig.getInstance().getSmbAuth()).getInputStream();
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                    done = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                done = false;
            }
            if (!done) {
                local.delete();
            }
        }
        final boolean copied = done;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingBar.setVisibility(View.GONE);
                if (activity.isFinishing()) {
                    return;
                }
                if (!copied) {
                    Toast.makeText(activity, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                    return;
                }
                item.url = local.getPath();
                common.ViewerUtils.prepareLocal(item);
                activity.openByCompressType(item);
            }
        });
    }
}
