/*
 * Describes one RAR volume on an FTP server for junrar, with its path, a caller-given length and a
 * mode that picks the FTP client. Each getReadOnlyAccess call opens a new VolumeStream, reading
 * the buffer size and the client from the app configuration at that moment rather than at
 * construction.
 */
package com.veltazo.compression.remote;

import com.github.junrar.Archive;
import com.github.junrar.Volume;
import com.github.junrar.io.IReadOnlyAccess;
import com.veltazo.init.AppConfig;
import com.veltazo.model.PathHandle;

import org.apache.commons.net.ftp.FTPClient;

public class VolumeSource implements Volume {
    private final Archive archive;
    private final String path;
    private final long length;
    private final int mode;

    public VolumeSource(Archive archive, PathHandle file, long length, int mode) {
        this.archive = archive;
        // Only the path string is kept, not the handle.
        path = file.getPath();
        this.length = length;
        this.mode = mode;
    }

    @Override
    public IReadOnlyAccess getReadOnlyAccess() {
        AppConfig config = AppConfig.getInstance();
        int bufferSize = config.getSettings().getBufferSize();

        // Mode 0 selects the primary client, and any other value selects the secondary one.
        FTPClient client = mode == 0 ? config.getPrimaryClient() : config.getSecondaryClient();
        return new VolumeStream(client, path, length, bufferSize);
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public Archive getArchive() {
        return archive;
    }

    public String getPath() {
        return path;
    }
}
