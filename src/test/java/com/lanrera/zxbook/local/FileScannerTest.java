/*
 * Exercises FileScanner's directory walk over a temporary tree. Files of 30 KiB named .txt or
 * .epub are offered as books, in any case of the extension. Small files, log-named files, other
 * types and the file under iReader are left out. The walk also stops before files nested too deep.
 */
package com.lanrera.zxbook.local;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Local import's scan: which files on a volume are offered as books. */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a zero-filled file of the given size, creating its folders; only the name, location
     * and size matter to the scan.
     */
    private File file(String path, int size) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void scanFindsBooksAndSkipsSmallLogAndOtherFiles() throws IOException {
        // 30 KiB passes, while short.txt's 1 KiB does not. The upper-case EPUB is still found, so
        // the extension match ignores case.
        File txt = file("books/novel.txt", 30 * 1024);
        File epub = file("books/deep/story.EPUB", 30 * 1024);
        file("books/short.txt", 1024);
        file("books/app_log.txt", 30 * 1024);
        file("books/photo.jpg", 30 * 1024);
        file("iReader/other.txt", 30 * 1024);

        List<String> found = new ArrayList<>();
        FileScanner scanner = new FileScanner();
        // The start depth is the root's own path depth, so the depth limit counts from the
        // temporary folder rather than from the file system root.
        scanner.scanDirectory(folder.getRoot().getPath(), found, scanner.countPathDepth(folder.getRoot().getPath()));

        // Both lists are sorted because the walk's order follows directory listing order.
        Collections.sort(found);
        List<String> expected = new ArrayList<>();
        expected.add(txt.getAbsolutePath());
        expected.add(epub.getAbsolutePath());
        Collections.sort(expected);
        assertEquals(expected, found);
    }

    @Test
    public void scanStopsTenLevelsBelowTheRoot() throws IOException {
        // Builds /d0/.../d9/; the leading slash still resolves under the root through File(parent,
        // child).
        StringBuilder deep = new StringBuilder("/");
        for (int i = 0; i < 10; i++) {
            deep.append("d").append(i).append('/');
        }
        file(deep + "deep.txt", 30 * 1024);
        File shallow = file("d0/d1/shallow.txt", 30 * 1024);

        List<String> found = new ArrayList<>();
        FileScanner scanner = new FileScanner();
        scanner.scanDirectory(folder.getRoot().getPath(), found, 0);

        // deep.txt, under ten nested folders, is not reached; shallow.txt, under two, is.
        assertEquals(Collections.singletonList(shallow.getAbsolutePath()), found);
    }
}
