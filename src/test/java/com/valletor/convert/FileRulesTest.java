/*
 * Pins down FileManager's index and scan rules and FileHelper's size, time, name and type rules,
 * using files made in a temporary folder. FileManager is a shared instance whose index is tied to
 * a version string. findFiles answers from that index until the version changes, rescans only a
 * directory passed as the current one, and returns matches newest first.
 */
package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.io.FileManager;
import com.valletor.convert.lib.io.FileManager.ExtensionFilter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes a file of the given length, creating parent directories, with a modification time
     * given in seconds.
     */
    private File file(String path, long length, long modified) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        // File times are in milliseconds, so the seconds are multiplied by 1000.
        f.setLastModified(modified * 1000);
        return f;
    }

    @Test
    public void findFilesUsesTheIndexUntilTheVersionChangesAndScansAMissedCurrentNewestFirst() throws Exception {
        // Only the mp4 files under a and a/c may be found. notes.txt fails the filter, and the
        // first result shows that directories starting with a dot or an underscore are skipped
        // along with their mp4 files.
        File older = file("root/a/old.mp4", 1, 1000), newer = file("root/a/c/new.mp4", 1, 2000);
        file("root/a/notes.txt", 1, 3000);
        file("root/.hidden/h.mp4", 1, 3000);
        file("root/_skip/s.mp4", 1, 3000);
        file("root/t/n.txt", 1, 3000);
        File root = older.getParentFile().getParentFile(), t = new File(root, "t");
        FileManager manager = FileManager.getInstance().setVersion("1");
        ExtensionFilter mp4 = new ExtensionFilter(new String[]{"mp4"});
        // Newest first: new.mp4 at 2000 s comes before old.mp4 at 1000 s.
        assertEquals(Arrays.asList(newer, older), manager.findFiles(root, mp4));

        File late = file("root/t/late.mp4", 1, 4000);
        // late.mp4 is newer than both but absent, because the index built under version 1 is
        // reused.
        assertEquals(Arrays.asList(newer, older), manager.findFiles(root, mp4));
        // Passing a as the current directory rescans it, which finds nothing new.
        assertEquals(Arrays.asList(newer, older), manager.findFiles(root, mp4, older.getParentFile()));
        // Passing t rescans it, and late.mp4 at 4000 s comes first.
        assertEquals(Arrays.asList(late, newer, older), manager.findFiles(root, mp4, t));
        // A new version drops the index and scans everything again.
        assertEquals(Arrays.asList(late, newer, older), manager.setVersion("2").findFiles(root, mp4));
    }

    @Test
    public void manyFilesSharingModificationTimesAreFoundNewestFirst() throws Exception {
        // A fixed seed gives repeatable times spread over three seconds, so many files tie.
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            file("many/dir/f" + i + ".mp4", 1, 1000 + random.nextInt(3));
        }
        // A version of its own keeps the shared instance from answering with another test's index.
        List<File> found = FileManager.getInstance().setVersion("many").findFiles(new File(tmp.getRoot(), "many"), new ExtensionFilter(new String[]{"mp4"}));
        assertEquals(200, found.size());
        for (int i = 1; i < found.size(); i++) {
            // Ties may come in any order, so only non-increasing times are required.
            assertTrue(found.get(i - 1).lastModified() >= found.get(i).lastModified());
        }
    }

    @Test
    public void extensionFilterMatchesSuffixesANullListAcceptsNoFileAndAnEmptyOneAll() {
        File mp4 = new File("a.mp4");
        ExtensionFilter filter = new ExtensionFilter(new String[]{"mp3", "mp4"});
        assertTrue(filter.accept(mp4));
        // Only a real extension matches: a.mp4.txt ends in txt, and amp4 has no dot before mp4.
        assertFalse(filter.accept(new File("a.mp4.txt")));
        assertFalse(filter.accept(new File("amp4")));
        // A null list rejects every file but still accepts a directory, here the temporary root.
        assertFalse(new ExtensionFilter(null).accept(mp4));
        assertTrue(new ExtensionFilter(null).accept(tmp.getRoot()));
        // An empty list accepts even a file with no extension.
        assertTrue(new ExtensionFilter(new String[]{}).accept(new File("README")));
    }

    @Test
    public void scanDirFilesCompletesWithTheDirectFilesAndDeletesEmptyOnes() throws Exception {
        File top = file("top.txt", 1, 1000), empty = file("empty.txt", 0, 1000);
        file(".dot", 1, 1000);
        file("sub/inner.txt", 1, 1000);
        // Only direct files count: sub/inner.txt sits in a subdirectory and .dot starts with a
        // dot. empty.txt is zero-length, so it is left out and deleted.
        assertEquals(Collections.singletonList(top),
                FileManager.getInstance().scanDirFiles(tmp.getRoot()).get(5, TimeUnit.SECONDS));
        assertFalse(empty.exists());
    }

    @Test
    public void sizesAreShownInTheLargestUnitReached() throws Exception {
        // Zero bytes give a bare 0, and sizes below 1024 use B.
        assertEquals("0", FileHelper.formatSize(file("0", 0, 1)));
        assertEquals("1023 B", FileHelper.formatSize(file("1023", 1023, 1)));
        assertEquals("1 KB", FileHelper.formatSize(file("1024", 1024, 1)));
        // 3000 bytes are 2.93 KB, shown as 3 KB.
        assertEquals("3 KB", FileHelper.formatSize(file("3000", 3000, 1)));
        assertEquals("1 MB", FileHelper.formatSize(file("1m", 1 << 20, 1)));
    }

    @Test
    public void mediaTimeTextIsReadBackAsWritten() {
        // Minutes and seconds take two digits each, while the milliseconds are not padded.
        assertEquals("01:23:250", FileHelper.formatMediaTime(83250));
        assertEquals(83250, FileHelper.parseMediaTime("01:23:250"));
        assertEquals(83005, FileHelper.parseMediaTime(FileHelper.formatMediaTime(83005)));
        // Without a milliseconds field the text is read as whole seconds.
        assertEquals(83000, FileHelper.parseMediaTime("01:23"));
        // Minutes are not carried into hours: 3723004 ms is 62 minutes, 3 s and 4 ms.
        assertEquals("62:03:4", FileHelper.formatMediaTime(3723004));
        assertEquals(3723004, FileHelper.parseMediaTime(FileHelper.formatMediaTime(3723004)));
    }

    @Test
    public void namesAreSplitAtTheLastDot() {
        File file = new File("/sdcard/a/b.tar.gz");
        // Split at the last dot, so b.tar.gz has name b.tar and extension gz.
        assertEquals("b.tar", FileHelper.name(file));
        assertEquals("gz", FileHelper.extension(file));
        assertEquals("/sdcard/a", FileHelper.dirname(file));
        assertEquals("README", FileHelper.name(new File("README")));
        // With no dot, both the name and the extension are the whole name.
        assertEquals("README", FileHelper.extension(new File("README")));
        // Over the limit of 10, the fifteen-character name keeps abcde and o around an ellipsis
        // and keeps its extension. A name within the limit is left whole.
        assertEquals("abcde...o.txt", FileHelper.shortname(new File("abcdefghijklmno.txt"), 10));
        assertEquals("short.txt", FileHelper.shortname(new File("short.txt"), 10));
    }

    @Test
    public void mimeTypesFallBackToTheExtensionTableAndClassifyTheFile() {
        // Extensions match regardless of case, and an unknown one falls back to text/plain.
        assertEquals("video/mp4", FileHelper.mimeType(new File("a.MP4")));
        assertEquals("text/plain", FileHelper.mimeType(new File("a.xyz")));
        assertEquals(FileHelper.TYPE_VIDEO, FileHelper.fileType(new File("a.mkv")));
        assertEquals(FileHelper.TYPE_AUDIO, FileHelper.fileType(new File("a.mp3")));
        assertEquals(FileHelper.TYPE_IMAGE, FileHelper.fileType(new File("a.png")));
        assertEquals(FileHelper.TYPE_DOCUMENT, FileHelper.fileType(new File("a.docx")));
        // txt is classed as unknown, not as a document.
        assertEquals(FileHelper.TYPE_UNKNOWN, FileHelper.fileType(new File("a.txt")));
    }
}
