/*
 * Supplies junrar with RAR volumes read over SMB, one volume at a time. The first request returns
 * the file given at construction, and each later request derives the next volume's name from the
 * previous volume's path. Each SmbVolume reads its length once when it is built. Each call to
 * getReadOnlyAccess gives a new read-only reader over SmbRandomAccessFile. The cast of previous
 * assumes junrar passes back volumes that this manager created.
 */
package com.veltazo.compression.network;

import com.github.junrar.Archive;
import com.github.junrar.Volume;
import com.github.junrar.VolumeManager;
import com.github.junrar.io.IReadOnlyAccess;
import com.github.junrar.util.VolumeHelper;

import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * junrar volume manager for a RAR archive on an SMB share (the SMB twin of remote/SourceFactory);
 * the next volume is opened beside the previous one with the same credentials.
 */
public class NetworkVolumeManager implements VolumeManager {
    private final SmbFile source;

    public NetworkVolumeManager(SmbFile source) {
        this.source = source;
    }

    @Override
    public Volume nextArchive(Archive archive, Volume previous) throws IOException {
        // A null previous is junrar asking for the first volume, which is the constructor's file
        // as given.
        if (previous == null)
            return new SmbVolume(archive, source);

        SmbFile last = ((SmbVolume) previous).file;
        // True when the main header lacks the new-numbering flag or the archive is in the old
        // format. VolumeHelper then steps the extension (".rar" to ".r00") instead of the part
        // number in the name (".part1.rar" to ".part2.rar").
        boolean oldNumbering = !archive.getMainHeader().isNewNumbering() || archive.isOldFormat();
        // The previous SmbFile is the context the new name is resolved against, so the next volume
        // is opened through the same CIFS context.
        return new SmbVolume(archive, new SmbFile(last, VolumeHelper.nextVolumeName(last.getPath(), oldNumbering)));
    }

    private static class SmbVolume implements Volume {
        private final Archive archive;
        private final SmbFile file;
        private final long length;

        SmbVolume(Archive archive, SmbFile file) throws IOException {
            this.archive = archive;
            this.file = file;
            // length() throws SmbException, an IOException, so a failed length read surfaces from
            // nextArchive rather than later during reads.
            length = file.length();
        }

        @Override
        public IReadOnlyAccess getReadOnlyAccess() throws IOException {
            // A new handle is opened on every call, and the caller closes it through the returned
            // close().
            final SmbRandomAccessFile in = new SmbRandomAccessFile(file, "r");
            return new IReadOnlyAccess() {
                public long getPosition() throws IOException {
                    return in.getFilePointer();
                }

                public void setPosition(long pos) throws IOException {
                    in.seek(pos);
                }

                public int read() throws IOException {
                    return in.read();
                }

                public int read(byte[] buffer, int off, int count) throws IOException {
                    return in.read(buffer, off, count);
                }

                // SmbRandomAccessFile.readFully throws if the file ends before count bytes are
                // read, so returning count is exact whenever this returns.
                public int readFully(byte[] buffer, int count) throws IOException {
                    in.readFully(buffer, 0, count);
                    return count;
                }

                public void close() throws IOException {
                    in.close();
                }
            };
        }

        @Override
        public long getLength() {
            return length;
        }

        @Override
        public Archive getArchive() {
            return archive;
        }
    }
}
