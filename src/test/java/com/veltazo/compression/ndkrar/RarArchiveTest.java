/*
 * Builds small comic RAR files with RarTestFiles in a temporary folder and checks RarArchive
 * against them. One test sorts the headers and extracts entries both to a file and to bytes. The
 * other reads an entry that was written damaged. Each test opens the archive before it reads
 * headers and closes it at the end.
 */
package com.veltazo.compression.ndkrar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.veltazo.compression.RarTestFiles;
import com.veltazo.file.FileHeaderNameComparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RarArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The pages go in the order page10, page2, page1, which LinkedHashMap keeps, so a sorted
     * result cannot come from the write order. Each page holds "image " plus its name, which the
     * extraction asserts compare against. The damaged flag goes to RarTestFiles and also picks the
     * file name.
     */
    private File book(boolean damaged) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String name : new String[]{"page10.jpg", "page2.jpg", "page1.jpg"}) {
            entries.put(name, ("image " + name).getBytes(StandardCharsets.UTF_8));
        }
        return RarTestFiles.write(tmp.newFile(damaged ? "bad.cbr" : "book.cbr"), entries, damaged);
    }

    @Test
    public void entriesListInNaturalOrderAndExtractToFileAndBytes() throws Exception {
        RarArchive archive = new RarArchive(book(false));
        archive.open();
        ArrayList<FileHeaderN> headers = archive.getFileHeaders();
        // FileHeaderNameComparator orders numbers by value: page1, page2, page10. Plain string
        // order would give page1, page10, page2.
        Collections.sort(headers, new FileHeaderNameComparator());
        String[] names = new String[headers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = headers.get(i).getFileNameAuto();
        }
        assertArrayEquals(new String[]{"page1.jpg", "page2.jpg", "page10.jpg"}, names);
        assertFalse(headers.get(0).isEncrypted());

        File out = new File(tmp.getRoot(), "page2.jpg");
        // After the sort, index 1 is page2.jpg and index 2 is page10.jpg.
        archive.extractTo(headers.get(1), out);
        assertEquals("image page2.jpg", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals("image page10.jpg", new String(archive.extractBytes(headers.get(2)), StandardCharsets.UTF_8));
        archive.close();
    }

    @Test
    public void aDamagedEntryGivesBadDataAndIsMarked() throws Exception {
        RarArchive archive = new RarArchive(book(true));
        archive.open();
        FileHeaderN damaged = null;
        for (FileHeaderN header : archive.getFileHeaders()) {
            if (header.getFileNameAuto().equals("page10.jpg")) {
                damaged = header;
            }
        }
        // The damaged entry is expected to give null from extractBytes instead of its contents.
        assertNull(archive.extractBytes(damaged));
        File out = new File(tmp.getRoot(), "page10.jpg");
        archive.extractFile(damaged, out.getPath(), true);
        // File.lastModified returns 0 when the file does not exist, so this holds whether
        // extraction left no file or a file with an unset time.
        assertEquals(0, out.lastModified());
        // The latest toast must carry the text that getErrorMessage gives for code 12.
        assertEquals(archive.getErrorMessage(org.robolectric.RuntimeEnvironment.getApplication(), 12),
                ShadowToast.getTextOfLatestToast());
        archive.close();
    }
}
