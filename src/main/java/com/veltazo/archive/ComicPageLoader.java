/*
 * Serves the image pages of a RAR archive opened from a local file, an SMB share or an FTP server,
 * and extracts entries to files under a target directory. open loads the archive, drops directory
 * entries and sorts the rest by name. getPages builds one row per image entry, and each row's
 * "no_org" index and "url" path link later calls back to that entry and its extracted file. load
 * queues extraction on an executor, chains each task behind any earlier one for the same position
 * through pendingTasks, and reports through Android handlers; measurePage waits for those tasks
 * before reading a size. open must run first, with isArchiveIndex set, so that load has an
 * executor.
 */
package com.veltazo.archive;

import common.NetworkPageSource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPClient;

import com.veltazo.comicscreen.R;
import com.veltazo.data.DataTable;
import com.veltazo.file.EntryNameComparator;
import com.veltazo.init.AppConfig;
import com.veltazo.model.PathHandle;
import com.veltazo.compression.CachedArchive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ComicPageLoader implements NetworkPageSource {
	/**
	 * Archive entries with directories removed and sorted by name; positions passed to load,
	 * loadLocal and the measure methods index this list, and getPages stores that index as
	 * "no_org".
	 */
	private ArrayList<FileHeader> entries = null;
	private ExecutorService executor;
	private String baseDir;
	/**
	 * Set supplied by the caller in open; load and loadLocal add their position in a finally
	 * block, so a position is added even when its extraction failed.
	 */
	private Set<Integer> completedPages;
	private CachedArchive archive;
	/**
	 * Latest Future per entry position; a new load waits on the previous one, and a finished task
	 * removes the mapping only if it still holds its own future.
	 */
	private ConcurrentHashMap<Integer, Future> pendingTasks = new ConcurrentHashMap<Integer, Future>();
	
	@Override
	public int open(int storage, String basePath, long chapId, String targetDir, String fileType, int storageType, boolean isArchiveIndex, Set completedPages) {
		// Starts as the error string resource id and becomes 0 only after every step up to storing
		// completedPages succeeds; a RarException or IOException returns the error id.
		int ret = R.string.error_host_msg2;
		try {
			// Storage 1 is a local path, 2 an SMB path with the configured auth, 3 an FTP path
			// through the primary client when storageType is 0 and the secondary client otherwise.
			if (storage == 1)
				this.archive = new CachedArchive(new File(basePath));
			else if (storage == 2) {
				AppConfig config = AppConfig.getInstance();
				SmbFile smbFile = new SmbFile(basePath, config.getSmbAuth());
				this.archive = new CachedArchive(smbFile);
			} else if (storage == 3) {
				AppConfig config = AppConfig.getInstance();
				FTPClient ftpClient = storageType == 0 ? config.getPrimaryClient() : config.getSecondaryClient();
				PathHandle handle = new PathHandle(ftpClient, basePath);
				this.archive = new CachedArchive(handle, chapId, storageType);
			}

			archive.load();
			entries = archive.getEntries();
			
			// remove directory
			for (int i = entries.size()-1; i >= 0; i--) {
				if (entries.get(i).isDirectory())
					entries.remove(i);
			}
			
			// sort entries
			Collections.sort(entries, new EntryNameComparator());
			
			this.baseDir = targetDir;
			// Only with isArchiveIndex is an executor created, and load needs one.
			if (isArchiveIndex) {
				configureExecutor(storage);
			}
			
			this.completedPages = completedPages;
			ret = 0;
		} catch (RarException e) {
		} catch (IOException e) {
		}
		return ret;
	}
	
	@Override
	public DataTable<Integer, Object> getPages(String tag) {
		DataTable<Integer, Object> bucket = new DataTable<Integer, Object>();
		// Sized to all entries as an upper bound; image rows fill it from index 0 and the unused
		// tail stays null until copyFirstPages trims it.
		DataTable<String, Object>[] itemTable = new DataTable[entries.size()];
		
		int cnt = 0, n = 0;

		// find supported file extensions
		for (int i = 0, length = entries.size(); i < length; i++) {
			FileHeader entry = entries.get(i);
			if (entry.isDirectory())
				continue;
			String filename = entry.getFileNameString();
			// Example: for entries [a.txt, p1.jpg, sub/p2.png] where only the two images pass
			// isImageName, rows 0 and 1 get no_org 1 and 2; no_org is the entry index and
			// info_page is the page index.
			if (FileUtils.isImageName(filename)) {
				DataTable<String, Object> item = new DataTable<String, Object>();
				item.put("info_page", cnt);
				item.put("chap_page", cnt);
				item.put("name", filename);
				// The same path that load and loadLocal write to, so the measure methods can test
				// whether the page is already extracted.
				item.put("url", baseDir + filename);
				item.put("no_org", i);
				item.put("size", 0);
				item.put("position", 0);
				item.put("subinfo_page", -1);
				item.put("subchap_page", -1);
				item.put("suburl", "");
				item.put("subno_org", -1);
				item.put("subsize", 0);

				// Parent folder inside the archive, or "/" for a top-level entry; "sub/p2.png"
				// gives "sub".
				String parentDir = new File(filename).getParent();
				if (parentDir == null)
					parentDir = "/";
				item.put("chap_path", parentDir);
				
				itemTable[cnt++] = item;
			}
		}
		
		// trim the table to the pages found
		itemTable = copyFirstPages(itemTable, cnt);
		
		for (; n < itemTable.length; n++)
			bucket.put(n, itemTable[n].clone());
		return bucket;
	}
	
	/**
	 * Copies the first cnt slots; cnt must not exceed the table length.
	 */
	public DataTable<String, Object>[] copyFirstPages(DataTable<String, Object>[] table, int cnt) {
		DataTable<String, Object>[] itemTable = new DataTable[cnt];
		System.arraycopy(table, 0, itemTable, 0, cnt);
		return itemTable;
	}

	@Override
	public void loadLocal(int position, Handler handler) {
		BufferedOutputStream outputStream = null;
		FileOutputStream fileStream = null;
		try {
			// position is an index into entries (a "no_org" value), not a page number.
			FileHeader entry = entries.get(position);
			String filename = baseDir + entry.getFileNameString();
			File file = new File(filename);
			if (!RarPageLoader.isWithinDir(baseDir, file))
				throw new IOException("Entry outside of extraction directory: " + entry.getFileNameString());
			
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			
			// Extracts only when the file is missing, empty or has a zero modification time; a
			// non-empty existing file is reused.
			if (!file.exists() || file.length() == 0 || file.lastModified() == 0) {
				fileStream = new FileOutputStream(filename);
				outputStream = new BufferedOutputStream(fileStream, 10240);
				archive.writeEntry(entry, outputStream, filename, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				closeStreams(outputStream, fileStream);
			} catch (IOException e) {
			}
			// In finally, so the position is marked complete and the handler is told even after a
			// failed write.
			completedPages.add(position);
			
			if (handler != null) {
				Message msg = handler.obtainMessage(0);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void load(final int position, final Handler progressHandler, final Handler resultHandler, final int tagNo, final String imgUrl, final Handler handler) {
		
		// After close or shutdown, load requests are dropped without a message.
		if (executor.isShutdown())
			return;
		
		// Future of an earlier load for the same position; the new task blocks on it, so writes to
		// the same file run one after another.
		final Future previous = pendingTasks.containsKey(position) ? pendingTasks.get(position) : null;
		// This task's own future, so it removes only its own entry, never a newer task's
		final Future[] own = new Future[1];
		
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (previous != null) {
					try {
						// Waits for the earlier task; if it failed or was cancelled, the error is
						// printed and this task goes on.
						previous.get();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				BufferedOutputStream outputStream = null;
				FileOutputStream fileStream = null;
				try {
					FileHeader entry = entries.get(position);
					String filename = baseDir + entry.getFileNameString();
					File file = new File(filename);
					if (!RarPageLoader.isWithinDir(baseDir, file))
						throw new IOException("Entry outside of extraction directory: " + entry.getFileNameString());
					
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					
					if (!file.exists() || file.length() == 0 || file.lastModified() == 0) {
						fileStream = new FileOutputStream(filename);
						outputStream = new BufferedOutputStream(fileStream, 10240);
						archive.writeEntry(entry, outputStream, filename, true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						closeStreams(outputStream, fileStream);
					} catch (IOException e) {
					}
					// From here on every handler is notified: handler gets an empty message,
					// progressHandler gets the position in arg1, and resultHandler, which must not
					// be null, gets tagNo and imgUrl in a Bundle.
					completedPages.add(position);
					
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
					
					if (progressHandler != null) {
						Message msg = progressHandler.obtainMessage(0);
						msg.arg1 = position;
						progressHandler.sendMessage(msg);
					}
					
					Message msg = resultHandler.obtainMessage(0);
					Bundle bundle = new Bundle();
					bundle.putInt("tagNo", tagNo);
					bundle.putString("imgUrl", imgUrl);
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
					// The two-argument remove deletes the mapping only while it still holds this
					// task's future, so a newer load queued for the same position stays tracked.
					pendingTasks.remove(position, own[0]);
				}
			}
		};
		
		Future future = executor.submit(task);
		own[0] = future;
		// Records this task as the latest for the position, so the next load for that position
		// waits on it.
		pendingTasks.put(position, future);
	}
	
	/** The reader's priority load: restartTask without a tick handler. */
	@Override
	public void loadFirst(int entry, Handler done, Handler page, int tagNo, String path) {
		// done is passed as progressHandler, page as resultHandler and path as imgUrl.
		restartTask(entry, done, page, tagNo, path, null);
	}

	public void restartTask(int position, Handler progressHandler, Handler resultHandler, int tagNo, String imgUrl, Handler handler) {
		// Same as load; an earlier task for the position is not cancelled, and the new one waits
		// for it.
		load(position, progressHandler, resultHandler, tagNo, imgUrl, handler);
	}
	
	@Override
	public void setPassword(String baseDir) {
		
	}
	
	/**
	 * Writes one image entry to dir/fileName. With page 1 it takes the first image entry and uses
	 * extractEntry when that entry is solid; with any other page it takes the first non-solid
	 * image entry and skips solid ones. Errors are printed, not thrown.
	 */
	public synchronized void exportPage(String root, String dir, String fileName, int page) {
		try {
			for (int position = 0; position < entries.size(); position++) {
				FileHeader entry = entries.get(position);
				if (entry.isDirectory())
					continue;
				String filename = entry.getFileNameString();
				if (filename == null)
					continue;
				if (FileUtils.isImageName(filename)) {
					if (page == 1) {
						// Solid entries go through extractEntry, which passes every earlier entry
						// through the archive first.
						if (!entry.isSolid()) {
							String filePath = dir + "/" + fileName;
							FileOutputStream fileStream = new FileOutputStream(filePath);
							BufferedOutputStream outputStream = new BufferedOutputStream(fileStream, 10240);
							try {
								archive.writeEntry(entry, outputStream, filePath, false);
							} finally {
								closeStreams(outputStream, fileStream);
							}
						}
						else {
							extractEntry(dir, fileName, filename);
						}
						break;
					}
					else {
						if (!entry.isSolid()) {
							String filePath = dir + "/" + fileName;
							FileOutputStream fileStream = new FileOutputStream(filePath);
							BufferedOutputStream outputStream = new BufferedOutputStream(fileStream, 10240);
							try {
								archive.writeEntry(entry, outputStream, filePath, false);
							} finally {
								closeStreams(outputStream, fileStream);
							}
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void extractEntry(String dir, String fileName, String filename) throws IOException {
		// Reads the archive's own entry list into a local variable with the same name as the
		// field.
		ArrayList<FileHeader> entries = this.archive.getEntries();
		int pos = 0;
		BufferedOutputStream outputStream = null;
		FileOutputStream fileStream = null;
		while (pos < entries.size()) {
			FileHeader entry = entries.get(pos);
			// Each entry before the named one is passed to writeEntry with no output stream and
			// errors are printed; if no name matches, nothing is written.
			if (!entry.getFileNameString().equals(filename)) {
				try {
					this.archive.writeEntry(entry, null, null, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				pos++;
				continue;
			}
			String filePath = dir + "/" + fileName;
			fileStream = new FileOutputStream(filePath);
			outputStream = new BufferedOutputStream(fileStream, 10240);
			try {
				this.archive.writeEntry(entry, outputStream, filePath, false);
			} finally {
				closeStreams(outputStream, fileStream);
			}
			break;
		}
	}
	
	@Override
	public void measurePages(DataTable<Integer, Object> adjustedPages, int page, int j, boolean isNext) {
		// Example: page 5, j 2, isNext true gives i from 3 to 9 (upper bound 2*2+5+1 = 10,
		// exclusive); indices outside the table are skipped, and a negative page counts as 0.
		String filePath = "";
		if (page < 0)
			page = 0;
		int next = isNext ? 1 : 0;
		for (int i = j * -1 + page; i < j * 2 + page + next; i++) {
			if (i <= adjustedPages.size()-1 && i >= 0) {
				File file = new File((String)adjustedPages.getValue(i, "url"));
				int[] param = null;
				int orgPosition;
				// When the page file is already extracted, its size is read from disk; otherwise
				// the entry bytes are read from the archive.
				if (file.exists() && file.length() > 0 && file.lastModified() > 0) {
					param = readImageSize(file);
				} else {
					try {
						orgPosition = (Integer)adjustedPages.getValue(i, "no_org");
						FileHeader entry = entries.get(orgPosition);
						param = parseImageSize(archive.readEntry(entry));
						if (param == null || param[1] == -1 || param[1] == 18189) { // size unreadable from the bytes: write the entry to disk
							if (!RarPageLoader.isWithinDir(baseDir, file))
								throw new IOException("Entry outside of extraction directory: " + entry.getFileNameString());
							if (!file.getParentFile().exists())
								file.getParentFile().mkdirs();
							
							FileOutputStream outputStream = new FileOutputStream(file);
							BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream, 10240);
							try {
								archive.writeEntry(entry, bufferedOutput, file.getPath(), false);
							} finally {
								closeStreams(bufferedOutput, outputStream);
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						filePath = "file: path " + file.getPath();
						Log.println(Log.ERROR, "Jrar NPE", String.valueOf(new FileListLoader().encryptAes(filePath, "YOUR_AES_KEY_16B")));
						throw e;
					} catch (RarException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Stores param[0], or 0 when no size could be read.
				adjustedPages.setValue(i, "size", Integer.valueOf(param == null ? 0 : param[0]));
			}
		}
	}

	@Override
	public int measurePage(DataTable<Integer, Object> adjustedPages, int page) {
		// Blocks until every queued load has finished, so a page being extracted is read only
		// after its file is written.
		waitForTasks();
		int[] param = null;
		try {
			int orgPosition = (Integer)adjustedPages.getValue(page, "no_org"); 
			String filename = (String)adjustedPages.getValue(page, "url");
			File file = new File(filename);
			if (file.exists() && file.length() > 0 && file.lastModified() > 0) {
				param = readImageSize(file);
			}
			else {
				FileHeader entry = entries.get(orgPosition);
				param = parseImageSize(archive.readEntry(entry));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (RarException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// param[0], or 0 after any of the caught errors.
		return param != null ? param[0] : 0;
	}
	
	private int[] readImageSize(File file) {
		int[] param = FileUtils.readBitmapSize(file);;
		return param;
	}
	
	private int[] parseImageSize(byte[] bytes) {
		int[] param = FileUtils.readImageSizeBytes(bytes);;
		return param;
	}

	@Override
	public boolean isEncrypted() {
		return true;
	}

	@Override
	public boolean hasNestedArchives() {
		// Counts entries whose names pass isArchiveName; any count above zero returns true.
		int imgCnt = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (FileUtils.isArchiveName(entries.get(i).getFileNameString()))
				imgCnt++;
		}
		return imgCnt > 0;
	}

	@Override
	public boolean isSolid() {
		return this.archive.getMainHeader().isSolid();
	}

	@Override
	public boolean isRar5() {
		return this.archive.isFormatRar50();
	}

	@Override
	public boolean isValidZip() {
		return false;
	}

	@Override
	public int getCount() {
		// 0 before open has loaded entries; after that, the number of non-directory entries, which
		// includes entries that are not images.
		if (entries == null)
			return 0;
		return entries.size();
	}

	@Override
	public void close() {
		// shutdown lets running and queued tasks finish but rejects new ones; later load calls
		// return at the isShutdown check.
		if (executor != null)
			executor.shutdown();
	}

	/** Ends the loads and drops the reader's streaming FTP connection. */
	@Override
	public void shutdown() {
		close();
		AppConfig.getInstance().releaseStorageSource();
	}
	
	public void configureExecutor(int storage) {
		// Local files use a cached pool, so extractions can run in parallel; SMB and FTP use one
		// thread, so remote reads run one at a time. Daemon threads do not keep the process alive.
		// Any other storage value leaves executor unset.
		if (storage == 1)
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				 Thread t = new Thread(r);
			     t.setDaemon(true);
			     return t;
			}
		});
		else if (storage == 2)
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				 Thread t = new Thread(r);
			     t.setDaemon(true);
			     return t;
			}
		});
		else if (storage == 3)
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				 Thread t = new Thread(r);
			     t.setDaemon(true);
			     return t;
			}
		});
	}

	@Override
	public boolean cancelAll() {
		if (executor == null)
			return true;
		
		if (executor.isShutdown())
			return true;
		
		boolean result = true;
		Future future;
		// Each pending future gets cancel(true); a future that ends up done or cancelled is
		// removed, and any other is waited on and makes the result false. ConcurrentHashMap allows
		// removal during this iteration.
		for (Integer key : pendingTasks.keySet()) {
			future = pendingTasks.get(key);
			future.cancel(true);
			if (!future.isDone() && !future.isCancelled()) {
				result = false;
				try {
					future.get();
				} catch (CancellationException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			} else {
				pendingTasks.remove(key);
			}
		}
		
		// if there are pending tasks, they should have been cancelled above 
		return result;
	}

	public void closeStreams(BufferedOutputStream bufferedStream, OutputStream outputStream) throws IOException {
		// The buffered stream is flushed and closed first so its buffered bytes reach the file
		// stream; either argument may be null.
		if (bufferedStream != null) {
			bufferedStream.flush();
			bufferedStream.close();
		}
		if (outputStream != null) {
			outputStream.flush();
			outputStream.close();
		}
	}

	@Override
	public boolean isPasswordCorrect() {
		return true;
	}

	private void waitForTasks() {
		// Blocks on each pending future in turn; failures are printed and ignored.
		for (Future future : pendingTasks.values()) {
			try {
				future.get(); // wait for page fetching tasks to complete
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Gives callers the archive that open loaded, or null before open.
	 */
	public CachedArchive getArchive() {
		return this.archive;
	}

}
