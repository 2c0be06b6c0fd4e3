/*
 * One raw entry of a folder, archive host or document-tree listing, as the list's load task reads
 * it; core.ListItem turns it into a list row.
 */
package model;

public class FileEntry {
    public String name = "";
    public String path = "";
    public String parentPath = "";
    /** SAF document uri for storage 4, else "". */
    public String contentUri = "";
    public long size;
    public long lastModified;
    public boolean isFile;
    /** 0 folder, 2 archive, 4 picture, 6 other. */
    public int fileType;
    public int storage = 1;
    public int hostKey = -1;
    public boolean readable = true;
}
