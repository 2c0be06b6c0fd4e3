package com.veltazo.compression;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import appcore.AppContextHolder;

import com.github.junrar.Archive;
import com.github.junrar.UnrarCallback;
import com.github.junrar.exception.RarException;
import com.github.junrar.impl.FileVolumeManager;
import com.github.junrar.io.IReadOnlyAccess;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.rarfile.MarkHeader;
import com.veltazo.comicscreen.R;
import com.veltazo.compression.network.NetworkVolumeManager;
import com.veltazo.compression.remote.SourceFactory;
import com.veltazo.compression.remote.VolumeSource;
import com.veltazo.model.PathHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jcifs.smb.SmbFile;

/**
 * junrar 0.7 archive over a local file, an SMB file or an FTP file (PathHandle), under the names
 * the page loaders call. junrar reads the headers in its constructor and keeps them in memory;
 * a remote stream is closed after each entry and reconnects at its position on the next read.
 */
public class CachedArchive extends Archive {
    // RAR 5 archives, which junrar 0.7 cannot read, start with these 8 bytes.
    private static final byte[] RAR5_SIGNATURE = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x01, 0x00};
    private boolean errorShown;

    public CachedArchive(File file) throws RarException, IOException {
        super(new FileVolumeManager(file), null);
    }

    public CachedArchive(SmbFile file) throws RarException, IOException {
        super(new NetworkVolumeManager(file), null);
    }

    public CachedArchive(SmbFile file, UnrarCallback unpackListener) throws RarException, IOException {
        super(new NetworkVolumeManager(file), unpackListener);
    }

    public CachedArchive(PathHandle file, long length, int mode) throws RarException, IOException {
        super(new SourceFactory(file, length, mode), null);
    }

    public CachedArchive(PathHandle file, long length, int mode, UnrarCallback unpackListener)
            throws RarException, IOException {
        super(new SourceFactory(file, length, mode), unpackListener);
    }

    /**
     * The junrar fork read the headers here, from a per-length cache ("head_arry") for remote
     * sources. Stock junrar 0.7 has read them in the constructor and cannot take cached header
     * bytes, so nothing is left to do.
     */
    public void load() {
    }

    public ArrayList<FileHeader> getEntries() {
        return new ArrayList<FileHeader>(getFileHeaders());
    }

    /** The first file entry, or null when the archive has none that could be read. */
    public FileHeader getFirstHeader() {
        return getFileHeaders().isEmpty() ? null : getFileHeaders().get(0);
    }

    /** The archive's marker block, read again from its first 7 bytes; null if they can't be read. */
    public MarkHeader getArchiveHeader() {
        byte[] mark = readStart(BaseBlock.BaseBlockSize);
        return mark == null ? null : new MarkHeader(new BaseBlock(mark));
    }

    public boolean isFormatRar50() {
        return Arrays.equals(readStart(RAR5_SIGNATURE.length), RAR5_SIGNATURE);
    }

    private byte[] readStart(int count) {
        try {
            IReadOnlyAccess input = getRof();
            long position = input.getPosition();
            byte[] bytes = new byte[count];
            input.setPosition(0);
            input.readFully(bytes, count);
            input.setPosition(position);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** Unpacks the entry into memory. */
    public synchronized byte[] readEntry(FileHeader entry) throws RarException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        extractFile(entry, out);
        return out.toByteArray();
    }

    public synchronized void writeEntry(FileHeader entry, OutputStream dataOut, String outputPath,
                                boolean showError) {
        // Remote volumes may be left sitting at the entry's header offset, so its header bytes are
        // consumed before the base extraction runs.
        if (super.getVolume() instanceof VolumeSource) {
            // Read past the entry header when the stream is positioned at it
            IReadOnlyAccess input = super.getRof();
            try {
                if (input.getPosition() == entry.getPositionInFile()) {
                    byte[] header = new byte[entry.getHeaderSize()];
                    input.read(header, 0, header.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Without a stream the entry is still unpacked, as solid data needs, and dropped.
            super.extractFile(entry, dataOut != null ? dataOut : new OutputStream() {
                @Override public void write(int b) {
                }

                @Override public void write(byte[] b, int off, int len) {
                }
            });
        } catch (RarException e) {
            // A failed extraction leaves a partial file; a zero timestamp flags it as stale, and
            // it is deleted only when the timestamp cannot be set.
            if (outputPath != null) {
                // Mark the partly written output as stale, or remove it
                File unpackedFile = new File(outputPath);
                if (!unpackedFile.setLastModified(0L))
                    unpackedFile.delete();
            }

            // Only with showError, and only for CRC, bad-archive or unknown errors, is the
            // user told; other failures stay silent.
            if (showError && (e.getType() == RarException.RarExceptionType.crcError ||
                    e.getType() == RarException.RarExceptionType.badRarArchive ||
                    e.getType() == RarException.RarExceptionType.unkownError))
                showError();
        } finally {
            // Remote streams are closed after every entry, success or failure, so no connection
            // stays open between extractions.
            if (super.getVolume() instanceof VolumeSource)
                try {
                    getRof().close();  // Drop the connection; the stream reconnects on its next read
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }

    private void showError() {
        // The message is shown at most once per archive instance.
        if (errorShown)
            return;
        final Context context = AppContextHolder.getContext();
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
