/*
 * SHA-256 helper and a small in-memory string cache. hash() gives the lowercase hex digest that
 * ListActivity's ad checksum gate compares; an instance keeps up to maxEntries values by key (the
 * list's image cache, and the billing builder's slot in ChkActivity).
 */
package hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HashCache {

    public final int maxEntries;
    public final LinkedHashMap<String, Object> entries;

    public HashCache(final int maxEntries) {
        this.maxEntries = maxEntries;
        entries = new LinkedHashMap<String, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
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
