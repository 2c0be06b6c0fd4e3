/*
 * Checks the file browser's ordering and filters on real files in a temporary folder, on bare
 * paths and on SMB files. It covers FileComparator and SmbFileComparator with different mode
 * numbers, NaturalOrderComparator's path and loose comparisons, and the image, archive, media and
 * visible-file filters. The names helper lists a folder through a filter and sorts with mode 0,
 * which the first test shows is ascending natural order.
 */
package com.veltazo.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.veltazo.data.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jcifs.smb.SmbFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SortAndFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * listFiles gives no defined order, so the assertions rely on this sort. A missing folder
     * would make listFiles return null, and the sort would then fail.
     */
    private String[] names(File dir, FileFilter filter) {
        File[] files = dir.listFiles(filter);
        Arrays.sort(files, new FileComparator(RuntimeEnvironment.getApplication(), 0));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    @Test
    public void namesSortByTheValueOfTheirNumbers() throws IOException {
        File dir = tmp.newFolder("book");
        for (String name : new String[]{"page10.jpg", "page2.jpg", "page1.jpg", "Page3.jpg"}) {
            new File(dir, name).createNewFile();
        }
        // Page3.jpg falls between page2 and page10, so letter case does not decide the order here,
        // and 10 sorts after 3 by value.
        assertArrayEquals(new String[]{"page1.jpg", "page2.jpg", "Page3.jpg", "page10.jpg"},
                names(dir, new ImageFileFilter()));

        FileComparator descending = new FileComparator(RuntimeEnvironment.getApplication(), 1);
        // In ascending order a2 comes before a10, so a positive sign from mode 1 means the order
        // is reversed.
        assertEquals(1, Integer.signum(descending.compare(new File("a2"), new File("a10"))));
    }

    @Test
    public void foldersSortBeforeFilesAtTheSameDepth() {
        NaturalOrderComparator comparator = new NaturalOrderComparator();
        String[] paths = {"vol2/page1.jpg", "cover.jpg", "vol10/page1.jpg", "vol1/page2.jpg", "vol1/page10.jpg"};
        Arrays.sort(paths, comparator::compareNames);
        // Pages inside folders come before cover.jpg at the top level. Folders also compare by
        // number value (vol1, vol2, vol10), and within vol1, page2 precedes page10.
        assertArrayEquals(new String[]{"vol1/page2.jpg", "vol1/page10.jpg", "vol2/page1.jpg", "vol10/page1.jpg",
                "cover.jpg"}, paths);
    }

    @Test
    public void booksWhoseSizeCannotBeReadSortByName() throws Exception {
        // nothing listens on port 1, so every size read fails
        jcifs.CIFSContext context = new jcifs.context.BaseContext(
                new jcifs.config.PropertyConfiguration(new java.util.Properties())).withAnonymousCredentials();
        SmbFile[] books = new SmbFile[3];
        String[] names = {"b10.zip", "a.zip", "b2.zip"};
        for (int i = 0; i < names.length; i++) {
            books[i] = new SmbFile("smb://127.0.0.1:1/comics/" + names[i], context);
        }
        // With every size read failing, mode 2 is expected to fall back to natural name order:
        // a.zip, b2.zip, b10.zip.
        Arrays.sort(books, new SmbFileComparator(RuntimeEnvironment.getApplication(), 2));
        assertArrayEquals(new String[]{"a.zip", "b2.zip", "b10.zip"},
                Arrays.stream(books).map(SmbFile::getName).toArray());
    }

    @Test
    public void looseOrderIsUsedOnceTheSortFlagIsSet() {
        // The flag is stored before the comparator is made, the order this test relies on.
        new AppPrefs(RuntimeEnvironment.getApplication()).setSortErrorV8(true);
        FileComparator comparator = new FileComparator(RuntimeEnvironment.getApplication(), 0);
        // Only signs are compared, so the test passes whatever sign compareLoose gives for b-1
        // against b1, as long as FileComparator agrees with it.
        assertEquals(Integer.signum(new NaturalOrderComparator().compareLoose("b-1", "b1")),
                Integer.signum(comparator.compare(new File("b-1"), new File("b1"))));
    }

    @Test
    public void localFiltersTellImagesArchivesAndHiddenFilesApart() throws IOException {
        File dir = tmp.newFolder("mixed");
        for (String name : new String[]{"a.jpg", "b.PNG", "c.zip", "d.cbz", "e.rar", "f.cbr", "h.pdf", "notes.txt",
                ".hidden.jpg"}) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "sub").mkdir();
        new File(dir, ".secret").mkdir();

        // The image filter matches b.PNG regardless of case and leaves out .hidden.jpg.
        assertArrayEquals(new String[]{"a.jpg", "b.PNG"}, names(dir, new ImageFileFilter()));
        assertArrayEquals(new String[]{"c.zip", "d.cbz", "e.rar", "f.cbr", "h.pdf"},
                names(dir, new ArchiveFileFilter()));
        // The count of 7 equals the two images plus the five archives matched above, out of eleven
        // entries in the folder.
        assertEquals(7, dir.listFiles(new MediaFileFilter()).length);
        // The folder sub is kept while .hidden.jpg and .secret are not, and the sort puts sub
        // after notes.txt.
        assertArrayEquals(new String[]{"a.jpg", "b.PNG", "c.zip", "d.cbz", "e.rar", "f.cbr", "h.pdf", "notes.txt",
                "sub"}, names(dir, new VisibleFileFilter()));
    }
}
