package cloud;

import callbacks.TaskCallback;

import com.veltazo.init.AppClass;

/**
 * Stand-in for the cloud-sync service, a signed-in cloud store that can't be had here: connect
 * never signs in and reports the failed connection to its callback.
 */
public class CloudSync {
    public CloudSync(AppClass app) {
    }

    public void connect(TaskCallback callback) {
        callback.onConnected(false);
    }
}
