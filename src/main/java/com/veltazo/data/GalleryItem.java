/*
 * Builds one display entry for a gallery list from a keyed input map, choosing title, thumbnail
 * URI, index paths and enabled state by the "indextype" value. Types 10 and 20 are built-in
 * entries with fixed drawables, type 11 copies its data from a FileMeta stored under "favoItem",
 * and type 21 is built from raw path and count values. Thumbnails prefer a cached image under
 * viewerDir + "index/" named by a size number and otherwise fall back to the source path or a
 * placeholder. updateEnabled later recomputes enabled from a mode flag.
 */
package com.veltazo.data;

import com.veltazo.file.VisibleFileFilter;
import com.veltazo.model.FileMeta;

import java.io.File;

public class GalleryItem {

    public String galleryUrl;

    public String title;
    public Boolean builtIn; // 내장폴더여부

    public String thumbUrl;

    public String itemName;
    public String itemPath;

    public String parentPath;
    public long indexKey;
    public Integer fileType;
    public Integer storage;
    public Integer hostKey;
    public Integer rotation;

    public int indexType;
    public String indexUrl;

    public String galleryName;
    public String indexPath;
    public Boolean enabled;
    public Integer favoriteId;

    /**
     * viewerDir is joined directly to "index/", so it must end with a separator. A missing
     * "indextype" fails on unboxing, and any type other than 10, 11, 20 or 21 leaves the other
     * fields unset.
     */
    public GalleryItem(DataTable<String, Object> input, String viewerDir)
    {
        this.indexType = (Integer)input.get("indextype");
        this.galleryName=(String)input.get("galleryName");

        if ( this.indexType==10 ) {
            this.builtIn = true;
            this.galleryUrl = null;
            this.enabled = true;
            this.thumbUrl = "drawable://2131623937";
            this.title = (String) input.get("galleryName");
        } else if ( this.indexType==11 ) {

            FileMeta fileMeta = (FileMeta)input.get("favoItem");

            this.builtIn = false;
            this.galleryUrl = fileMeta.path;
            // Enabled only while the stored path currently exists as a directory, so plain files
            // and vanished folders start disabled.
            enabled = (new File(fileMeta.path)).isDirectory();

            // fileType picks the thumbnail strategy: 0 for folders, 2 and 4 for cached index
            // thumbnails, anything else for a fixed drawable.
            if ( fileMeta.fileType == 0 ) {
                int fileCount = 0;
                // The child count is only computed when storage is 1; otherwise fileCount stays 0
                // and the title has no count line.
                if (fileMeta.storage == 1) { // directory
                    File f = new File(fileMeta.path);
                    if ( f.isDirectory() ) {
                        // listFiles returns null when the path cannot be read, which keeps
                        // fileCount at 0. With 3 visible children the title becomes the name, a
                        // newline and "3".
                        File[] list = f.listFiles(new VisibleFileFilter());
                        if (list != null) {
                            fileCount = list.length;
                        }
                    }
                }
                this.thumbUrl  = "drawable://2131624062";
                this.indexUrl = null;
                this.indexPath = null;
                if ( fileCount > 0 ) {
                    this.title = fileMeta.name + "\n" + String.valueOf(fileCount);
                } else {
                    this.title = fileMeta.name;
                }

            } else if ( fileMeta.fileType == 2 ) {
                // This path uses the unsized picker, so it never substitutes the large-file
                // placeholder.
                this.thumbUrl = this.pickFileUri(viewerDir, fileMeta.totalBytes, fileMeta.thumbUrl);
                this.indexUrl = fileMeta.thumbUrl;
                // Records where the cached index image for this entry lives, named by the file's
                // total byte count.
                this.indexPath = viewerDir+"index/"+fileMeta.totalBytes;
                this.title = fileMeta.name;
            } else if ( fileMeta.fileType == 4 ) {
                this.thumbUrl = this.pickFileUriSized(viewerDir, fileMeta.totalBytes, fileMeta.thumbUrl);
                this.indexUrl = fileMeta.thumbUrl;
                this.indexPath = viewerDir+"index/"+fileMeta.totalBytes;
                this.title = fileMeta.name;
            } else {
                this.thumbUrl  = "drawable://2131623994";
                this.indexUrl = null;
                this.indexPath = null;
                this.title = fileMeta.name;
            }
            this.favoriteId = fileMeta.seq;
            this.itemName = fileMeta.name;
            this.itemPath = fileMeta.path;
            this.parentPath = fileMeta.parentPath;
            // indexKey holds the same byte count that names the index file, so it can be used to
            // find the cached thumbnail again.
            this.indexKey = fileMeta.totalBytes;
            this.fileType =  fileMeta.fileType;
            this.storage = fileMeta.storage;
            this.hostKey = fileMeta.hostKey;
            this.rotation = fileMeta.rotation;

        } else if ( this.indexType==20 ) {
            this.builtIn=true;
            this.galleryUrl=null;
            this.enabled=true;
            this.thumbUrl = "drawable://2131623938";
            this.indexUrl=null;
            this.indexPath=null;
            this.title = (String)input.get("galleryName");
        } else if ( this.indexType==21 ) {
            this.builtIn=false;
            this.galleryUrl = (String)input.get("galleryUrl"); //path
            this.enabled=true;
            // File.length returns 0 for a missing file, which would make both the index lookup and
            // indexPath use the name "0".
            File child = new File((String)input.get("thumbUrl"));
            this.thumbUrl = this.pickFileUriSized(viewerDir, child.length(), child.getPath());
            this.indexUrl=child.getPath();
            this.indexPath=viewerDir+"index/"+child.length();
            // The count is appended through string concatenation, so a missing value shows as
            // "null".
            this.title = (String)input.get("galleryName")+"\n"+input.get("galleryCount");
        }
    }
    /**
     * Prefers the cached index image named by indexKey, otherwise falls back to thumbPath used
     * as a file path.
     */
    private String pickFileUri(String viewerDir, long  indexKey, String thumbPath ) {
        // With viewerDir "/v/" and key 1234, this checks "/v/index/1234".
        String indexPath = viewerDir+"index/"+indexKey;
        File f = new File(indexPath);
        if ( f.exists() ) return "file://"+indexPath;  else  return "file://"+thumbPath;
    }
    // files over 10 MB without a cached index thumbnail get a placeholder
    private String pickFileUriSized(String viewerDir, long  indexKey, String thumbPath ) {
        String indexPath = viewerDir+"index/"+indexKey;
        File f = new File(indexPath);
        // With no cached index, a 12,000,000-byte key is above 10,485,760 and gets the
        // placeholder, while a 5,000,000-byte key falls back to thumbPath.
        if ( f.exists() ) return "file://"+indexPath;
        else if ( indexKey>10*1024*1024 ) return "drawable://2131230845";
        else  return "file://"+thumbPath;
    }
    /**
     * Mode 1 re-derives enabled, and only type 11 rechecks that its path is still a directory. Any
     * other mode leaves only type 10 enabled.
     */
    public void updateEnabled( int recentMode ) {
        if ( recentMode == 1 ) {
            if (this.indexType == 10) { this.enabled = true;
            } else if (this.indexType == 11) { this.enabled = (new File(this.galleryUrl)).isDirectory();
            } else if (this.indexType == 20) { this.enabled = true;
            } else if (this.indexType == 21) { this.enabled = true;
            }
        } else {
            if (this.indexType == 10) { this.enabled = true;
            } else  this.enabled = false;
        }
    }
}
