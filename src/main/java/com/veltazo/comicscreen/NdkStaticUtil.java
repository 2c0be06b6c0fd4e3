/*
 * Runs RAR reads in Java on the junrar Archive and answers in the ERAR_* codes. nOpenFileHeader
 * registers an open Handle under a numeric id. The extract calls either reuse that Handle or open
 * a private one that is closed afterwards. They find the entry by name or by header position, and
 * for solid archives they replay earlier entries into a discard sink first. Each Handle remembers
 * the last entry it unpacked, so reading solid entries in order on one handle does not replay from
 * the start each time. Every open also records whether the file begins with the RAR 5 signature,
 * in a shared flag that nIsFormatRar50 reads.
 */
package com.veltazo.comicscreen;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.rarfile.MainHeader;
import com.veltazo.compression.ndkrar.FileHeaderN;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * RarArchive's calls into the native unrar library (not in the repo), done in Java over junrar 0.7;
 * results are unrar's ERAR_* codes. junrar cannot decrypt, so encrypted entries give
 * ERAR_BAD_PASSWORD whatever the password.
 */
public class NdkStaticUtil {
    /**
     * Every int result of extract and unpack is one of these. nExtractHeaderS also answers
     * ERAR_SUCCESS when it has nothing to unpack.
     */
    static final int ERAR_SUCCESS = 0, ERAR_NO_MEMORY = 11, ERAR_BAD_DATA = 12, ERAR_BAD_ARCHIVE = 13,
            ERAR_EOPEN = 15, ERAR_ECREATE = 16, ERAR_BAD_PASSWORD = 24;
    /**
     * Compared with the file's first eight bytes in open. A file shorter than this never matches.
     */
    private static final byte[] RAR5_SIGNATURE = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x01, 0x00};
    /**
     * Sink for entries unpacked only to move the solid decoder forward. Both write overloads drop
     * the bytes, so nothing is buffered.
     */
    private static final OutputStream DISCARD = new OutputStream() {
        @Override public void write(int b) {
        }

        @Override public void write(byte[] b, int off, int len) {
        }
    };

    /**
     * Shared by every call that passes the same handle id. extract locks on it, so the archive's
     * read position and unpacked change together.
     */
    private static class Handle {
        Archive archive;
        List<FileHeader> headers;
        /**
         * Stays -1 until an entry finishes unpacking through this handle. While it is -1, unpack
         * walks back to the start of the solid run.
         */
        int unpacked = -1; // index of the entry unpacked last
    }

    /**
     * Guarded by its own monitor. Ids come from lastHandle and are never reused.
     */
    private static final HashMap<Long, Handle> handles = new HashMap<Long, Handle>();
    /**
     * Pre-incremented before use, so the first id is 1. The id 0, which nOpenFileHeader returns on
     * failure, is never registered.
     */
    private static long lastHandle;
    /**
     * Written by every open, including the temporary ones in nGetInitHeaders, nGetFileHeaders and
     * extract. The value therefore describes whichever open ran last on any thread.
     */
    private static volatile boolean rar50;

    public static int nGetVersion() {
        return 0;
    }

    /** Returns 0 when the archive can't be opened. */
    public static long nOpenFileHeader(String arcPath) {
        // The file is read before the lock is taken, so a slow open does not block other handles.
        Handle h = open(arcPath);
        if (h == null)
            return 0;
        synchronized (handles) {
            handles.put(++lastHandle, h);
            return lastHandle;
        }
    }

    public static void nCloseFileHeader(long handle) {
        Handle h;
        synchronized (handles) {
            // Removal under the lock means a second close with the same id gets null and closes
            // nothing.
            h = handles.remove(handle);
        }
        if (h != null)
            close(h);
    }

    /** The first entry with the archive's solid flag; null when the file can't be read as RAR. */
    public static FileHeaderN nGetInitHeaders(String arcPath) {
        Handle h = open(arcPath);
        if (h == null)
            return null;
        try {
            MainHeader main = h.archive.getMainHeader();
            if (main == null)
                return null;
            if (h.headers.isEmpty())
                return new FileHeaderN("", 0, main.isEncrypted(), main.isSolid(), false);
            FileHeader first = h.headers.get(0);
            // The main header's encrypted flag is ORed in, so an archive-level flag shows even
            // when the entry's own bit is clear.
            return new FileHeaderN(name(first), first.getPositionInFile(), main.isEncrypted() || first.isEncrypted(),
                    main.isSolid(), first.isDirectory());
        } finally {
            // This Handle is never registered, so it is closed on every path, including the
            // null-main-header return.
            close(h);
        }
    }

    /** Every entry in archive order; empty when the archive can't be read. */
    public static ArrayList<FileHeaderN> nGetFileHeaders(String arcPath) {
        ArrayList<FileHeaderN> list = new ArrayList<FileHeaderN>();
        Handle h = open(arcPath);
        if (h == null)
            return list;
        for (FileHeader hd : h.headers)
            list.add(new FileHeaderN(name(hd), hd.getPositionInFile(), hd.isEncrypted(), hd.isSolid(), hd.isDirectory()));
        // Only reached when open succeeded. The failed case returned the empty list above.
        close(h);
        return list;
    }

    public static int nExtractHeaderF(String arcPath, long handle, String password, String name, long pos, String destPath) {
        // A null name switches extract to matching by header position. An unknown handle makes it
        // open a private copy.
        return extract(arcPath, handle, null, pos, null, destPath);
    }

    public static int nExtractSolidF(String arcPath, String password, String name, String destPath) {
        // Handle 0 is never issued, so this always opens and closes its own archive. The lookup is
        // by name, and pos -1 goes unused.
        return extract(arcPath, 0, name, -1, null, destPath);
    }

    public static byte[] nExtractHeaderB(String arcPath, long handle, String password, String name, long pos) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are returned only on ERAR_SUCCESS; any partial output is dropped and the caller
        // gets null.
        return extract(arcPath, handle, null, pos, out, null) == ERAR_SUCCESS ? out.toByteArray() : null;
    }

    public static byte[] nExtractSolidB(String arcPath, String password, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return extract(arcPath, 0, name, -1, out, null) == ERAR_SUCCESS ? out.toByteArray() : null;
    }

    /** Only a solid archive needs the skipped entry unpacked, to keep the following ones in step. */
    public static int nExtractHeaderS(String arcPath, long handle, String password, String name, long pos) {
        Handle h;
        synchronized (handles) {
            h = handles.get(handle);
        }
        // An unknown handle also returns success here instead of an error code.
        if (h == null || h.archive.getMainHeader() == null || !h.archive.getMainHeader().isSolid())
            return ERAR_SUCCESS;
        // Unpacking into DISCARD still advances h.unpacked, so the next entry on this handle needs
        // no replay.
        return extract(arcPath, handle, null, pos, DISCARD, null);
    }

    /** Whether the archive opened last is RAR 5, which junrar 0.7 cannot read. */
    public static boolean nIsFormatRar50() {
        return rar50;
    }

    private static int extract(String arcPath, long handle, String name, long pos, OutputStream out, String destPath) {
        Handle h;
        synchronized (handles) {
            h = handles.get(handle);
        }
        // When the handle is unknown (0 included), a private Handle is opened here and closed in
        // the finally block. Registered handles stay open for later calls.
        boolean own = h == null;
        if (own)
            h = open(arcPath);
        if (h == null)
            return ERAR_EOPEN;
        try {
            // Two threads sharing a handle would otherwise interleave reads on one archive and
            // overwrite each other's unpacked index.
            synchronized (h) {
                int index = -1;
                // The loop stops at the first match, so duplicate names or positions resolve to
                // the earliest entry.
                for (int i = 0; i < h.headers.size() && index < 0; i++) {
                    FileHeader hd = h.headers.get(i);
                    if (name != null ? name(hd).equals(name) : hd.getPositionInFile() == pos)
                        index = i;
                }
                if (index < 0)
                    return ERAR_BAD_ARCHIVE;
                // The password is never consulted: an encrypted entry always fails here, before
                // any byte is read.
                if (h.headers.get(index).isEncrypted())
                    return ERAR_BAD_PASSWORD;
                return unpack(h, index, out, destPath);
            }
        } finally {
            if (own)
                close(h);
        }
    }

    private static int unpack(Handle h, int index, OutputStream out, String destPath) {
        // A solid entry needs the ones before it, from the last non-solid or last unpacked entry
        int from = index;
        // Example: entry 0 is non-solid, entries 1 to 5 are solid, index is 5 and unpacked is 2.
        // The walk goes 5, 4, 3 and stops at 3 because from - 1 equals 2, so entries 3 and 4 are
        // replayed. With unpacked at -1 it walks down to 0.
        while (from > 0 && h.headers.get(from).isSolid() && from - 1 != h.unpacked)
            from--;
        // Cleared before replaying, so after a failure unpacked names only the last entry that
        // finished in this call, or -1.
        h.unpacked = -1;
        try {
            for (int i = from; i < index; i++) {
                // Directories carry no data to decode but still count as reached.
                if (!h.headers.get(i).isDirectory())
                    h.archive.extractFile(h.headers.get(i), DISCARD);
                h.unpacked = i;
            }
            // Opened only after the replay succeeds, so a file that cannot be created yields
            // ERAR_ECREATE without writing anything. It replaces the out argument, which the F
            // callers pass as null.
            if (destPath != null)
                out = new FileOutputStream(destPath);
        } catch (FileNotFoundException e) {
            return ERAR_ECREATE;
        } catch (RarException e) {
            return ERAR_BAD_DATA;
        } catch (OutOfMemoryError e) {
            return ERAR_NO_MEMORY;
        }
        try {
            h.archive.extractFile(h.headers.get(index), out);
            h.unpacked = index;
            return ERAR_SUCCESS;
        } catch (RarException e) {
            return ERAR_BAD_DATA;
        } catch (OutOfMemoryError e) {
            return ERAR_NO_MEMORY;
        } finally {
            // Only the stream opened here is closed. Caller-owned sinks such as the byte buffer or
            // DISCARD stay open.
            if (destPath != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private static Handle open(String arcPath) {
        File file = new File(arcPath);
        byte[] start = new byte[RAR5_SIGNATURE.length];
        try (InputStream in = new FileInputStream(file)) {
            // A short read counts as not RAR 5, and so does a read error.
            rar50 = in.read(start) == start.length && Arrays.equals(start, RAR5_SIGNATURE);
        } catch (IOException e) {
            rar50 = false;
        }
        try {
            Handle h = new Handle();
            // When junrar rejects the file this returns null, but rar50 is already set, so callers
            // can still ask whether the format was the cause.
            h.archive = new Archive(file);
            h.headers = h.archive.getFileHeaders();
            return h;
        } catch (RarException | IOException e) {
            return null;
        }
    }

    private static void close(Handle h) {
        try {
            // Close failures are printed and not passed on, so callers always carry on.
            h.archive.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // unrar gives the wide name with '/' separators
    private static String name(FileHeader hd) {
        // Both the listings and extract's name lookup go through this, so a name passed in must
        // use '/' to match.
        String name = hd.isUnicode() && !hd.getFileNameW().isEmpty() ? hd.getFileNameW() : hd.getFileNameString();
        return name.replace('\\', '/');
    }
}
