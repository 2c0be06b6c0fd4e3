package file;

import android.content.Context;

import com.veltazo.init.AppStorage;
import com.veltazo.model.PathInfo;

/**
 * Options for building a ListDirItem: the app's storage roots (thumbnails, extracted archives,
 * cached archive pages, cached remote images), the host key of the storage, and the sort mode.
 */
public class FileInfoOptions {
    public model.Settings settings;
    public int hostKey;
    public int sortMode;
    public PathInfo paths;

    public FileInfoOptions(model.Settings settings, int hostKey) {
        this.settings = settings;
        this.hostKey = hostKey;
        this.sortMode = settings.getSortMode();
        Context context = settings.context;
        this.paths = new PathInfo(AppStorage.getBasePath(context), AppStorage.getCachePath(context),
                AppStorage.getThumbnailPath(context), AppStorage.getWorkPath(context));
    }
}
