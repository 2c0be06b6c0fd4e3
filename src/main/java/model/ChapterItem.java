package model;

/**
 * One chapter of a book: the folder path of its pages inside the archive, its index in the
 * chapter list and the page number its first page has in the whole book.
 */
public class ChapterItem {
    public String path;
    public int index;
    public int pageStart;
}
