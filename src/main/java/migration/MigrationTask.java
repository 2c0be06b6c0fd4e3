package migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltazo.init.AppClass;

import java.io.File;

/**
 * One-time migration after an upgrade: the per-book preferences (files named after the book's
 * size) drop the page arrays of older formats; the current "page_arrys10" stays.
 */
public final class MigrationTask implements Runnable {
    private final Context context;

    public MigrationTask(AppClass app, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = new File(context.getFilesDir(), "../shared_prefs").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.matches("\\d+\\.xml")) {
                continue;
            }
            SharedPreferences prefs = context.getSharedPreferences(name.substring(0, name.length() - 4), 0);
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("page_arr") && !key.equals("page_arrys10")) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }
}
