/*
 * Opens a PDF with the platform PdfRenderer and serves its pages as bitmaps to a reader. Pages are
 * rendered one at a time on a single daemon worker thread, and results are handed back to the main
 * thread. open must run first: it sets the descriptor, renderer and cache directory that
 * getCount, getPages, the async render methods and cachePage all share, and it creates the
 * executor when init is true. close stops new work from being queued, and release closes the
 * renderer once queued work ends; savePageThumbnail opens its own local renderer and leaves the
 * shared state alone.
 */
package com.veltazo.archive;

import common.PageSource;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.comicscreen.R;
import com.veltazo.data.DataTable;
import appcore.AppContextHolder;
import com.veltazo.init.AppState;
import com.veltazo.model.PageSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PdfPageSource implements PageSource {

    /**
     * Cache directory for rendered pages, copied from chapPath; it is used as a plain string
     * prefix, so "dir + index + .jpeg" lands inside it only when it ends with a separator.
     */
    private String dir;

    /**
     * Shared by every render path; after open only the single worker thread and release use
     * them, so pages are opened one at a time.
     */
    ParcelFileDescriptor descriptor = null;
    PdfRenderer renderer = null;

    /**
     * Single-thread executor, so tasks run in submission order and never overlap on renderer; it
     * stays null until open runs with init true or initExecutor is called.
     */
    ExecutorService executor;

    /**
     * Set after the first error toast, so later render failures on this instance stay silent.
     */
    private boolean toastShown;

    /**
     * onStart runs on the caller's thread before the task is queued, transform runs on the worker
     * thread, and onLoaded runs on the main thread after the bitmap is set on the ImageView.
     */
    public interface RenderCallback {

        void onStart();

        Bitmap transform(Bitmap bitmap);

        void onLoaded(ImageView imageView, Bitmap bitmap);
    }

    @Override
    public int open(int type, String fullUrl, long chapID, String chapPath, String targetDir, int mode, boolean init, Set imageList) {
        // Returns 0 on success or a string resource id describing the failure; any type other than
        // 1 opens nothing, so the page methods need a prior successful type 1 call.
        int error = 0;
        if (type == 1) {
            try {
                descriptor = ParcelFileDescriptor.open(new File(fullUrl), ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);

                dir = chapPath;
                if (init) initExecutor(type);
            }  catch (SecurityException e) {
                e.printStackTrace();
                SharedPreferences pref = AppContextHolder.getContext().getSharedPreferences(String.valueOf(chapID), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isEncrypt",true);
                editor.commit();
                error = R.string.error_msg20;
            } catch (IOException e) {
                e.printStackTrace();
                error = R.string.error_msg24;
            }
        }
        return  error;
    }

    @Override
    public int getCount() {
        return renderer.getPageCount();
    }

    @Override
    @Deprecated
    public void setPassword(String fullUrl) {

    }

    /** Each page's shape, as the picture loaders store it under "size": 2 wider than tall, else 1. */
    @Override
    public void measurePages(DataTable<Integer, Object> list_data, int size, int total, boolean reverseSort) {
        for (int i = 0; i < list_data.size(); i++) {
            PdfRenderer.Page page = renderer.openPage((Integer) list_data.getValue(i, "no_org"));
            list_data.setValue(i, "size", page.getWidth() > page.getHeight() ? 2 : 1);
            page.close();
        }
    }

    @Override
    public DataTable<Integer, Object> getPages(String chapPath) {
        DataTable<Integer, Object> tmpBucket = new DataTable<>();
        // Builds one record per page, keyed 0 to total-1; m always equals i here, so the key, the
        // page numbers and no_org agree.
        int total = renderer.getPageCount();

        DataTable<String, Object>[] data_tables = new DataTable[total];
        int m = 0;
        for (int i = 0; i < total; i++) {
            // The name matches the file cachePage writes, so page 3 becomes "3.jpeg" with url dir
            // + "3.jpeg", and a reader can load the cached image from that url.
            String filename = i + ".jpeg";
            DataTable<String, Object> tmp_table = new DataTable<String, Object>();
            tmp_table.put("info_page", m);
            tmp_table.put("chap_page", m);
            tmp_table.put("name", filename);
            tmp_table.put("url", dir + filename);
            tmp_table.put("no_org", i);
            tmp_table.put("size", 0);
            tmp_table.put("position", 0);
            // The sub fields hold -1, 0 or an empty string because a PDF page has no secondary
            // image paired with it.
            tmp_table.put("subinfo_page", -1);
            tmp_table.put("subchap_page", -1);
            tmp_table.put("suburl", "");
            tmp_table.put("subno_org", -1);
            tmp_table.put("subsize", 0);
            tmp_table.put("chap_path", "");
            data_tables[m++] = tmp_table;
        }

        for (int j = 0; j < data_tables.length; ++j) {
            tmpBucket.put(j, data_tables[j].clone());
        }

        return tmpBucket;
    }

    @Override
    @Deprecated
    public int measurePage(DataTable<Integer, Object> list_data, int size) {
        return 0;
    }

    @Override
    @Deprecated
    public boolean hasNestedArchives() {
        return false;
    }

    @Override
    public boolean cancelAll() {
        return true;
    }

    @Override
    @Deprecated
    public boolean isPasswordCorrect() {
        return true;
    }

    public void initExecutor(int type) {
        // Daemon threads keep a pending render from holding the process open on exit.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Closes the renderer before its descriptor; with no executor it does this at once on the
     * calling thread.
     */
    public void release() {
        if (executor == null) {
            try {
                if (renderer != null) {
                    renderer.close();
                }

                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Waits on a separate thread so the caller is never blocked; awaitTermination returns
            // early only after shutdown has been requested and queued tasks have finished, so
            // close should come first or the wait runs the full ten seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        executor.awaitTermination(10, TimeUnit.SECONDS);

                        if (renderer != null) {
                            renderer.close();
                        }

                        if (descriptor != null) {
                            descriptor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void loadLocal(int msg, Handler handler) {

    }

    @Override
    @Deprecated
    public boolean isEncrypted() {
        return true;
    }

    @Override
    @Deprecated
    public boolean isValidZip() {
        return false;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isRar5() {
        return false;
    }

    @Override
    public void close() {
        // shutdown lets queued renders finish but makes renderPageAsync, loadPageAsync and
        // cachePage return early through their isShutdown checks.
        if (executor != null) {
            executor.shutdown();
        }
    }

    private void showErrorToast() {
        // Only the first failure shows a toast.
        if (toastShown) {
            return;
        }

        final Context context = AppContextHolder.getContext();
        // Toasts must be shown from the main looper, so calls from the worker thread post the
        // toast there instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {//在主线程当中
            Toast.makeText(context, context.getResources().getString(R.string.error_msg24), Toast.LENGTH_LONG).show();
        } else {//非主线程当中
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.error_msg24), Toast.LENGTH_LONG).show();

                }
            });

        }

        // Set on the calling thread straight away, before a posted toast has run, so a second
        // failure in between cannot queue another one.
        toastShown = true;
    }

    @Override
    public void load(int type, Handler postHandler, Handler getHandler, int Width, String fitDirection, final Handler errorHandler) {

    }

    /** The reader's priority load: restartTask without a tick handler. */
    @Override
    public void loadFirst(int entry, Handler done, Handler page, int tagNo, String path) {
        restartTask(entry, done, page, tagNo, path, null);
    }

    public void restartTask(int type, Handler postHandler, Handler getHandler, int Width, String fitDirection, final Handler errorHandler) {

    }

    public void renderPageAsync(final int index, final AppState appState, final View view,
                                final boolean doublePage, final int orientation,
                                final ImageView imageView, final RenderCallback callback) {
        // Requires a created executor; once close has run, nothing is queued and onStart is not
        // called.
        if (executor.isShutdown()) return;
        callback.onStart();

        executor.execute(new Runnable() {
            // Kept as a field of the task so the posted main-thread runnable can read the final
            // bitmap.
            Bitmap bitmap = null;

            @Override
            public void run() {
                // Measured sizes are read on the worker thread when the task runs, not when it is
                // queued.
                int reqWidth = view.getMeasuredWidth();
                int reqHeight = view.getMeasuredHeight();

                // A view showing two pages gives each half its width; the rules below can then
                // replace one side with appState.getMaxSize(). Example: a 1080x1920 view,
                // doublePage true, orientation 2 gives 540 wide by getMaxSize() high.
                if (doublePage) {
                    reqWidth = reqWidth / 2;
                }

                // A RecyclerView always overrides the height; otherwise orientation 1 overrides
                // the width and orientation 2 the height.
                if (view instanceof RecyclerView) {
                    reqHeight = appState.getMaxSize();
                } else if (orientation == 1) {
                    reqWidth = appState.getMaxSize();
                } else if (orientation == 2) {
                    reqHeight = appState.getMaxSize();
                }

                bitmap = renderPage(index, reqWidth, reqHeight, true);
                bitmap = callback.transform(bitmap);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        callback.onLoaded(imageView, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Same as renderPageAsync but without callbacks or transform, sized to the ImageView's own
     * measured size.
     */
    public void loadPageAsync(final int index, final ImageView imageView) {
        if (executor.isShutdown()) return;

        executor.execute(new Runnable() {
            Bitmap bitmap = null;

            @Override
            public void run() {
                int reqWidth = imageView.getMeasuredWidth();
                int reqHeight = imageView.getMeasuredHeight();

                bitmap = renderPage(index, reqWidth, reqHeight, true);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public void cachePage(final int index, final View view, final Handler handler) {
        //ensure cache directory exist
        File cache = new File(dir);
        if (!cache.exists()) cache.mkdirs();
        final File file = new File(dir + index + ".jpeg");

        //check if need to recache the page
        if (file.exists() && file.length() > 0) {
            // A non-empty cached file is reused as is when there is no view to size against.
            if (view == null) {
                if (handler != null) handler.sendEmptyMessage(0);
                return;
            } else {
                int reqWidth = view.getMeasuredWidth();
                int reqHeight = view.getMeasuredHeight();
                // The cached file is reused when the second value from readBitmapSize equals the
                // view's shorter side. Example: a 1080x1920 view gives 1080, so a file whose
                // second value is 1080 is kept.
                int requestWidth = Math.min(reqWidth, reqHeight);

                int[] xy = FileUtils.readBitmapSize(file);
                if (requestWidth == xy[1]) {
                    if (handler != null) handler.sendEmptyMessage(0);
                    return;
                }
            }
        }

        if (executor.isShutdown()) {
            if (handler != null) handler.sendEmptyMessage(0);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                // Without a view the page is fitted to the screen size; with one, the shorter view
                // side becomes the width and the longer one the height, so a 1920x1080 landscape
                // view still renders into a 1080x1920 box.
                if (view == null) {
                    bitmap = renderPageAutoSize(index, false);
                } else {
                    int reqWidth = view.getMeasuredWidth();
                    int reqHeight = view.getMeasuredHeight();
                    int requestWidth = Math.min(reqWidth, reqHeight);
                    int requestHeight = Math.max(reqWidth, reqHeight);

                    // showToast is false, so background caching never shows an error toast.
                    bitmap = renderPage(index, requestWidth, requestHeight, false);
                }

                try {
                    // Written beside the page and renamed over it, so a reader of the page file
                    // (the other half of a split page) never finds it half written.
                    File part = new File(file.getPath() + ".part");
                    FileOutputStream fOut = new FileOutputStream(part);
                    BufferedOutputStream bos = new BufferedOutputStream(fOut, 10240);
                    // JPEG at quality 100; the bitmap is only written to disk, so it is recycled
                    // straight after the write, failed or not.
                    boolean written;
                    try {
                        written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        bitmap.recycle();
                        try { bos.close(); } finally { fOut.close(); }
                    }
                    // A write that compress reports as failed leaves the page file as it was.
                    if (written) part.renameTo(file);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs even after a write exception, so waiters are always released.
                    if (handler != null) handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Fits the page inside reqWidth by reqHeight while keeping its aspect ratio; both sizes must
     * be positive, since createBitmap rejects zero dimensions.
     */
    private Bitmap renderPage(int index, int reqWidth, int reqHeight, boolean showToast) {
        PdfRenderer.Page page;
        try {
            // openPage throws IllegalStateException when the renderer is closed or another page is
            // still open; a blank square of the smaller requested side is then returned so callers
            // still get a bitmap.
            page = renderer.openPage(index);
        } catch (IllegalStateException e) {
            e.printStackTrace();

            int size = Math.min(reqWidth, reqHeight);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            if (showToast) {
                showErrorToast();
            }

            return bitmap;
        }

        float width = page.getWidth();
        float height = page.getHeight();
        float ratio = width / height;

        int pageWidth, pageHeight;
        // The page fills the box width when it is relatively wider than the box, and the box
        // height otherwise. Example: a 600x800 page (ratio 0.75) in a 1080x1920 box (0.5625)
        // becomes 1080x1440.
        if (ratio >= (float) reqWidth / reqHeight) {
            pageWidth = reqWidth;
            pageHeight = (int) ((float) pageWidth / ratio);
        } else {
            pageHeight = reqHeight;
            pageWidth = (int) ((float) pageHeight * ratio);
        }

        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas= new Canvas(bitmap);
        // Filled white first because the render draws onto the bitmap's existing pixels, so pages
        // without their own background come out white rather than transparent.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        // With no clip and no transform the whole page is scaled to fill the bitmap; the page must
        // be closed before the next openPage on this renderer.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();

        return bitmap;
    }

    /**
     * Like renderPage but sized by fitSize to the screen; on failure it returns a blank bitmap of
     * the list thumbnail dimensions.
     */
    private Bitmap renderPageAutoSize(int index, boolean showToast) {
        PdfRenderer.Page page;
        try {
            page = renderer.openPage(index);
        } catch (IllegalStateException e) {
            e.printStackTrace();

            Context context = AppContextHolder.getContext();
            int pageWidth = (int) context.getResources().getDimension(R.dimen.list_thumb_width);
            int pageHeight = (int) context.getResources().getDimension(R.dimen.list_thumb_height);
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

            if (showToast) {
                showErrorToast();
            }

            return bitmap;
        }

        PageSize pageSize = fitSize(page.getWidth(), page.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(pageSize.getWidth(), pageSize.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas= new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();

        return bitmap;
    }

    public boolean isValidPdf(File file) {
        try {
            // Maps the whole file read-only; a missing file, a failed map, a missing "%PDF"
            // signature or any exception from opening the document makes the result false.
            final FileChannel channel = new RandomAccessFile(file, "r").getChannel();
            byte[] signature = new byte[4];
            try {
                final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                buffer.get(signature);
            } finally {
                // closing the channel closes its file too
                channel.close();
            }
            if (!"%PDF".equals(new String(signature, "US-ASCII"))) {
                return false;
            }
            // opening the file throws if it cannot be read as a document
            ParcelFileDescriptor check = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                new PdfRenderer(check).close();
            } finally {
                check.close();
            }
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * synchronized keeps thumbnail writes from different threads from running at once on this
     * instance; the locals shadow the shared fields, so an open reader session is not disturbed.
     */
    synchronized public void savePageThumbnail(String fullPath, String targetDir, String fileName, int fitType) {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            File file = new File(fullPath);
            // Invalid files return before anything is opened; the finally block still runs and
            // finds all three handles null.
            if (!isValidPdf(file)) return;

            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);

            // Only the first page becomes the thumbnail, fitted to the screen and written as
            // targetDir/fileName.
            page = renderer.openPage(0);

            PageSize pageSize = fitSize(page.getWidth(), page.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(pageSize.getWidth(), pageSize.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas= new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            FileOutputStream fOut = new FileOutputStream(targetDir + "/" + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fOut, 10240);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed in order page, renderer, descriptor, because a page must be closed before
                // its renderer.
                if (page != null) {
                    page.close();
                }

                if (renderer != null) {
                    renderer.close();
                }

                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // scales the page down to the screen size, keeping its aspect ratio
    private com.veltazo.model.PageSize fitSize(int width, int height) {
        // The screen size is the limit box for both full pages and thumbnails.
        PageSize size = FileUtils.getScreenSize(AppContextHolder.getContext());
        int maxH = size.getHeight();
        int maxW = size.getWidth();

        int newWidth = width;
        int newHeight = height;

        // Pages that already fit are returned unchanged and never scaled up.
        if (newWidth <= maxW && newHeight <= maxH) {
            return new PageSize(newWidth, newHeight);
        }

        float ratio = (float) newWidth / newHeight;

        // Example: a 2480x3508 page (ratio about 0.707) on a 1080x2340 screen (about 0.462) is
        // width-bound and becomes 1080x1527.
        if (ratio >= (float) maxW / maxH) {
            newWidth = maxW;
            newHeight = (int) ((float) newWidth / ratio);
        } else {
            newHeight = maxH;
            newWidth = (int) ((float) newHeight * ratio);
        }

        return new PageSize(newWidth, newHeight);
    }
}
