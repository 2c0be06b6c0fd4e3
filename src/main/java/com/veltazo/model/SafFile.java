/*
 * Extends java.io.File so that, for paths where FileUtils.needsSafDelete returns true, mkdirs,
 * renameTo, delete, deleteIfEmpty and canWrite go through the Storage Access Framework; other
 * paths fall through to plain File. The document operations turn each File into a content URI with
 * getDocumentUri. That method matches the path against the tree-URI map held by AppState and
 * appends the rest of the path to the tree's document id. copyWithProgress copies this file to
 * another path, reporting percent progress to a Handler through a shared Bundle, and stops when
 * the Bundle's cancel flag is set.
 */
package com.veltazo.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.veltazo.init.AppState;
import com.veltazo.archive.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class SafFile extends File {
	/**
	 * Supplies the ContentResolver for every document call.
	 */
	final Context context;
	final String path;

	public SafFile(Context context, String path) {
		super(path);
		this.context = context;
		this.path = path;
	}

	@Override
	public boolean mkdirs() {
		if (isOnSdCard()) {
			try {
				File file = this;
				File parent = file.getParentFile();
				String name = file.getName();
				// Missing parents are made first, down from the nearest existing one.
				if (!parent.exists()) new SafFile(context, parent.getPath()).mkdirs();
				// The create result is not trusted; success is judged by checking existence again
				// afterwards.
				createDirDocument(context, parent, name);
				return file.exists();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			return super.mkdirs();
		}
	}

	@Override
	public boolean renameTo(File dest) {
		if (isOnSdCard()) {
			boolean result = false;
			try {
				boolean samedir = false;
				File sf = this;
				String sp = sf.getParent();
				String dp = dest.getParent();
				// A path with no parent makes getParent return null, so equals throws and the
				// catch turns the rename into false.
				if(sp.equals(dp)){
					samedir = true;
				}
				if(samedir){
					result = renameDocument(context, this, dest.getName());
				}else if (Build.VERSION.SDK_INT >= 24) {
					result = moveDocument(context, this, dest);
					// The move keeps the name, so a new name is given in the new folder.
					if (result && !getName().equals(dest.getName())) {
						// Example: moving /a/x.txt to /b/y.txt first gives /b/x.txt, which is then
						// renamed to y.txt.
						result = renameDocument(context, new File(dest.getParentFile(), getName()), dest.getName());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		else return super.renameTo(dest);
	}

	@Override
	public boolean delete() {
		if (isOnSdCard()) {
			boolean result = false;
			try {
				DocumentFile df = getDocumentFile(context, this);
				result = df.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		else return super.delete();
	}

	/**
	 * The SAF branch deletes only when listFiles returns null or no entries; the plain branch
	 * relies on File.delete, which fails for a non-empty folder.
	 */
	public boolean deleteIfEmpty(){
		if (isOnSdCard()) {
			boolean result = false;
			try {
				File l[] = listFiles();
				if(l == null || l.length == 0) {
					DocumentFile df = getDocumentFile(context, this);
					result = df.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		else return super.delete();		
	}

	@Override
	public boolean canWrite() {
		if (isOnSdCard()) {
			boolean result = false;
			try {
				DocumentFile df = getDocumentFile(context, this);
				// A null DocumentFile counts as not writable.
				result = (df != null && df.canWrite());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		else return super.canWrite();
	}

	/**
	 * Returns cur_offset plus the bytes copied, so several files can share one progress count.
	 * Example: cur_offset 500, total_size 1000 and a 250-byte file return 750, with progress
	 * rising to 75. total_size must be non-zero because it is the divisor.
	 */
	public long copyWithProgress(String to, long cur_offset, long total_size, Bundle b, Handler h) throws IOException {
		long offset = cur_offset;
		File dest = new File(to);
        if (FileUtils.needsSafDelete(to)) {
	        FileInputStream fis = null;
			File to_temp = null;
			OutputStream os = null;
			BufferedInputStream is = null;
			BufferedOutputStream os2 = null;
			try {
				fis = new FileInputStream(this);
				File tdf = new File(to);
				to_temp = tdf;
				boolean for_replace = false;
				// An existing target is written to a temporary document first and swapped in afterwards
				if (dest.exists()) {
					// Example: replacing /x/a.bin writes /x/a.bin_ttmp first.
					to_temp = new File(dest.getPath() + "_ttmp");
					for_replace = true;
				}else{
					to_temp = new File(dest.getPath());
				}
				File dest_name = to_temp;
		    	createFileDocument(context, dest_name.getParentFile(), dest_name.getName());
			    // The "w" mode opens the new document for writing; a null stream is reported as
			    // FileNotFoundException.
			    os = context.getContentResolver().openOutputStream(getDocumentUri(dest_name), "w");
				is = new BufferedInputStream(fis, 4096);
				os2 = new BufferedOutputStream(os, 4096);
				byte[] buffer = new byte[4096];
				int length;
				int percent = 0;
				if(os != null){
					while ((length = is.read(buffer)) != -1) {
						os2.write(buffer, 0, length);
						offset += length;
						// The percent is taken over the whole job, not just this file.
						long pc = (offset * (long)100) / total_size;
						percent = reportProgress(percent, offset, total_size, pc, b, h);
					}
				} else {
					throw new FileNotFoundException(dest_name.getPath());
				}
				if(for_replace){
					// The original is deleted before the temporary document takes its name.
					getDocumentFile(context, dest).delete();
					renameDocument(context, to_temp, dest.getName());					
				}
			} catch (Exception e) {
				// Once the original has been deleted for a replace, the temporary document holds
				// the only copy and is kept.
				if (to_temp != null && dest.exists()) {
					// Without a replace, to_temp is the target itself, so a partly written target
					// is removed. With a replace, the temporary document is removed while the
					// original still exists.
					getDocumentFile(context, to_temp).delete();
				}
				throw e;
			} finally {
				if(is != null) {
					is.close();
					is = null;
				}
				// Closing os2 flushes its last buffered bytes into os before os is closed.
				if(os2 != null) {
					os2.close();
					os2 = null;
				}
				if(fis != null) {
					fis.close();
					fis = null;
				}
				if(os != null) {
					os.close();
					os = null;
				}
			}
        }
        else {
	        FileInputStream fis = null;
			FileOutputStream fos = null;
	        FileChannel is = null, os = null;
			try {
				fis = new FileInputStream(this);
				is = fis.getChannel();
	            fos = new FileOutputStream(dest);
				os = fos.getChannel();
	            // On this path the file is copied through FileChannels with an 8192-byte buffer,
	            // 4096 on the document path.
	            ByteBuffer buffer = ByteBuffer.allocate(8192);
	            int percent = 0;
	            int c = 0;
	            while (true) {
	                c = is.read(buffer);
	                if (c == -1) {
	                    break;
	                }
	                else {
	                	((Buffer) buffer).flip();
	                	os.write(buffer);
	                	((Buffer) buffer).clear();

	        			offset += c;
	        			long pc = (offset * (long)100) / total_size;
	        			percent = reportProgress(percent, offset, total_size, pc, b, h);
	                }
	            }
			} catch (Exception e) {
				// Any failure, including a cancel, deletes the partial target before rethrowing.
				dest.delete();
				throw e;
			} finally {
				if (is != null) {
					is.close();
					is = null;
				}
				if (os != null) {
					os.close();
					os = null;
				}
				if(fis != null) {
					fis.close();
					fis = null;
				}
				if(fos != null) {
					fos.close();
					fos = null;
				}
			}
        }
		return offset;
	}

	/**
	 * Acts only when the whole percent rises, so a job sends at most about a hundred messages.
	 * Example: pp 41 and pc 41 send nothing, while pc 42 sends 42. The cancel flag is checked only
	 * at those moments, and the same Bundle is reused for every message.
	 */
	private int reportProgress(int pp, long offset, long total_size, long pc, Bundle b, Handler h) throws IOException{
		int progress = pp;
		if (pp < pc) {
			progress = (int)pc;
			if(b.getBoolean("state_cancel_yn", false)){
				// The bare IOException goes to the copy loop's catch, which removes the partial
				// output.
				throw new IOException();
			}
			Message m = h.obtainMessage(0);
			b.putLong("cur_offset", offset);
			b.putInt("cur_progress", progress);
			m.setData(b);
			h.sendMessage(m);
		}
		return progress;
	}
	
	private boolean isOnSdCard() {
		boolean ret = FileUtils.needsSafDelete(path);
		return ret;
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static DocumentFile getDocumentFile(Context context, File file) {
        return DocumentFile.fromSingleUri(context, getDocumentUri(file));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Uri getDocumentUri(File file) {
        String path = file.getPath();
        HashMap<String, String> dirMap = AppState.getInstance().getTreeUriMap();
        String mfKey = FileUtils.findMatchingKey(dirMap, path);
        if(mfKey == null) {
        	return null;
        }
        String dirUri = dirMap.get(mfKey);
        if(dirUri == null) {
        	return null;
        }
        String residualPath = path.replaceFirst(mfKey, "");
        String documentId	= DocumentsContract.getTreeDocumentId(Uri.parse(dirUri)) + residualPath;
        Uri	destUri = DocumentsContract.buildDocumentUriUsingTree(Uri.parse(dirUri), documentId);
        return destUri;
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean renameDocument(Context context,
    		final File fromFile, final String nname) throws FileNotFoundException {
        Uri documentUri = getDocumentUri(fromFile);
		// Returns true whenever no exception is thrown; the Uri returned by the rename is ignored.
		DocumentsContract.renameDocument(context.getContentResolver(), documentUri, nname);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean createDirDocument(Context context,
    		final File fromDir, final String nname) throws FileNotFoundException {
		Uri fromDirUri = getDocumentUri(fromDir);
		// MIME_TYPE_DIR makes the new document a folder; createFileDocument passes null as the
		// type.
		DocumentsContract.createDocument(context.getContentResolver(), fromDirUri, DocumentsContract.Document.MIME_TYPE_DIR, nname);
		return true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean createFileDocument(Context context,
    		final File fromDir, final String nname) throws FileNotFoundException {
		Uri fromDirUri = getDocumentUri(fromDir);
		DocumentsContract.createDocument(context.getContentResolver(), fromDirUri, null, nname);
		return true;
	}

    /**
     * Needs the source, its parent and the target parent as URIs; DocumentsContract.moveDocument
     * exists from API 24.
     */
    private static boolean moveDocument(Context context,
    		final File srcFile, final File toFile) throws FileNotFoundException {
		Uri srcUri = getDocumentUri(srcFile);
		Uri srcDir = getDocumentUri(srcFile.getParentFile());
		Uri toDir = getDocumentUri(toFile.getParentFile());

		DocumentsContract.moveDocument(context.getContentResolver(),
				srcUri, srcDir, toDir);
		return true;
	}

}
