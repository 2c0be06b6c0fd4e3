/*
 * Checks a move or copy into a network folder on its own thread: result[0] gets
 * FileUtils.checkMoveTargets' answer (-1 / -2 refused, else the number of names that clash).
 */
package fileops;

import android.util.SparseBooleanArray;

import com.veltazo.archive.FileUtils;

import java.util.ArrayList;

import viewer.ViewerState;

public class MoveTask implements Runnable {
    public final int[] result;
    public final int storage;
    public final String target;
    public final ArrayList items;
    public final SparseBooleanArray checked;
    public final ViewerState viewerState;

    public MoveTask(int[] result, int storage, String target, ArrayList items, SparseBooleanArray checked,
            ViewerState viewerState) {
        this.result = result;
        this.storage = storage;
        this.target = target;
        this.items = items;
        this.checked = checked;
        this.viewerState = viewerState;
    }

    @Override
    public void run() {
        result[0] = FileUtils.checkMoveTargets(storage, target, items, checked, viewerState);
    }
}
