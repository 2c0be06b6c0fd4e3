/*
 * The list settings one folder load is made with (ListActivity's list options at the time of the
 * load) and the host key of the storage being listed; ListLoadTask hands it to every row.
 */
package common;

public class LoadOptions {
    public int optFlag1;
    public int layoutMode;
    public boolean optFlag2;
    public int gridColumns;
    public boolean optFlag3;
    public int thumbSize;
    public int hostKey;

    public LoadOptions(int optFlag1, int layoutMode, boolean optFlag2, int gridColumns, boolean optFlag3,
            int thumbSize, int hostKey) {
        this.optFlag1 = optFlag1;
        this.layoutMode = layoutMode;
        this.optFlag2 = optFlag2;
        this.gridColumns = gridColumns;
        this.optFlag3 = optFlag3;
        this.thumbSize = thumbSize;
        this.hostKey = hostKey;
    }
}
