/*
 * Static helpers behind a file browser and reader that work on local paths, SMB shares through
 * jcifs and FTP servers through commons-net, choosing the branch from an int location or storage
 * code. A paste is first checked by countItemsToPaste, reached directly or through
 * countSelectedItems and checkMoveTargets, which rejects self-nesting and counts name clashes;
 * runFileOperation then hands local work to FileProgressDialog and runs SMB or FTP work on a
 * worker thread through processSelectedSmb. Network calls run on new threads and report through
 * Handler messages, mostly 0 for done or failed and 1 for found or reachable. Local deletes also
 * drop SharedPreferences files keyed by the file's byte length and MediaStore image rows, and fall
 * back to SafFile when a java.io call fails or a granted tree root in AppState requires it. The
 * rest sniffs archive types from their first byte, reads image sizes without decoding pixels,
 * finds storage roots and converts screen, theme and colour values.
 */
package com.veltazo.archive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import jcifs.CIFSContext;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import com.veltazo.comicscreen.R;
import com.veltazo.compression.CachedArchive;
import com.veltazo.compression.ndkrar.FileHeaderN;
import com.veltazo.compression.ndkrar.RarArchive;
import com.veltazo.data.FileEntry;
import com.veltazo.file.FtpFileComparator;
import com.veltazo.file.SmbFileComparator;
import com.veltazo.file.SmbImageFilter;
import com.veltazo.file.OldFileFilter;
import com.veltazo.file.FileComparator;
import com.veltazo.file.FtpImageFilter;
import com.veltazo.file.ImageBytesReader;
import com.veltazo.file.ImageFileFilter;
import com.veltazo.file.MediaScanner;
import com.veltazo.file.StorageDirFilter;
import com.veltazo.init.AppConfig;
import com.veltazo.init.AppState;
import com.veltazo.model.PageSize;
import com.veltazo.model.PathHandle;
import com.veltazo.model.SafFile;
import com.veltazo.model.SessionLink;
import com.veltazo.model.Tagged;
import com.veltazo.widget.FileProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * File, storage and display helpers for local, SMB and FTP locations.
 * Location types: 1 local, 2 SMB, 3 FTP.
 */
@SuppressWarnings("deprecation")
public class FileUtils 
{

    /**
     * Suffix list used by isArchiveName from Lollipop on; it adds ".pdf" to the plain archive
     * suffixes.
     */
    private static final String [] archivePlusExtensions = {".zip", ".rar", ".pdf", ".cbr", ".cbz"};
    /**
     * Suffix list isArchiveName falls back to below Lollipop, where pdf files are not treated as
     * archives.
     */
    private static final String [] archiveExtensions = {".zip", ".rar", ".cbr", ".cbz"};
    /**
     * Matched by isBookArchiveName; it holds the same four suffixes as the two lists around it.
     */
    private static final String [] cbzRarExtensions = {".zip", ".rar", ".cbr", ".cbz"};
    /**
     * Matched by isCompressedName.
     */
    private static final String [] compressedExtensions = {".zip", ".rar", ".cbr", ".cbz"};
    /**
     * Image suffixes used by isImageName from JELLY_BEAN_MR1 on; the only difference from the next
     * list is ".webp".
     */
    private static final String [] imageExtensionsPlus = {".jpg", ".png", ".gif", ".jpeg", ".bmp", ".webp"};
    private static final String [] imageExtensions = {".jpg", ".png", ".gif", ".jpeg", ".bmp"};
    /**
     * Searched in order by stripArchiveSuffix, so the first suffix that matches the end of a name
     * is the one cut off.
     */
    private static final String [] allMediaExtensions = {".jpg", ".png", ".gif", ".jpeg", ".bmp", ".webp",
            ".zip", ".rar", ".pdf", ".cbr", ".cbz"};


    public static final void moveFile(final Context ctx, final String location, String from, String to) {
        // Both paths are built by plain concatenation, so from and to are names relative to
        // location, not absolute paths.
        final File move_file = new File(location +"/"+from);
        if(move_file.exists() == false ) return;
        final File move_to = new File(location +"/"+to);
        // File.renameTo reports failure with false rather than an exception, so the SafFile rename
        // is tried only when the plain rename did not happen.
        if(move_file.renameTo(move_to) == false) {
            SafFile safmf = new SafFile(ctx, location +"/"+from);
            safmf.renameTo(move_to);
        }
        // The old path is rescanned without recursion and the new one with recursion, so a moved
        // folder gets its contents indexed at the new place.
        FileUtils.refreshMediaIndex(ctx, location +"/"+from, false );
        FileUtils.refreshMediaIndex(ctx, location +"/"+to, true );
    }

    /**
     * Runs on a new thread because every SmbFile call here is network I/O; refresh receives
     * message 0 only after copyTo succeeds, and gets no message when the source is missing or an
     * exception is thrown.
     */
    public static final void copySmbFileAsync(final String location, String from, String to, final CIFSContext s, final Handler refresh) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmbFile archivefile = new SmbFile(location +"/"+from, s);
                    if(archivefile.exists() == false ) return;
                    SmbFile newarchivefile = new SmbFile(location +"/"+to, s);
                    archivefile.copyTo( newarchivefile );
                
