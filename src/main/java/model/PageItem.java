package model;

/**
 * One display item of the reader (see PageList's keys): spread 0 whole, 1 and 2 the halves of a
 * wide page; pairIndex -1 means no pair. size holds the entry number, type the shape (2 wide).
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
