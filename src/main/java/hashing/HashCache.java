/*
 * SHA-256 helper: hash() gives the lowercase hex digest that the ad checksum gates compare.
 * ListActivity also keeps an instance as its imageCache.
 */
package hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashCache {

    public final int maxEntries;

    public HashCache(final int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /** 64 lowercase hex characters of the SHA-256 of text's UTF-8 bytes. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                builder.append(String.format("%02x", digest[i] & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
