package appcore;

import android.content.Context;

import com.veltazo.widget.ImageLoaderConfig;

/**
 * Process-wide set-up that must be done before the first screen starts: the shared image loader
 * gets its configuration here, so ListActivity finds it configured.
 */
public final class AppInitializer {
    public static void initialize(Context context) {
        ImageLoaderConfig.initImageLoader(context);
    }
}
