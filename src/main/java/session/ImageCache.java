/*
 * Process-wide memory cache of decoded page bitmaps. ImgActivity evicts it when the reader closes;
 * it stays null until a page decoder creates it.
 */
package session;

import android.util.LruCache;

public class ImageCache {
    public static LruCache memoryCache;
}
