/*
 * Prepares an archive entry for opening and reports the outcome to the caller's resultHandler,
 * extracting a solid archive into the cache first when needed. The constructor builds the view and
 * immediately runs startLoading, which picks a path by storage type. Local archives are checked
 * synchronously, while SMB and FTP sources read their headers on a worker thread and hand the
 * decision back to the UI thread through a handler. When work is needed, showDialog creates the
 * dialog and an extractArchiveAsync overload runs on another thread, posting progress to
 * progressHandler and dismissing the dialog at the end. Two cancel flags are kept: the outer one
 * stops the extraction loops and holds back the success message, and the listener's one goes to
 * CachedArchive.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import appcore.AppContextHolder;

import com.github.junrar.UnrarCallback;
import com.github.junrar.Volume;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.rarfile.MainHeader;
import com.github.junrar.rarfile.MarkHeader;
import com.veltazo.archive.FileUtils;
import com.veltazo.comicscreen.R;
import com.veltazo.compression.CachedArchive;
import com.veltazo.compression.ndkrar.FileHeaderN;
import com.veltazo.compression.ndkrar.RarArchive;
import com.veltazo.data.FileEntry;
import com.veltazo.init.AppConfig;
import com.veltazo.init.AppStorage;
import com.veltazo.model.PathHandle;

import dialogs.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Builder for the progress dialog that prepares an archive entry before it is opened. The outcome
 * is reported as a message code on resultHandler: 0 ready, 1 failed, 5 for a RAR 5 archive.
 */
public class ExtractDialog extends AlertDialog.Builder {
	/**
	 * Created once by showDialog. Both extractArchiveAsync threads dismiss it in finally, so it
	 * must exist before either of them runs.
	 */
	AlertDialog dialog;
	/**
	 * The first bar shows header loading (message code 1) and the second shows per-entry
	 * extraction (code 2). A bar that has been hidden ignores its messages.
	 */
	ProgressBar primaryProgress, secondaryProgress;
	TextView percentText, fileNameText;
	/**
	 * Set only by the Cancel button. The extraction loops check it on every entry and it is
	 * checked again before each success message, so a cancelled run ends without sending any
	 * result.
	 */
	boolean cancelled;
	final FileEntry entry;
	final Handler resultHandler;

	/**
	 * Progress callback handed to CachedArchive. Its own cancelled flag is separate from the outer
	 * one and is set through setCancelled on cancel or dismiss. The progress and cancel members
	 * belonged to the app's junrar fork; stock junrar 0.7 calls only the two UnrarCallback
	 * methods, so they are no longer called from the archive.
	 */
	final ProgressListener progressListener = new ProgressListener();

	class ProgressListener implements UnrarCallback {
		public boolean cancelled = false;

		@Override
		public boolean isNextVolumeReady(Volume request) {
			return false;
		}

		@Override
		public void volumeProgressChanged(long totalBytes, long complete) {
		}

		public void bytesProgressChanged(long singleBytes, long allBytes) {
			// Computed in long arithmetic before widening, so the fraction is cut: 37 of 200 bytes
			// gives 18. allBytes must be nonzero.
			float percent = singleBytes * 100 / allBytes;
			Message pos = progressHandler.obtainMessage(1);
			pos.arg1 = (int) percent;
			progressHandler.sendMessage(pos);
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean state) {
			cancelled = state;
		}

	}

