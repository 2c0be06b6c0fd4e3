package misc;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import decode.ImageInfo;

import io.FileOpener;

/**
 * Reads a page file's header without decoding it: MIME type, pixel size, and whether a WebP is
 * animated.
 */
public class ImageHeaders {

    /** A null MIME type and size 0 when the file cannot be read or is no image. */
    public static ImageInfo readInfo(FileOpener opener) {
        ImageInfo info = new ImageInfo();
        File file = opener.getFile();
        if (file == null) {
            return info;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        info.mimeType = options.outMimeType;
        info.width = Math.max(options.outWidth, 0);
        info.height = Math.max(options.outHeight, 0);
        return info;
    }

    /** True for a RIFF/WEBP file whose first chunk is VP8X with the animation bit (0x02) set. */
    public static boolean isAnimatedWebp(FileOpener opener) {
        File file = opener.getFile();
        if (file == null) {
            return false;
        }
        byte[] header = new byte[21];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P'
                && header[12] == 'V' && header[13] == 'P' && header[14] == '8' && header[15] == 'X'
                && (header[20] & 0x02) != 0;
    }
}
