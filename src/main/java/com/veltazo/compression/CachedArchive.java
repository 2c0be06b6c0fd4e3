package com.veltazo.compression;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import app.stream.bc;

import com.a.b.c.b_2;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.compression.network.NetworkVolumeManager;
import com.veltazo.compression.remote.SourceFactory;
import com.veltazo.compression.remote.VolumeSource;
import com.veltazo.compression.remote.VolumeStream;
import com.veltazo.init.AppContext;
import com.veltazo.model.PathHandle;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Archive reader whose header bytes can be cached per archive length, so sources other than a
 * local b_2 skip re-reading the header on reopen.
 */
public class CachedArchive extends com.a.b.a_2 {
    private final long length;
    private boolean errorShown;

    public CachedArchive(File file) {
        super(new b_2(file), null);
        length = file.length();
    }

    public CachedArchive(bc file) {
        super(new NetworkVolumeManager(file), null);
        length = file.D();
    }

    public CachedArchive(bc file, com.a.b.b_2 unpackListener) {
        super(new NetworkVolumeManager(file), unpackListener);
        length = file.D();
    }

    public CachedArchive(PathHandle file, long length, int mode) {
        super(new SourceFactory(file, length, mode), null);
        this.length = length;
    }

    public CachedArchive(PathHandle file, long length, int mode, com.a.b.b_2 unpackListener) {
        super(new SourceFactory(file, length, mode), unpackListener);
        this.length = length;
    }

    @Override
    public void b() {
        // Local files take the base path directly; every other source goes through the cached
        // header.
        if (k() instanceof b_2)
            super.b();
        else
            restoreHeader(length);
    }

    private void restoreHeader(long length) {
        Context context = AppContext.getContext();
        SharedPreferences prefs = FileUtils.getChannelPrefs(context, length);
        // First open: parse normally, then store the header only if parsing succeeded and produced
        // bytes.
        if (!prefs.contains("head_arry")) {
            super.b();
            if (n() && m() != null) {
                String encoded = Base64.encodeToString(m(), Base64.NO_WRAP);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("head_arry", encoded);
                editor.apply();
            }
        } else {
            // Cache hit: feed the stored header to the base class; if it does not parse, fall back
            // to a full read, which stores a fresh copy only when "head_arry" is absent.
            super.a(Base64.decode(prefs.getString("head_arry", ""), Base64.NO_WRAP));
            if (!n())
                b();
        }
    }

    @Override
    public synchronized void a(com.a.b.e.g entry, OutputStream dataOut, String archivePath,
                                boolean forcePassword) {
        // Remote volumes may be left sitting at the entry's header offset, so its h() bytes are
        // consumed before the base extraction runs.
        if (super.l() instanceof VolumeSource) {
            // Read past the entry header when the stream is positioned at it
            com.a.b.d.a_2 input = super.e();
            try {
                if (input.a() == entry.e()) {
                    byte[] header = new byte[entry.h()];
                    input.read(header, 0, header.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            super.a(entry, dataOut, archivePath, forcePassword);
        } catch (com.a.b.b.a_2 e) {
            // A failed extraction leaves a partial file; a zero timestamp flags it as stale, and
            // it is deleted only when the timestamp cannot be set.
            if (archivePath != null) {
                // Mark the partly written output as stale, or remove it
                File unpackedFile = new File(archivePath);
                if (!unpackedFile.setLastModified(0L))
                    unpackedFile.delete();
            }

            // Only with forcePassword, and only for CRC, bad-archive or unknown errors, is the
            // user told; other failures stay silent.
            if (forcePassword && (e.a() == com.a.b.b.a_2.a_3.crcError ||
                    e.a() == com.a.b.b.a_2.a_3.badRarArchive ||
                    e.a() == com.a.b.b.a_2.a_3.unkownError))
                showError();
        } catch (Exception e) {
            throw e;
        } finally {
            // Remote streams are closed after every entry, success or failure, so no connection
            // stays open between extractions.
            if (super.l() instanceof VolumeSource)
                try {
                    e().close();  // Close the remote stream; e() reopens it when needed
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }

    @Override
    public com.a.b.d.a_2 e() {
        // Only a VolumeStream is reopened, and only once it reports closed; any other stream is
        // returned unchanged.
        if ((a instanceof VolumeStream) && (a == null || !((VolumeStream) a).b())) {
            try {
                a = l().a();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return a;
    }

    private void showError() {
        // The message is shown at most once per archive instance.
        if (errorShown)
            return;
        final Context context = AppContext.getContext();
        // Toasts must be created on the main thread, so calls from worker threads are posted to
        // it.
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(context, context.getResources().getString(
                    R.string.error_msg23), Toast.LENGTH_LONG).show();
        else {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(context, context.getResources().getString(
                            R.string.error_msg23), Toast.LENGTH_LONG).show();
                }
            });
        }
        errorShown = true;
    }
}
