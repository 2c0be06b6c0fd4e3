package callbacks;

import android.util.Log;

import cloud.CloudSync;

import com.veltazo.init.AppClass;

/**
 * Result callback of the Application's background connections. Kind 20 is cloud sync's
 * connection: a refused connection leaves the app working on its local data alone.
 */
public final class TaskCallback {
    private final int kind;

    public TaskCallback(int kind, CloudSync cloudSync, AppClass app) {
        this.kind = kind;
    }

    public void onConnected(boolean connected) {
        if (kind == 20 && !connected) {
            Log.w("TaskCallback", "cloud sync is not connected");
        }
    }
}
