/*
 * Creates and extracts zip archives with Commons Compress through static helpers, and implements
 * the entry-aware Archive methods on top of them. zipFiles writes base-named entries into one
 * file, unzipFiles reads entries through ZipFile's central directory and writes them below a
 * target directory, and getFileContent streams through an input to find one entry. Extraction
 * checks each name with checkEntryName first and uses inherited AbstractArchive helpers for
 * copying and parent-directory creation. Exceptions are logged, not thrown.
 */
package at.draverel.toolkit.archive;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public class ZipArchive extends AbstractArchive {

    static ESLLogger logger = ESLLogger.getLogger(ZipArchive.class);

    private static final String FILE_EXTENSION = "zip";

    @Override
    public void writeStreamToArchive(InputStream inputStream, File outputFile) {
    }

    @Override
    public void readStreamFromArchive(File inputFile, OutputStream outputStream) {
    }

    @Override
    public void readStreamFromArchive(InputStream inputStream, OutputStream outputStream) {
    }

    /**
     * Entries are named by each file's base name only, so paths are flattened and equal names
     * repeat. A null or empty collection returns before any file is created. Writing straight to a
     * File lets the stream seek back and patch sizes into the local headers after the data.
     */
    public static void zipFiles(Collection<File> inputFiles, File outputFile) {
        if (inputFiles == null || inputFiles.isEmpty()) {
            return;
        }
        ZipArchiveOutputStream zipArchiveOutputStream = null;
        try {
            zipArchiveOutputStream = new ZipArchiveOutputStream(outputFile);
            for (File file : inputFiles) {
                ZipArchiveEntry entry = new ZipArchiveEntry(file.getName());
                entry.setSize(file.length());
                zipArchiveOutputStream.putArchiveEntry(entry);
                copyFileToOutputStream(file, zipArchiveOutputStream);
                zipArchiveOutputStream.closeArchiveEntry();
            }
            zipArchiveOutputStream.finish();
        } catch (Exception ex) {
            // Any failure, including one while copying a later file, deletes the partial archive.
            if (outputFile != null && outputFile.exists()) {
                FileDeleter.deleteFile(outputFile);
            }
            logger.error("Could not create zip archive");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(zipArchiveOutputStream);
        }
    }

    /**
     * ZipFile enumerates entries from the central directory and opens one stream per entry. The
     * first rejected name or error stops extraction and leaves earlier files in place, while
     * closeQuietly releases the file either way.
     */
    public static void unzipFiles(File inputFile, File outputDirectory) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(inputFile);
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                checkEntryName(outputDirectory, entry.getName());
                File outputFile = newFileMakeParentDirs(outputDirectory, entry.getName());
                copyInputStreamToFile(zipFile.getInputStream(entry), outputFile);
            }
        } catch (Exception ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            ZipFile.closeQuietly(zipFile);
        }
    }

    /**
     * Canonical paths resolve .. and links before Path.startsWith compares whole name elements:
     * with directory /out, entry ../out2/x resolves to /out2/x and is rejected, even though the
     * string /out2 begins with /out.
     */
    private static void checkEntryName(File outputDirectory, String entryName) throws IOException {
        File directory = outputDirectory.getCanonicalFile();
        File target = new File(directory, entryName).getCanonicalFile();
        if (!target.toPath().startsWith(directory.toPath())) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
    }

    @Override
    public void writeFileToArchive(File inputFile, File outputFile) {
        // Wraps inputFile in a one-element list, giving an archive with a single entry named after
        // it.
        zipFiles(Arrays.asList(inputFile), outputFile);
    }

    /**
     * Reads local headers in stream order and returns the first entry whose name equals fileName
     * exactly, copying only that entry's data. Returns null when nothing matches or reading fails;
     * the caller's stream is not closed.
     */
    @Override
    public ByteArrayOutputStream getFileContent(InputStream inputStream, String fileName) {
        ZipArchiveInputStream zipArchiveInputStream = null;
        try {
            zipArchiveInputStream = new ZipArchiveInputStream(inputStream);
            ZipArchiveEntry entry = null;
            while ((entry = zipArchiveInputStream.getNextZipEntry()) != null) {
                if (entry.getName().equals(fileName)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    IOUtils.copy(zipArchiveInputStream, outputStream);
                    return outputStream;
                }
            }
        } catch (Exception ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        }
        return null;
    }

    @Override
    public String getExtension() {
        return FILE_EXTENSION;
    }

}
