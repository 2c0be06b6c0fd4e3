package com.veltazo.compression.remote;

import com.veltazo.compression.io.RemoteFileStream;

public class VolumeStream extends RemoteFileStream implements com.a.b.d.a_2 {

    public VolumeStream(org.apache.a.a.a.c_2 file, String path, long initial, int maxLength) {
        super(file, path, initial, maxLength);
    }

    @Override
    public int read() {
        return read();
    }

    @Override
    public int a(byte[] bytes, int len) {
        // Reads exactly len bytes or fails; a short read is never returned.
        assert len > 0 : len;
        super.readFully(bytes, 0, len);
        return len;
    }

    @Override
    public long a() {
        return super.getPosition();
    }

    @Override
    public void a(long value) {
        super.seek(value);
    }

    /**
     * Reports whether the underlying remote stream is still open, which CachedArchive.e() uses to
     * decide on reopening.
     */
    @Override
    public boolean b() {
        return super.isOpen();
    }

}