	/**
	 * Created during construction, so it is bound to the constructing thread's Looper and can
	 * update the views even when the extraction threads post to it. Both message codes write the
	 * shared percent label.
	 */
	final Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (primaryProgress.getVisibility() == View.VISIBLE) {
					int percent = msg.arg1;
					percentText.setText(String.valueOf(percent) + " %");
					primaryProgress.setProgress(percent);
				}
			}
			if (msg.what == 2) {
				if (secondaryProgress.getVisibility() == View.VISIBLE) {
					int percent = msg.arg1;
					percentText.setText(String.valueOf(percent) + " %");
					secondaryProgress.setProgress(percent);
				}
			}
		}
	};

	public ExtractDialog(Activity activity, final FileEntry entry, Handler resultHandler) {
		super(activity);
		this.entry = entry;
		this.resultHandler = resultHandler;
		// initView must run before startLoading, because for local archives startLoading may hide
		// a bar or show the dialog at once.
		initView(activity);
		setCancelable(true);
		// Registered before startLoading because showDialog builds the dialog from this builder's
		// settings at that moment, and a local archive can reach showDialog while the constructor
		// is still running.
		setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
				progressListener.setCancelled(true);
				dialog.cancel();
			}
		});
		try {
			startLoading(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {
		// Only the first call creates and shows a dialog. The dismiss listener also fires when the
		// extraction threads dismiss it, not only on Cancel.
		if (dialog == null) {
			this.dialog = this.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					progressListener.setCancelled(true);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public void initView(Activity activity) {
		View v = View.inflate(activity, R.layout.item_dialog_loadingbar, null);
		primaryProgress = (ProgressBar) v.findViewById(R.id.pop_loading_progress1);
		secondaryProgress = (ProgressBar) v.findViewById(R.id.pop_loading_progress2);
		fileNameText = (TextView) v.findViewById(R.id.pop_loading_filename);
		fileNameText.setText(entry.name);
		percentText = (TextView) v.findViewById(R.id.pop_loading_percent);
		percentText.setText("0 %");
		this.setView(v);
	}

	/**
	 * Chooses a path by entry.storage: 1 is a local file checked by entry count, 2 is opened
	 * through SmbFile with the SMB credentials, and 3 is opened through PathHandle on the
	 * book-reading FTP client. Any other value sends nothing.
	 */
	public void startLoading(Activity activity) throws IOException {
		if (entry.storage == 1) {
			// Each of the values -1, 0 and 1 picks a path here. Any other value falls through the
			// later storage checks, so no message is sent.
			int rc = FileUtils.countArchiveEntries(entry.url);
			if (rc == -1) {
				resultHandler.sendEmptyMessage(1);
				return;
			}
			if (rc == 0) {
				// flagged records which reader is used: false here for CachedArchive, true below
				// for the native RarArchive.
				entry.flagged = false;
				checkExistingArchive();
				return;
			}
			if (rc == 1) {
				entry.flagged = true;
				openRarArchive(activity);
				return;
			}
		}
		if (entry.storage == 2) {
			new Thread(new Runnable() {
				CachedArchive archive;

				// Built as a field of the Runnable, which is constructed on the calling thread, so
				// its messages run there and may touch the views, while run() stays on the worker
				// thread.
				Handler finishHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (!primaryNeeded)
							primaryProgress.setVisibility(View.GONE);
						if (!secondaryNeeded)
							secondaryProgress.setVisibility(View.GONE);
						if (primaryNeeded || secondaryNeeded) {
							showDialog();
							extractArchiveAsync(archive, primaryNeeded, secondaryNeeded);
						} else {
							resultHandler.sendEmptyMessage(0);
						}
					}
				};

				boolean primaryNeeded = false;
				boolean secondaryNeeded = false;

				public void run() {
					try {
						SharedPreferences pref = FileUtils.getChannelPrefs(activity, entry.fileSize);
						AppConfig ref = AppConfig.getInstance();
						archive = new CachedArchive(new SmbFile(entry.url, ref.getSmbAuth()), progressListener);
						// Over 20 MiB (20,971,520 bytes) with no stored "head_arry" key, header
						// loading is shown with the first bar. A 25 MB file without the key sets
						// primaryNeeded; if it is not solid, the dialog shows only that bar, and
						// extractArchiveAsync just loads the headers and reports 100.
						if (entry.fileSize > 20 * 1024 * 1024 && pref.contains("head_arry") == false)
							primaryNeeded = true;
						MainHeader mainHeader = archive.getMainHeader();
						MarkHeader markHeader = archive.getArchiveHeader();
						// A RAR 5 archive ends here with code 5, and finishHandler is never
						// reached.
						if (markHeader != null && archive.isFormatRar50()) {
							resultHandler.sendEmptyMessage(5);
							return;
						}
						// Extraction is needed only for a solid archive whose cache directory is
						// missing or still holds the "unarc" marker. extractArchiveAsync writes
						// that marker when no main header could be loaded.
						if (mainHeader != null && mainHeader.isSolid()) {
							File cacheDir = new File(entry.cacheDir);
							File unarcMarker = new File(entry.cacheDir + "/unarc");
							if (!cacheDir.exists() || unarcMarker.exists())
								secondaryNeeded = true;
						}
					} catch (RarException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// An archive that could not be read is reported as failed.
						e.printStackTrace();
						resultHandler.sendEmptyMessage(1);
						return;
					}
					// Still sent after a RarException, so the UI continues with whatever flags
					// were set before the failure.
					finishHandler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (entry.storage == 3) {
			new Thread(new Runnable() {
				CachedArchive archive;

				Handler finishHandler = new Handler() {
					public void handleMessage(Message msg) {
						if (!primaryNeeded)
							primaryProgress.setVisibility(View.GONE);
						if (!secondaryNeeded)
							secondaryProgress.setVisibility(View.GONE);
						if (primaryNeeded || secondaryNeeded) {
							showDialog();
							extractArchiveAsync(archive, primaryNeeded, secondaryNeeded);
						} else {
							resultHandler.sendEmptyMessage(0);
						}
					}
				};

				boolean primaryNeeded = false;
				boolean secondaryNeeded = false;

				public void run() {
					try {
						SharedPreferences pref = FileUtils.getChannelPrefs(activity, entry.fileSize);
						AppConfig ref = AppConfig.getInstance();
						PathHandle resource = new PathHandle(ref.getSecondaryClient(), entry.url);
						archive = new CachedArchive(resource, entry.fileSize, 1, progressListener);
						// Same size and "head_arry" rule as the SMB path.
						if (entry.fileSize > 20 * 1024 * 1024 && pref.contains("head_arry") == false)
							primaryNeeded = true;
						MainHeader mainHeader = archive.getMainHeader();
						MarkHeader markHeader = archive.getArchiveHeader();
						// A missing mark header here leads to a type check over the FTP connection,
						// and the code then continues.
						if (markHeader == null)
							FileUtils.detectArchiveTypeFtp(entry, ref.getSecondaryClient());
						if (markHeader != null && archive.isFormatRar50()) {
							resultHandler.sendEmptyMessage(5);
							return;
						}
						if (mainHeader != null && mainHeader.isSolid()) {
							File cacheDir = new File(entry.cacheDir);
							File unarcMarker = new File(entry.cacheDir + "/unarc");
							if (!cacheDir.exists() || unarcMarker.exists())
								secondaryNeeded = true;
						}
						// With nothing to extract, the stream and the shared storage connection
						// opened for this check are released here.
						if (!primaryNeeded && !secondaryNeeded) {
							archive.getRof().close();
							ref.releaseStorageSource();
						}
					} catch (RarException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						resultHandler.sendEmptyMessage(1);
						return;
					}
					finishHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * Local entry whose count is 0. This extracts only when the main header reports a solid
	 * archive and the cache is absent or carries the "unarc" marker.
	 */
	public void checkExistingArchive() {
		CachedArchive archive;
		try {
			archive = new CachedArchive(new File(entry.url));
		} catch (RarException | IOException e) {
			// An archive junrar cannot read goes on as one without a main header.
			e.printStackTrace();
			resultHandler.sendEmptyMessage(0);
			return;
		}
		MainHeader mainHeader = archive.getMainHeader();
		if (mainHeader == null || mainHeader.isSolid() == false) {
			resultHandler.sendEmptyMessage(0);
			return;
		}

		File cacheDir = new File(entry.cacheDir);
		File unarcMarker = new File(entry.cacheDir + "/unarc");
		// A cache that is present without the marker counts as ready. Otherwise only the
		// extraction bar is shown, and the headers are not reloaded because showProgress is false.
		if (cacheDir.exists() && unarcMarker.exists() == false) {
			resultHandler.sendEmptyMessage(0);
		} else {
			primaryProgress.setVisibility(View.GONE);
			showDialog();
			extractArchiveAsync(archive, false, true);
		}
	}

	public void openRarArchive(Activity activity) {
		final RarArchive archive = new RarArchive(new File(entry.url));
		final FileHeaderN header = archive.getFirstHeader();
		if (header == null) {
			resultHandler.sendEmptyMessage(1);
			return;
		}
		if (header.isEncrypted()) {
			// The handler runs when DialogHelper sends it a message, and it then applies the same
			// solid-cache check as the unencrypted branch below.
			new DialogHelper().showRarPasswordDialog(activity, entry, archive, header, new Handler() {
				public void handleMessage(Message msg) {
					if (header.isSolid()) {
						File cacheDir = new File(entry.cacheDir);
						// For this reader, a cache directory with a zero modification time counts
						// as unfinished, where the junrar paths use the "unarc" marker instead.
						if (cacheDir.exists() && FileUtils.hasZeroModifiedTime(cacheDir) == false) {
							resultHandler.sendEmptyMessage(0);
						} else {
							primaryProgress.setVisibility(View.GONE);
							showDialog();
							extractArchiveAsync(archive, false, true);
						}
					} else {
						resultHandler.sendEmptyMessage(0);
					}
				}
			});
		} else {
			if (header.isSolid()) {
				File cacheDir = new File(entry.cacheDir);
				if (cacheDir.exists() && FileUtils.hasZeroModifiedTime(cacheDir) == false) {
					resultHandler.sendEmptyMessage(0);
				} else {
					primaryProgress.setVisibility(View.GONE);
					showDialog();
					extractArchiveAsync(archive, false, true);
				}
			} else {
				resultHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Callers must call showDialog first, since the dialog is dismissed in finally whatever the
	 * outcome. A cancelled run sends no message at all, and an IOException sends 1.
	 */
	public void extractArchiveAsync(final RarArchive archive, final boolean showProgress, final boolean extract) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (extract)
						extractArchiveFiles(archive);
					if (!cancelled)
						resultHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					resultHandler.sendEmptyMessage(1);
				} finally {
					dialog.dismiss();
				}
			}
		}).start();
	}

	public void extractArchiveAsync(final CachedArchive archive, final boolean showProgress, final boolean extract) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// showProgress loads the headers and, if a main header results, fills the
					// first bar to 100. extract loads them only if that has not happened already.
					if (showProgress) {
						archive.load();
						if (archive.getMainHeader() != null) {
							Message msg = progressHandler.obtainMessage(1);
							msg.arg1 = 100;
							progressHandler.sendMessage(msg);
						}
					}
					if (extract) {
						if (archive.getMainHeader() == null) {
							archive.load();
						}
						if (archive.getMainHeader() != null) {
							extractCachedFiles(archive);
						} else {
							// With no main header even after load, the cache directory gets the
							// "unarc" marker. The checks in startLoading read it as needing
							// extraction, so the next open tries again.
							new File(entry.cacheDir).mkdirs();
							new File(entry.cacheDir + "/unarc").createNewFile();
						}
					}
					// Remote sources hold a stream and a shared storage connection, and both are
					// released after use, or after a failure below.
					if (entry.storage == 3) {
						archive.getRof().close();
						AppConfig ref = AppConfig.getInstance();
						ref.releaseStorageSource();
					}
					if (!cancelled)
						resultHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					if (entry.storage == 3) {
						try {
							archive.getRof().close();
						} catch (IOException closeError) {
							closeError.printStackTrace();
						}
						AppConfig.getInstance().releaseStorageSource();
					}
					resultHandler.sendEmptyMessage(1);
				} finally {
					dialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The added
	 * separator keeps a sibling such as /root/ab from matching base /root/a, and the base itself
	 * does not match.
	 */
	private static boolean isInsideDir(File base, File dest) throws IOException {
		String basePath = base.getCanonicalPath();
		String destPath = dest.getCanonicalPath();
		return destPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	public void extractArchiveFiles(RarArchive archive) throws IOException {
		// Staging path is root, then fileSize, then name, for example root + "1048576/book.rar/".
		// Its parent, the fileSize folder, is what gets moved into the cache.
		String dirName = AppStorage.getRootDir(AppContextHolder.getContext()) + entry.fileSize + "/" + entry.name + "/";
		List<FileHeaderN> headers = archive.getFileHeaders();
		archive.open();
		int discover = 0;
		try {
			// Stops early when cancelled. discover then stays below the header count, and the
			// staged files are not moved.
			for (int i = 0; i < headers.size() && !cancelled; i++) {
				discover++;
				Message pos = progressHandler.obtainMessage(2);
				// Second-bar progress counts all headers, skipped ones included: entry 3 of 8
				// gives 37.
				pos.arg1 = (i + 1) * 100 / headers.size();
				progressHandler.sendMessage(pos);
				FileHeaderN header = headers.get(i);
				if (header.isDirectory())
					continue;
				String fileName = header.getFileNameAuto();
				// Entries that are themselves archives are not extracted.
				if (FileUtils.isArchiveName(fileName))
					continue;
				File dest = new File(dirName + "/" + fileName);
				// Names that resolve outside the staging directory are skipped.
				if (!isInsideDir(new File(dirName), dest))
					continue;
				File dir = dest.getParentFile();
				if (!dir.exists())
					dir.mkdirs();
				archive.extractTo(header, dest);
			}
			// every entry was visited: move the extracted folder into place
			if (discover == headers.size()) {
				File dirParent = new File(dirName).getParentFile();
				// The target is the parent of entry.cacheDir. If it already exists, its contents
				// are cleared through deleteContentsExcept before the staging folder is renamed
				// onto it.
				File cacheDir = new File(entry.cacheDir).getParentFile();
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				else
					FileUtils.deleteContentsExcept(cacheDir.getPath(), cacheDir.getPath());
				dirParent.renameTo(cacheDir);
			}
		} catch (IOException e) {
			// A failed write removes the whole fileSize staging folder. The error then goes on to
			// extractArchiveAsync, which sends code 1.
			e.printStackTrace();
			FileUtils.deleteRecursive(new File(dirName).getParentFile().getPath());
			throw e;
		} finally {
			archive.close();
		}
	}

	public void extractCachedFiles(CachedArchive archive) throws IOException {
		String dirName = AppStorage.getRootDir(AppContextHolder.getContext()) + entry.fileSize + "/" + entry.name + "/";
		List<FileHeader> entries = archive.getEntries();
		int discover = 0;
		try {
			for (int i = 0; i < entries.size() && !cancelled; i++) {
				discover++;
				Message msg = progressHandler.obtainMessage(2);
				msg.arg1 = (i + 1) * 100 / entries.size();
				progressHandler.sendMessage(msg);
				FileHeader e = entries.get(i);
				if (e.isDirectory())
					continue;
				String fileName = e.getFileNameString();
				if (FileUtils.isArchiveName(fileName))
					continue;
				// The regex matches a single backslash, so "ch1\p01.jpg" becomes "ch1/p01.jpg"
				// where the separator is "/".
				fileName = fileName.replaceAll("\\\\", File.separator);
				File dest = new File(dirName + "/" + fileName);
				if (!isInsideDir(new File(dirName), dest))
					continue;
				File dir = dest.getParentFile();
				if (!dir.exists())
					dir.mkdirs();
				// A file already present with nonzero length and modification time is not opened
				// for writing. The entry is still passed to writeEntry, with a null stream and
				// path.
				if (dest.exists() && dest.length() != 0 && dest.lastModified() != 0) {
					archive.writeEntry(e, null, null, true);
				} else {
					// try-with-resources closes each output file before the next entry, also on
					// failure.
					try (FileOutputStream stream = new FileOutputStream(dest.getPath())) {
						archive.writeEntry(e, stream, dest.getPath(), true);
					}
				}
			}
			// every entry was visited: move the extracted folder into place
			if (discover == entries.size()) {
				File dirParent = new File(dirName).getParentFile();
				File cacheDir = new File(entry.cacheDir).getParentFile();
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				else
					FileUtils.deleteContentsExcept(cacheDir.getPath(), cacheDir.getPath());
				dirParent.renameTo(cacheDir);
			}
		} catch (IOException e) {
			// No close happens here. For storage 3 the caller closes the stream after this returns
			// or throws.
			e.printStackTrace();
			FileUtils.deleteRecursive(new File(dirName).getParentFile().getPath());
			throw e;
		}
	}

}
