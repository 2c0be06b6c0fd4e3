/*
 * Parses only the header bytes given to the constructor, which runs parse at once, so a built
 * reader always has its size and an unreadable header fails at construction. The format is picked
 * from the leading signature bytes. Fields are then read at fixed offsets through unsigned big-
 * and little-endian helpers.
 */
package com.veltazo.file;

import java.io.IOException;

/**
 * Reads an image's width and height from the header bytes of a JPEG, PNG, GIF, BMP or WebP
 * file, without decoding it. Any other data throws IOException.
 */
public class ImageBytesReader {

    private final byte[] data;
    /**
     * Both sides stay -1 only if parse never sets them, which cannot happen without the
     * constructor throwing.
     */
    private int width = -1;
    private int height = -1;

    public ImageBytesReader(byte[] bytes) throws IOException {
        this.data = bytes;
        try {
            parse();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated image header", e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void parse() throws IOException {
        // At least 12 bytes are needed because the WebP signature check reads up to byte 11.
        if (data == null || data.length < 12) {
            throw new IOException("Unsupported image type");
        }
        if (u8(0) == 0xFF && u8(1) == 0xD8) {
            // JPEG: up to a start-of-frame marker (C0-CF except C4, C8, CC); FF padding allowed
            int pos = 2;
            // The bound keeps bytes pos through pos+8 in range, which covers the frame header's
            // width at pos+7 and pos+8.
            while (pos + 9 < data.length) {
                if (u8(pos) != 0xFF) {
                    throw new IOException("Bad JPEG marker");
                }
                int marker = u8(pos + 1);
                if (marker == 0xFF) {
                    pos++;
                    continue;
                }
                // The segment length counts its own two bytes but not the marker. A marker at 2
                // with len 16 therefore puts the next marker at 2 + 2 + 16 = 20.
                int len = be16(pos + 2);
                if (marker >= 0xC0 && marker <= 0xCF
                        && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    // After the length comes one precision byte at pos+4, then height and width.
                    height = be16(pos + 5);
                    width = be16(pos + 7);
                    return;
                }
                pos += 2 + len;
            }
            throw new IOException("No JPEG frame header");
        } else if (u8(0) == 0x89 && u8(1) == 'P' && u8(2) == 'N' && u8(3) == 'G') {
            // PNG: IHDR is the first chunk, width and height at bytes 16 and 20.
            width = be32(16);
            height = be32(20);
        } else if (u8(0) == 'G' && u8(1) == 'I' && u8(2) == 'F') {
            // The GIF logical screen size follows the 6-byte signature and version.
            width = le16(6);
            height = le16(8);
        } else if (u8(0) == 'B' && u8(1) == 'M') {
            // Width follows the 14-byte file header and the 4-byte info-header size.
            width = le32(18);
            // A negative height marks a top-down bitmap.
            height = Math.abs(le32(22));
        } else if (u8(0) == 'R' && u8(1) == 'I' && u8(2) == 'F' && u8(3) == 'F'
                && u8(8) == 'W' && u8(9) == 'E' && u8(10) == 'B' && u8(11) == 'P') {
            // The chunk tag sits after "RIFF", the 4-byte size and "WEBP".
            String chunk = new String(data, 12, 4, "US-ASCII");
            if (chunk.equals("VP8 ")) {
                // The mask keeps 14 bits of each field and drops its top two bits.
                width = le16(26) & 0x3FFF;
                height = le16(28) & 0x3FFF;
            } else if (chunk.equals("VP8L")) {
                // These 32 bits follow the one-byte signature at 20 and hold width-1 in the low 14
                // bits and height-1 in the next 14. Low bits of 99 give a width of 100.
                int bits = le32(21);
                width = (bits & 0x3FFF) + 1;
                height = ((bits >> 14) & 0x3FFF) + 1;
            } else if (chunk.equals("VP8X")) {
                // VP8X stores the size minus one as two 24-bit fields.
                width = le24(24) + 1;
                height = le24(27) + 1;
            } else {
                throw new IOException("Unsupported WebP chunk");
            }
        } else {
            throw new IOException("Unsupported image type");
        }
    }

    private int u8(int pos) {
        return data[pos] & 0xFF;
    }

    private int be16(int pos) {
        return (u8(pos) << 8) | u8(pos + 1);
    }

    private int be32(int pos) {
        return (be16(pos) << 16) | be16(pos + 2);
    }

    private int le16(int pos) {
        return u8(pos) | (u8(pos + 1) << 8);
    }

    /**
     * Three bytes, least significant first: 0x10, 0x00, 0x01 gives 0x010010.
     */
    private int le24(int pos) {
        return le16(pos) | (u8(pos + 2) << 16);
    }

    private int le32(int pos) {
        return le16(pos) | (le16(pos + 2) << 16);
    }
}
