package com.veltazo.compression.remote;

import com.a.b.d_2;
import com.veltazo.model.PathHandle;

public class SourceFactory implements d_2 {
    private final PathHandle source;
    private final long length;
    private final int mode;

    public SourceFactory(PathHandle source, long length, int mode) {
        this.source = source;
        this.length = length;
        this.mode = mode;
    }

    /**
     * Without a previous volume this returns the first one; otherwise it derives the next volume's
     * path from the previous one.
     */
    @Override
    public com.a.b.c_2 a(com.a.b.a_2 archive, com.a.b.c_2 previous) {
        if (previous == null)
            return new VolumeSource(archive, source, length, mode);

        // Assumes every previous volume was built here, so the cast holds.
        VolumeSource volume = (VolumeSource) previous;
        final boolean multi = !archive.i().v() || archive.j();
        String path = com.a.b.g.b_2.a(volume.getPath(), multi);
        PathHandle next = new PathHandle(source.getStorage(), path);
        // Each volume reuses the first volume's length.
        return new VolumeSource(archive, next, length, mode);
    }
}
