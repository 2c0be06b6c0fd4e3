/*
 * Lists the image pages of a folder and loads them from local storage (mode 1), an SMB share (mode
 * 2) or an FTP server (mode 3), copying remote pages into a local cache. open fixes the mode and
 * may start the executor. listPages has to run next, because for SMB and FTP it fills the per-file
 * arrays that loadPage, downloadToFile, writeRemoteFile and readRemoteSize index by page position.
 * Each row's url is the same cache path that a download writes, so measurePages can test for that
 * file. Loads run on the executor through load, or at once on a high-priority thread through
 * restartTask. Finished loads go into the caller's loadedPages set and are reported to handlers.
 */
package com.veltazo.archive;

import common.NetworkPageSource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import com.veltazo.data.DataTable;
import com.veltazo.file.FtpFileComparator;
import com.veltazo.file.SmbFileComparator;
import com.veltazo.file.SmbImageFilter;
import com.veltazo.file.SmbSizeFilter;
import com.veltazo.file.FileComparator;
import com.veltazo.file.FileSizeFilter;
import com.veltazo.file.FtpImageFilter;
import com.veltazo.file.ImageFileFilter;
import com.veltazo.file.FtpSizeFilter;
import com.veltazo.init.AppConfig;
import com.veltazo.model.PathHandle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class PageLoader implements NetworkPageSource {

    // Pending load tasks by page position; a task is removed when completed
    private ConcurrentHashMap<Integer, Future> pendingTasks = new ConcurrentHashMap<Integer, Future>();

    /**
     * Runs load tasks; open creates it only when forcedStart is set, and close shuts it down. How
     * many threads it has depends on the mode, as set in createExecutor.
     */
    private ExecutorService executor;
    /**
     * The latest thread started by restartTask; load tasks join it before they start their own
     * download.
     */
    private Thread loaderThread;

    /**
     * The caller's set, held by reference; load and restartTask add positions in a finally block,
     * so failed loads are recorded too.
     */
    private Set<Integer> loadedPages;

    /**
     * 1 local folder, 2 SMB share, 3 FTP server; any other value makes loadPage do nothing and
     * listPages return an empty table.
     */
    private int mode;
    /**
     * Cache folder given to every listed SMB or FTP file when no checkList supplies the files.
     */
    private String baseDir;

    /**
     * SMB files in listing order; entry n belongs to the row whose no_org is n.
     */
    private SmbFile[] bookFiles;
    /**
     * FTP entries in listing order, parallel to remotePaths and remoteCacheDirs.
     */
    private FTPFile[] remoteFiles;
    // Per listed file: the local cache folder (SMB and FTP) and the full remote path (FTP).
    private String[] bookCacheDirs;
    private String[] remoteCacheDirs;
    /**
     * Path handed to retrieveFile, either a checkList entry or cacheKey joined to the listed name.
     */
    private String[] remotePaths;


    @Override
    public int open(int format, String type, long sizeBytes, String baseDir, String basePath, int loadStep, boolean forcedStart, Set loadedPages) {
        // Only format, baseDir, forcedStart and loadedPages are kept, and the return value is
        // always 0.
        this.mode = format;
        this.baseDir = baseDir;
        // Without forcedStart no executor is created, and load would then fail on a null
        // executor.
        if (forcedStart) createExecutor(format);
        this.loadedPages = loadedPages;
        return 0;
    }

    /**
     * Fixed answers: the pages are separate files listed by listPages, not entries of one archive.
     */
    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean hasNestedArchives() {
        return false;
    }

    @Override
    public void loadLocal(int position, Handler singleHandler) {
        // Runs on the caller's thread, unlike load; the page is marked loaded only when loadPage
        // returns normally, and singleHandler gets what 0 with arg1 set to the position.
        loadPage(position);
        loadedPages.add(position);
        if (singleHandler != null) {
            Message message = singleHandler.obtainMessage(0);
            message.arg1 = position;
            singleHandler.sendMessage(message);
        }
    }

    @Override
    public boolean isRar5() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isValidZip() {
        return false;
    }


    public void loadPage(int position) {
        // Mode 1 pages are read in place from their listed paths, so nothing is fetched for them.
        // For SMB and FTP the position indexes the arrays filled by the last listPages call, and a
        // position outside them throws ArrayIndexOutOfBoundsException.
        if (mode == 1) {
        } else if (mode == 2) {
            downloadToFile(position);
        } else if (mode == 3) {
            writeRemoteFile(position);
        }
    }


    public void downloadToFile(int position)
    {
        try {

            SmbFile bookFile = bookFiles[position];
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException, which is printed and ends the call.
            File bookFolder = new File(bookCacheDirs[position]);
            if (!bookFolder.exists()) bookFolder.mkdirs();
            // Same name as the row url from listBookPages, e.g. cache folder /cache/ and a
            // 2048-byte p01.jpg give /cache/2048_p01.jpg. With the length in the name, a remote
            // file that changes size gets a new cache file.
            File cache = new File(bookCacheDirs[position] + bookFile.length() + "_" + bookFile.getName());
            // A cache file is taken as complete only at the book file's length, so an
            // interrupted copy that left partial bytes is fetched again.
            if (cache.exists() && cache.length() == bookFile.length()) { return; }

            // Get cache from book file
            SmbFileInputStream zipIn = (SmbFileInputStream) bookFile.getInputStream();
            FileOutputStream fileOut = new FileOutputStream(cache);

            BufferedInputStream in = new BufferedInputStream(zipIn, 10240);
            BufferedOutputStream out = new BufferedOutputStream(fileOut, 10240);
            // Copies in 10240-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[10240];
            int len;
            try {
                while ((len = in.read(buffer)) != -1){
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the SMB stream and the file even when a read or
                // write fails midway; the length check then fetches the partial file again next
                // time.
                closeStreams(zipIn, in, out, fileOut);
            }
        } catch (FileNotFoundException e) {
            // Errors are only printed, so a caller such as load's task still goes on to report the
            // page.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Synchronized on this loader, so the executor thread and the priority thread take turns on
     * the one shared FTP client, which carries one transfer at a time.
     */
    public synchronized void writeRemoteFile(int position)
    {
        try
        {
            // Open from FTP file
            FTPFile ftpFile = remoteFiles[position];
            File bookFolder = new File(remoteCacheDirs[position]);
            if (!bookFolder.exists()) bookFolder.mkdirs();
            // Named like the row url from listRemotePages: cache folder, listed size, underscore,
            // file name.
            File cache = new File(remoteCacheDirs[position] + ftpFile.getSize() + "_" + ftpFile.getName());
            // Same rule as the book cache: only a file of the listed size counts as downloaded.
            if (cache.exists() && cache.length() == ftpFile.getSize()) { return; }

            // Create cache from FTP file
            FileOutputStream fileOut = new FileOutputStream(cache);
            BufferedOutputStream out = new BufferedOutputStream(fileOut, 10240);
            try {
                // The bytes stream straight into the cache file. A short or failed transfer leaves
                // a length that differs from the listed size, so the next call fetches the page
                // again.
                AppConfig.getInstance().getPrimaryClient().retrieveFile(remotePaths[position], out);
            } finally {
                // Only the output side is closed here; the client handles its own data connection.
                closeStreams(null, null, out, fileOut);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void load(final int position, Handler handler, final Handler pageHandler, final int select, final String imageUrl, Handler tickHandler)
    {
        // After close shuts the executor down, new requests are dropped silently with no
        // completion message.
        if (executor.isShutdown()) { return; }

        // An earlier task for the same page, if there is one, is awaited inside the new task, so
        // the two do not write the same cache file at once.
        final Future previousTask  = pendingTasks.containsKey(position) ? pendingTasks.get(position) : null;
        // This task's own future, so it removes only its own entry, never a newer task's
        final Future[] own = new Future[1];

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {

                    // The priority load from restartTask goes first; join returns at once if that
                    // thread has already ended.
                    if (loaderThread != null) { loaderThread.join(); }
                    if (previousTask != null ) {
                        // A failed or cancelled earlier task is only printed, and this task still
                        // loads the page.
                        try { previousTask.get(); } catch (Exception e) { e.printStackTrace(); }
                    }

                    loadPage(position);

                    // pageHandler gets what 0 with a Bundle holding tagNo (the select value) and
                    // imgUrl. This is skipped if loadPage throws, but the finally block below
                    // still runs.
                    Message message = pageHandler.obtainMessage(0);
                    Bundle b = new Bundle();
                    b.putInt("tagNo", select);
                    b.putString("imgUrl", imageUrl);
                    message.setData(b);
                    pageHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure or an interruption, so the caller's set and the
                    // completion handler hear of each task that ran.
                    loadedPages.add(position);
                    if(tickHandler != null) tickHandler.sendEmptyMessage(0);
                    if (handler != null) {
                        Message complete = handler.obtainMessage(0);
                        complete.arg1 = position;
                        handler.sendMessage(complete);
                    }
                    pendingTasks.remove(position, own[0]);
                }
            }
        };

        Future future = executor.submit(task);
        own[0] = future;
        // put replaces the earlier future for this page, which the new task already holds as
        // previousTask.
        pendingTasks.put(position, future);
    }


    /** The reader's priority load: restartTask without a tick handler. */
    @Override
    public void loadFirst(int entry, Handler done, Handler page, int tagNo, String path) {
        restartTask(entry, done, page, tagNo, path, null);
    }

    /**
     * Starts the load at once on a thread of its own, outside the executor and pendingTasks, so
     * cancelAll and close do not reach it. It sends the same messages as load's task.
     */
    public void restartTask(final int position, Handler handler, final Handler pageHandler, final int select, final String imageUrl, Handler tickHandler)
    {
        // Each call replaces loaderThread; load joins only the thread current when its task
        // runs.
        loaderThread = new Thread(new Runnable() {
            public void run() {
                try {
                    loadPage(position);

                    Message message = pageHandler.obtainMessage(0);
                    Bundle b = new Bundle();
                    b.putInt("tagNo", select);
                    b.putString("imgUrl", imageUrl);
                    message.setData(b);
                    pageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadedPages.add(position);
                    if(tickHandler != null) tickHandler.sendEmptyMessage(0);
                    if (handler != null) {
                        Message complete = handler.obtainMessage(0);
                        complete.arg1 = position;
                        handler.sendMessage(complete);
                    }
                }
            }
        });
        // As a daemon, this thread does not keep the process alive once the other threads have
        // ended.
        loaderThread.setDaemon(true);
        loaderThread.setPriority(Thread.MAX_PRIORITY); // MAX_PRIORITY=10; MIN_PRIORITY=1
        loaderThread.start();
    }



    @Override
    public void measurePages(DataTable<Integer, Object> bucket, int position, int loadStep, boolean forcedUpdate) {
        // A negative position is clamped to 0 before the window is built.
        if (position < 0) { position = 0; }
        int adder = 0;
        if (forcedUpdate){ adder=1;}
        // The window runs from position - loadStep up to position + 2 * loadStep - 1, and one row
        // further with forcedUpdate. For example, position 10 with loadStep 3 visits rows 7 to 15,
        // or 7 to 16 with forcedUpdate.
        int firstStep = loadStep * -1;
        int lastStep = loadStep * 2;

        // Fill in missing image sizes of the pages around the position
        for (int pos = firstStep+position; pos < lastStep+position+adder; pos++) {
            // Rows outside the table are skipped, and so are rows that already hold a non-zero
            // size, so those are not read again.
            if (pos < 0 || pos > bucket.size()-1) { continue; }
            int size = (int) bucket.getValue(pos ,"size");
            if (size != 0) { continue; }
            int currentSize[];
            File newFile = new File((String)bucket.getValue(pos, "url"));
            // A cached or local file is measured directly. Otherwise an SMB page is measured by
            // streaming the remote file without caching it, and the other modes first run loadPage
            // (for FTP, a download) and then measure the result.
            if (newFile.exists()) {currentSize = decodeFileSize(newFile);
            } else {
                if (mode == 2) {
                    // no_org, not the row key, indexes the listing arrays.
                    currentSize = readRemoteSize((int)bucket.getValue(pos, "no_org"));
                } else {
                    loadPage((int)bucket.getValue(pos, "no_org"));
                    currentSize = decodeFileSize(newFile);
                }
            }
            // Only the first value of the size array is stored (0 when the size could not be read).
            bucket.setValue(pos, "size", currentSize == null ? 0 : currentSize[0]);
        }
    }


    private int[] readRemoteSize(int position) {
        int[] currentSize = null;
        try {

            // Outside mode 2 this yields three zeros, so the stored size becomes 0.
            if (mode != 2) { return new int[3]; }

            SmbFile bookFile = bookFiles[position];
            bookFile.getName();

            // Get cache from book file
            InputStream zipIn = bookFile.getInputStream();
            BufferedInputStream in = new BufferedInputStream(zipIn);
            // The stream goes straight to the bitmap reader, without the EXIF step that
            // decodeFileSize tries for JPEG files.
            currentSize = decodeStreamSize(in);
            closeStreams(zipIn, in, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned after an I/O failure.
        return currentSize;
    }


    @Override
    public int measurePage(DataTable<Integer, Object> paths, int position) {
        String path = (String)paths.getValue(position, "url");
        // Takes the first value that decodeFileSize returns for the row's url; nothing is
        // downloaded or stored here.
        return decodeFileSize(new File(path))[0];
    }


    // Reads the image size of a file
    private int[] decodeFileSize(File file) {
        int[] imageSize = null;
        String fileType = file.getName().toLowerCase();
        // The jpg/jpeg test runs on the lowercased name, so JPG and Jpeg match too.
        if (fileType.endsWith("jpeg") || fileType.endsWith("jpg")) {
            imageSize = FileUtils.readExifSize(file);
        }
        // The bitmap reader is the fallback when the EXIF read yields nothing, a second value of
        // -1, or the other second value checked here; non-JPEG files go straight to it.
        if (imageSize == null || imageSize[1] == -1 || imageSize[1] == 18189) { imageSize = FileUtils.readBitmapSize(file); }
        return imageSize;
    }

    private int[] decodeStreamSize(InputStream stream) {
        return FileUtils.readBitmapSizeStream(stream);
    }



    @Override
    @Deprecated
    public DataTable<Integer, Object> getPages(String path) {
        // Always null; listPages builds the page table.
        return null;
    }


    /**
     * When filterType is negative, key is parsed with Long.valueOf for the size filters and must
     * hold a number, or NumberFormatException is thrown. key2 goes with each checkList file's
     * parent folder into FileUtils.buildCachePath for SMB and FTP.
     */
    public DataTable<Integer, Object> listPages(Context context, String cacheKey, int sortType, int filterType, String key, String key2, ArrayList<String> checkList)
    {
        if (mode == 1) {
            return listLocalPages(context, cacheKey, sortType, filterType, key, key2, checkList);
        } else if (mode == 2) {
            return listBookPages(context, cacheKey, sortType, filterType, key, key2, checkList);
        } else if (mode == 3) {
            return listRemotePages(context, cacheKey, sortType, filterType, key, key2, checkList);
        }

        return new DataTable<Integer, Object>();
    }

    public DataTable<Integer, Object> listLocalPages(Context context, String cacheKey, int sortType, int filterType, String key, String key2, ArrayList<String> checkList) {

        DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();

        File book = new File(cacheKey);
        if(!book.exists() && checkList == null) {
            // A document-tree folder (storage 4): its pictures by the content uris the list reads
            ArrayList<model.FileEntry> entries = listui.ListLoadTask.listDocuments(context, cacheKey, sortType, -1);
            if (entries == null) return bucket;
            checkList = new ArrayList<String>();
            for (model.FileEntry entry : entries) if (entry.fileType == 4) checkList.add(entry.contentUri);
        }

        // An explicit checkList takes precedence over filtering and is kept in the given order,
        // unsorted; its entries may be content uris, which stay the page urls.
        File[] files; if (checkList != null) {
            files = new File[checkList.size()];
            for (int i = 0; i < checkList.size(); i++)
                files[i] = new File(checkList.get(i));
        } else if (filterType < 0) {
            // Size-filtered listings stay in listFiles order, unsorted.
            FileSizeFilter ff = new FileSizeFilter(Long.valueOf(key));
            files = book.listFiles(ff);
        } else {
            files = book.listFiles(new ImageFileFilter());
            // Only the image-filtered listing is sorted, by the sortType passed to FileComparator.
            Arrays.sort(files, new FileComparator(context, sortType));
        }

        // items starts at -1 and is pre-incremented on the first put, so rows are numbered from 0,
        // and info_page, chap_page and no_org all hold the row index.
        int items = -1;
        for (File file : files) {
            String name = file.getName();
            DataTable<String, Object> pair = new DataTable<String, Object>();
            pair.put("info_page", ++items);
            pair.put("chap_page", items);
            pair.put("name", name);
            pair.put("url", checkList != null ? checkList.get(items) : file.getPath());
            pair.put("no_org", items);
            // size 0 marks the row for measurePages to fill; the sub fields start at -1, empty or
            // 0.
            pair.put("size", 0);
            pair.put("position", 0);
            pair.put("subinfo_page", -1);
            pair.put("subchap_page", -1);
            pair.put("suburl", "");
            pair.put("subno_org", -1);
            pair.put("subsize", 0);
            pair.put("chap_path", "");
            pair.put("length", file.length());
            pair.put("path", file.getPath());
            pair.put("parentpath", file.getParent());
            pair.put("lastModified", file.lastModified());
            // Keys run 0, 1, 2 and on, because each row goes in at the current table size.
            bucket.put(bucket.size(),pair.clone());
        }

        return bucket;
    }

    public DataTable<Integer, Object> listBookPages(Context context, String cacheKey, int sortType, int filterType, String key, String key2, ArrayList<String> checkList) {

        // Any Throwable is rethrown unchanged through rethrow, so checked exceptions from jcifs
        // leave this method without a throws clause.
        try {
        DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();

        AppConfig config = AppConfig.getInstance();

        SmbFile book = new SmbFile(cacheKey, config.getSmbAuth());
        // A missing share folder gives an empty table and leaves bookFiles from the previous
        // listing in place.
        if(!book.exists()) return bucket;

        if (checkList != null) {
            bookFiles = new SmbFile[checkList.size()];
            bookCacheDirs = new String[bookFiles.length];
            for (int i = 0; i < bookFiles.length; i++) {
                SmbFile bookFile = new SmbFile(checkList.get(i), config.getSmbAuth());
                // Each checkList file gets its own cache folder, derived from key2 and its parent
                // folder; the listings below all share baseDir.
                bookCacheDirs[i] = FileUtils.buildCachePath(key2, bookFile.getParent());
                bookFiles[i] = bookFile;
            }
        } else if (filterType < 0) {
            SmbSizeFilter ff = new SmbSizeFilter(Long.valueOf(key));
            bookFiles = book.listFiles(ff);
            bookCacheDirs = new String[bookFiles.length];
            for (int i = 0; i < bookFiles.length; i++) {
                bookCacheDirs[i] = this.baseDir;
            }
        } else {
            bookFiles = book.listFiles(new SmbImageFilter());
            bookCacheDirs = new String[bookFiles.length];
            for (int i = 0; i < bookFiles.length; i++) {
                bookCacheDirs[i] = this.baseDir;
            }
            // Sorting after bookCacheDirs is filled keeps the pairing, because every entry there
            // is the same baseDir.
            Arrays.sort(bookFiles, new SmbFileComparator(context, sortType));
        }

        int items = -1;
        for (int f = 0; f < bookFiles.length; f++) {
            SmbFile file = bookFiles[f];
            DataTable<String, Object> pair = new DataTable<String, Object>();
            pair.put("info_page", ++items);
            pair.put("chap_page", items);
            pair.put("name", file.getName());
            // The row url is the cache path downloadToFile writes: folder, length, underscore and
            // name, joined without a separator. The folder string must end with one for the file
            // to sit inside it.
            pair.put("url", bookCacheDirs[f] + file.length() + "_" + file.getName());
            pair.put("no_org", items);
            pair.put("size", 0);
            pair.put("position", 0);
            pair.put("subinfo_page", -1);
            pair.put("subchap_page", -1);
            pair.put("suburl", "");
            pair.put("subno_org", -1);
            pair.put("subsize", 0);
            pair.put("chap_path", "");
            pair.put("length", file.length());
            pair.put("path", file.getPath());
            pair.put("parentpath", file.getParent());
            pair.put("lastModified", file.lastModified());
            bucket.put(bucket.size(),pair.clone());
        }

        return bucket;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public DataTable<Integer, Object> listRemotePages(Context context, String cacheKey, int sortType, int filterType, String key, String key2, ArrayList<String> checkList) {

        try {
        DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();

        // The shared primary FTP client lists here and also downloads in writeRemoteFile.
        FTPClient conn = AppConfig.getInstance().getPrimaryClient();
        PathHandle folder = new PathHandle(conn, cacheKey);
        // A missing folder returns an empty table and keeps the previous arrays.
        if(!folder.exists()) return bucket;

        if (checkList != null) {
            remoteFiles = new FTPFile[checkList.size()];
            remotePaths = new String[remoteFiles.length];
            remoteCacheDirs = new String[remoteFiles.length];
            for (int i = 0; i < remoteFiles.length; i++) {
                String path = checkList.get(i);
                // The first entry the server lists for each path is taken; an empty answer makes
                // the [0] index throw, and the catch below rethrows it.
                FTPFile ftpFile = conn.listFiles(path)[0];
                remotePaths[i] = path;
                remoteCacheDirs[i] = FileUtils.buildCachePath(key2, new File(path).getParent());
                remoteFiles[i] = ftpFile;
            }
        } else if (filterType < 0) {
            FtpSizeFilter ff = new FtpSizeFilter(Long.valueOf(key));
            remoteFiles = conn.listFiles(folder.getPath(), ff);
            remotePaths = new String[remoteFiles.length];
            remoteCacheDirs = new String[remoteFiles.length];
            for (int i = 0; i < remoteFiles.length; i++) {
                FTPFile file = remoteFiles[i];
                // cacheKey and the name are joined directly, so cacheKey needs a trailing slash.
                remotePaths[i] = cacheKey + file.getName();
                remoteCacheDirs[i] = this.baseDir;
            }
        } else {
            remoteFiles = conn.listFiles(folder.getPath(), new FtpImageFilter());
            // Sorted first, so the path and cache arrays follow the sorted order.
            Arrays.sort(remoteFiles, new FtpFileComparator(context, sortType));
            remotePaths = new String[remoteFiles.length];
            remoteCacheDirs = new String[remoteFiles.length];
            for (int i = 0; i < remoteFiles.length; i++) {
                FTPFile file = remoteFiles[i];
                remotePaths[i] = cacheKey + file.getName();
                remoteCacheDirs[i] = this.baseDir;
            }
        }

        int items = -1;
        for (int f = 0; f < remoteFiles.length; f++) {
            FTPFile file = remoteFiles[f];
            DataTable<String, Object> pair = new DataTable<String, Object>();

            pair.put("info_page", ++items);
            pair.put("chap_page", items);
            pair.put("name", file.getName());
            // Same naming as writeRemoteFile's cache file, using the size the server listed.
            pair.put("url", remoteCacheDirs[f] + file.getSize() + "_" + file.getName());
            pair.put("no_org", items);
            pair.put("size", 0);
            pair.put("position", 0);
            pair.put("subinfo_page", -1);
            pair.put("subchap_page", -1);
            pair.put("suburl", "");
            pair.put("subno_org", -1);
            pair.put("subsize", 0);
            pair.put("chap_path", "");
            pair.put("length", file.getSize());
            pair.put("path", remotePaths[f]);
            // parentpath is split by java.io.File on the local separator, which is '/' on Android.
            pair.put("parentpath", new File(remotePaths[f]).getParent());
            pair.put("lastModified", file.getTimestamp().getTimeInMillis());
            bucket.put(bucket.size(),pair.clone());
        }

        return bucket;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }



    @Override
    public void close() {
        // shutdown lets queued and running tasks finish, but load drops later requests; the
        // priority thread is not affected.
        if (executor != null) { executor.shutdown(); }
    }

    /** Ends the loads and drops the reader's FTP list connection. */
    @Override
    public void shutdown() {
        close();
        AppConfig.getInstance().releaseStorageSource();
    }


    @Override
    public void setPassword(String key) { }


    /**
     * Pool size is the core count, at least 2, plus one for modes 1 and 2; 4 cores give 5 threads
     * and 1 core gives 3. Mode 3 runs one task at a time, matching the single shared FTP client.
     * Other formats leave executor null. All threads are daemons, so pending loads do not keep the
     * process alive.
     */
    public void createExecutor(int format) {
        int poolSize = Runtime.getRuntime().availableProcessors();
        if (poolSize < 2) { poolSize = 2; }

        if (format == 1) {
            executor = Executors.newFixedThreadPool(poolSize + 1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }
            });
        } else if (format == 2) {
            executor = Executors.newFixedThreadPool(poolSize + 1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }
            });
        } else if (format == 3) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    @Override
    public boolean isPasswordCorrect() {
        return true;
    }


    /**
     * Cancels each pending executor task with interruption and removes those that then report done
     * or cancelled; for any other task it waits on get, and the result becomes false. It returns
     * true when there is no executor, it is shut down, or nothing had to be waited on.
     */
    @Override
    public boolean cancelAll() {
        if (executor == null) return true;
        if (executor.isShutdown()) return true;

        // Wait for active threads to finish
        boolean waiting = true;
        // The key set of a ConcurrentHashMap allows removal during iteration, and tasks finishing
        // meanwhile remove their own entries.
        for (Integer thread : pendingTasks.keySet()) {
            Future task = pendingTasks.get(thread);
            task.cancel(true);
            if (task.isDone() || task.isCancelled()){
                pendingTasks.remove(thread);
                continue;
            }
            waiting = false;
            try {
                task.get();
            } catch (CancellationException | InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        return waiting;
    }


    /**
     * Closes in the given order, each stream only if it is non-null. Buffered output is flushed
     * before the file stream, so its last bytes reach the file. An IOException is rethrown
     * unchecked, so a caller's catch of IOException still catches it.
     */
    public void closeStreams(InputStream zipIn, BufferedInputStream in, BufferedOutputStream out, OutputStream fileOut) {
        try {
            if (zipIn != null) { zipIn.close(); }
            if (in != null) { in.close(); }
            if (out != null) { out.flush(); out.close(); }
            if (fileOut != null) { fileOut.flush(); fileOut.close(); }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }


    @Override
    public int getCount() {
        return -1;
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
