package model;

/**
 * One display item of the reader: a page (fields read under keys 100 to 105), its spread (106:
 * 0 whole, 1 and 2 the halves of a wide page) and, for a two-page spread, the paired page
 * (107 to 111; pairIndex -1 means none). size holds the entry number in the source, type the
 * page shape (2 = wide). Folder pages also carry their file path, parent folder and file size.
 */
public class PageItem implements Cloneable {
    public int index;
    public int zipIndex;
    public String name;
    public String path;
    public int size;
    public int type;
    public int spread;
    public int pairIndex = -1;
    public int pairZipIndex = -1;
    public String pairPath = "";
    public int pairSize = -1;
    public int pairType;
    public String filePath;
    public String parentPath;
    public long fileSize;

    @Override
    public PageItem clone() {
        try {
            return (PageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
