/*
 * Extracts image entries from a RAR archive into a directory and builds the page records a reader
 * shows. open must run first: it loads the entry headers, drops directories and sorts them by
 * name, and later calls index into that list. getPages turns image entries into page tables whose
 * no_org points back into it. loadLocal extracts on the caller's thread, while load queues
 * extraction on an executor and keeps one future per entry index in a shared map. measurePage and
 * measurePages read image sizes from extracted files, or from in-memory entry bytes when no file
 * exists yet.
 */
package com.veltazo.archive;

import common.PageSource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veltazo.compression.ndkrar.FileHeaderN;
import com.veltazo.compression.ndkrar.RarArchive;
import com.veltazo.data.DataTable;
import com.veltazo.file.FileHeaderNameComparator;

import java.io.File;
import java.io.IOException;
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

public class RarPageLoader implements PageSource {
	private RarArchive archive;
	/**
	 * Filtered, name-sorted header list that every resourceId and extractId indexes into.
	 */
	private ArrayList<FileHeaderN> headers = null;

	private String dir;
	/**
	 * Set supplied by the caller; every extraction attempt adds its index to it, including
	 * attempts that failed.
	 */
	private Set<Integer> doneSet;
	/**
	 * Latest pending future per header index; load chains a new task behind the one stored here
	 * for the same index.
	 */
	private ConcurrentHashMap<Integer, Future> futures = new ConcurrentHashMap<Integer, Future>();
	private ExecutorService executor;

	public RarPageLoader() {
	}
	
	@Override
	public int open(int fileType, String filepath, long archiveSize, String dir, String comicId, int entryMax, boolean useThread, Set doneSet){
		if (fileType == 1) {
			archive = new RarArchive(new File(filepath));
			// The handle that non-solid extraction locates entries by; close() releases it.
			archive.open();
		}
		
		// Directories are dropped here, so the indices stored as "no_org" in getPages and used by
		// loadLocal and load refer to this filtered, name-sorted list.
		headers = archive.getFileHeaders();
		// Walking backwards lets remove(i) shift only entries already visited.
		for (int i = headers.size()-1; i>=0 ;i--) {
			FileHeaderN headerN = headers.get(i);
			if (headerN.isDirectory()) {
				headers.remove(i);
			}
		}
		Collections.sort(headers, new FileHeaderNameComparator());

		this.dir = dir;
		if (useThread) setThreadMode(fileType);
		this.doneSet = doneSet;
		return 0;
	}

	@Override
	public DataTable<Integer, Object> getPages(String key){
		// Example: headers [a.jpg, b.txt, c.png] give two pages, p=0 with no_org 0 and p=1 with
		// no_org 2, so page numbers and header indices can differ.
		DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();

		int size = headers.size();
		DataTable[] pages = new DataTable[size];
		int p = 0;
		for (int i = 0; i < size; i++) {
			FileHeaderN header = headers.get(i);

			if (header.isDirectory()) {
				continue;
			}
			String fileName = header.getFileNameAuto();
			if (!FileUtils.isImageName(fileName)) continue;
			DataTable page = new DataTable();
			page.put("info_page", p);
			page.put("chap_page", p);
			page.put("name", fileName);
			page.put("url", dir + fileName);
			page.put("no_org", i);
			page.put("size", 0);
			page.put("position", 0);
			page.put("subinfo_page", -1);
			page.put("subchap_page", -1);
			page.put("suburl", "");
			page.put("subno_org", -1);
			page.put("subsize", 0);
			// Root-level entries have no parent and are grouped under "/".
			String parent = (new File(fileName)).getParent();
			if(parent == null) parent = "/";
			page.put("chap_path", parent);
			pages[p] = page;

			p++;
		}
		// Trims the oversized array to the p pages filled, and each page is cloned into the bucket
		// under keys 0 to p-1.
		DataTable<String, Object>[] buff = copyPages(pages, p);
		for (int i = 0; i < buff.length; i++) {
			bucket.put(i, buff[i].clone());
		}
		return bucket;
	}

	/**
	 * len must not exceed datas.length; the new array holds the same page objects, not copies.
	 */
	public DataTable<String, Object>[] copyPages(DataTable<String, Object>[] datas, int len) {
		DataTable<String, Object>[] buff = new DataTable[len];
		System.arraycopy(datas, 0, buff, 0, len);
		return buff;
	}

