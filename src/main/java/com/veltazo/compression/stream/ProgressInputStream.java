package com.veltazo.compression.stream;

import java.io.IOException;

/**
 * Forwards every read to the ArchiveReader and reports each byte or block that was read to the
 * reader's listener.
 */
public class ProgressInputStream extends c.a.a.e.d {
    private ArchiveReader r;
    public ProgressInputStream(ArchiveReader archiveReader){
        r = archiveReader;
    }

    @Override
    public int read() {
        int val =  r.read();
        if(val != -1){
            r.getListener().onRead(val);
        }
        return val;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        try {
            int val = r.read(b, off, len);
            // Only reads that returned data are reported, so end of stream (-1) and zero-length
            // reads never reach the listener.
            if(val > 0 && r.getListener() != null)
                r.getListener().onReadBytes(b, off, val);
            return val;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void close() {
        a(false);
    }

    @Override
    public void a(boolean skipNotify) {
        try {
            try {
                r.close();
                if(!skipNotify && r.getListener() != null)
                    r.getListener().onClose();
            } catch (c.a.a.d.a_2 e) {
                // Only the message survives the conversion to IOException, which is then rethrown
                // unchecked.
                throw new IOException(e.getMessage());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public int available() {
        return r.available();
    }

    @Override
    public long skip(long n) {
        try {
            return r.skip(n);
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
