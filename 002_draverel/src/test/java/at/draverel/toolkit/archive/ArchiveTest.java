/*
 * Tests for the archive helpers. One test packs two files into a tar and a zip, unpacks both into
 * fresh folders and compares the contents; it also reads one tar entry by name straight from the
 * stream. The other test builds a tar by hand with an entry named "../evil.txt" and checks that
 * unpacking leaves no such file beside the target folder. Each test works only inside the per-test
 * temporary folder.
 */
package at.draverel.toolkit.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files packed into tar and zip archives come back unchanged, also one by name; an entry that
 * points outside the target folder is not written.
 */
public class ArchiveTest {

    /**
     * JUnit creates a new temporary root before each test and deletes it afterwards, so files from
     * one test never reach the other.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testRoundTrip() throws Exception {
        File a = folder.newFile("a.txt");
        File b = folder.newFile("b.xml");
        FileUtils.writeStringToFile(a, "first", "UTF-8");
        FileUtils.writeStringToFile(b, "<second/>", "UTF-8");

        // The archive sits in the temporary root, not among the packed files, so it is never
        // packed into itself.
        File tar = new File(folder.getRoot(), "files.tar");
        TarArchive.tarFiles(Arrays.asList(a, b), tar);
        File untarred = folder.newFolder("untarred");
        // The tar is unpacked into a folder of its own, so the read below can only find b.xml if
        // extraction wrote it there.
        TarArchive.untarFiles(tar, untarred);
        Assert.assertEquals("<second/>", FileUtils.readFileToString(new File(untarred, "b.xml"), "UTF-8"));
        try (InputStream in = new FileInputStream(tar)) {
            // Reads a.txt by entry name from the tar stream without extracting, and decodes the
            // returned bytes as UTF-8 to compare with "first".
            Assert.assertEquals("first", new TarArchive().getFileContent(in, "a.txt").toString("UTF-8"));
        }

        File zip = new File(folder.getRoot(), "files.zip");
        ZipArchive.zipFiles(Arrays.asList(a, b), zip);
        File unzipped = folder.newFolder("unzipped");
        // Same check for zip, this time on a.txt, so each format is read back by at least one
        // file.
        ZipArchive.unzipFiles(zip, unzipped);
        Assert.assertEquals("first", FileUtils.readFileToString(new File(unzipped, "a.txt"), "UTF-8"));
    }

    @Test
    public void testEntryOutsideTargetIsNotWritten() throws Exception {
        File tar = new File(folder.getRoot(), "evil.tar");
        // The tar is written directly with commons-compress, because the archive helper itself
        // would not produce an entry whose name leaves the target folder.
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            TarArchiveEntry entry = new TarArchiveEntry("../evil.txt");
            // The declared size must match the one byte written below; commons-compress refuses to
            // close an entry that received fewer bytes than its size.
            entry.setSize(1);
            out.putArchiveEntry(entry);
            out.write('x');
            out.closeArchiveEntry();
        }
        File target = folder.newFolder("target");
        TarArchive.untarFiles(tar, target);
        // "../evil.txt" resolved against the target folder would land in the temporary root, so
        // that is where the file must be absent.
        Assert.assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }
}
