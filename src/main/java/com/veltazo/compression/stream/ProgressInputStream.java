/*
 * Subclasses zip4j's ZipInputStream but routes every call through its own reference to the wrapped
 * stream rather than through the superclass. The block read, the close methods and skip rethrow
 * checked exceptions unchecked through sneakyThrow. Only the single-byte read and available
 * declare IOException.
 */
package com.veltazo.compression.stream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.BaseInputStream;
import net.lingala.zip4j.io.ZipInputStream;

import java.io.IOException;

/**
 * Forwards every read to zip4j's entry stream and reports each byte or block that was read to the
 * stream's UnzipEngine for the CRC, which is checked on close.
 */
public class ProgressInputStream extends ZipInputStream {
    private BaseInputStream in;
    public ProgressInputStream(BaseInputStream in){
        super(in);
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        int val =  in.read();
        if(val != -1){
            in.getUnzipEngine().updateCRC(val);
        }
        return val;
    }

    @Override
    public int read(byte[] b) {
        // Delegates to the three-argument read, so the CRC is updated in one place only.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        try {
            int val = in.read(b, off, len);
            // Only bytes actually read go into the CRC; end of stream (-1) and zero-length reads
            // add nothing.
            if(val > 0 && in.getUnzipEngine() != null)
                in.getUnzipEngine().updateCRC(b, off, val);
            return val;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void close() {
        // A plain close verifies the CRC; close(true) skips that check.
        close(false);
    }

    @Override
    public void close(boolean skipCRCCheck) {
        try {
            try {
                in.close();
                if(!skipCRCCheck && in.getUnzipEngine() != null)
                    in.getUnzipEngine().checkCRC();
            } catch (ZipException e) {
                // The new IOException carries only the message, not the original exception as its
                // cause.
                throw new IOException(e.getMessage());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public long skip(long n) {
        try {
            // Skipped bytes are not passed to updateCRC here.
            return in.skip(n);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
