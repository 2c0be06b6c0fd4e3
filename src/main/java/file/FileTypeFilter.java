package file;

import com.veltazo.file.VisibleFileFilter;
import com.veltazo.file.ImageFileFilter;

import java.io.File;
import java.io.FileFilter;

/**
 * Folder listing filter by kind: 0 visible folders (VisibleFileFilter, which also passes files,
 * less the files), 3 visible archives by the list's own test (common.ViewerUtils.isArchiveName),
 * 4 pictures (ImageFileFilter).
 */
public class FileTypeFilter implements FileFilter {
    private final int kind;
    private final FileFilter filter;

    public FileTypeFilter(int kind) {
        this.kind = kind;
        filter = kind == 0 ? new VisibleFileFilter() : new ImageFileFilter();
    }

    @Override
    public boolean accept(File file) {
        if (kind == 3) {
            return !file.isHidden() && file.isFile() && common.ViewerUtils.isArchiveName(file.getName());
        }
        return filter.accept(file) && (kind != 0 || file.isDirectory());
    }
}
