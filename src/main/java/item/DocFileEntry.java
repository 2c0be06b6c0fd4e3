package item;

/**
 * One child of a SAF document tree folder, as StorageUtils.listDocuments lists it: its display
 * name, the file path it stands for, its document uri, whether it is a file, and its size.
 */
public class DocFileEntry {
    public String name;
    public String path;
    public String uri;
    public boolean isFile;
    public long size;

    public boolean isDirectory() {
        return !isFile;
    }
}
