package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltazo.archive.PageLoader2;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import model.PageList;

/** The zip page source the reader reads: natural page order, the password rule, wide-page halves. */
@RunWith(RobolectricTestRunner.class)
public class PageSourceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File zip(String name, String... entries) throws Exception {
        File zip = new File(temp.getRoot(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(("page " + entry).getBytes());
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    private File lockedZip(String name, String password, String... pages) throws Exception {
        ArrayList<File> files = new ArrayList<>();
        File dir = temp.newFolder();
        for (String page : pages) {
            File file = new File(dir, page);
            FileOutputStream out = new FileOutputStream(file);
            out.write(("page " + page).getBytes());
            out.close();
            files.add(file);
        }
        File zip = new File(temp.getRoot(), name);
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        params.setPassword(password);
        new ZipFile(zip).addFiles(files, params);
        return zip;
    }

    private static ArrayList<String> names(PageList pages) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            names.add(pages.getItem(i).name);
        }
        return names;
    }

    @Test
    public void zipPagesComeInNaturalOrderFoldersFirstAndOtherFilesLeftOut() throws Exception {
        File zip = zip("book.cbz", "p10.jpg", "p9.jpg", "notes.txt", "a.jpg", "extra/p02.jpg", "extra/p1.jpg");
        String cache = temp.newFolder("cache").getPath() + "/";
        PageSource source = new PageLoader2();
        assertEquals(0, source.addEntry(1, zip.getPath(), zip.length(), null, cache, 0, true, new HashSet<Integer>()));
        PageList pages = new PageList(source.getBucket(zip.getPath()));
        // numbers by value (9 before 10, 02 after 1), a folder's pages before the files beside it
        assertEquals(Arrays.asList("extra/p1.jpg", "extra/p02.jpg", "a.jpg", "p9.jpg", "p10.jpg"), names(pages));
        // a page loads by its place among all entries: notes.txt is skipped in the pages only
        source.loadLocal((Integer) pages.getValue(4, 104), null);
        assertTrue(new File(cache + "p10.jpg").exists());
        source.close();
    }

    @Test
    public void anEncryptedZipOpensOnlyWithItsPassword() throws Exception {
        File plain = zip("plain.zip", "a.jpg");
        PageSource open = new PageLoader2();
        open.addEntry(1, plain.getPath(), plain.length(), null, temp.newFolder().getPath() + "/", 0, true, new HashSet<Integer>());
        // not encrypted: the reader asks for nothing
        assertFalse(open.isReady());
        open.close();

        File zip = lockedZip("locked.zip", "secret", "a.jpg", "b.jpg");
        PageSource source = new PageLoader2();
        assertEquals(0, source.addEntry(1, zip.getPath(), zip.length(), "wrong", temp.newFolder().getPath() + "/", 0, true, new HashSet<Integer>()));
        assertTrue(source.isReady());
        assertFalse(source.isOpen());
        source.setPassword("wrong again");
        assertFalse(source.isOpen());
        source.setPassword("secret");
        assertTrue(source.isOpen());
        source.close();
    }

    @Test
    public void widePagesSplitIntoHalvesInReadingOrder() {
        PageList base = new PageList();
        for (int i = 0; i < 3; i++) {
            model.PageItem page = new model.PageItem();
            page.index = i;
            page.zipIndex = i;
            page.path = "/b/" + i + ".jpg";
            page.size = i;
            page.type = i == 1 ? 2 : 1;
            base.add(page);
        }
        PageList ltr = arrange.IndexedHelper.splitPages(base, true);
        assertEquals(4, ltr.size());
        assertEquals(1, ltr.getItem(1).spread);
        assertEquals(2, ltr.getItem(2).spread);
        assertEquals(ltr.getItem(1).index, ltr.getItem(2).index);
        assertEquals(0, ltr.getItem(0).spread);
        PageList rtl = arrange.IndexedHelper.splitPages(base, false);
        assertEquals(2, rtl.getItem(1).spread);
        assertEquals(1, rtl.getItem(2).spread);
    }
}
