/*
 * Serves the pages of a zip archive through zip4j: open reads the headers, keeps only file entries
 * sorted by name, and records a cache directory, and getPages turns the image entries into page
 * rows that point at paths in that directory. Loads extract an entry there on demand, either on a
 * pool thread chained per entry or on one high-priority thread that pool tasks wait for, then mark
 * the index in the caller's completed set and signal Handlers. Image dimensions come from the
 * cached file or from bytes streamed out of the archive. Every request needs a successful open
 * first, and close makes later pool loads return at once.
 */
package com.veltazo.archive;

import common.PageSource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.veltazo.comicscreen.R;
import com.veltazo.data.DataTable;
import com.veltazo.file.ZipEntryNameComparator;
import appcore.AppContextHolder;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ZipPageLoader implements PageSource {
    /**
     * zip4j handle set by open; every extraction, size read and password check goes through it.
     */
    private ZipFile archive;
    /**
     * File entries of the archive with directories removed, sorted by ZipEntryNameComparator; null
     * until open fills it. Positions in this list are what load indexes and the "no_org" values
     * refer to.
     */
    private ArrayList<FileHeader> entries = null;

    /**
     * Cache directory from open, used as a plain string prefix: entry names are appended to it to
     * form both extraction targets and page urls.
     */
    private String baseUrl;

    /**
     * Set supplied by the caller of open; every load path adds its index in a finally block, so an
     * index appears even when extraction failed.
     */
    private Set<Integer> completedPages;
    /**
     * Limits the invalid-local-header toast to one per loader.
     */
    private boolean errorShown;

    /**
     * Latest pool future per entry index, so a new request for the same index can wait on the one
     * before it and measurePage can wait on all of them.
     */
    private ConcurrentHashMap<Integer, Future> pendingLoads = new ConcurrentHashMap<Integer, Future>();

    /**
     * Thread started by restartTask; pool tasks join it before extracting, so a priority load runs
     * first.
     */
    private Thread loaderThread;
    /**
     * Created by createExecutor only when open is called with usePool set.
     */
    private ExecutorService executor;

    @Override
    public int open(int compVersion, String url, long archivesize, String password, String cacheDir, int hfolder, boolean usePool, Set completedList) {
        int addErrorCode = 0;
        try {
            // Zip only: RAR is read by RarPageLoader / ComicPageLoader, and no 7z reader is served.
            if (compVersion == 1) {
                this.archive = new ZipFile(url);
            }
            // NPE sometimes occurs; zip4j refuses a null password
            if (password != null) {
                this.archive.setPassword(password);
            }
            // The header list is copied into a new ArrayList, so removing directories below does
            // not change zip4j's own list.
            this.entries = new ArrayList<FileHeader>(this.archive.getFileHeaders());
            // Walks backward so that removing an entry does not shift the indexes still to be
            // visited. After this, entries holds files only, which getPages's "no_org" and the
            // page indexes depend on.
            for (int i= this.entries.size() - 1;i >= 0;i--) {
                FileHeader entry = this.entries.get(i);
                if (entry.isDirectory()) {
                    this.entries.remove(i);
                }
            }
            Collections.sort(this.entries, new ZipEntryNameComparator());
            this.baseUrl = cacheDir;
            if (usePool) {
                createExecutor(compVersion);
            }
            // Kept by reference; loads add indexes straight into the caller's set.
            this.completedPages = completedList;
            addErrorCode = 0;
        } catch(NullPointerException ex) {
            ex.printStackTrace();
            String exMsg = ex.getMessage();
            if (exMsg != null && exMsg.equals("zip headers not found. probably not a zip file")) {
                addErrorCode = R.string.info_msg_signiture_not_zip;
            } else {
                addErrorCode = R.string.error_host_msg2;
            }
        } catch(ZipException ex) {
            ex.printStackTrace();
            String exMsg = ex.getMessage();
            if (exMsg != null && exMsg.equals("zip headers not found. probably not a zip file")) {
                addErrorCode = R.string.info_msg_signiture_not_zip;
            } else {
                addErrorCode = R.string.error_host_msg2;
            }
        }
        return addErrorCode;
    }

    @Override
    public DataTable<Integer, Object> getPages(String url) {
        DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();
        int page = 0;
        int size = this.entries.size();
        // Sized for the case where every entry is an image; copyPrefix trims it to the filled
        // part.
        DataTable<String, Object>[] buffer = new DataTable[size];
        for (int i = 0;i < size;i++) {
            FileHeader entry = this.entries.get(i);
            // Always true here, since open already removed directories.
            if(!entry.isDirectory()) {
                String filename = entry.getFileName();
                if (FileUtils.isImageName(filename)) {
                    DataTable<String, Object> elem = new DataTable<String, Object>();
                    elem.put("info_page", page);
                    elem.put("chap_page", page);
                    elem.put("name", filename);
                    elem.put("url", this.baseUrl + filename);
                    elem.put("no_org", i);
                    // A size of 0 marks a row as not yet measured; measurePages only fills rows
                    // that still hold 0.
                    elem.put("size", 0);
                    elem.put("position", 0);

                    elem.put("subinfo_page", -1);
                    elem.put("subchap_page", -1);
                    elem.put("suburl", "");
                    elem.put("subno_org", -1);
                    elem.put("subsize", 0);

                    // chap_path is the entry's folder inside the archive, or "/" for a top-level
                    // name: "vol1/p01.jpg" gives "vol1" and "p01.jpg" gives "/".
                    File file = new File(filename);
                    String parentPath = file.getParent();
                    if (parentPath == null) {
                        parentPath = "/";
                    }
                    elem.put("chap_path", parentPath);
                    buffer[page] = elem;
                    page++;
                }
            }
        }
        DataTable<String, Object>[] results = copyPrefix(buffer, page);
        // Copied by value so that it is not changed
        for(int i=0;i<results.length;i++){
            bucket.put(i, results[i].clone());
        }
        return bucket;
    }

    /**
     * Returns the first an elements of a in a new array; an must not exceed a.length, or arraycopy
     * throws IndexOutOfBoundsException. The element objects are shared, not copied.
     */
    public DataTable<String, Object>[] copyPrefix(DataTable<String, Object>[] a, int an) {
        DataTable<String, Object>[] result = (DataTable<String, Object>[])(new DataTable[an]);
        System.arraycopy(a, 0, result, 0, an);
        return result;
    }

    @Override
    public void loadLocal(int page, Handler handler) {
        try {
            ensureCached(this.entries.get(page), this.baseUrl);
        } catch(ZipException ex) {
            String exMsg = ex.getMessage();
            // Only this message leads to a toast, and showErrorToast shows it once per loader.
            if (exMsg != null && exMsg.contains("invalid local header")) {
                showErrorToast();
            }
            ex.printStackTrace();
        } finally {
            this.completedPages.add(page);
            if (handler != null) {
                Message msg = handler.obtainMessage(0);
                msg.arg1 = page;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void load(int page, final Handler diaHandler, final Handler handler, final int tagNo, final String url, final Handler sizeHandler) {
        // Once close has shut the executor down, new page requests are dropped and no handler is
        // notified.
        if (executor.isShutdown()) {
            return;
        }
        Future future = null;
        if (pendingLoads.containsKey(page)) {
            future = pendingLoads.get(page);
        }
        final int index = page;
        final Future previous = future;
        // This task's own future, so it removes only its own entry, never a newer task's
        final Future[] own = new Future[1];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // loaderThread is read when the task runs, so it waits for whichever priority
                    // thread the field holds at that moment.
                    if (loaderThread != null) {
                        // Wait for the single-page extraction thread to finish.
                        loaderThread.join();
                    }
                    // Wait for the previous task of the same page
                    if (previous != null) {
                        try {
                            previous.get();
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                    FileHeader entry = entries.get(index);
                    ensureCached(entry, baseUrl);
                } catch(ZipException ex) {
                    ex.printStackTrace();
                } catch(InterruptedException ie) {
                    ie.printStackTrace();
                } finally {
                    // Runs on success and failure alike, so every queued request ends with its
                    // handler message carrying tagNo and imgUrl.
                    completedPages.add(index);
                    if (sizeHandler != null) {
                        sizeHandler.sendEmptyMessage(0);
                    }
                    if (diaHandler != null) {
                        Message msg = diaHandler.obtainMessage(0);
                        msg.arg1 = index;
                        diaHandler.sendMessage(msg);
                    }
                    Message msg = handler.obtainMessage(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tagNo", tagNo);
                    bundle.putString("imgUrl", url);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    // The removal happens in the task itself, so it can run before the put on the
                    // submitting thread. A finished task may then leave its entry in pendingLoads,
                    // and get() on that entry returns at once. A newer task's entry is left alone.
                    pendingLoads.remove(index, own[0]);
                }
            }
        };
        Future future2 = executor.submit(task);
        // own[0] is set only after submit returns; a task that finishes before this line passes
        // null to remove, and ConcurrentHashMap.remove with a null value removes nothing.
        own[0] = future2;
        // Replaces any earlier future for the index; the task still waits on that earlier one
        // through previous.
        pendingLoads.put(page, future2);
    }

    /** The reader's priority load: restartTask without a tick handler. */
    @Override
    public void loadFirst(int entry, Handler done, Handler page, int tagNo, String path) {
        restartTask(entry, done, page, tagNo, path, null);
    }

    /**
     * Extracts one entry on a new daemon thread at maximum priority, outside the pool, and stores
     * it in loaderThread so pool tasks that start afterwards join it first. It waits neither for
     * pool tasks nor for an earlier priority thread, and each call replaces the field.
     * Notifications match load's, and handler again must be non-null.
     */
    public void restartTask(int page, final Handler diaHandler, final Handler handler, final int tagNo, final String url, final Handler sizeHandler) {
        final int index = page;
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileHeader entry = entries.get(index);
                    ensureCached(entry, baseUrl);
                } catch(ZipException ex) {
                    ex.printStackTrace();
                } finally {
                    completedPages.add(index);
                    if (sizeHandler != null) {
                        sizeHandler.sendEmptyMessage(0);
                    }
                    if (diaHandler != null) {
                        Message msg = diaHandler.obtainMessage(0);
                        msg.arg1 = index;
                        diaHandler.sendMessage(msg);
                    }
                    Message msg = handler.obtainMessage(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tagNo", tagNo);
                    bundle.putString("imgUrl", url);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
        loaderThread.setDaemon(true);
        loaderThread.setPriority(Thread.MAX_PRIORITY);
        loaderThread.start();
    }

    /**
     * Extracts entry into base unless its name resolves outside base, in which case it returns
     * without writing. A cached file is reused only when its length equals the entry's
     * uncompressed size, so a 0-byte file for a 5000-byte entry is extracted again.
     */
    private void ensureCached(FileHeader entry, String base) throws ZipException {
        if (!isWithinBase(base, entry.getFileName())) {
            return;
        }
        File file = new File(base + entry.getFileName());
        if (!file.exists() || file.length() != entry.getUncompressedSize()) {
            this.archive.extractFile(entry, base);
        }
    }

    /**
     * Checks by canonical paths that base + name stays inside base. A null base counts as empty,
     * and an empty base makes the current working directory the root. The root gets a trailing
     * separator before the prefix test, so with root /cache the target /cache2/x.jpg is refused;
     * with base "/cache/" and name "../x.jpg" the target is /x.jpg and is refused too. A null name
     * or an IOException from canonicalisation gives false.
     */
    private static boolean isWithinBase(String base, String name) {
        if (name == null) {
            return false;
        }
        String prefix = base == null ? "" : base;
        try {
            String rootPath = new File(prefix.isEmpty() ? "." : prefix).getCanonicalPath();
            String targetPath = new File(prefix + name).getCanonicalPath();
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return targetPath.startsWith(rootPrefix);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts the first image entry in sorted order into dstPath under the name coverName and
     * stops. Any exception is printed and swallowed, so the caller gets no signal when no image
     * exists or extraction fails; synchronized keeps two cover extractions on this loader from
     * overlapping.
     */
    public synchronized void extractCover(String url, String dstPath, String coverName, int threshold) {
        try {
            // Always true once entries has been set, and false while it is null, so extraction is
            // skipped before open has run.
            if (this.entries instanceof List) {
                for (int i = 0; i < this.entries.size(); i++) {
                    FileHeader entry = this.entries.get(i);
                    if(!entry.isDirectory()) {
                        String filename = entry.getFileName();
                        if (filename != null && FileUtils.isImageName(filename)) {
                            this.archive.extractFile(entry, dstPath, null, coverName);
                            break;
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isEncrypted() {
        try {
            return this.archive.isEncrypted();
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void measurePages(DataTable<Integer, Object> bucket, int imgSize, int direction, boolean cutImg) {
        if (imgSize < 0) {
            imgSize = 0;
        }
        int diffSize = 0;
        if (cutImg) {
            diffSize = 1;
        }
        for (int i = direction * -1 + imgSize; i < direction * 2 + imgSize + diffSize; i++) {
            if(i >= 0 && i <= bucket.size() - 1){
                if(((int)bucket.getValue(i, "size")) == 0){
                    String starget = (String)bucket.getValue(i, "url");
                    File target = new File(starget);
                    int[] res = null;
                    // The cached file is read when present; otherwise the size comes from the
                    // start of the entry in the archive, with readSizeTail as a fallback under the
                    // same conditions as in measurePage.
                    if(target.exists()){
                        res = readSizeFromFile(target);
                    }else{
                        // no_org maps the page row back to its position in entries.
                        int orgNo = (Integer)bucket.getValue(i, "no_org");
                        res = readSizeHead(this.archive, this.entries.get(orgNo));
                        // No size from the first chunks, so read a larger block again
                        if(res == null || res[1] == -1 || res[1] == 18189){
                            res = readSizeTail(this.archive, this.entries.get(orgNo));
                        }
                    }
                    int sizeValue = res == null ? 0 : res[0];
                    bucket.setValue(i, "size", sizeValue);
                }
            }
        }
    }

    @Override
    public int measurePage(DataTable<Integer, Object> bucket, int position){

        // waiting for processing to complete
        awaitLoads();

        String starget = (String)bucket.getValue(position, "url");
        File target = new File(starget);
        int[] res = null;
        if(target.exists() && target.length() > 0){
            res = readSizeFromFile(target);
        }else{
            res = readSizeHead(this.archive, this.entries.get((Integer)bucket.getValue(position, "no_org")));
        }
        // No size from the first chunks, so read a larger block again
        if(res == null || res[1] == -1 || res[1] == 18189){
            res = readSizeTail(this.archive, this.entries.get((Integer)bucket.getValue(position, "no_org")));
        }
        return res != null ? res[0] : 0;
    }

    private int[] readSizeFromFile(File target){
        int[] res = FileUtils.readBitmapSize(target);
        return res;
    }

    /**
     * Streams the entry from the archive and, after each read, parses everything read so far,
     * stopping at the end of the entry or once the first value is non-zero. Returns null if the
     * first read already hits the end or an exception comes before any parse; otherwise the result
     * of the last parse.
     */
    private int[] readSizeHead(ZipFile archive, FileHeader entry){
        int[] res = null;
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipInputStream es = archive.getInputStream(entry);
            int byteRead = 0;
            byte[] buffer = new byte[8192];
            try {
                // Read at most 15 chunks (120K) until a size is found
                for(int i=0;i<15;i++){
                    byteRead = es.read(buffer);
                    if(byteRead == -1){
                        break;
                    }else{
                        baos.write(buffer, 0, byteRead);
                        byte[] result = baos.toByteArray();
                        res = FileUtils.readBitmapSizeBytes(result);
                        if(res[0] != 0){
                            break;
                        }
                    }
                }
            } finally {
                // close(true) skips zip4j's CRC check, which a partly read entry would not pass.
                es.close(true);
            }
            baos.close();
        }catch(ZipException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Reads from the start of the entry, up to 23 reads of 4096 bytes and so at most 94,208 bytes,
     * then parses the collected bytes once. Returns null on any ZipException or IOException.
     */
    private int[] readSizeTail(ZipFile archive, FileHeader entry){
        try{
            ZipInputStream es = archive.getInputStream(entry);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int byteRead = 0;
            byte[] buffer = new byte[4096];
            try {
                for(int i=0;i<23;i++){
                    byteRead = es.read(buffer);
                    if(byteRead == -1){
                        break;
                    }else{
                        baos.write(buffer, 0, byteRead);
                    }
                }
            } finally {
                es.close(true);
            }
            baos.flush();
            baos.close();
            byte[] result = baos.toByteArray();
            int[] res = FileUtils.readBitmapSizeBytes(result);
            return res;
        }catch(ZipException ex){
            ex.printStackTrace();
        }catch(FileNotFoundException ex){
            ex.printStackTrace();
        }catch(IOException ex){
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasNestedArchives() {
        int imgCount = 0;
        for(int i = 0;i < this.entries.size();i++){
            FileHeader entry = this.entries.get(i);
            if (FileUtils.isArchiveName(entry.getFileName())) {
                imgCount++;
            }
        }
        if (imgCount > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean isValidZip() {
        // Returns zip4j's isValidZipFile() directly.
        return this.archive.isValidZipFile();
    }

    @Override
    public void setPassword(String path) {
        try {
            this.archive.setPassword(path);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPasswordCorrect() {
        int checkSize = 3;
        int size = this.entries.size();
        if (size <= checkSize) {
            checkSize = this.entries.size();
        }
        for (int i = 0;i < checkSize;i++) {
            FileHeader entry = this.entries.get(i);
            try {
                InputStream is = this.archive.getInputStream(entry);
                byte[] buf = new byte[1024];
                try {
                    while (is.read(buf) != -1);
                } finally {
                    is.close();
                }
            } catch (ZipException ex) {
                ex.printStackTrace();
                return false;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public void close() {
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    /**
     * Sizes the pool at available processors plus one, counting at least 2 processors, so a
     * single-core device still gets 3 threads. Formats 1 and 2 get the same pool, 3 gets a single
     * thread, and any other value leaves executor unchanged. Daemon threads do not keep the JVM
     * alive on their own.
     */
    public void createExecutor(int compFormat) {
        int cpus = Runtime.getRuntime().availableProcessors();
        if (cpus < 2) {
            cpus = 2;
        }
        if (compFormat == 1) {
            this.executor = Executors.newFixedThreadPool(cpus + 1, new ThreadFactory(){
                @Override
                public Thread newThread(Runnable arg0) {
                    Thread t = new Thread(arg0);
                    t.setDaemon(true);
                    return t;
                }
            });
        } else if (compFormat == 2) {
            this.executor = Executors.newFixedThreadPool(cpus + 1, new ThreadFactory(){
                @Override
                public Thread newThread(Runnable arg0) {
                    Thread t = new Thread(arg0);
                    t.setDaemon(true);
                    return t;
                }
            });
        } else if (compFormat == 3) {
            // One entry at a time
            this.executor = Executors.newSingleThreadExecutor(new ThreadFactory(){
                @Override
                public Thread newThread(Runnable arg0) {
                    Thread t = new Thread(arg0);
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    @Override
    public boolean cancelAll() {

        if (this.executor == null) {
            return true;
        }
        if (this.executor.isShutdown()) {
            return true;
        }

        boolean allDone = true;
        for (Integer key: this.pendingLoads.keySet()) {
            Future future = this.pendingLoads.get(key);
            future.cancel(true);

            // Tasks still running are waited for and stay in the map
            if (future.isDone() || future.isCancelled()) {
                // Removing keys while iterating is allowed by ConcurrentHashMap's key set view.
                this.pendingLoads.remove(key);
            } else {
                allDone = false;
                try {
                    future.get();
                } catch (CancellationException ce) {
                    ce.printStackTrace();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                } catch (ExecutionException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return allDone;
    }

    @Override
    public boolean isRar5() {
        return false;
    }

    /**
     * Blocks on each future in pendingLoads in turn; finished ones return at once, and
     * cancellation or task failures are printed and skipped. Futures added while it runs may or
     * may not be seen, since the map's value view is weakly consistent.
     */
    private void awaitLoads(){
        for(Future f : this.pendingLoads.values()){
        	try {
				f.get();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }

    /**
     * Shows error_msg23 once per loader. A Toast needs a Looper thread, so calls from other
     * threads post it to a Handler on the main looper; errorShown is then set right after posting,
     * before the toast appears.
     */
    private void showErrorToast() {

        if (this.errorShown) {
            return;
        }

        Context context = AppContextHolder.getContext();
        Handler handler = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, context.getResources().getString(R.string.error_msg23), Toast.LENGTH_LONG).show();
        } else {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.error_msg23), Toast.LENGTH_LONG).show();
                }
            });
        }
        this.errorShown = true;
    }

}
