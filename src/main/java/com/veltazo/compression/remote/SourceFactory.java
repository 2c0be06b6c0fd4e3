/*
 * Supplies junrar with the volumes of a remote RAR set. The first request wraps the given handle,
 * and each later request derives the next name from the previous volume's path. Every volume
 * reuses the first one's length and mode.
 */
package com.veltazo.compression.remote;

import com.github.junrar.Archive;
import com.github.junrar.Volume;
import com.github.junrar.VolumeManager;
import com.github.junrar.util.VolumeHelper;
import com.veltazo.model.PathHandle;

public class SourceFactory implements VolumeManager {
    private final PathHandle source;
    private final long length;
    private final int mode;

    public SourceFactory(PathHandle source, long length, int mode) {
        this.source = source;
        this.length = length;
        this.mode = mode;
    }

    @Override
    public Volume nextArchive(Archive archive, Volume previous) {
        if (previous == null)
            return new VolumeSource(archive, source, length, mode);

        // The cast relies on every earlier volume having come from this factory.
        VolumeSource volume = (VolumeSource) previous;
        // Old numbering applies when the main header lacks the new-numbering flag or the archive
        // is in old format.
        final boolean oldNumbering = !archive.getMainHeader().isNewNumbering() || archive.isOldFormat();
        String path = VolumeHelper.nextVolumeName(volume.getPath(), oldNumbering);
        PathHandle next = new PathHandle(source.getStorage(), path);
        return new VolumeSource(archive, next, length, mode);
    }
}
