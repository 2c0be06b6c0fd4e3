package file;

import com.veltazo.file.FolderFileFilter2;
import com.veltazo.file.ImageFileFilter;
import com.veltazo.file.ImageFileFilter2;

import java.io.File;
import java.io.FileFilter;

/**
 * Folder listing filter by kind: 0 visible folders, 3 archives, 4 pictures (the older
 * com.veltazo.file filters FolderFileFilter2, ImageFileFilter and ImageFileFilter2).
 */
public class FileTypeFilter implements FileFilter {
    private final FileFilter filter;

    public FileTypeFilter(int kind) {
        if (kind == 0) {
            filter = new FolderFileFilter2();
        } else if (kind == 3) {
            filter = new ImageFileFilter();
        } else {
            filter = new ImageFileFilter2();
        }
    }

    @Override
    public boolean accept(File file) {
        return filter.accept(file);
    }
}