                    refresh.sendEmptyMessage(0);
                } catch (MalformedURLException | SmbException e) {
                    e.printStackTrace();
                } 
            }
        }).start();
    }

    /**
     * Uses the primary FTPClient held by cfg; message 0 is sent only after renameTo returns, and a
     * missing source or any exception ends the thread without a message.
     */
    public static final void renameFtpFileAsync(final AppConfig cfg, final String location, String from, String to, final Handler refresh) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    FTPClient ftp = cfg.getPrimaryClient();
                    PathHandle handle = new PathHandle(ftp, location+"/"+from);
                    if (!handle.exists())
                    	return;
                    
                    handle.renameTo( location+"/"+to );  
                    
                    refresh.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns at once for an existing path, so no media scan is made; when mkdirs reports false
     * the same path is created through SafFile.
     */
    public static final void makeDirectory(Context ctx, String location, String name) {
        File mk_file = new File( location +"/"+name );
        if(mk_file.exists()) return;
        if(mk_file.mkdirs() == false) {
            SafFile safmf = new SafFile(ctx, location +"/"+name );
            safmf.mkdirs();
        }
        FileUtils.refreshMediaIndex(ctx, mk_file.getAbsolutePath(), false );
    }

    /**
     * Message 0 is sent both when the folder already existed and after mkdirs creates it; a
     * malformed URL or SmbException ends the thread silently.
     */
    public static final void makeSmbDirectoryAsync(final String url, String name, final CIFSContext s, final Handler refresh) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmbFile archivefile = new SmbFile(url +"/"+name, s);
                    if(archivefile.exists() == false) archivefile.mkdirs();
                    
                    refresh.sendEmptyMessage(0);
                } catch (MalformedURLException | SmbException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * url is the full remote path of the folder; message 0 follows the existence check and any
     * creation, with no outcome reported.
     */
    public static final void makeFtpDirectoryAsync(final String url, final AppConfig cfg, final Handler refresh) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FTPClient ftp = cfg.getPrimaryClient();
                PathHandle handle = new PathHandle(ftp, url);
                if (!handle.exists())
                	handle.makeDirectory();
                         
                refresh.sendEmptyMessage(0);
            }
        }).start();
    }

    /*
     * copy and paste file / directory.
     */
    public static final void runFileOperation( final Context ctx, final int location, final String archive, final String pastable,
    final ArrayList<FileEntry> internalChildEntries, final SparseBooleanArray selected, final boolean overwriteAll,
    final CIFSContext s, final Handler refresh ) {
        // Local pastes go to FileProgressDialog with the source folder, target and selection;
        // locations 2 and 3 both run processSelectedSmb on a worker thread, which picks SMB or FTP
        // by location itself, and refresh gets message 0 when it is not null. Any other location
        // does nothing.
        if( location == 1 ) {
            new FileProgressDialog(ctx, archive, pastable, internalChildEntries, selected, overwriteAll, refresh);
        } else if( location == 2 )
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processSelectedSmb(location, pastable, internalChildEntries, selected, overwriteAll, s);
                    if(refresh != null)
                        refresh.sendEmptyMessage(0);
                }}).start();
        else if( location == 3 )
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same call as the SMB branch; the CIFSContext is passed along but only the
                    // SMB path inside processSelectedSmb uses it.
                    processSelectedSmb(location, pastable, internalChildEntries, selected, overwriteAll, s);
                    if(refresh != null)
                        refresh.sendEmptyMessage(0);
                }}).start();
    }

    public static final ArrayList collectSelectedFiles( String pastable, ArrayList<FileEntry> internalChildEntries,
    SparseBooleanArray selected, boolean overwriteAll ) {
        // Collects Tagged steps in depth-first order through collectLocalFiles; keyAt gives the
        // row position in internalChildEntries, and valueAt is checked because the array may also
        // hold unchecked rows mapped to false.
        ArrayList tobepasted = new ArrayList<Tagged>();
        for(int i=0; i < selected.size(); i++) {
            if( selected.valueAt(i) == true ) {
                int entryfileposition = selected.keyAt(i);
                tobepasted = collectLocalFiles(internalChildEntries.get(entryfileposition).url,
                        pastable, internalChildEntries.get(entryfileposition).name, overwriteAll, tobepasted);
            }
        }
        return tobepasted;
    }

    public static final void processSelectedSmb(int location, String pastable, ArrayList<FileEntry> internalChildEntries,
    SparseBooleanArray selected, boolean overwriteAll, CIFSContext s) {
        // Each checked row is handled inside its own try, so one failing entry is logged and the
        // remaining rows are still processed.
        for(int i=0; i < selected.size(); i++) {
            if( selected.valueAt(i) == true ) {
                int entryfileposition = selected.keyAt(i);
                try {
                    if( location == 2 )
                        copySmbRecursive(internalChildEntries.get(entryfileposition).url,
                        pastable, internalChildEntries.get(entryfileposition).name, overwriteAll, s);
                    else if( location == 3 )
                        copyFtpFile(internalChildEntries.get(entryfileposition).url,
                                pastable, internalChildEntries.get(entryfileposition).name, overwriteAll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final ArrayList collectLocalFiles(String urlstr, String location, String name, boolean overwriteAll, ArrayList tobepasted) {
        // A missing source leaves the list unchanged; a file adds one step through addFileEntry, a
        // folder adds steps for its whole tree.
        File parentfile = new File (urlstr);
        if (!parentfile.exists()) return tobepasted;
        if (parentfile.isFile()) {
            tobepasted = addFileEntry(urlstr, location, name, overwriteAll, tobepasted);
        }
        if (parentfile.isDirectory()) {

            // Tag 0 carries the destination folder and is added before any child step, and only
            // when that folder does not exist yet, so the folder can be created before files are
            // written into it.
            File parent = new File (location +"/"+name);
            if (!parent.exists())
                tobepasted.add(new Tagged(0, parent.getName(), parent.getPath(), null));

            // Subfolders recurse with location/name as their new destination parent, so a folder A
            // holding file b pasted into T yields a tag 0 for T/A, then a tag 1 from A/b to T/A/b,
            // then a tag 2 for A.
            File [] files = parentfile.listFiles();
            for(int i=0; i < files.length; i++){
                if( files[i].isDirectory() == true) {
                    tobepasted = collectLocalFiles(files[i].getAbsolutePath(),
                            location +"/"+name, files[i].getName(), overwriteAll, tobepasted);
                } else {
                    tobepasted = addFileEntry(files[i].getAbsolutePath(),
                            location +"/"+name, files[i].getName(), overwriteAll, tobepasted);
                }
            }
            // Tag 2 names the source folder and is added after all of its children, marking the
            // point where that whole subtree has been queued.
            tobepasted.add(new Tagged(2, parentfile.getName(), parentfile.getPath(), null));

        }
        return tobepasted;
    }

    public static final ArrayList addFileEntry(String urlstr, String location, String name, boolean overwriteAll, ArrayList tobepasted) {
        // A vanished source is skipped; without overwriteAll an existing destination is skipped
        // too, so no step is queued for that file at all.
        if (!new File(urlstr).exists()) return tobepasted;
        if ( overwriteAll == false && new File(location +"/"+name).exists()) {
            return tobepasted;
        }
        // Tag 1 holds the name, the source path and the full destination path.
        tobepasted.add(new Tagged(1, name ,urlstr,location +"/"+name));
        return tobepasted;
    }

    public static final void copySmbRecursive(String urlstr, String location, String name, boolean overwriteAll, CIFSContext s) throws MalformedURLException, SmbException {
        // Moves urlstr into location/name: files go through copySmbEntry, which deletes each
        // source after copying it, and for a folder the destination is created first so children
        // can be written into it.
        SmbFile archivefile = new SmbFile(urlstr, s);
        if(archivefile.exists() == false) return;
        if(archivefile.isFile() == true)
            copySmbEntry(urlstr, location, name, overwriteAll, s);
        if(archivefile.isDirectory() == true) {
            SmbFile parent = new SmbFile(location+"/"+name, s);
            if( parent.exists() == false) parent.mkdirs();
            
            // Each child recurses with location/name as its new parent, so the destination tree
            // mirrors the source tree level by level.
            SmbFile [] files = archivefile.listFiles();
            for(int i=0; i < files.length; i++){
                if(files[i].isDirectory() == true ) {
                    copySmbRecursive(files[i].getPath(),
                            location+"/"+name, files[i].getName(), overwriteAll, s);
                } else {
                    copySmbEntry(files[i].getPath(),
                            location+"/"+name, files[i].getName(), overwriteAll, s);
                }
            }
            // Called on the source directory after all of its children have been handled; it goes
            // only once empty, so children skipped for an existing destination stay.
            if (archivefile.list().length == 0) archivefile.delete();
        }
    }

    public static final void copySmbEntry(String urlstr, String location, String name, boolean overwriteAll, CIFSContext s) throws MalformedURLException, SmbException {
        // The source is checked first, so an entry that has gone since the listing is skipped
        // without error.
        SmbFile archivefile = new SmbFile(urlstr, s);
        if(archivefile.exists() == false) return;
        // Without overwriteAll an existing destination ends the call before the copy and the
        // delete, so the source stays in place; with it the old destination is deleted first so
        // copyTo writes into a fresh file.
        if(overwriteAll == false) {
            SmbFile dest = new SmbFile(location+"/"+name, s);
            if(dest.exists() == true) return;
        } else {
            SmbFile dest = new SmbFile(location+"/"+name, s);
            if(dest.exists() == true) dest.delete();
        }
        SmbFile dest = new SmbFile(location+"/"+name, s);
        archivefile.copyTo( dest );                      
        // A paste moves, so the source goes once it has been copied.
        archivefile.delete();
    }

    public static final void copyFtpFile(String urlstr, String location, String name, boolean overwriteAll) {
        // An FTP paste is a single rename on the server through the singleton's primary client, so
        // it moves the item whether file or folder; the rename is issued regardless of
        // overwriteAll.
        AppConfig cfg = AppConfig.getInstance();
        FTPClient ftp = cfg.getPrimaryClient();
        PathHandle handle = new PathHandle(ftp, urlstr);
        handle.renameTo( location+"/"+name );
    }

    public static final int countSelectedItems(final int location, final String pastable, final ArrayList<FileEntry> topChildren, final SparseBooleanArray selected, final CIFSContext s) {
        // Local counting runs on the calling thread; SMB and FTP counting runs on a worker because
        // it may touch the network.
        if(location == 1) {
            return countItemsToPaste(location, pastable, topChildren, selected, s);
        }
        // A one-element array lets the anonymous Runnable hand its result back, since captured
        // locals must be final.
        final int [] results = new int[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                results[0] = countItemsToPaste(location, pastable, topChildren, selected, s);
            }
        });
        t.start();
        try {
            // Waits at most 20000 ms; if the worker has not finished or the wait is interrupted,
            // results[0] still holds its initial 0 and that is returned.
            t.join(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return results[0];
    }
    //return -1 : the item already sits in the paste target
    //return -2 : the paste target is inside the item itself
    public static final int countItemsToPaste(final int location, String pastable, ArrayList<FileEntry> topChildren, SparseBooleanArray selected, CIFSContext s) {
        // Stops at the first offending checked row; for location 3 only the -1 and -2 checks run
        // and nothing is added to the count.
        int totalselected = 0;
        for(int i=0; i < selected.size(); i++) {
            if( selected.valueAt(i) == true ) {
                int entryfileposition = selected.keyAt(i);
                String sourceurl = topChildren.get(entryfileposition).url;
                String sourcename = topChildren.get(entryfileposition).name;                    
                // Pasting "/a/b/c" named "c" into "/a/b" gives "/a/b/c", equal to the source url,
                // so -1.
                if ( (pastable+"/"+ sourcename).equals(sourceurl) ) return -1;
                // Appending "/" to both sides keeps "/a" from matching "/ab": pasting into "/a/b"
                // with source "/a" tests "/a/b/".startsWith("/a/"), which is true, so -2.
                if( (pastable+"/").startsWith(sourceurl+"/") ) return -2;
                if ( location == 1 )
                    totalselected += countLocalFiles(sourceurl, pastable, sourcename, 0);
                else if( location == 2 )
                    try {
                        totalselected += countSmbItems(sourceurl, pastable, sourcename, 0, s);
                    } catch (MalformedURLException | SmbException e) {
                        e.printStackTrace();
                    }
            }
        }
        return totalselected;
    }
    public static final int countLocalFiles(String urlstr, String location, String name, int totalselected) {
        // Counts destination names that already exist, not the files being copied; folders
        // themselves are never counted, only the files inside them.
        File currentFile = new File (urlstr);
        if (currentFile.isFile()) {
            totalselected = totalselected + pathExistsInt(urlstr, location, name);
        }
        if (currentFile.isDirectory()) {

            File [] files = currentFile.listFiles();
            for(int i=0; i < files.length; i++){
                if( files[i].isDirectory() == true) {
                    // Each subfolder starts its own count at 0 and its total is added here, with
                    // location/name as its destination parent.
                    totalselected = totalselected + countLocalFiles(files[i].getAbsolutePath(),
                            location +"/"+name, files[i].getName(), 0);
                } else {
                    totalselected = totalselected + pathExistsInt(files[i].getAbsolutePath(),
                            location +"/"+name, files[i].getName());
                }
            }

        }
        return totalselected;
    }

    public static final int pathExistsInt(String urlstr, String location, String name) {
        // Only the destination location/name is tested; urlstr is not looked at.
        if ( new File(location +"/"+name).exists()) return 1;
        return 0;
    }

    public static final int countSmbItems(String urlstr, String location, String name, int totalselected, CIFSContext s) throws MalformedURLException, SmbException {
        // SMB twin of countLocalFiles: a file adds 1 when its destination exists, a folder adds
        // the clash count of its whole subtree.
        SmbFile smbfile = new SmbFile(urlstr, s);
        if(smbfile.isFile() == true )
            totalselected = totalselected + smbPathExistsInt(urlstr, location, name, s);
        if(smbfile.isDirectory() == true ) {
            SmbFile [] files = smbfile.listFiles();
            for(int i=0; i < files.length; i++){
                if( files[i].isDirectory() == true) {
                    totalselected = totalselected + countSmbItems(files[i].getPath(),
                            location +"/"+name, files[i].getName(), 0, s);
                } else {
                    totalselected = totalselected + smbPathExistsInt(files[i].getPath(),
                            location +"/"+name, files[i].getName(), s);
                }
            }
        }
        return totalselected;
    }
    
    public static final int smbPathExistsInt(String urlstr, String location, String name, CIFSContext s) throws MalformedURLException, SmbException {
        // Gives 1 when location/name exists on the share, else 0; jcifs errors propagate to the
        // caller.
        SmbFile smbpastable = new SmbFile(location +"/"+name , s);
        if( smbpastable.exists() ) return 1;
        return 0;
    }

    /*
    * Delete File or Directory.
    */
    public static final void deleteRecursive(String urlstr) {
        // A path that is a file has no listing, so listFiles returns null and only the final
        // delete runs; a folder is emptied depth first before it is removed.
        File dir = new File(urlstr);
        if (!dir.exists()) return;

        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i].getAbsolutePath());
                }
                else {
                    files[i].delete();
                }
            }
        }
        dir.delete(); //Must be later. Directory must be empty.		
    }
    
    /*
     * Deletes everything under urlstr. urlstr itself is kept when it is the same reference as except.
     */
    public static final void deleteContentsExcept(String except, String urlstr) {
        // The reference test only matches at the top call, because every recursive call gets a new
        // String from getAbsolutePath, so deleteContentsExcept(p, p) empties p, removes all its
        // subfolders and keeps p.
        File dir = new File(urlstr);
        if (!dir.exists()) return;

        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteContentsExcept(except, files[i].getAbsolutePath());
                }
                else {
                    files[i].delete();
                }
            }
        }
        if(except != urlstr)
            dir.delete();
    }
    
    public static final void deleteAnyPath(String urlstr, Context ctx) {
        // When the path lies under a granted tree root that needs SAF, the delete goes through
        // SafFile; otherwise the java.io tree walk in deleteLocalTree is used.
        if(FileUtils.needsSafDelete(urlstr)) {
            SafFile safmf = new SafFile(ctx, urlstr );
            // The folder flag is read before the delete, since once the item is gone it can no
            // longer be asked whether it was a folder.
            boolean isDir = safmf.isDirectory();
            safmf.delete();
            FileUtils.deleteMediaRecordsDir(ctx, urlstr, isDir );
            FileUtils.refreshMediaIndex(ctx, urlstr, false );
        } else
            deleteLocalTree(urlstr, ctx);
    }

    public static final void deleteLocalTree(String urlstr, Context ctx) {
        // Every file, and finally the path itself, goes through deleteFileAndPrefs, so each one
        // also loses the preference files keyed by its length.
        File dir = new File(urlstr);
        if (!dir.exists()) return;
        // Captured before deletion for the same reason as in deleteAnyPath; it picks between the
        // prefix and exact-path media deletes.
        boolean isdir = dir.isDirectory();
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null for an unreadable folder, whose contents are then left.
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteLocalTree(files[i].getAbsolutePath(), ctx);
                }
                else {
                    deleteFileAndPrefs(files[i], ctx);
                }
            }
        }
        deleteFileAndPrefs(dir, ctx);
        // deleteMediaRecordsDir returns early when the path still exists, so media rows are
        // dropped only after the delete actually happened.
        FileUtils.deleteMediaRecordsDir(ctx, urlstr, isdir );
        FileUtils.refreshMediaIndex(ctx, urlstr, false );
    }

    public static final void deleteFileAndPrefs(File f, Context ctx) {
        // Preference files live in shared_prefs beside the app's files folder and are named by
        // byte length: a 1048576-byte file maps to "1048576.xml" and "ch_1048576.xml", and any
        // other file of that length maps to the same two names.
        new File(ctx.getFilesDir(), "../shared_prefs/"+ f.length()+".xml" ).delete();
        File chfile = new File(ctx.getFilesDir(), "../shared_prefs/ch_"+ f.length()+".xml" );
        // The "ch_" preferences are cleared through their editor before the XML file is removed,
        // since getSharedPreferences keeps a loaded instance in the process and deleting only the
        // file would leave those values readable.
        if( chfile.exists() == true ) {
            SharedPreferences.Editor et = FileUtils.getChannelPrefs(ctx, f.length() ).edit();
            et.clear();
            et.commit();
        }
        chfile.delete();
        // File.delete reports failure as false, so the SafFile delete is tried only for files the
        // plain call could not remove.
        if(f.delete() == false) {
            SafFile safmf = new SafFile(ctx, f.getAbsolutePath() );
            safmf.delete();
        }
    }

    public static final void deleteSmbFile(String urlstr, Context ctx, CIFSContext s) {
        try {
            // Only exists and delete are called; jcifs errors are logged and the caller gets no
            // result.
            SmbFile smbfile = new SmbFile(urlstr, s);
            if(smbfile.exists() == false) return;
            smbfile.delete();
        } catch (MalformedURLException | SmbException e) {
            e.printStackTrace();
        }
    }

    public static final void deleteFtpFile(String urlstr, Context ctx, FTPClient ftp) {
        // Removes a remote tree depth first: files go through removeFtpEntry, subfolders recurse,
        // and each folder is removed only after its contents, since the server must find it empty.
        PathHandle handle = new PathHandle(ftp, urlstr);
        if (!handle.exists()) return;

        FTPFile entry = handle.getEntry();
        if(entry.isDirectory()) {
        	FTPFile [] files = handle.listEntries();
            for(int i=0; i < files.length; i++){
                if( files[i].isDirectory() == true) {
                    deleteFtpFile(urlstr +"/"+files[i].getName(), ctx, ftp);
                } else {
                    // Child paths are built by appending "/name" to urlstr, and the listed size is
                    // passed so the matching preference files can be found.
                    removeFtpEntry(urlstr +"/"+files[i].getName(),files[i].getSize(), ctx, ftp);
                }
            }
            try {
                ftp.removeDirectory(urlstr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            removeFtpEntry(urlstr, entry.getSize(), ctx, ftp);
        }
    }

    public static final void deleteSmbTree(String urlstr, Context ctx, CIFSContext s) {
        // Nothing on the share is deleted here; only the local preference files keyed by each
        // remote file's length are cleared, walking the tree depth first.
        try {
            SmbFile smbfile = new SmbFile(urlstr, s);
            if(smbfile.exists() == false) return;
            if(smbfile.isDirectory() == true ) {
                SmbFile [] files = smbfile.listFiles();
                for(int i=0; i < files.length; i++){
                    if( files[i].isDirectory() == true) {
                        deleteSmbTree(files[i].getPath(), ctx, s);
                    } else {
                        deleteCacheEntry(files[i].length(), ctx);
                    }
                }
            }
            // The length of the path itself is also used as a key, both for a single file and for
            // the folder at the top of the walk.
            deleteCacheEntry(smbfile.length(), ctx);
        } catch (MalformedURLException | SmbException e) {
            e.printStackTrace();
        }
    }

    public static final void deleteFtpTree(String urlstr, Context ctx, FTPClient ftp) {
        // FTP twin of deleteSmbTree: only local preference files are cleared, keyed by each listed
        // file's size; unlike the SMB walk, folder entries themselves add no key.
        PathHandle handle = new PathHandle(ftp, urlstr);
        if (!handle.exists()) return;

        FTPFile entry = handle.getEntry();
        if(entry.isDirectory()) {
        	FTPFile [] files = handle.listEntries();
            for(int i=0; i < files.length; i++){
                if( files[i].isDirectory() == true) {
                    deleteFtpTree(urlstr +"/"+files[i].getName(), ctx, ftp);
                } else {
                    deleteCacheEntry(files[i].getSize(), ctx);
                }
            }
        } else {
            deleteCacheEntry(entry.getSize(), ctx);
        }
    }

    public static final void removeFtpEntry(String arcfileloc, long arclength, Context ctx, FTPClient ftp) {
        // The preference files are cleared before the server DELE, so they are gone even if the
        // remote delete then fails; all exceptions are logged.
        try {
            new File(ctx.getFilesDir(), "../shared_prefs/"+ arclength+".xml" ).delete();
            File chfile = new File(ctx.getFilesDir(), "../shared_prefs/ch_"+ arclength+".xml" );
            if( chfile.exists() == true ) {
                SharedPreferences.Editor et = FileUtils.getChannelPrefs(ctx, arclength ).edit();
                et.clear();
                et.commit();
            }
            chfile.delete();
            ftp.deleteFile(arcfileloc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void deleteFilteredFiles(String arcfileloc, Context ctx) {
        File thmfolder = new File(arcfileloc);
        // listFiles applies ImageFileFilter to the direct children only; subfolders are not
        // walked.
        File [] thmlist = thmfolder.listFiles( new ImageFileFilter() );
        // Only the entries accepted by ImageFileFilter are removed, along with their prefs and
        // media records.
        for(int i=0; i < thmlist.length; i++) {
            deleteFileAndPrefs(thmlist[i], ctx);
            FileUtils.deleteMediaRecord(ctx, thmlist[i].getPath() );
        }
    }

    public static final void deleteCacheTree(String urlstr, Context ctx) {
        // Leaves every file on disk; only the preference files keyed by each file's length are
        // cleared, walking the tree depth first.
        File dir = new File(urlstr);
        if (!dir.exists()) return;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteCacheTree(files[i].getAbsolutePath(), ctx);
                }
                else {
                    deleteCacheEntry(files[i].length(), ctx);
                }
            }
        }
        // The path's own length is used as a key as well, whether it is a file or a folder.
        deleteCacheEntry(dir.length(), ctx);
    }

    public static final void deleteCacheEntry(long arclength, Context ctx) {
        // Same cleanup as in deleteFileAndPrefs, without deleting any data file: the plain
        // "<length>.xml" is deleted, the "ch_<length>.xml" set is cleared through its editor and
        // then deleted.
        new File(ctx.getFilesDir(), "../shared_prefs/"+ arclength+".xml" ).delete();
        File chfile = new File(ctx.getFilesDir(), "../shared_prefs/ch_"+ arclength+".xml" );
        if( chfile.exists() == true ) {
            SharedPreferences.Editor et = FileUtils.getChannelPrefs(ctx, arclength ).edit();
            et.clear();
            et.commit();
        }
        chfile.delete();
    }
    
    /*
     * Copies src to location, creating the parent folder when needed.
     */
    public static final String copyFileTo(String src, String location) {
        // location is the full destination file path, not a folder; only its parent folder is
        // created when missing.
        try {
            File pastable_folder = new File( location );
            File pastable_folder_parent = pastable_folder.getParentFile();
            if(pastable_folder_parent.exists() == false) {
                pastable_folder_parent.mkdirs();
            }

            // A single transferFrom call copies the whole size. Closing the streams closes their
            // channels, on failure too.
            try (FileInputStream ifs = new FileInputStream( src );
                    FileOutputStream ofs = new FileOutputStream( location )) {
                FileChannel ifc = ifs.getChannel();
                ofs.getChannel().transferFrom(ifc, 0, ifc.size());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The destination path is returned on success, null when the copy failed.
        return location;
    }
    
    /*
     * Deletes the files accepted by an OldFileFilter.
     */
    public static final void deleteFilesByFilter(String path, int days) {
        // Only direct children accepted by OldFileFilter(days) are deleted; File.delete fails on a
        // non-empty folder, so such folders stay.
        File top = new File( path );
        if( top.exists() == false) return;
        
        File top_files [] = top.listFiles( new OldFileFilter(days));
        for(int i= 0; i < top_files.length; i++) {
            top_files[i].delete();
        }
    }
    /*
     * Deletes the entries accepted by an OldFileFilter, except those that topold lies under.
     */
    public static final void deleteOldFiles(String path, int days, String topold) {
        // Unlike deleteFilesByFilter, accepted entries are removed as whole trees through
        // deleteRecursive.
        File toplibloc = new File (path);
        if(toplibloc.exists() == false) return;

        File [] liblist = toplibloc.listFiles( new OldFileFilter(days));
        for(int i= 0; i < liblist.length; i++) {
            // Any entry that topold is or lies under is kept, so the branch containing topold
            // survives.
            if( topold == null || topold.isEmpty() || (topold + "/").startsWith(liblist[i].getPath() + "/") == false) {
                deleteRecursive(liblist[i].getPath());					
            }
        }		
    }

    //Returns the folder size. Pass 0 for folderSize.
    public static long folderSize(File directory, long folderSize) {
        // Sums file lengths over the whole tree; each subfolder is summed from 0 and added, so a
        // folder with a 10-byte file and a subfolder holding a 5-byte file gives 15.
        if(directory.exists() == false) return folderSize;

        File[] files = directory.listFiles();
        for (int i=0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                folderSize += folderSize(files[i], 0);
            }
            else {
                folderSize += files[i].length();
            }
        }
        return folderSize;
    }
    public static void trimCache(Context context, File cachedir, long size) {
        if(cachedir.exists() == false) return;

        // Nothing is trimmed while the whole tree is below size; at or above it, trimming starts.
        final long folderSize = folderSize(cachedir, 0L);

        if (folderSize < size) {
            return;
        }

        // Loose files at the top are deleted outright; files one level down are gathered across
        // all subfolders into one array for ordered deletion.
        final File[] allfiles = cachedir.listFiles();
        File [] thmfiles = new File[0];
        for (int i = 0; i < allfiles.length; i++) {
            if (allfiles[i].isFile()) {
                allfiles[i].delete();
            } else {
                thmfiles = concatFiles(thmfiles, allfiles[i].listFiles());
            }
        }
        try {
            // Sorted with FileComparator mode 4 so deleteUntilSize removes files in that order; a
            // sort or delete error is logged and ends the trim.
            Arrays.sort(thmfiles, new FileComparator(context, 4) );
            deleteUntilSize(size, folderSize, thmfiles);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
    public static void deleteUntilSize(long size, long folderSize, File[] filelist) {
        // Deletes down to half of size, not to size itself: with size 100 MB and 120 MB in use the
        // target is 50 MB, and files are removed in array order until the running total falls
        // below 50 MB, so the next calls leave the cache alone for a while.
        long target = ( size / 2 );
        for (int i = 0; i < filelist.length; i++) {
            if ( target > folderSize) return;
            folderSize = folderSize - filelist[i].length();
            filelist[i].delete();
        }
    }

    public static File[] concatFiles(File[] a, File[] b) {
        // Result holds a's elements first, then b's, in their original order.
        int aLen = a.length;
        int bLen = b.length;
        File[] c = new File[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Same layout as concatFiles, for strings.
     */
    public static String[] concatStrings(String[] a, String[] b) {
        int aLen = a.length;
        int bLen = b.length;
        String[] c = new String[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    public static final String[] prefixAll(String [] a, String prefix) {
        // prefixAll({"a", "b"}, "x/") gives {"x/a", "x/b"}; the input array is not changed.
        String[] b = new String [a.length];
        for(int i=0; i<a.length; i++) {
            b[i] = prefix+a[i];
        }
        return b;
    }

    public static final String formatFileSize(long size) {
        // Zero and negative sizes give "0" with no unit.
        if (size <= 0L) return "0";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double bytes = size;
        // The group is floor(log base 1024 of size): 1536 gives 1.058, so 1, and prints "1.5 KB";
        // 1023 gives group 0 and prints "1,023 B".
        int digitGroup = (int) (Math.log10(bytes) / Math.log10(1024.0));
        DecimalFormat format = new DecimalFormat("#,##0.#");
        double divisor = Math.pow(1024.0, digitGroup);
        return format.format(bytes / divisor) + " " + units[digitGroup];
    }

    public static final Boolean checkLocalFolder(String path, Context ctx) {
        // Toasts are shown directly here, so the call is meant for a thread with a Looper; null
        // and "/" get error_msg5, a folder that cannot be entered or listed gets error_msg2.
        if (path == null) {
            Toast.makeText(ctx, R.string.error_msg5, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (path.equals("/")) {
            Toast.makeText(ctx, R.string.error_msg5, Toast.LENGTH_SHORT).show();
            return false;
        }
        File folder = new File(path);
        // canExecute on a folder means it can be entered; a folder can still fail to list, which
        // the next check catches.
        if (!folder.canExecute()) {
            Toast.makeText(ctx, R.string.error_msg2, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (folder.list() == null) {
            Toast.makeText(ctx, R.string.error_msg2, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static final Boolean checkSmbFolder(String url, AppConfig cfg, final Context ctx) {
        if (url == null) {
            Toast.makeText(ctx, R.string.error_msg5, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (url.equals("smb://")) {
            Toast.makeText(ctx, R.string.error_msg5, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // canRead is network I/O, so its failure toasts are posted to the main looper and can
            // be shown from a worker thread.
            if (!new SmbFile(url, cfg.getSmbAuth()).canRead()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        } catch (MalformedURLException | SmbException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        return true;
    }

    public static final Boolean checkFtpFolder(String url, final Context ctx, PathHandle handle) {
        // url is only tested for null; existence is asked of the handle the caller built for that
        // path.
        if (url == null) {
            Toast.makeText(ctx, R.string.error_msg5, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!handle.exists()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Finds the position of findfile in its sorted folder listing. Archive names give 0.
     */
    public static int findPositionByType(Context context, int locationtype, String archive_folder, String findfile, int viewby, AppConfig cfg) {
        // Any other location type gives 0, and 0 is also what every finder returns for "not
        // found", so callers cannot tell a miss from the first item.
        int position = 0;
        if( locationtype == 1) {
            position = findLocalPosition(context, archive_folder, findfile, viewby);
        } else if( locationtype == 2) {
            position = findSmbPosition(context, archive_folder, findfile, viewby, cfg);
        } else if( locationtype == 3) {
            position = findFtpPosition(context, archive_folder, findfile, viewby, cfg);
        }
        return position;
    }
    public static int findLocalPosition(Context context, String archive_folder, String findfile, int viewby) {
        // A missing or unreadable folder and an archive name all give 0 before any listing is
        // made.
        if( archive_folder == null ) return 0;
        File libfile = new File(archive_folder );

        if(libfile.exists() == false || libfile.canRead() == false) return 0;
        if(isArchiveName(findfile)) return 0;

        // The index is taken in the image-only listing sorted by FileComparator with viewby, so it
        // only matches a list built with the same filter and ordering.
        File [] children = libfile.listFiles( new ImageFileFilter() );
        Arrays.sort(children, new FileComparator(context, viewby) );
        for(int i=0; i < children.length; i++) {
            if( findfile.equals( children[i].getName() ) == true )
                return i;
        }
        return 0;
    }
    public static int findSmbPosition(Context context, String archive_folder, String findfile, int viewby, AppConfig cfg) {
        try {
            // Uses the listing credentials from getSmbListAuth; URL and SMB errors are logged and
            // give 0.
            SmbFile archivefile = new SmbFile(archive_folder, cfg.getSmbListAuth());
            if( archivefile.exists() && archivefile.canRead() ) {
                if(isArchiveName(findfile)) return 0;
                SmbFile[] children = archivefile.listFiles( new SmbImageFilter() );
                Arrays.sort(children, new SmbFileComparator( context, viewby));
                for(int i=0; i < children.length; i++) {
                    if( findfile.equals( children[i].getName() ) == true )
                        return i;
                }				
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static int findFtpPosition(Context context, String archive_folder, String findfile, int viewby, AppConfig cfg) {
        try {
            // Uses the secondary FTP client; the folder is not checked for existence first, and an
            // IO error gives 0.
            FTPClient ftp = cfg.getSecondaryClient();
            if(isArchiveName(findfile)) return 0;
            FTPFile [] children = ftp.listFiles( archive_folder, new FtpImageFilter() );
            Arrays.sort(children, new FtpFileComparator( context, viewby));
            for(int i=0; i < children.length; i++) {
                if( findfile.equals( children[i].getName() ) == true )
                    return i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String joinQuoted(String [] a) {
        // {"a", "b"} becomes "'a','b'"; values are wrapped as they are, with no escaping.
        StringBuilder csv = new StringBuilder();
        for( String s : a ) {
                if( csv.length() > 0 ) csv.append(',');
                csv.append("'"+s+"'");
        }
        return csv.toString();
    }

    public static String joinDigits(int [] a) {
        // Digits are joined with no separator: {1, 23, 4} gives "1234", so multi-digit values
        // cannot be split apart again.
        StringBuilder sint = new StringBuilder();
        for( int s : a ) {
            sint.append(s);
        }
        return sint.toString();
    }

    // Returns an empty array as soon as a digit equals rejectDigit.
    public static int [] parseDigits(String numstr, int rejectDigit) {
        // Character.digit returns -1 for a non-digit, so a rejectDigit of -1 rejects any string
        // holding a non-digit; "1203" with rejectDigit 0 gives an empty array.
        int [] a = new int[numstr.length()];
        for( int i=0; i<a.length; i++) {
            a[i] = Character.digit(numstr.charAt(i), 10);
            if( a[i] == rejectDigit ) return new int[0];
        }
        return a;
    }

    public static String[] splitString(String str, String regex) {
        // String.split takes a regular expression and drops trailing empty strings.
        String [] a = str.split( regex );
        return a;
    }

    public static boolean isValidAddress(String host) {
        // Only the part before the first "/" is validated, so an IP literal followed by "/share"
        // is judged on the address alone; InetAddressValidator accepts IPv4 and IPv6 literals, not
        // host names.
        return org.apache.commons.validator.routines.InetAddressValidator.getInstance().isValid(host.contains("/") ? host.substring(0, host.indexOf("/")) : host);
    }

    /*
    * Below Lollipop pdf is not listed as an archive.
    */
    public static final boolean isArchiveName(String urlstr)  {
        // Case-insensitive suffix test: "Book.CBZ" matches.
        String lowername = urlstr.toLowerCase();
        String [] extensions;
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
            extensions = archiveExtensions;
        else
            extensions = archivePlusExtensions;
        for(int i=0; i < extensions.length; i++) {
            if( lowername.endsWith(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isBookArchiveName(String urlstr) {
        // Case-insensitive suffix test against the zip and rar family only, never pdf.
        String lowername = urlstr.toLowerCase();
        for(int i=0; i < cbzRarExtensions.length; i++) {
            if( lowername.endsWith(cbzRarExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isCompressedName(String urlstr) {
        // Same case-insensitive test as isBookArchiveName against an identical suffix list.
        String lowername = urlstr.toLowerCase();
        for(int i=0; i < compressedExtensions.length; i++) {
            if( lowername.endsWith(compressedExtensions[i])) {
                return true;
            }
        }
        return false;		
    }

    public static final boolean isImageName(String urlstr) {
        try {
            // A null name throws inside the try and is caught, so it gives false.
            String lowername = urlstr.toLowerCase();
            String [] exts;
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 )
                exts = imageExtensions;
            else exts = imageExtensionsPlus;
            for(int i=0; i < exts.length; i++) {
                if(lowername.endsWith(exts[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();      
        }
        return false;
    }

    public static final String stripArchiveSuffix(String url) {
        // "Vol1.CBZ" gives "Vol1", with the rest of the name keeping its case; lastdot must be
        // above 0, so a name that is only ".zip" comes back unchanged.
        String lowername = url.toLowerCase();
        for(int j=0; j < allMediaExtensions.length; j++) {
            if( lowername.endsWith(allMediaExtensions[j])) {
                int lastdot = lowername.lastIndexOf(allMediaExtensions[j]);
                if(lastdot > 0)
                    return url.substring(0, lastdot);
            }
        }
        return url;
    }

    // 0 directory, 2 archive, 4 image, 6 other
    public static int getFileType(File file) {
        // The directory test comes first, so a folder named "x.zip" is type 0, not 2.
        String name = file.getName();
        return file.isDirectory() ? 0 : isArchiveName(name) ? 2 : isImageName(name) ? 4 : 6;
    }

    public static String [] getStorageRoots(Context ctx) {
        // Below M the scan through collectStorageRoots is used; from M on, getStorageRootsLegacy.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return collectStorageRoots(ctx);
        else
            return getStorageRootsLegacy(ctx);
    }

    private static String[] collectStorageRoots(Context ctx) {
        // A LinkedHashSet drops duplicates while keeping the order in which roots were found.
        LinkedHashSet<String> sdrootset = new LinkedHashSet<String>();
        System.getenv("SECONDARY_STORAGE");
        // Each app-specific external folder is cut back to its volume root, and the primary
        // external storage itself is left out.
        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        File[] files = ContextCompat.getExternalFilesDirs(ctx, null);
        for (int i=0; i < files.length; i++) {
            if(files[i] != null) {
                String path = stripAndroidSuffix( files[i].getPath() );
                if(externalStoragePath.equals( path ) == false)
                    sdrootset.add( path );
            }
        }
        // Then every readable, non-empty entry accepted by StorageDirFilter in the top-level
        // folder above external storage is added.
        File rootdev = getRootStorageDir();
        File [] roots = rootdev.listFiles( new StorageDirFilter() );
        for (int i=0; i < roots.length; i++) {
            if( roots[i].canRead() && roots[i].list() != null && roots[i].list().length > 0)
                sdrootset.add(roots[i].getPath());
        }
                
        return (String[]) sdrootset.toArray(new String[sdrootset.size()]);
    }

    //Cuts the path at /Android.
    private static String stripAndroidSuffix(String pathstr) {
        // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234"; idx must be
        // above 0, so a path starting with "/Android" is returned whole.
        int idx = pathstr.indexOf("/Android");
        if(idx > 0)
            return pathstr.substring(0, idx);
        else
            return pathstr;
    }

    public static String findMatchingKey(HashMap externalStorages, String docsPath) {
        // Returns the first key that is a plain string prefix of docsPath, with no "/" boundary;
        // HashMap key order is not fixed, so with nested keys either one may be returned.
        Set<String> sdcard = externalStorages.keySet();
        String [] sdcarray = (String[]) sdcard.toArray( new String[sdcard.size()] );
        for(int i=0;i<sdcarray.length;i++) {
            String sdrootpath = sdcarray[i];
            if( docsPath.startsWith(sdrootpath) )
                return sdrootpath;
        }
        return null;
    }

    public static boolean isUnderStorageRoot(String docsPath) {
        // Same plain prefix test against the keys of the tree URI map held by AppState.
        Set<String> sdcard = AppState.getInstance().getTreeUriMap().keySet();
        String [] sdcarray = (String[]) sdcard.toArray( new String[sdcard.size()] );
        for(int i=0;i<sdcarray.length;i++) {
            String sdrootpath = sdcarray[i];
            if( docsPath.startsWith(sdrootpath) )
                return true;
        }
        return false;
    }
    
    public static boolean needsSafDelete(String docsPath) {
        // Below Lollipop, and for paths outside every granted root, plain java.io is used; on API
        // 21 and 22 roots whose names look like USB storage are also written directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        if(isUnderStorageRoot(docsPath) == false) return false;
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
        ) {
            // isUnderStorageRoot has already found a matching key, so findMatchingKey does not
            // return null here.
            if( isUsbName(findMatchingKey(AppState.getInstance().getTreeUriMap(), docsPath)) ) return false;
        }
        return true;
    }

    public static boolean isUsbName(String path) {
        // Case-insensitive substring test, so any path containing "usb", "otg" or "udisk" anywhere
        // counts.
        String sdrootname = path.toLowerCase();
        if( sdrootname.contains("usb")
            || sdrootname.contains("otg")
            || sdrootname.contains("udisk")) 
            return true;

        return false;
    }

    public static boolean isRootStoragePath(String location) {
        // Exact string equality only; a path below a root is not a root.
        if(Environment.getExternalStorageDirectory().getPath().equals(location) ) return true;
        if(AppState.getInstance().getTreeUriMap().containsKey(location)) return true;
        return false;
    }
    
    /**
     * Return DISPLAY NAME of the volumes exist on your device.
     *
     */
    public static String getStorageDescription(Context applicationContext, String disppath) {
        // From API 24 the folder name is matched against each volume's UUID, so
        // "/storage/ABCD-1234" finds the volume with UUID "ABCD-1234" and returns its system
        // description.
        String dispname = new File(disppath).getName();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StorageManager sm = (StorageManager) applicationContext.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storagevols = sm.getStorageVolumes();
            for (int i=0; i < storagevols.size(); i++) {
                StorageVolume sv = storagevols.get(i);
                if ( dispname.equals(sv.getUuid()) ) {
                    return sv.getDescription(applicationContext);
                }
            }
        } else {
                // Below that the name alone decides, using the same markers as isUsbName;
                // everything unmatched falls through to "External Memory".
                String disppathlc = dispname.toLowerCase();
                if(disppathlc.contains("usb") || disppathlc.contains("otg") || disppathlc.contains("udisk"))
                    return "Usb Memory";
        }
        return "External Memory";
    }

    /**
     * Returns "Read-only" when readsize is null, else an empty string.
     *
     */
    public static String getWriteWarning(String disppath, String readsize) {
        // Below KitKat, and on KitKat to Lollipop MR1 for USB-named paths, no warning is given
        // whatever readsize is.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
            return "";
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            if( FileUtils.isUsbName(disppath) )
                return "";
        }
        if(readsize == null) return "Read-only";

        return "";
    }

    public static File getRootStorageDir() {
        // "/storage/emulated/0" splits into "", "storage", "emulated", "0", so paths[1] is
        // "storage" and the result is "/storage".
        String rootsdcard = Environment.getExternalStorageDirectory().getPath();
        String [] paths = rootsdcard.split("/");
        return new File("/"+paths[1]);
    }	
    
    public static boolean hasWritePermission(Context ctx) {
        return ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestWritePermission(Activity ctx, int requestCode) {
        ActivityCompat.requestPermissions(ctx,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }
    
    public static String getPrimaryAbi() {
        // Below Lollipop the single CPU_ABI is used; from Lollipop the first entry of
        // SUPPORTED_ABIS, the preferred one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return Build.CPU_ABI;
        }
        return Build.SUPPORTED_ABIS[0];
    }

    public static boolean cpuHasNeon() {
        // Only armeabi-v7a on API 16 and up reads /proc/cpuinfo; every other ABI or failure gives
        // false.
        boolean hasNeon = false;
        try {
                if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                    FileUtils.getPrimaryAbi().equals("armeabi-v7a") &&
                    new File("/proc/cpuinfo").exists()) {
                        BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                        String line;
                        while ((line = br.readLine()) != null) {
                                // Only the first "Features" line is read; the loop stops there
                                // whether or not "neon" appears in it.
                                if (line.startsWith("Features")) {
                                        if (line.contains("neon")) hasNeon = true;
                                        break;
                                }
                        }
                        br.close();
                        return hasNeon;
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return hasNeon;		
    }

    public static SharedPreferences getChannelPrefs(Context ctx, long arclength) {
        // Opens the "ch_<length>" preference set, the one that deleteFileAndPrefs and the other
        // cleanup helpers clear; mode 0 is private.
        SharedPreferences chpref = ctx.getSharedPreferences("ch_"+arclength, 0);
        return chpref;
    }	
    
    /*
    * Returns
    * 1: The archive has at least one entry.
    * 0: The archive has no named entry, or could not be opened.
    * -1: No header could be read.
    */
    public static int countArchiveEntries(String arcfileloc) {
        // From KitKat the native reader in countEntriesNdk is used, below it the Java reader in
        // countEntriesJavaRar.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                return countEntriesNdk(arcfileloc);
        } else {
                return countEntriesJavaRar(arcfileloc);
        }
    }

    public static int countEntriesNdk(String arcfileloc) {
        RarArchive firstcheckrar;
        try {
                firstcheckrar = new RarArchive( new File(arcfileloc) );
        } catch (Exception e) {
                e.printStackTrace();
                return 0;
        } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                return 0;
        }
        final FileHeaderN fh = firstcheckrar.getFirstHeader();
        // No first header gives -1; a header whose name is empty gives 0; any named first entry
        // gives 1.
        if(fh == null ) return -1;
        if( fh.getFileNameAuto().isEmpty() ) return 0;
        return 1;
    }

    public static int countEntriesJavaRar(String arcfileloc) {
        int firstcheckEntry = 0;
        try {
            CachedArchive checkParsedRar = new CachedArchive( new File(arcfileloc) );
            com.github.junrar.rarfile.FileHeader tempentry = checkParsedRar.getFirstHeader();
            com.github.junrar.rarfile.MarkHeader tempsub = checkParsedRar.getArchiveHeader();
            // -1 when no mark header is found, 1 for the RAR 5.0 format or when the first header
            // is encrypted, 0 in every other case and on read errors.
            if( tempsub == null) {
                firstcheckEntry = -1;
            } else if (tempsub != null && checkParsedRar.isFormatRar50() ) {
                firstcheckEntry = 1;
            } else if ( tempentry != null && tempentry.isEncrypted() ) {
                firstcheckEntry = 1;
            }
        } catch (IOException | com.github.junrar.exception.RarException e) {
            e.printStackTrace();
        } 
        return firstcheckEntry;
    }

    // First byte: 'P' (80) zip, 'R' (82) rar, '%' (37) pdf, '7' (55) 7z.
    public static void detectArchiveType(FileEntry fe) {
        // Only entries already flagged as archives are probed; a read error is logged and leaves
        // docType as it was.
        if(fe.isArchive == false) return;

        try{
                int docType_before_determined = fe.docType;
                FileInputStream in = new FileInputStream(fe.url);
                byte [] firstOneByte = new byte [1];
                in.read(firstOneByte);
                byte whichcompress = firstOneByte[0];
                in.close();
                // docType codes: 1 zip, 2 rar, 3 pdf from Lollipop and 0 below it, 4 7z.
                if( whichcompress == 80) {
                    fe.docType = 1;
                } else if( whichcompress == 82) {
                    fe.docType = 2;
                } else if( whichcompress == 37) {
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
                        fe.docType = 0;
                    else
                        fe.docType = 3;
                } else if( whichcompress == 55) {
                    fe.docType = 4;
                } else if (docType_before_determined == 3) {
                    fe.docType = 0;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
    }

    public static void detectArchiveTypeSmb(FileEntry fe, SmbFile smbfile) {
        if(fe.isArchive == false) return;

        try{
                // Same byte probe over SMB, except that pdf always becomes 0 and any unrecognised
                // byte also sets 0.
                SmbFileInputStream tempin = new SmbFileInputStream(smbfile);
                byte [] firstOneByte = new byte [1];
                tempin.read(firstOneByte); // throws IOException
                byte whichcompress = firstOneByte[0];
                tempin.close();
                if( whichcompress == 80) {
                    fe.docType = 1;
                } else if( whichcompress == 82) {
                    fe.docType = 2;
                } else if( whichcompress == 37) {
                    fe.docType = 0;
                } else if( whichcompress == 55) {
                    fe.docType = 4;
                } else {
                    fe.docType = 0;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
    }

    public static void detectArchiveTypeFtp(FileEntry fe, FTPClient ftp) {
        if(fe.isArchive == false) return;

        try{
                // Reads the first byte of a RETR over the shared client; pdf and unknown bytes
                // both give docType 0.
                InputStream tempin = ftp.retrieveFileStream(fe.url); // throws IOException
                byte [] firstOneByte = new byte [1];
                tempin.read(firstOneByte); // throws IOException
                byte whichcompress = firstOneByte[0];
                tempin.close();
                // Ends the RETR so the shared client's next command gets its own reply.
                ftp.completePendingCommand();
                if( whichcompress == 80) {
                    fe.docType = 1;
                } else if( whichcompress == 82) {
                    fe.docType = 2;
                } else if( whichcompress == 37) {
                    fe.docType = 0;
                } else if( whichcompress == 55) {
                    fe.docType = 4;
                } else {
                    fe.docType = 0;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
    }

    public static boolean hasZeroModifiedTime(File directory) {
        // File.lastModified returns 0 for a missing file or on I/O error, so a true result flags
        // any file in the tree whose time could not be read; folders inside the tree are walked
        // but their own times are not tested.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    if( hasZeroModifiedTime(files[i]) ) return true;
                }
                else {
                        if(files[i].lastModified() == 0L)
                        return true;
                }
            }
        }
        else {
                if(directory.lastModified() == 0L)
                    return true;
        }

        return false;		
    }

    // Returns versioncode in AndroidManifest.xml
    public static int getAppVersionCode(Context ctx) {
        // Gives -1 when the package cannot be found.
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo pkg = null;
        try {
            pkg = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                return -1;
        }
        int versionCode = pkg.versionCode ;
        return versionCode;
    }
    
    private static DisplayMetrics getRealDisplayMetrics(Context ctx) {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics from JB MR1 includes areas taken by system bars; below it, getMetrics
        // covers only the app's usable area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){	
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    public static int getScreenHeight(Context ctx) {
        return getRealDisplayMetrics(ctx).heightPixels;
    }

    public static int getScreenWidth(Context ctx) {
        return getRealDisplayMetrics(ctx).widthPixels;
    }

    public static PageSize getScreenSize(Context ctx) {
        DisplayMetrics dm = getRealDisplayMetrics(ctx);
        return new PageSize(dm.widthPixels, dm.heightPixels);
    }	
    
    public static boolean floatEquals(float f, float g) {
        // Compares values truncated to two decimals: 1.234 and 1.239 both floor to 123 and count
        // as equal, while 0.999 and 1.0 give 99 and 100 and do not.
        return Math.floor( f * 100 ) == Math.floor( g * 100 );
    }	
    
    public static void checkHostReachable(Context ctx, final int hostseq, final Handler refresh) {
        // Reads the stored host for hostseq; the DAO is closed before the probe thread starts.
        HostConnectionDao hdao = HostConnectionDao.open( ctx, false );
        final SessionLink dto = hdao.getBySeq(hostseq);
        hdao.close();
        // With no stored host the handler gets 0 and no probe starts.
        if(dto == null) {
            refresh.sendEmptyMessage(0);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                boolean connected;
                try {
                    String hostip = dto.address;
                    int hostport = dto.port;
                    // SMB1 hosts (type 2) are probed on port 139 whatever port is stored; other
                    // types use their stored port.
                    if( dto.type == 2) hostport = 139;
                    Log.d("debug isConnectIP","hostip:" + hostip);
                    Log.d("debug isConnectIP","hostport:" + hostport);
                    // Anything after the first "/" (a share or folder) is dropped so only the host
                    // is resolved.
                    String cleaniphost = hostip.contains("/") ? hostip.substring(0, hostip.indexOf("/") ) : hostip;
                    InetAddress inadd = InetAddress.getByName(cleaniphost );
                    socket = new Socket();
                    SocketAddress sockaddr = new InetSocketAddress(inadd, hostport );
                    // Waits at most 2500 ms; refresh gets 1 for a connection and 0 for any
                    // failure, and the socket is closed either way.
                    socket.connect(sockaddr, 2500);
                    connected = socket.isConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                } finally {
                    if(socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                    }
                }
                Log.d("debug reachyn : ", String.valueOf(connected) );

                if(connected)
                    refresh.sendEmptyMessage(1);
                else
                    refresh.sendEmptyMessage(0);
            }}).start();
    }

        public static String buildCachePath(String cacheroot, String filepath) {
        String dispname;
        try {
            // The path becomes cacheroot, then the name's hashCode, then the name, each followed
            // by "/"; cacheroot must already end with a separator, the hash may print as negative,
            // and equal names in different folders share one cache path.
            dispname = new File(filepath).getName();
        }catch (Exception e) {
            e.printStackTrace();
            dispname = "";	
        }
        return cacheroot+String.valueOf(dispname.hashCode())+"/"+dispname+"/";
    }

        public static void checkPathExistsAsync(final int location, final String path, final AppConfig cfg, final Handler refresh) {
            // Local paths are checked on the calling thread and answer at once; SMB and FTP checks
            // run on new threads, with 1 for present and 0 for absent.
            if(location == 1) {
                File objpath = new File(path);
                if(objpath.exists()) refresh.sendEmptyMessage(1);else refresh.sendEmptyMessage(0);
            } else if( location == 2 ) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        try {
                            SmbFile smbpath = new SmbFile(path, cfg.getSmbAuth());
                            if(smbpath.exists()) 
                                refresh.sendEmptyMessage(1);
                            else 
                                refresh.sendEmptyMessage(0);
                        } catch (SmbException | MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }}).start();
            } else if( location == 3 ) {
                    new Thread(new Runnable() {
                            @Override
                            public void run() {
                        FTPClient ftp = cfg.getPrimaryClient();
                        PathHandle handle = new PathHandle(ftp, path);
                        refresh.sendEmptyMessage( handle.exists() ? 1 : 0 );
                    }}).start();
            }
        }
        /*
         * Checks whether the background is light.
         *
         */
        public static final boolean isLightColor(int color)
        {
            // Luminance runs from 0 to 1; white at 1.0 is light, while mid gray 0x808080 has about
            // 0.216 and is dark.
            double intensity = ColorUtils.calculateLuminance(color);
            return  ( intensity > 0.7d ) ? true : false;
        }
        /*
         * Checks whether the background is dark.
         *
         */
        public static final boolean isDarkColor(int color)
        {
            // Colours between 0.3 and 0.7 are neither light nor dark.
            double intensity = ColorUtils.calculateLuminance(color);
            return  ( intensity < 0.3d ) ? true : false;
        }
        
        public static final void setPopupBackground(View llayout, boolean checkLight, int color) {
            // checkLight true frames light colours, false frames dark ones; resource 0 removes any
            // background.
            if( checkLight ) {
                if( FileUtils.isLightColor(color) )
                        llayout.setBackgroundResource(R.drawable.popup_box_blue);
                else
                        llayout.setBackgroundResource(0);
            } else {
                if( FileUtils.isDarkColor(color) )
                        llayout.setBackgroundResource(R.drawable.popup_box_blue);
                else
                        llayout.setBackgroundResource(0);
            }
        }
        public static PageSize fitImageSize(int width, int height, int pagewidth, int pageheight, int by) {
            float srcW = width;
            float srcH = height;
            float dstW = pagewidth;
            float dstH = pageheight;
            // by 1 treats a landscape source as half its width, and by 2 fits a portrait source
            // into half the page width.
            if (by == 1 && srcW > srcH) {
                    srcW = srcW / 2;
            }
            if (by == 2 && srcW < srcH) {
                    dstW = dstW / 2;
            }
            // A 2000x1500 source in a 1080x1920 page: by 0 has aspect 1.333 above 0.5625, so
            // height becomes round(1080/1.333) = 810, giving 1080x810; by 1 halves width to 1000,
            // aspect 0.667, giving 1080x1620.
            float aspect = srcW / srcH;
            if (aspect >= dstW / dstH) {
                    dstH = Math.round( dstW / aspect );
            } else {
                dstW = Math.round( aspect * dstH );
            }
            return new PageSize((int)dstW, (int)dstH);
        }
        
    // True when no soft navigation bar takes screen space.
    public static boolean hasNoSoftNavigationBar(Activity ctx) {
        // Equal real and app-area metrics mean no bar takes space; below that API a permanent menu
        // key is taken as the sign of hardware keys.
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display d = ctx.getWindowManager().getDefaultDisplay();
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);
                int realHeight=realDisplayMetrics.heightPixels;
                int realWidth=realDisplayMetrics.widthPixels;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);
                int displayHeight=displayMetrics.heightPixels;
                int displayWidth=displayMetrics.widthPixels;
                return (realWidth==displayWidth)&&(realHeight==displayHeight);
        } else {
                boolean hasMenuKey = ViewConfiguration.get(ctx).hasPermanentMenuKey();
                return hasMenuKey;
        }
    }
    
    public static boolean hasInvalidFileChar(String fileName) {
        // Tested against the nine characters in isInvalidFileNameChar; an empty name gives false.
        char[] chars = fileName.toCharArray();
        for (char ch : chars) {
            if (isInvalidFileNameChar(ch) ) {
                return true;
            }
        }
        return false;
    }	
    
    /**
     * Returns (1 - (viewRange - pointerPosition) / (windowRange - pointerPosition)) in percent.
     */
    public static float computePercent(float pointerPosition, float windowRange, float viewRange) {
        // Pointer 0, window 100, view 80 gives 80/100 = 0.8 and so 20; a window equal to the
        // pointer divides by zero, which on floats yields infinity or NaN instead of throwing.
        float pointerRange;
        pointerRange = (viewRange - pointerPosition) / (windowRange - pointerPosition);
        pointerRange = (1.0F - pointerRange) * 100.0F;
        return pointerRange;
    }
    
    /** "set_system_theme" index: 1 light, 2 dark, 0 follows the system's night mode. */
    public static int getThemeResId(Context ctx, int theme) {
        // Theme 0 gives the light style unless night mode is on; every value other than 0 and 2
        // also gives light.
        if (theme == 0) {
            return getThemeStyle((ctx.getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    != android.content.res.Configuration.UI_MODE_NIGHT_YES);
        }
        return getThemeStyle(theme != 2);
    }

    public static int pxToDp(Context ctx, int px) {
        // At density 2.75, 300 px gives 109.09, rounded to 109.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Removable volumes, reached through their SAF tree (storage 4): /storage/<uuid> for each one
     * with a uuid. Empty below API 24 or before the Application stored its context.
     */
    public static String[] getExtraStoragePaths() {
        // Paths are built from UUIDs and not checked on disk; non-removable volumes and those
        // without a UUID, such as the primary one, are skipped.
        Context ctx = appcore.AppContextHolder.appContext;
        ArrayList<String> paths = new ArrayList<String>();
        if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (int i = 0; i < volumes.size(); i++) {
                StorageVolume volume = volumes.get(i);
                if (volume.isRemovable() && volume.getUuid() != null) {
                    paths.add("/storage/" + volume.getUuid());
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /** The longest root in roots that path equals or lies under, or null. */
    public static String findStorageRoot(java.util.HashSet roots, String path) {
        // With roots "/storage/A" and "/storage/A/B", path "/storage/A/B/c" gives "/storage/A/B";
        // "/storage/AB" matches neither, since the "/" boundary is required.
        String found = null;
        if (path == null) {
            return null;
        }
        for (Object item : roots) {
            String root = (String) item;
            if ((path.equals(root) || path.startsWith(root + "/"))
                    && (found == null || root.length() > found.length())) {
                found = root;
            }
        }
        return found;
    }

    public static boolean isDirectlyWritable(Context ctx, String path) {
        // canWrite is false for a missing path.
        return new File(path).canWrite();
    }

    /** USB and OTG volumes are written directly, without a tree grant. */
    public static boolean isExemptPath(String path) {
        // Same case-insensitive substring test as isUsbName.
        return isUsbName(path);
    }

    /** Recent rows without a parent folder are never grouped by folder. */
    public static boolean isExcludedPath(String parentPath) {
        // Null and empty both count as having no parent.
        return parentPath == null || parentPath.isEmpty();
    }

    /** All-files access from API 30, the write permission below. */
    public static boolean hasStoragePermission(Context ctx) {
        // API 30 needs all-files access; below it the write permission decides.
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return hasWritePermission(ctx);
    }

    /**
     * From API 30 opens the app's all-files-access settings page through settingsLauncher; below,
     * asks for the storage permissions through permissionLauncher.
     */
    public static void requestStoragePermission(Activity activity,
            androidx.activity.result.ActivityResultLauncher documentLauncher,
            androidx.activity.result.ActivityResultLauncher settingsLauncher,
            androidx.activity.result.ActivityResultLauncher permissionLauncher) {
        // From API 30 the settings page for this package is opened and the call returns; the
        // runtime permission request is made only below that.
        if (Build.VERSION.SDK_INT >= 30) {
            android.content.Intent intent = new android.content.Intent(
                    android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    android.net.Uri.parse("package:" + activity.getPackageName()));
            settingsLauncher.launch(intent);
            return;
        }
        permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Asks for the SAF tree of a volume ("primary" or the volume's uuid), opening the picker at
     * its root; the result goes to documentLauncher, which persists the grant.
     */
    public static void requestTreeAccess(Activity activity, Object dialogHelper,
            androidx.activity.result.ActivityResultLauncher documentLauncher, String volume) {
        // From API 26 the picker starts at the volume's root, for example the tree document
        // "primary:"; the flags ask for read, write and persistable grants.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI,
                    android.provider.DocumentsContract.buildTreeDocumentUri(
                            "com.android.externalstorage.documents", volume + ":"));
        }
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        documentLauncher.launch(intent);
    }

    /** The checked list rows as the copy code's entries (path and name). */
    private static ArrayList<FileEntry> toEntries(ArrayList items) {
        // Order is kept, so the keys of the checked array still index the right entries.
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
        for (int i = 0; i < items.size(); i++) {
            core.ListItem item = (core.ListItem) items.get(i);
            FileEntry entry = new FileEntry();
            entry.url = item.path;
            entry.name = item.name;
            entry.parent = item.parentPath;
            entry.isFile = item.isFile;
            entry.fileSize = item.size;
            entries.add(entry);
        }
        return entries;
    }

    /** Copy location of a storage kind: 1 local and SAF, 2 SMB, 3 FTP. */
    private static int toLocation(int storage) {
        // Storage 5 is also SMB, 3 is FTP, and every other kind, SAF tree 4 included, is handled
        // as local.
        return storage == 2 || storage == 5 ? 2 : storage == 3 ? 3 : 1;
    }

    private static CIFSContext smbAuth(int storage, viewer.ViewerState viewerState) {
        // Opens the SMB1 or SMB2 context of the current host; other kinds get null, which the
        // local and FTP paths do not use.
        if (storage == 2) {
            return viewerState.openSmb1(viewerState.getSmb1Host().seq);
        }
        if (storage == 5) {
            return viewerState.openSmb2(viewerState.getSmb2Host().seq);
        }
        return null;
    }

    /**
     * Before moving the checked list rows into target: -1 when an item already sits there, -2
     * when target lies inside an item, else the number of names that already exist there.
     */
    public static int checkMoveTargets(int storage, String target, ArrayList items, SparseBooleanArray checked,
            viewer.ViewerState viewerState) {
        // Calls countItemsToPaste on the calling thread, so for SMB the network checks run there
        // rather than on the worker used by countSelectedItems.
        return countItemsToPaste(toLocation(storage), target, toEntries(items), checked, smbAuth(storage, viewerState));
    }

    /**
     * Copies the checked list rows into target, overwriting clashes when overwrite is set; done
     * gets message 0 at the end.
     */
    public static void transferItems(Context ctx, int storage, String target, ArrayList items,
            SparseBooleanArray checked, boolean overwrite, int conflicts, viewer.ViewerState viewerState, Handler done) {
        // The source folder is the parent of the first checked row in key order, or "" when none
        // is checked.
        ArrayList<FileEntry> entries = toEntries(items);
        String source = "";
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                source = entries.get(checked.keyAt(i)).parent;
                break;
            }
        }
        runFileOperation(ctx, toLocation(storage), source, target, entries, checked, overwrite,
                smbAuth(storage, viewerState), done);
    }

    public static int getThemeStyle(boolean reverse) {
        int themeid;
        // true picks the light style, false the dark one.
        if( reverse ) 
            themeid = R.style.AppLightTheme;
        else
            themeid = R.style.AppDarkTheme;
        return themeid;
    }	
    
    private static boolean isInvalidFileNameChar(char charAt) {
        // The nine characters \ / : * ? " < > | are refused; every other character is allowed.
        switch (charAt) {
        case '\\':
                return true;
        case '/':
                return true;
        case ':':
                return true;
        case '*':
                return true;
        case '?':
                return true;
        case '"':
                return true;
        case '<':
                return true;
        case '>':
                return true;
        case '|':
                return true;
        }
        return false;
    }	
    
    /**
     * Return percentage when read through loop. progress_current + 1 represents that which number of iteration now it is. if it greater than progress_max '0' will be returned.
     *
     * @param progress_current loop count. (progress_current + 1 => iteration count. progress_current may be zero at the first iteration.)
     * @param progress_max the length of loop. (Progress dialog max length)
     * @return the percent of current progress
     */
    public static int percentProgress(int progress_current, int progress_max) {
        // Current 4 of max 10 gives 5*100/10 = 50, current 9 gives 100 and current 10 gives 0; a
        // max of 0 or below also gives 0, so the division never runs with 0; integer division
        // floors, so 1 of 3 gives 33.
        int percentfinished = 0;
        int currentprogress = progress_current + 1;
        if( currentprogress > progress_max )  percentfinished = 0;
        else try {
                percentfinished = (100 * currentprogress) / progress_max;			
        } catch ( Exception e) {
                e.printStackTrace();
        }
        return percentfinished;
    }
    
    public static int dpToPxActivity(Activity ctx, int dp) {
            // The cast truncates: 10 dp at density 2.75 is 27.5 and becomes 27.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());		
    }
    
    public static int dpToPxContext(Context ctx, int dp) {
        // Same conversion as dpToPxActivity for any Context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }  
    
    public static void mergeBitmapsSaveJpeg(Bitmap bitmap1, Bitmap bitmap2, String outpath) {
        // bitmap2 is drawn right of bitmap1 on a canvas as tall as the taller one; the strip below
        // the shorter image stays transparent in the ARGB canvas and has no alpha once written as
        // JPEG at quality 100.
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), bitmap1.getHeight() > bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);		
        FileOutputStream out;
        try {
            out = new FileOutputStream(outpath);
            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
                e.printStackTrace();
        } 
    }    
    
    public static int resolveThemeResourceId(Context ctx, int attrRes) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(attrRes, typedValue, true);
        // resourceId is 0 when the attribute holds a direct value rather than a resource
        // reference.
        return typedValue.resourceId;
    }
    
    public static int resolveThemeValue(Context ctx, int attrRes) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(attrRes, typedValue, true);
        // data holds the packed value, such as a colour, of the resolved attribute.
        return typedValue.data;
    }      
    
    public static int [] readExifSize(File image) {
        // Result is [shape, width, height]: 2 when width exceeds height, 1 when both are positive
        // otherwise, 0 when unknown; a read error returns all zeros.
        int [] whsetting = new int[3];
        ExifInterface ei;
        try {
                ei = new ExifInterface(image.getPath() );

                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int wepub; int hepub;
                // For a 90 or 270 degree orientation width and length are swapped, so a 4000x3000
                // tag rotated 90 gives 3000x4000 and shape 1.
                if( orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
                    wepub = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    hepub = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                } else {
                    wepub = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    hepub = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                }

                if(wepub > hepub)
                    whsetting[0] = 2;
                else if(wepub > 0 && hepub > 0)
                    whsetting[0] = 1;
                else
                    whsetting[0] = 0;
                whsetting[1] = wepub;
                whsetting[2] = hepub;
        } catch (IOException e) {
                e.printStackTrace();
        } catch(StackOverflowError e) {
            e.printStackTrace();
        }
        return whsetting;
    }

    /*
     * Returns the bounds of the image size
     */
    public static int [] readBitmapSize(File image) {
        // Bounds-only decode, so no pixel memory is used; a file the decoder rejects reports -1
        // for both sides and gives [0, -1, -1].
        int [] whsetting = new int[3];
        BitmapFactory.Options options = readImageBounds(image.getPath() );
        int wepub = options.outWidth;
        int hepub = options.outHeight;
        if(wepub > hepub)
                whsetting[0] = 2;
        else if(wepub > 0 && hepub > 0)
                whsetting[0] = 1;
        else
                whsetting[0] = 0;
        whsetting[1] = wepub;
        whsetting[2] = hepub;
        return whsetting;
    }
    
    public static int [] readBitmapSizeStream(java.io.InputStream tempstream) {
        // The bounds decode reads from the stream, so a caller that then wants pixels has to
        // reopen or reset it.
        int [] whsetting = new int[3];
        BitmapFactory.Options options = decodeStreamBounds( tempstream );
        int wepub = options.outWidth;
        int hepub = options.outHeight;
        if(wepub > hepub)
                whsetting[0] = 2;
        else if(wepub > 0 && hepub > 0)
                whsetting[0] = 1;
        else
                whsetting[0] = 0;
        whsetting[1] = wepub;
        whsetting[2] = hepub;
        return whsetting;
    }

    public static int [] readImageSizeBytes(byte [] imgbyte) {
        int [] x = new int [3];
        try {
            // Width and height come from ImageBytesReader with the same shape rule; an IOException
            // leaves all three values 0.
            ImageBytesReader reader = new ImageBytesReader (imgbyte);
            int imagewidth = reader.getWidth();
            int imageheight = reader.getHeight();

            if(imagewidth > imageheight)
                x[0] = 2;
            else if(imagewidth > 0 && imageheight > 0)
                x[0] = 1;
            else
                x[0] = 0;
            x[1] = imagewidth;
            x[2] = imageheight;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return x;
    }

    public static int [] readBitmapSizeBytes(byte [] imgbyte) {
        int [] whsetting = new int[3];
        // Null bytes skip the decode, leaving outWidth and outHeight at their default 0 and so
        // giving [0, 0, 0].
        BitmapFactory.Options options = decodeByteBounds(imgbyte);
        int wepub = options.outWidth;
        int hepub = options.outHeight;
        if(wepub > hepub)
                whsetting[0] = 2;
        else if(wepub > 0 && hepub > 0)
                whsetting[0] = 1;
        else
                whsetting[0] = 0;
        whsetting[1] = wepub;
        whsetting[2] = hepub;
        return whsetting;
    }

    public static BitmapFactory.Options readImageBounds(String filePath){
            // inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating a
            // bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options;
    }
    
    private static BitmapFactory.Options decodeStreamBounds(java.io.InputStream tempstream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( tempstream, null, options);
        return options;
    }

    private static BitmapFactory.Options decodeByteBounds(byte [] tempByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only non-null bytes are decoded; for null the options come back untouched.
        if(tempByte != null)
            BitmapFactory.decodeByteArray( tempByte, 0, tempByte.length, options);
        return options;
    }

    public static boolean isDecodableImage(File image) {
        try {
            // No MIME type, gif and bmp give false; png and jpeg below API 20 give true, from 20
            // the region test decides; any other MIME type gives true, as do both branches falling
            // through.
            BitmapFactory.Options options = readImageBounds(image.getPath() );
            String mimetype = options.outMimeType;
            if(mimetype == null || mimetype.isEmpty()) 
                return false;
            else if(mimetype.contains("gif") ) 
                return false;
            else if(mimetype.contains("bmp") ) 
                return false;
            else if(mimetype.contains("png") ) 
                if( 20 > Build.VERSION.SDK_INT) 
                    return true; 
                else 
                    return canDecodeRegion(image);
            else if(mimetype.contains("jpeg") ) 
                if( 20 > Build.VERSION.SDK_INT ) 
                    return true; 
                else 
                    return canDecodeRegion(image);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean canDecodeRegion(File image) {
        boolean region_ret = false;
            try {
                    // Decodes only the single bottom-right pixel; a failed decoder or any
                    // exception, including a null decoder, leaves the result false.
                    BitmapRegionDecoder rd = BitmapRegionDecoder.newInstance( image.getPath() , false);
                    Rect rect = new Rect(rd.getWidth() - 1, rd.getHeight() - 1, rd.getWidth(), rd.getHeight());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inJustDecodeBounds = true;
                    rd.decodeRegion(rect,  opts);
                    rd.recycle();
                    if(opts.outWidth > 0) 
                        region_ret = true;
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return region_ret;		
    }
    
    public static String [] getStorageRootsLegacy(Context ctx) {
        // Readable app-specific external folders are cut back to their volume root and the primary
        // storage is left out; then readable folders directly under /storage whose names contain
        // '-' are added.
        LinkedHashSet<String> sdrootset = new LinkedHashSet<String>();
        String rootsdcard = Environment.getExternalStorageDirectory().getPath();
        File[] files = ContextCompat.getExternalFilesDirs(ctx, null);
        for (int i=0; i < files.length; i++) {
            File subdir = files[i];
            if(subdir == null) continue;
            if( subdir.canRead() ) {
                String path = stripAndroidSuffix( subdir.getPath() );
                if(rootsdcard.equals( path ) == false)
                    sdrootset.add( path );
            }
        }

        // Hosts other than a device (Robolectric) have no /storage folder.
        File [] roots = new File("/storage").exists() ? new File("/storage").listFiles() : new File[0];
        for (int i=0; i < roots.length; i++) {
            // volume folders under /storage carry a '-' in their name
            if( roots[i].canRead() && roots[i].list() != null ) {
                if (roots[i].getName().contains("-"))
                    sdrootset.add(roots[i].getPath());
            }
        }		
        return (String[]) sdrootset.toArray(new String[sdrootset.size()]);		
    }    

	public static void deleteMediaRecordsDir(Context applicationContext, String dir, boolean hassubdir) {
		// Returns while the path still exists, so rows are removed only after the file or folder
		// is really gone.
		if (new File(dir).exists()) return;
		String[] selectionArgs = new String[1];
		String selection;
		// For a folder "_data like dir/%" drops every row below it; in LIKE, any '_' or '%' in dir
		// also acts as a wildcard, and the folder's own path is not matched by that pattern.
		if (hassubdir) {
			selection = "_data like ?";
			selectionArgs[0] = dir + "/%";
		} else {
			selection = "_data = ?";
			selectionArgs[0] = dir;
		}
		applicationContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
	}

	public static void refreshMediaIndex(Context appcon, String path, boolean recursive) {
		// The path is wrapped in a SafFile and handed with the recursion flag to a new
		// MediaScanner.
		SafFile target = new SafFile(appcon, path);
		new MediaScanner(appcon, target, recursive);
	}

	public static void deleteMediaRecord(Context appcon, String path) {
		// Drops the single row whose _data equals the path, and only once the file no longer
		// exists.
		File file = new File(path);
		if (file.exists()) return;
		String[] selectionArgs = {file.getPath()};
		appcon.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", selectionArgs);
	}
	
}
