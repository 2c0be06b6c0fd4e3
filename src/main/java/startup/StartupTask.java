package startup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veltazo.init.AppClass;

import org.json.JSONException;

/**
 * Start-up job on its own thread: stores the remote configuration's latest release and change
 * notice; an empty or malformed answer changes nothing.
 */
public final class StartupTask implements Runnable {
    private final AppClass app;

    public StartupTask(AppClass app) {
        this.app = app;
    }

    @Override
    public void run() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String release = config.getString("remote_info_release");
        String change = config.getString("remote_check_chng");
        try {
            if (!release.isEmpty()) {
                app.saveReleaseInfo(release);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!change.isEmpty()) {
                app.saveChangeInfo(change);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
