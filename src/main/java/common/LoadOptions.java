/*
 * The list settings one folder load is made with (ListActivity's list options at the time of the
 * load) and the host key of the storage being listed; ListLoadTask hands it to every row.
 */
package common;

public class LoadOptions {
    public int sortMode;
    public int layoutMode;
    public boolean gridTextVisible;
    public int gridColumns;
    public boolean optFlag3;
    public int thumbSize;
    public int hostKey;

    public LoadOptions(int sortMode, int layoutMode, boolean gridTextVisible, int gridColumns, boolean optFlag3,
            int thumbSize, int hostKey) {
        this.sortMode = sortMode;
        this.layoutMode = layoutMode;
        this.gridTextVisible = gridTextVisible;
        this.gridColumns = gridColumns;
        this.optFlag3 = optFlag3;
        this.thumbSize = thumbSize;
        this.hostKey = hostKey;
    }
}
