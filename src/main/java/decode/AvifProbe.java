package decode;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ftyp box at the start of an AVIF file: 2 for an image sequence (major or compatible
 * brand "avis", an animated AVIF), 1 for a still AVIF ("avif"), 0 for anything else.
 */
public class AvifProbe {

    public static int detect(InputStream in) {
        try {
            byte[] head = new byte[64];
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            if (read < 16 || head[4] != 'f' || head[5] != 't' || head[6] != 'y' || head[7] != 'p') {
                return 0;
            }
            int boxSize = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
            int end = Math.min(Math.max(boxSize, 16), read);
            int result = 0;
            // major brand at 8, then minor version, then the compatible brands from 16
            for (int at = 8; at + 4 <= end; at = at == 8 ? 16 : at + 4) {
                String brand = new String(head, at, 4, "US-ASCII");
                if (brand.equals("avis")) {
                    return 2;
                }
                if (brand.equals("avif")) {
                    result = 1;
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
