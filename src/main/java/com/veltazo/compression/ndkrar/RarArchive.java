/*
 * Wraps a RAR archive path for native extraction. The constructor makes sure the native library is
 * loaded, open() obtains a handle that the non-solid native calls receive, and close() releases it
 * and sets it to -1. Solid entries go through calls that take only the path, password and entry
 * name, so they never use the handle. Integer result codes drive what happens next: marking or
 * deleting the output file, falling back to in-memory extraction via writeToFile, retrying through
 * the solid call, or showing an error toast.
 */
package com.veltazo.compression.ndkrar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import appcore.AppContextHolder;

import com.veltazo.comicscreen.NdkStaticUtil;
import com.veltazo.comicscreen.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RarArchive {
    /**
     * Holds 0 until open() is called and -1 after close(). It is passed unchanged to every
     * non-solid native call.
     */
    private long handle;
    private String archivePath, password;
    private boolean errorShown;

    /**
     * Only the path is kept here; no native open happens until open() is called.
     */
    public RarArchive(File file) {
        ensureNativeLoaded();
        archivePath = file.getPath();
    }

    /**
     * If the probe call throws, the library is loaded explicitly, and a failure of loadLibrary
     * itself propagates to the caller as an UnsatisfiedLinkError.
     */
    public void ensureNativeLoaded() {
        // Call a native function to check whether the native library is loaded
        try {
            NdkStaticUtil.nGetVersion();
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            System.loadLibrary("ndk_comicscreen_nt"); // try load native lib directly
        }
    }

    public void open() {
        handle = NdkStaticUtil.nOpenFileHeader(archivePath);
    }

    public void close() {
        NdkStaticUtil.nCloseFileHeader(handle);
        handle = -1;
    }

    /**
     * Passes only the path, not the handle, as getFileHeaders also does.
     */
    public FileHeaderN getFirstHeader() {
        return NdkStaticUtil.nGetInitHeaders(archivePath);
    }

    public ArrayList<FileHeaderN> getFileHeaders() {
        return NdkStaticUtil.nGetFileHeaders(archivePath);
    }

    /**
     * Maps the four codes that showError is called with to string resources. Codes 12 and 13 share
     * one message, and any other code yields an empty string.
     */
    public String getErrorMessage(Context context, int code) {
        String res = "";
        if (code == 15)
            res = context.getResources().getString(R.string.error_msg12);
        else if (code == 13)
            res = context.getResources().getString(R.string.error_msg23);
        else if (code == 12)
            res = context.getResources().getString(R.string.error_msg23);
        else if (code == 11)
            res = context.getResources().getString(R.string.error_msg16);
        return res;
    }

    /**
     * A toast must be shown on the main thread, so calls from other threads post it to a
     * main-looper Handler. errorShown is set right after posting, before the toast appears, so
     * later calls on this instance return early.
     */
    private void showError(int code) {
        if (errorShown) return;
        final Context context = AppContextHolder.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, getErrorMessage(context, code), Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getErrorMessage(context, code), Toast.LENGTH_LONG).show();
                }
            });
        }
        errorShown = true;
    }

    /**
     * Chooses the native call from isSolid, then acts on the returned code. For example, a
     * non-solid entry returning 101 is extracted again through the solid call, whose code is
     * ignored. Code 0 with no file on disk, or code 16, sends the entry through writeToFile.
     * Toasts are raised only when showError is true.
     */
    public void extractFile(FileHeaderN header, String destPath, boolean showError) {
        int code;
        if (!header.isSolid()) {
            code = NdkStaticUtil.nExtractHeaderF(archivePath, handle, password, header.getHeaderName(), header.getHeaderPos(), destPath);
        } else {
            code = NdkStaticUtil.nExtractSolidF(archivePath, password, header.getHeaderName(), destPath);
        }

        if (code == 12) {
            // mark the damaged file, or delete it if that fails
            File fi = new File(destPath);
            // extractTo treats a modification time of 0 as not yet extracted, so this entry is
            // extracted again on a later extractTo. Deleting the file has the same effect through
            // that method's exists check.
            boolean set =  fi.setLastModified(0);
            if(!set)
                fi.delete();
        }

        if (code == 0) { //if extraction succeeded
            File fi = new File(destPath);
            if (!fi.exists()) { // no file written despite success
                writeToFile(header, destPath);   //resorting to fallback writing to file
            }
        }
        if (code == 16) {
            writeToFile(header, destPath);
        }
        if (!header.isSolid() && code == 101) {
            NdkStaticUtil.nExtractSolidF(archivePath, password, header.getHeaderName(), destPath);
        }
        if (showError && (code == 15 || code == 13
                || code == 12 || code == 11))
            showError(code);
    }

    /**
     * Uses the same solid/non-solid split as extractFile and returns the native result as is, with
     * no code handling here.
     */
    public byte[] extractBytes(FileHeaderN header) {
        if (!header.isSolid()) {
            return NdkStaticUtil.nExtractHeaderB(archivePath, handle, password, header.getHeaderName(), header.getHeaderPos());
        } else {
            return NdkStaticUtil.nExtractSolidB(archivePath, password, header.getHeaderName());
        }
    }

    public void extractTo(FileHeaderN header, File destFile) {
        // A file counts as already extracted when it exists, is non-empty and has a non-zero
        // modification time. In that case the native call below is given no destination path.
        if (destFile.exists() && destFile.length() != 0 && destFile.lastModified() != 0) {
            // file already extracted
            NdkStaticUtil.nExtractHeaderS(archivePath, handle, password, header.getHeaderName(), header.getHeaderPos());
            return;
        }
        // Always uses the non-solid call with the handle, whatever isSolid reports.
        int code = NdkStaticUtil.nExtractHeaderF(archivePath, handle, password, header.getHeaderName(), header.getHeaderPos(), destFile.getPath());
        if (code == 12) {
            // mark the damaged file, or delete it if that fails
            File fi = new File(destFile.getPath());
            boolean set =  fi.setLastModified(0);
            if(!set)
                fi.delete();
        }

        // Unlike extractFile(), errors are always shown here and there is no fallback for codes 0 or
        // 16.
        if (code == 15 || code == 13
                || code == 12 || code == 11)
            showError(code);
    }

    /**
     * Runs when file extraction reports code 0 but no file exists, or returns code 16. A null
     * buffer leaves the destination untouched.
     */
    private void writeToFile(FileHeaderN header, String destPath) {
        // fallback: extract to memory and write the bytes to the file
        try {
            byte[] rarBuffer;
            if (!header.isSolid()) {
                rarBuffer = NdkStaticUtil.nExtractHeaderB(archivePath, handle, password, header.getHeaderName(), header.getHeaderPos());
            } else {
                rarBuffer = NdkStaticUtil.nExtractSolidB(archivePath, password, header.getHeaderName());
            }
            if (rarBuffer != null) {
                ByteArrayInputStream   in = new ByteArrayInputStream(rarBuffer);
                final FileOutputStream fout = new FileOutputStream(destPath);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fout, 8192);
                final byte[] buffer = new byte[8192];
                try {
                    // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte
                    // buffer takes three reads of 8192, 8192 and 3616 bytes.
                    for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                        bufferedOut.write(buffer, 0, len);
                    }
                    in.close();
                    bufferedOut.flush();
                    bufferedOut.close();
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    // a failed write closes the file and removes the part written
                    fout.close();
                    new File(destPath).delete();
                    throw e;
                }
            }
        } catch (Throwable t) {
            // Lets the checked IOException leave a method that declares none. Writing throw here
            // lets the compiler treat this path as ending, since sneakyThrow never returns
            // normally.
            throw sneakyThrow(t);
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Runs a full in-memory solid extraction whatever isSolid reports, and only checks whether the
     * result is non-null; the bytes are discarded.
     */
    public boolean canExtract(FileHeaderN header) {
        if (NdkStaticUtil.nExtractSolidB(archivePath, password, header.getHeaderName()) != null)
            return true;
        return false;
    }

    /**
     * Passes neither the path nor the handle, so the answer rests only on state held on the native
     * side.
     */
    public boolean isFormatRar50() {
        return NdkStaticUtil.nIsFormatRar50();
    }

    // rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is unchecked and erased, so it never fails at runtime. Callers infer T as
        // RuntimeException, which keeps checked throwables out of their throws clauses.
        throw (T) t;
    }
}
