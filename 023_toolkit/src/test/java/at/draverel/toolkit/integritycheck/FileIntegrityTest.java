/*
 * Takes a CRC32 checksum of a temporary file and validates the unchanged file against it. Then it
 * rewrites the file and validates again with the same handler. The handler keeps its state across
 * results: after one failed result, isFailed stays true through finished, and the printed text
 * names both the failure and the overall verdict.
 */
package at.draverel.toolkit.integritycheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A checksum taken at generation validates the unchanged file; a changed file fails the
 * validation.
 */
public class FileIntegrityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testChangedFileFails() throws Exception {
        File file = folder.newFile("a.jar");
        FileUtils.writeStringToFile(file, "content", "UTF-8");
        // Recorded once, from "content", and reused for both validations.
        String checksum = new Crc32FileIntegrityEntry(file).getChecksum();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends printed lines on to the byte buffer without an explicit flush, so out
        // holds the text when it is read.
        PrintStreamResultHandler handler = new PrintStreamResultHandler(new PrintStream(out, true));
        handler.handleResult(FileIntegrityResult.validate(new Crc32FileIntegrityEntry(file), checksum));
        Assert.assertFalse(handler.isFailed());

        // Different bytes give a different CRC32 here, so the second result is invalid.
        FileUtils.writeStringToFile(file, "changed", "UTF-8");
        handler.handleResult(FileIntegrityResult.validate(new Crc32FileIntegrityEntry(file), checksum));
        handler.finished();
        Assert.assertTrue(handler.isFailed());
        Assert.assertTrue(out.toString().contains("CHECKSUM_INVALID"));
        Assert.assertTrue(out.toString().contains("Validation FAILED"));
    }
}
