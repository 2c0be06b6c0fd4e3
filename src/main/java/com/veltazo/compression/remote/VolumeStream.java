/*
 * Adapts ReconnectingDataStream to junrar's read-only access interface, mapping position queries
 * and setPosition onto the stream's own position and seek.
 */
package com.veltazo.compression.remote;

import com.github.junrar.io.IReadOnlyAccess;
import com.veltazo.compression.io.ReconnectingDataStream;

import org.apache.commons.net.ftp.FTPClient;

public class VolumeStream extends ReconnectingDataStream implements IReadOnlyAccess {

    public VolumeStream(FTPClient client, String path, long size, int mode) {
        super(client, path, size, mode);
    }

    @Override
    public int read() {
        return super.read();
    }

    @Override
    public int readFully(byte[] bytes, int len) {
        assert len > 0 : len;
        super.readFully(bytes, 0, len);
        // The returned count is always the requested len, not a measure of what the base read
        // delivered.
        return len;
    }

    @Override
    public long getPosition() {
        return super.getPosition();
    }

    @Override
    public void setPosition(long value) {
        super.seek(value);
    }

}