	/**
	 * Runs on the caller's thread; resourceId is a header index such as a page's no_org.
	 */
	@Override
	public void loadLocal(int resourceId, Handler handler) {
		try {
			FileHeaderN header = headers.get(resourceId);
			
			String file = dir + header.getFileNameAuto();
			File f = new File(file);
			// Canonical paths catch names like "../x.jpg" that would land outside dir; the throw
			// skips extraction but the finally block still marks the index done.
			if (!isWithinDir(dir, f)) {
				throw new IOException("Entry outside of extraction directory: " + header.getFileNameAuto());
			}
			File parentDir = f.getParentFile();
			if( !parentDir.exists() ) parentDir.mkdirs();
			
			// A non-empty file with a nonzero modified time counts as already extracted and is not
			// rewritten.
			if( ! f.exists() || f.length() == 0 || f.lastModified() == 0 ) {
				archive.extractFile(header, file, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The handler gets arg1 = resourceId whether or not extraction succeeded.
			doneSet.add(resourceId);
			if( handler != null ) {
				Message msg = handler.obtainMessage(0);
				msg.arg1 = resourceId;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Queues extraction of header extractId; after close the executor is shut down and the call
	 * returns without scheduling anything.
	 */
	@Override
	public void load(final int extractId, Handler doneHandler, final Handler handler, 
			final int tagNo, final String imgUrl, Handler thumbnail_handler) {
		if( executor.isShutdown() ) return ;
		final Future existing = futures.containsKey(extractId) ? futures.get(extractId) : null;
		// This task's own future, so it removes only its own entry, never a newer task's
		final Future[] own = new Future[1];
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					if(existing != null){
						try {
							// Blocks until the earlier task for this index finishes, so by the
							// time this task checks the file the first one has usually written it,
							// and it skips extracting; errors from that task are only printed.
							existing.get();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
		    		FileHeaderN header = headers.get(extractId);
					
					String filePath = dir + header.getFileNameAuto();
		    		File file = new File(filePath);
					if (!isWithinDir(dir, file)) {
						throw new IOException("Entry outside of extraction directory: " + header.getFileNameAuto());
					}
					File parentDir = file.getParentFile();
					if( !parentDir.exists() ) parentDir.mkdirs();
					
					if( ! file.exists() || file.length() == 0 || file.lastModified() == 0 ) {
						archive.extractFile(header, filePath, true);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Notification order: doneSet, thumbnail tick, doneHandler with arg1 =
					// extractId, then handler with tagNo and imgUrl in its data; handler must not
					// be null.
					doneSet.add(extractId);
					if (thumbnail_handler!=null) {
						thumbnail_handler.sendEmptyMessage(0);
					}
					if (doneHandler != null) {
						Message msg = doneHandler.obtainMessage(0);
						msg.arg1 = extractId;
						doneHandler.sendMessage(msg);
					}
					Message msg = handler.obtainMessage(0);
					
					Bundle bundle = new Bundle();
					bundle.putInt("tagNo", tagNo);
					bundle.putString("imgUrl", imgUrl);
					msg.setData(bundle);
					handler.sendMessage(msg);
					// Removal happens last, after every handler has been notified, so waitForTasks
					// and cancelAll still see the future while callbacks are being sent. A newer
					// task's entry stays, so a third task still waits on it.
					futures.remove(extractId, own[0]);
				}
			}
		};
		Future f = executor.submit(task);
		own[0] = f;
		// Replaces any earlier future for this index, so the next load of it waits on this task.
		futures.put(extractId, f);
	}
	
	/** The reader's priority load: restartTask without a tick handler. */
	@Override
	public void loadFirst(int entry, Handler done, Handler page, int tagNo, String path) {
		restartTask(entry, done, page, tagNo, path, null);
	}

	/**
	 * Does not cancel a pending task for the same index; the new task waits behind it.
	 */
	public void restartTask(final int resourceId, Handler doneHandler, final Handler handler, 
			final int tagNo, final String imgUrl, Handler thumbnail_handler) {
		load(resourceId, doneHandler, handler, tagNo, imgUrl, thumbnail_handler);
	}
	
	/**
	 * Extracts the first image entry in header order to extractTo/pageImg and stops; it returns
	 * without extracting anything if it meets an encrypted file entry first.
	 */
	public synchronized void extractToFile(String comicId, String extractTo, String pageImg, int pageIndex){
		try {
			List<FileHeaderN> list = headers;
			if( list instanceof List ) {
				
				for (int i = 0; i < list.size(); i++) {
					FileHeaderN header = list.get(i);
					if( header.isDirectory() ) continue;
					if( header.isEncrypted() ) return;
					
					String fileName = header.getFileNameAuto();
					if( fileName == null ) continue;
					
					if( ! FileUtils.isImageName(fileName) ) continue;
					
					// The destination name comes from pageImg, not from the entry's own name.
					String file = extractTo + "/" + pageImg;
					archive.extractFile(header, file, false);
					return;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills "size" for a window of pages around option. Example: option 5, max 2, includeFirstFlg
	 * false gives i from 3 to 8, and indices outside 0 to pages.size()-1 are skipped.
	 */
	@Override
	public void measurePages(DataTable<Integer, Object> pages, int option, int max, boolean includeFirstFlg) {
		if (option<0) {
			option = 0;
		}

		int add = (includeFirstFlg?1:0);
		for (int i = -1*max+option; i<2*max+option+add; i++) {
			if (i>=0 && i <= pages.size()-1) {
				String url = (String) pages.getValue(i, "url");
				File file = new File(url);
				int[] tmp = null;
				if (file.exists() && file.length()>0 && file.lastModified()>0) {
					tmp = readImageSize(file);
				} else {
					// No usable file yet, so the entry is read into memory without being written
					// to disk.
					int resourceId = (int) pages.getValue(i, "no_org");
					FileHeaderN header = headers.get(resourceId);
					tmp = readImageSizeFromBytes(archive.extractBytes(header));
				}
				// Stores element 0 of the size array, or 0 when it could not be read.
				pages.setValue(i, "size", tmp == null ? 0 : tmp[0]);
			}
		}
	}

	/**
	 * Waits for all queued extractions first, so a file is not read while a task may still be
	 * writing it.
	 */
	@Override
	public int measurePage(DataTable<Integer, Object> pages, int option) {
		//wait for execute
		waitForTasks();
		int[] buffer = null;
		
		try {
			int resourceId = (int) pages.getValue(option, "no_org");
			String url = ((String)pages.getValue(option, "url"));
			File file = new File(url);
			if (file.exists() && file.length()>0 && file.lastModified()>0) {
				buffer = readImageSize(file);
			} else {
				buffer = readImageSizeFromBytes(archive.extractBytes(headers.get(resourceId)));
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return buffer != null ? buffer[0] : 0;
	}

	/**
	 * True when f resolves inside dir; ComicPageLoader checks its entries with it too.
	 * When dir has no trailing separator it is a filename prefix rather than a directory, and the
	 * canonical base is compared without adding one. An empty dir resolves to the current
	 * directory.
	 */
	static boolean isWithinDir(String dir, File f) throws IOException {
		String basePath = new File(dir.isEmpty() ? "." : dir).getCanonicalPath();
		boolean dirOnly = dir.isEmpty() || dir.endsWith("/") || dir.endsWith(File.separator);
		// Example: dir "/data/c/" gives base "/data/c", dirOnly true and prefix "/data/c/", so
		// "/data/c/../x.jpg", which resolves to "/data/x.jpg", is rejected.
		String prefix = (!dirOnly || basePath.endsWith(File.separator)) ? basePath : basePath + File.separator;
		return f.getCanonicalPath().startsWith(prefix);
	}

	private int[] readImageSize(File file){
		return FileUtils.readBitmapSize(file);
	}
	
	private int[] readImageSizeFromBytes(byte[] src) {
		return FileUtils.readBitmapSizeBytes(src);
	}

	@Override
	public boolean hasNestedArchives(){
		int cnt = 0;
		for (int i = 0; i < headers.size(); i++) {
			String fileName = headers.get(i).getFileNameAuto();
			if (FileUtils.isArchiveName(fileName)) {
				cnt++;
			}
		}
		if (cnt > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setPassword(String comicId){
		archive.setPassword(comicId);
	}

	@Override
	public boolean isSolid(){
		// With more than one entry it reads the second header's flag, with one entry the first;
		// the list must not be empty.
		if (headers.size() == 1) {
			return headers.get(0).isSolid();
		}
		return headers.get(1).isSolid();
	}
	@Override
	public boolean isRar5(){
		return archive.isFormatRar50();
	}

	@Override
	public boolean isEncrypted(){return true;}
	@Override
	public boolean isPasswordCorrect(){return true;}
	@Override
	public int getCount() {
		return headers.size();
	}
	@Override
	public boolean isValidZip() {
		return false;
	}
	@Override
	public void close() {
		if (executor != null) {
			executor.shutdown();
		}
		if (archive != null) {
			archive.close();
		}
	}

	/**
	 * Threads are daemons, so pending extractions do not keep the process alive.
	 */
	public void setThreadMode(int fileType) {
		if (fileType == 1) {
			// fileType 1 runs extractions in parallel, while types 2 and 3 run them one at a time
			// in submit order. Any other type leaves executor null, and load then throws.
			executor = Executors.newCachedThreadPool(new ThreadFactory() {//multi
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}
			});
		} else if(fileType == 2) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {//single
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}
			});
		} else if( fileType == 3 ) {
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
	public boolean cancelAll() {
		if (executor == null) {
			return true;
		}
		if (executor.isShutdown()) {
			return true;
		}
		boolean done = true;
		for (int resourceId : futures.keySet()) {
            Future future = futures.get(resourceId);
            // cancel(true) interrupts a running task; futures that end up done or cancelled are
            // dropped from the map, which the concurrent map allows during iteration.
            future.cancel(true);
            if (future.isDone() || future.isCancelled() ) {
                futures.remove(resourceId);
                continue;
            }
            // Any other future is waited on and makes the result false.
            done = false;
            try {
                future.get();
            } catch (CancellationException | InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
		}
		return done;
	}

	/**
	 * Blocks on each future in the map, printing failures and cancellations; the map's values view
	 * is weakly consistent, so a future added during the loop may not be waited on.
	 */
	private void waitForTasks(){
        for( Future f : futures.values() ) {
            try {
                f.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
