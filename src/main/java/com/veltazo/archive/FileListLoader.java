/*
 * Builds the side menu's rows from favourites and MediaStore picture albums, writes scaled JPEG
 * copies of pictures through the image loader, and turns text into Base64 AES ciphertext and back.
 * The two cipher methods are inverses under the same key and return null on failure instead of
 * throwing. No state is kept between calls apart from the constant alphabet for random ids.
 */
package com.veltazo.archive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.veltazo.data.DataTable;
import com.veltazo.model.FileMeta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers behind the side menu and the share links: the gallery rows and their thumbnails, and an
 * AES cipher with the random id that share links carry in front.
 */
public class FileListLoader {

    /**
     * 62 characters, so each of the eight id characters is drawn evenly from 62 choices.
     */
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Encrypts plain with AES under the 16-character key; null if the key is not usable. */
    public String encryptAes(String plain, String key) {
        try {
            // A key whose UTF-8 length is not an AES key size (16, 24 or 32 bytes) makes init
            // throw InvalidKeyException, a GeneralSecurityException, so the method returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives one line without newlines, and decryptAes decodes with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reverses encryptAes; null if the text or key does not fit. */
    public String decryptAes(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Eight random letters and digits. */
    public String generateRandomId() {
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /**
     * Side-menu rows by indextype: 10 header, 11 favourite folders, 20 header, 21 picture albums
     * (newest first).
     */
    public DataTable<Integer, Object> listGalleries(Context context, int index) {
        // Each row is put under table.size(), so keys run 0, 1, 2 in insertion order: favourites
        // header, favourites, albums header, albums.
        DataTable<Integer, Object> table = new DataTable<Integer, Object>();

        DataTable<String, Object> favoritesHeader = new DataTable<String, Object>();
        favoritesHeader.put("indextype", 10);
        favoritesHeader.put("galleryName", "Favorites");
        table.put(table.size(), favoritesHeader);

        // The store is opened for this one query and closed before any row is built.
        FavoriteStore store = FavoriteStore.open(context, false);
        FileMeta[] favorites = store.queryRecent(1000);
        store.close();
        for (FileMeta favorite : favorites) {
            DataTable<String, Object> row = new DataTable<String, Object>();
            row.put("indextype", 11);
            row.put("galleryName", favorite.name);
            row.put("favoItem", favorite);
            table.put(table.size(), row);
        }

        DataTable<String, Object> albumsHeader = new DataTable<String, Object>();
        albumsHeader.put("indextype", 20);
        albumsHeader.put("galleryName", "Albums");
        table.put(table.size(), albumsHeader);

        // LinkedHashMap keeps albums in the order their first picture appears, which with the
        // DATE_MODIFIED DESC sort puts the album with the newest picture first.
        LinkedHashMap<String, DataTable<String, Object>> albums = new LinkedHashMap<String, DataTable<String, Object>>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA },
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the Albums header with no rows under it.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                String data = cursor.getString(2);
                // Rows without a bucket id or file path join no album and are not counted.
                if (bucketId == null || data == null) continue;
                DataTable<String, Object> album = albums.get(bucketId);
                if (album == null) {
                    // The first picture seen is the newest, the album's thumbnail
                    album = new DataTable<String, Object>();
                    album.put("indextype", 21);
                    album.put("galleryName", cursor.getString(1));
                    // The album's path is the folder of its newest picture.
                    album.put("galleryUrl", new File(data).getParent());
                    album.put("thumbUrl", data);
                    album.put("galleryCount", 0);
                    albums.put(bucketId, album);
                }
                // Each picture adds one, so an album with three pictures ends with galleryCount 3.
                album.put("galleryCount", (Integer) album.get("galleryCount") + 1);
            }
            cursor.close();
        }
        for (DataTable<String, Object> album : albums.values()) {
            table.put(table.size(), album);
        }
        return table;
    }

    /** Writes the picture at srcPath, scaled to fit width by width, as a JPEG at outPath. */
    public void saveScaledBitmap(String srcPath, String outPath, int width, ImageLoader imageLoader,
            DisplayImageOptions options) {
        // The loader decodes to fit within width by width; a null bitmap means nothing is written.
        Bitmap bitmap = imageLoader.loadImageSync("file://" + srcPath, new ImageSize(width, width), options);
        if (bitmap == null) return;
        try {
            FileOutputStream out = new FileOutputStream(outPath);
            // Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows; an
            // IOException while opening or writing is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
