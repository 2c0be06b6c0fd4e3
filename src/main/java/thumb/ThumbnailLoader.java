/*
 * Makes the list thumbnails in the background. startThumbnailCache queues the rows of the file
 * list and starts four slots ("A" to "D"); each slot makes one thumbnail at a time and then takes
 * the next row from the queue, until the queue is empty or cleared. Pictures are decoded scaled to
 * thumbSize and saved as "<cacheDir><thumbSize>/<size>_<name>"; zip and cbz archives get their first
 * picture, in natural name order, saved as "<cacheDir>zip/<size>". Other rows keep their icon. A
 * finished thumbnail is matched back to its row by ListItem.position and size, and the list adapter
 * is notified. thumbState: 1 loading, 2 done, 3 none possible.
 */
package thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.veltazo.comicscreen.ListActivity;
import com.veltazo.file.NaturalOrderComparator;
import com.veltazo.init.AppStorage;

import core.ListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class ThumbnailLoader {
    public Object activity;
    public int thumbSize;
    public Object cacheDir;
    public Object queue;
    public Object loadExecutor;
    public Object decodeExecutor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(ListActivity activity) {
        this.activity = activity;
        this.thumbSize = activity.thumbSize;
        this.cacheDir = AppStorage.getThumbnailPath(activity);
        this.loadExecutor = new ThreadPoolExecutor(4, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.decodeExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /** Starts one thumbnail in the named slot; a null item ends the slot. */
    public void load(final String slot, final ListItem item) {
        if (item == null) {
            return;
        }
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) loadExecutor;
        if (executor.isShutdown()) {
            return;
        }
        item.thumbState = 1;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = makeThumbnail(item);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(item, path);
                    }
                });
                LinkedBlockingQueue<?> pending = (LinkedBlockingQueue<?>) queue;
                if (pending != null) {
                    load(slot, (ListItem) pending.poll());
                }
            }
        });
    }

    /** Writes the row's thumbnail file when it is missing; returns its path, or null. */
    public String makeThumbnail(ListItem item) {
        if (!item.isFile || item.storage != 1 && item.storage != 4 || item.path == null) {
            return null;
        }
        String dir = (String) cacheDir;
        try {
            if (item.fileType == 4) {
                String out = dir + thumbSize + "/" + item.size + "_" + item.name;
                if (!new File(out).exists()) {
                    Bitmap bitmap = decodeScaled(item.path);
                    if (bitmap == null) {
                        return null;
                    }
                    save(bitmap, out);
                }
                return out;
            }
            String lower = item.name.toLowerCase(Locale.ROOT);
            if (item.fileType == 2 && (lower.endsWith(".zip") || lower.endsWith(".cbz"))) {
                String out = dir + "zip/" + item.size;
                if (!new File(out).exists()) {
                    Bitmap bitmap = firstZipPicture(item.path);
                    if (bitmap == null) {
                        return null;
                    }
                    save(bitmap, out);
                }
                return out;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap decodeScaled(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap firstZipPicture(String path) throws Exception {
        ZipFile zip = new ZipFile(path);
        if (zip.isEncrypted()) {
            return null;
        }
        List<?> headers = zip.getFileHeaders();
        ArrayList<String> names = new ArrayList<>();
        for (Object header : headers) {
            String name = ((FileHeader) header).getFileName();
            String lower = name.toLowerCase(Locale.ROOT);
            if (!((FileHeader) header).isDirectory() && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".bmp")
                    || lower.endsWith(".webp"))) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        final NaturalOrderComparator comparator = new NaturalOrderComparator();
        Collections.sort(names, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return comparator.compareNames(a, b);
            }
        });
        FileHeader header = zip.getFileHeader(names.get(0));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A decode may stop before the end of the entry, so the streams close without the CRC
        // check that zip4j would otherwise make on close.
        ZipInputStream stream = zip.getInputStream(header);
        BitmapFactory.decodeStream(stream, null, bounds);
        stream.close(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        stream = zip.getInputStream(header);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close(true);
        return bitmap;
    }

    /** The largest power of two that keeps the picture's height at or above thumbSize. */
    public int sampleSize(int width, int height) {
        int sample = 1;
        int size = Math.max(thumbSize, 1);
        while (height / (sample * 2) >= size && width / (sample * 2) >= size / 2) {
            sample *= 2;
        }
        return sample;
    }

    public void save(Bitmap bitmap, String out) throws IOException {
        int height = Math.max(thumbSize, 1);
        Bitmap scaled = bitmap;
        if (bitmap.getHeight() > height) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        new File(out).getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
    }

    /** Puts the result on the row it was made for, if the list still holds that row. */
    public void deliver(ListItem item, String path) {
        ListActivity listActivity = (ListActivity) activity;
        item.thumbState = path != null ? 2 : 3;
        if (path != null) {
            item.thumbPath = path;
            item.thumbLoaded = false;
        }
        ArrayList<?> items = listActivity.fileItems;
        if (item.position < items.size()) {
            ListItem row = (ListItem) items.get(item.position);
            if (row != item && row.size == item.size) {
                row.thumbState = item.thumbState;
                if (path != null) {
                    row.thumbPath = path;
                    row.thumbLoaded = false;
                }
            }
        }
        if (listActivity.listAdapter != null) {
            listActivity.listAdapter.notifyDataSetChanged();
        }
    }
}
