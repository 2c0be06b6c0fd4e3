/*
 * Builds zip and pdf files in a temporary folder, plus in-memory page lists and DataTable rows. It
 * checks ZipPageLoader, PageArranger.splitPages, PageListBuilder and PdfPageSource against them.
 * The zip tests call PageSource in order: open with a cache folder, then getPages, loadLocal or
 * the password checks, then close.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltazo.archive.PageListBuilder;
import com.veltazo.archive.ZipPageLoader;
import com.veltazo.archive.PdfPageSource;
import com.veltazo.data.DataTable;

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

/**
 * The zip page source the reader reads: natural page order, the password rule, wide-page halves;
 * the page-list builder's start page and chapter counts; the pdf check.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSourceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes an unencrypted zip with java.util.zip, where each entry holds "page " plus its name.
     * Names may include a folder, as in extra/p1.jpg.
     */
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

    /**
     * Writes the pages as real files in a new folder first, since zip4j's addFiles takes files. It
     * then packs them with standard zip encryption under the given password.
     */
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

    /**
     * Collects each PageItem's name in list order.
     */
    private static ArrayList<String> names(PageList pages) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            names.add(pages.getItem(i).name);
        }
        return names;
    }

    @Test
    public void zipPagesComeInNaturalOrderFoldersFirstAndOtherFilesLeftOut() throws Exception {
        // The entries come shuffled: notes.txt is not an image, and extra/ holds page names with
        // and without a leading zero.
        File zip = zip("book.cbz", "p10.jpg", "p9.jpg", "notes.txt", "a.jpg", "extra/p02.jpg", "extra/p1.jpg");
        String cache = temp.newFolder("cache").getPath() + "/";
        PageSource source = new ZipPageLoader();
        // 0 is the result expected from a successful open. The cache path must end in / because
        // the extracted page is looked for as the cache path plus the entry name.
        assertEquals(0, source.open(1, zip.getPath(), zip.length(), null, cache, 0, true, new HashSet<Integer>()));
        PageList pages = new PageList(source.getPages(zip.getPath()));
        // numbers by value (9 before 10, 02 after 1), a folder's pages before the files beside it
        assertEquals(Arrays.asList("extra/p1.jpg", "extra/p02.jpg", "a.jpg", "p9.jpg", "p10.jpg"), names(pages));
        // a page loads by its place among all entries: notes.txt is skipped in the pages only
        source.loadLocal((Integer) pages.getValue(4, 104), null);
        // getValue(4, 104) reads field 104 of the fifth page, p10.jpg. Finding p10.jpg in the
        // cache shows loadLocal extracted the entry that value points to.
        assertTrue(new File(cache + "p10.jpg").exists());
        source.close();
    }

    @Test
    public void anEncryptedZipOpensOnlyWithItsPassword() throws Exception {
        File plain = zip("plain.zip", "a.jpg");
        PageSource open = new ZipPageLoader();
        // The result of open is not checked here; only isEncrypted matters for the plain zip.
        open.open(1, plain.getPath(), plain.length(), null, temp.newFolder().getPath() + "/", 0, true, new HashSet<Integer>());
        // not encrypted: the reader asks for nothing
        assertFalse(open.isEncrypted());
        open.close();

        File zip = lockedZip("locked.zip", "secret", "a.jpg", "b.jpg");
        PageSource source = new ZipPageLoader();
        // A wrong password still opens with result 0, and the check happens in isPasswordCorrect.
        // setPassword replaces the password tried, so "wrong again" fails and "secret" passes.
        assertEquals(0, source.open(1, zip.getPath(), zip.length(), "wrong", temp.newFolder().getPath() + "/", 0, true, new HashSet<Integer>()));
        assertTrue(source.isEncrypted());
        assertFalse(source.isPasswordCorrect());
        source.setPassword("wrong again");
        assertFalse(source.isPasswordCorrect());
        source.setPassword("secret");
        assertTrue(source.isPasswordCorrect());
        source.close();
    }

    @Test
    public void widePagesSplitIntoHalvesInReadingOrder() {
        // Index, zipIndex, path and size follow i from 0 to 2. Only page 1 has type 2, and it
        // alone splits, so three pages become four.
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
        // With true, page 1's halves get spread 1 then 2 and share its index, and the unsplit page
        // 0 keeps spread 0.
        PageList ltr = arrange.PageArranger.splitPages(base, true);
        assertEquals(4, ltr.size());
        assertEquals(1, ltr.getItem(1).spread);
        assertEquals(2, ltr.getItem(2).spread);
        assertEquals(ltr.getItem(1).index, ltr.getItem(2).index);
        assertEquals(0, ltr.getItem(0).spread);
        // With false, the halves come in the order 2 then 1.
        PageList rtl = arrange.PageArranger.splitPages(base, false);
        assertEquals(2, rtl.getItem(1).spread);
        assertEquals(1, rtl.getItem(2).spread);
    }

    @Test
    public void pageListsKeepTheStartPageOnItsOwnAndCountChapterPagesByRow() {
        // a wide page's two halves in folder a, then two pages in folder b
        DataTable<Integer, Object> rows = new DataTable<>();
        // Each pair is {page number, size}. The two rows for page 0 are the halves in chapter a,
        // and pages 1 and 2 are in chapter b. Each row's key is the row count before the put, so
        // the keys run 0 to 3.
        int[][] pages = {{0, 2}, {0, 2}, {1, 1}, {2, 1}};
        for (int[] page : pages) {
            DataTable<String, Object> row = new DataTable<>();
            row.put("info_page", page[0]);
            row.put("chap_page", page[0]);
            row.put("name", page[0] + ".jpg");
            row.put("url", "/c/" + page[0] + ".jpg");
            row.put("no_org", page[0]);
            row.put("size", page[1]);
            row.put("chap_path", page[0] == 0 ? "a" : "b");
            rows.put(rows.size(), row);
        }
        PageListBuilder builder = new PageListBuilder();
        // The asserts read chapters 1 and 2 and expect 2 for each: chapter a counts its two half
        // rows, and chapter b its two pages.
        DataTable<Integer, Object> chapters = builder.buildChapterIndex("/", rows);
        assertEquals(2, (int) chapters.getValue(1, "chapter_pages"));
        assertEquals(2, (int) chapters.getValue(2, "chapter_pages"));
        // the start page (info_page 2) stays its own entry, not the sub page of page 1
        DataTable<Integer, Object> merged = builder.mergeBeforeIndex(rows, 2);
        // All four rows remain. Row 2, the start page, has subinfo_page -1, and row 3 keeps
        // info_page 2.
        assertEquals(4, merged.size());
        assertEquals(-1, (int) merged.getValue(2, "subinfo_page"));
        assertEquals(2, (int) merged.getValue(3, "info_page"));
    }

    @Test
    public void anEmptyOrDamagedPdfIsRefusedAndLeftClosed() throws Exception {
        // empty.pdf has no bytes, and damaged.pdf is a PDF header followed by nothing usable.
        File empty = temp.newFile("empty.pdf");
        File damaged = new File(temp.getRoot(), "damaged.pdf");
        FileOutputStream out = new FileOutputStream(damaged);
        out.write("%PDF-1.4 cut off".getBytes());
        out.close();
        PdfPageSource source = new PdfPageSource();
        // Counts this process's open descriptors through the Linux path /proc/self/fd. Twenty
        // rounds of two checks would leave forty descriptors open if isValidPdf kept its files, so
        // a growth under 10 shows they are closed.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertFalse(source.isValidPdf(empty));
            assertFalse(source.isValidPdf(damaged));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
