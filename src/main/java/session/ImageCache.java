/*
 * Process-wide memory cache of decoded page bitmaps by uri, an eighth of the heap large, weighed
 * by the bitmaps' bytes. ImgActivity empties it when the reader closes.
 */
package session;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
    public static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
}
