package file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only the given file, so listing its folder with this filter shows whether the file
 * can be listed there.
 */
public class SiblingFilter implements FileFilter {
    private final File target;

    public SiblingFilter(File target) {
        this.target = target;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().equals(target.getName());
    }
}
