/*
 * Makes the list thumbnails in the background: four slots take rows from a shared queue.
 * Pictures are saved scaled as "<cacheDir><thumbSize>/<size>_<name>"; an archive's cover is written
 * by the reader's own page source as "<cacheDir>zip/<size>". thumbState: 1 loading, 2 done, 3 none.
 */
package thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.veltazo.archive.FileUtils;
import com.veltazo.archive.ZipPageLoader;
import com.veltazo.archive.PdfPageSource;
import com.veltazo.archive.RarPageLoader;
import com.veltazo.comicscreen.ListActivity;
import com.veltazo.file.NaturalOrderComparator;
import com.veltazo.init.AppStorage;

import core.ListItem;

import download.ArchiveDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.ListDirItem;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.utils.IOUtils;

public class ThumbnailLoader {
    public ListActivity activity;
    public int thumbSize;
    public String cacheDir;
    /**
     * The queue is not assigned in this class; while it is null, a finished job starts no
     * follow-up.
     */
    public LinkedBlockingQueue<ListItem> queue;
    /**
     * Four threads, so at most four thumbnails are made at once; further jobs wait in an unbounded
     * queue.
     */
    public ThreadPoolExecutor loadExecutor;
    public ThreadPoolExecutor decodeExecutor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(ListActivity activity) {
        this.activity = activity;
        // Copied once; a later change to the activity's thumbSize does not reach this loader.
        this.thumbSize = activity.thumbSize;
        this.cacheDir = AppStorage.getThumbnailPath(activity);
        this.loadExecutor = new ThreadPoolExecutor(4, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.decodeExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /** Starts one thumbnail in the named slot; a null item ends the slot. */
    public void load(final String slot, final ListItem item) {
        // A null item, for example from polling an empty queue, starts no job, which ends this
        // slot's chain.
        if (item == null) {
            return;
        }
        // Once the executor is shut down, execute would throw RejectedExecutionException, so
        // nothing more is submitted.
        if (loadExecutor.isShutdown()) {
            return;
        }
        // Set on the calling thread before the job is queued, so a redraw already sees the row as
        // loading.
        item.thumbState = 1;
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = makeThumbnail(item);
                // deliver touches the rows and the adapter, so it is posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(item, path);
                    }
                });
                // Polling here, on the worker thread, submits the slot's next job as a new task;
                // the stack does not grow with each row.
                LinkedBlockingQueue<ListItem> pending = queue;
                if (pending != null) {
                    load(slot, pending.poll());
                }
            }
        });
    }

    /** Writes the row's thumbnail file when it is missing; returns its path, or null. */
    public String makeThumbnail(ListItem item) {
        // Folders and rows without a path get no thumbnail, and deliver then marks them 3.
        if (!item.isFile || item.path == null) {
            return null;
        }
        try {
            if (item.fileType == 4) {
                // With thumbSize 200, size 53412 and the name "a.jpg", this gives cacheDir +
                // "200/53412_a.jpg"; an existing file is returned without decoding.
                String out = cacheDir + thumbSize + "/" + item.size + "_" + item.name;
                if (!new File(out).exists()) {
                    Bitmap bitmap = decodeScaled(source(item));
                    if (bitmap == null) {
                        return null;
                    }
                    save(bitmap, out);
                }
                return out;
            }
            int compType = ListDirItem.compTypeOf(item.name);
            if (item.fileType == 2 && compType != 0) {
                // An archive cover is keyed by size alone, as cacheDir + "zip/53412", whatever
                // thumbSize is.
                String out = cacheDir + "zip/" + item.size;
                if (!new File(out).exists()) {
                    // The raw cover is written at out, then decoded and overwritten at the same
                    // path as a scaled JPEG.
                    writeCover(compType, source(item), cacheDir + "zip", String.valueOf(item.size));
                    Bitmap bitmap = new File(out).exists() ? decodeScaled(out) : null;
                    if (bitmap == null) {
                        // Removing an undecodable cover means the next attempt tries again instead
                        // of finding the file and treating it as done.
                        new File(out).delete();
                        return null;
                    }
                    save(bitmap, out);
                }
                return out;
            }
        } catch (Exception e) {
            // Any exception, from fetching, opening or decoding, gives null, and the row ends in
            // state 3.
            e.printStackTrace();
        }
        return null;
    }

    /** The row's file as a local path; off storage 1 a copy, fetched as the reader fetches a book. */
    public String source(ListItem item) {
        if (item.storage == 1) {
            return item.path;
        }
        // A null from fetch is passed on as the source path.
        File local = ArchiveDownloadTask.fetch(activity, item.storage, item.path, item.contentUri,
                item.size, item.name);
        return local != null ? local.getPath() : null;
    }

    public Bitmap decodeScaled(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling is decided from the bounds before any pixels are decoded.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the archive's cover as dir/name; an archive with no picture writes nothing. */
    public void writeCover(int compType, String path, String dir, String name) throws IOException {
        // compType 1 goes through ZipPageLoader, 2 through RarPageLoader, 3 through PdfPageSource
        // and 4 through SevenZFile; any other value writes nothing.
        if (compType == 1) {
            ZipPageLoader zip = new ZipPageLoader();
            zip.open(1, path, 0, null, null, 0, false, null);
            zip.extractCover(path, dir, name, thumbSize);
            zip.close();
        } else if (compType == 2) {
            RarPageLoader rar = new RarPageLoader();
            rar.open(1, path, 0, dir, name, 0, false, null);
            rar.extractToFile(name, dir, name, 0);
            rar.close();
        } else if (compType == 3) {
            new PdfPageSource().savePageThumbnail(path, dir, name, 0);
        } else if (compType == 4) {
            // the first picture in natural name order, the reader's first page (SevenZipTask)
            SevenZFile archive = new SevenZFile(new File(path));
            NaturalOrderComparator names = new NaturalOrderComparator();
            SevenZArchiveEntry first = null;
            // Every entry's name is compared, but only the chosen entry's data is read.
            for (SevenZArchiveEntry entry : archive.getEntries()) {
                if (!entry.isDirectory() && FileUtils.isImageName(entry.getName())
                        && (first == null || names.compareNames(entry.getName(), first.getName()) < 0)) {
                    first = entry;
                }
            }
            // When there is no picture, no file is written, and makeThumbnail then returns null.
            if (first != null) {
                OutputStream out = new FileOutputStream(dir + "/" + name);
                IOUtils.copy(archive.getInputStream(first), out);
                out.close();
            }
            archive.close();
        }
    }

    /** The largest power of two keeping the height at or above thumbSize and the width at or above half of it. */
    public int sampleSize(int width, int height) {
        int sample = 1;
        // A thumbSize of 0 or less counts as 1, so the height test fails once the height drops
        // below 1 and the loop ends.
        int size = Math.max(thumbSize, 1);
        // For 1600x2400 at thumbSize 200: 2, 4 and 8 pass (the height at 8 is 300), while 16 gives
        // a height of 150 and stops, so the result is 8 (200x300).
        while (height / (sample * 2) >= size && width / (sample * 2) >= size / 2) {
            sample *= 2;
        }
        return sample;
    }

    public void save(Bitmap bitmap, String out) throws IOException {
        int height = Math.max(thumbSize, 1);
        Bitmap scaled = bitmap;
        // Only a taller bitmap is scaled, keeping its ratio: 200x300 at thumbSize 200 gives width
        // round(133.3), so 133x200. A shorter bitmap is saved unscaled.
        if (bitmap.getHeight() > height) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        new File(out).getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        // Always JPEG at quality 90, whatever extension the output name has.
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
    }

    /** Also marks the row a reload put at the item's position, when its size matches. */
    public void deliver(ListItem item, String path) {
        // State 2 when a path was made, 3 otherwise.
        item.thumbState = path != null ? 2 : 3;
        if (path != null) {
            item.thumbPath = path;
            item.thumbLoaded = false;
        }
        ArrayList<?> items = activity.fileItems;
        // A position past the end of the current list is ignored, and the same object is not
        // updated twice.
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
        // The adapter redraws the rows, and is skipped while it is null.
        if (activity.listAdapter != null) {
            activity.listAdapter.notifyDataSetChanged();
        }
    }
}
