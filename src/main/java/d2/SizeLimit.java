/*
 * The largest bitmap the decoders may produce: width and height in pixels, and the bytes per
 * pixel of the decode (4 for ARGB_8888).
 */
package d2;

public class SizeLimit {
    public final int maxWidth;
    public final int maxHeight;
    public final int bytesPerPixel;

    public SizeLimit(int maxWidth, int maxHeight, int bytesPerPixel) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.bytesPerPixel = bytesPerPixel;
    }
}
