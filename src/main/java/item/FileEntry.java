package item;

/**
 * A file the reader is about to open (the next file, or a file given by "open with"): its name,
 * path, parent folder, SAF uri, storage code, file type and position in its sorted folder.
 */
public class FileEntry {
    public String name;
    public String path;
    public String parent;
    public String contentUri;
    public int storage;
    public int fileType;
    public int position;
    public boolean isFile;
    public long length;
}
