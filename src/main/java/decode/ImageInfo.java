package decode;

/**
 * What an image header tells: its MIME type (null when unknown) and its pixel size.
 */
public class ImageInfo {
    public String mimeType;
    public int width;
    public int height;
}
