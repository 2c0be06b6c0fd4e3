package com.veltazo.compression;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Writes small RAR 4 archives for tests, after the format's public description: the marker block,
 * a main header and one file header per entry, each entry stored uncompressed (method 0x30). A
 * header's CRC is the low 16 bits of the CRC32 of the header after its CRC field.
 */
public final class RarTestFiles {
    private static final byte[] MARKER = {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00};

    private RarTestFiles() {
    }

    /**
     * Writes the entries (name to content, in map order) to file. With damaged set, one byte of
     * the first entry's stored data is flipped, so that entry fails its CRC while the headers
     * still read.
     */
    public static File write(File file, Map<String, byte[]> entries, boolean damaged) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MARKER);
        block(out, 0x73, 0, new byte[6]); // main header: reserved 2 + 4 bytes
        boolean first = true;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] name = e.getKey().getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = e.getValue().clone();
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            int32(h, data.length);               // packed size
            int32(h, data.length);               // unpacked size
            h.write(2);                          // host OS: Win32
            int32(h, (int) crc.getValue());      // CRC32 of the data
            int32(h, (40 << 25) | (1 << 21) | (1 << 16)); // DOS time 2020-01-01 00:00
            h.write(29);                         // version needed to unpack: 2.9
            h.write(0x30);                       // method: store
            int16(h, name.length);
            int32(h, 0x20);                      // attributes: archive
            h.write(name);
            block(out, 0x74, 0x8000, h.toByteArray()); // 0x8000: data follows the header
            if (damaged && first && data.length > 0)
                data[0] ^= 0xff;
            out.write(data);
            first = false;
        }
        block(out, 0x7b, 0x4000, new byte[0]); // end of archive
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
        return file;
    }

    // HEAD_CRC, HEAD_TYPE, HEAD_FLAGS, HEAD_SIZE, then the rest of the header
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        int16(h, flags);
        int16(h, 7 + rest.length);
        h.write(rest, 0, rest.length);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        int16(out, (int) crc.getValue());
        out.write(h.toByteArray(), 0, h.size());
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v);
        int16(out, v >> 16);
    }
}
