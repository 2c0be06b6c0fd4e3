package com.veltazo.compression.remote;

import com.veltazo.init.AppConfig;
import com.veltazo.model.PathHandle;

/**
 * One archive volume on remote storage; mode selects which configured client reads it.
 */
public class VolumeSource implements com.a.b.c_2 {
    private final com.a.b.a_2 archive;
    private final String path;
    private final long length;
    private final int mode;

    public VolumeSource(com.a.b.a_2 archive, PathHandle file, long length, int mode) {
        this.archive = archive;
        path = file.getPath();
        this.length = length;
        this.mode = mode;
    }

    @Override
    public com.a.b.d.a_2 a() {
        AppConfig config = AppConfig.getInstance();
        int bufferSize = config.getSettings().getBufferSize();

        // Mode 0 uses the primary client; any other value uses the secondary one.
        org.apache.a.a.a.c_2 file = mode == 0 ? config.getPrimaryClient() : config.getSecondaryClient();
        return new VolumeStream(file, path, length, bufferSize);
    }

    @Override
    public long b() {
        return length;
    }

    public String getPath() {
        return path;
    }
}
