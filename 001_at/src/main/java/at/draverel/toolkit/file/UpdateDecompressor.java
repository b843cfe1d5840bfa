/*
 * Extracts entries from gzip-compressed tar archives, either to disk or as a single file's bytes.
 * untargz gunzips the whole archive into a sibling .tar file, then walks its entries and writes
 * matches under the output directory through unpackEntries, which rejects entries that resolve
 * outside that directory; the temporary .tar is removed in a finally block. untargzFile picks one
 * of two helpers that gunzip through GzArchive into a temp file or a byte buffer, then ask
 * TarArchive for one entry's content. Failures are logged and reported as false or null instead of
 * being thrown.
 */
package at.draverel.toolkit.file;

import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.archive.GzArchive;
import at.draverel.toolkit.archive.TarArchive;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class UpdateDecompressor {

    static ESLLogger logger = ESLLogger.getLogger(UpdateDecompressor.class);

    /**
     * Returns true only when a named entry was found and unpacked; with a null name every entry is
     * unpacked, the loop runs to the end and the result is false. Any exception is logged and
     * gives false.
     */
    public static boolean untargz(File archive, File outputDir, String fileToBeDecompressed) {
        FileInputStream zipInputStream;
        File zipFile;

        String splittedArchivePath = archive.getAbsolutePath();
        // Extensions are stripped one at a time, so "update.tar.gz" becomes "update" before ".tar"
        // is added. The test looks only at the extension at the end of the path.
        while (splittedArchivePath.endsWith(".tar") || splittedArchivePath.endsWith(".gz")
                || splittedArchivePath.endsWith(".tgz")) {
            splittedArchivePath = splittedArchivePath.substring(0, splittedArchivePath.lastIndexOf("."));
        }
        splittedArchivePath += ".tar";

        TarArchiveInputStream tarInputStream = null;
        try {
            // The gunzipped tar is fully written and closed before it is reopened from disk for
            // entry reading.
            try (FileInputStream archiveInputStream = new FileInputStream(archive);
                 GzipCompressorInputStream inputStream = new GzipCompressorInputStream(archiveInputStream);
                 FileOutputStream fileOutputStream = new FileOutputStream(new File(splittedArchivePath))) {
                IOUtils.copy(inputStream, fileOutputStream);

                inputStream.close();
                fileOutputStream.close();
            }

            zipInputStream = new FileInputStream(splittedArchivePath);
            tarInputStream = new TarArchiveInputStream(zipInputStream);

            TarArchiveEntry entry = tarInputStream.getNextTarEntry();

            while (null != entry) {
                // The name is compared exactly, so it must match the entry name as it is stored in
                // the archive.
                if (null == fileToBeDecompressed || fileToBeDecompressed.equals(entry.getName())) {
                    logger.info("Unpacking file: %s", fileToBeDecompressed);
                    unpackEntries(tarInputStream, entry, outputDir);
                    if (null != fileToBeDecompressed) {
                        if (entry.isDirectory()) {
                            // Children of a named directory are read from the rest of the stream.
                            TarArchiveEntry child = tarInputStream.getNextTarEntry();
                            while (null != child) {
                                if (child.getName().startsWith(entry.getName())) {
                                    unpackEntries(tarInputStream, child, outputDir);
                                }
                                child = tarInputStream.getNextTarEntry();
                            }
                        }
                        // Close streams and clear objects
                        StreamUtils.close(tarInputStream);
                        // Delete extracted TMP file
                        FileUtils.deleteQuietly(new File(splittedArchivePath));
                        return true;
                    }
                }
                entry = tarInputStream.getNextTarEntry();
            }
            // Reached when no entry matched the name, or after every entry was unpacked for a null
            // name.
            return false;
        } catch (Exception exc) {
            logger.warn("Error unpacking file: %s", fileToBeDecompressed);
            logger.logException(exc);
            return false;
        } finally {
            // Removes the temporary .tar on every path, including a failure partway through
            // extraction.
            zipFile = new File(splittedArchivePath);
            if (zipFile.exists()) {
                FileUtils.deleteQuietly(zipFile);
            }
            if (null != tarInputStream) {
                StreamUtils.close(tarInputStream);
            }
        }
    }

    /**
     * Both strategies return null when the entry is absent or unpacking fails.
     */
    public static InputStream untargzFile(File archive, String fileToBeDecompressed, boolean decompressInMemory) {
        if (decompressInMemory) {
            return untargzFileInMemory(archive, fileToBeDecompressed);
        } else {
            return untargzFileWithTempFile(archive, fileToBeDecompressed);
        }
    }

    public static InputStream untargzFileWithTempFile(File archive, String fileToBeDecompressed) {
        FileOutputStream gzOutputStream = null;
        InputStream gzInputStream = null;
        // Example: update.tar.gz gets update.tar.gz.tmp in the same directory, so that directory
        // must be writable.
        File tempTarFile = new File(archive.getParentFile(), archive.getName() + ".tmp");
        try {
            gzOutputStream = new FileOutputStream(tempTarFile);
            new GzArchive().readStreamFromArchive(archive, gzOutputStream);

            gzInputStream = new FileInputStream(tempTarFile);
            ByteArrayOutputStream fileContent = new TarArchive().getFileContent(gzInputStream, fileToBeDecompressed);
            // The content is copied into a byte array, so the returned stream stays usable after
            // finally deletes the temp file.
            return null != fileContent ? new ByteArrayInputStream(fileContent.toByteArray()) : null;

        } catch (Exception exc) {
            logger.warn("Error unpacking file: %s", fileToBeDecompressed);
            logger.logException(exc);
        } finally {
            StreamUtils.close(gzOutputStream);
            StreamUtils.close(gzInputStream);
            FileUtils.deleteQuietly(tempTarFile);
        }
        return null;
    }

    public static InputStream untargzFileInMemory(File archive, String fileToBeDecompressed) {
        ByteArrayOutputStream gzOutputStream = null;
        InputStream gzInputStream = null;
        try {
            gzOutputStream = new ByteArrayOutputStream();
            new GzArchive().readStreamFromArchive(archive, gzOutputStream);

            // The whole decompressed tar is held in memory, once in the buffer and once as the
            // copied array.
            gzInputStream = new ByteArrayInputStream(gzOutputStream.toByteArray());
            ByteArrayOutputStream fileContent = new TarArchive().getFileContent(gzInputStream, fileToBeDecompressed);
            return null != fileContent ? new ByteArrayInputStream(fileContent.toByteArray()) : null;

        } catch (Exception exc) {
            logger.warn("Error unpacking file: %s", fileToBeDecompressed);
            logger.logException(exc);
        } finally {
            StreamUtils.close(gzOutputStream);
            StreamUtils.close(gzInputStream);
        }
        return null;
    }

    /**
     * Writes the entry below outputDir; directories are created and their entries unpacked recursively.
     */
    private static void unpackEntries(final TarArchiveInputStream tarInputStream, final TarArchiveEntry entry,
                                      final File outputDir) throws IOException {

        // refuse entries that would end up outside of the output directory
        String outputDirPath = outputDir.getCanonicalPath();
        // Example: with outputDir /out, entry "../etc/x" resolves to /etc/x, which neither equals
        // /out nor starts with "/out/", so an IOException is thrown. Checking for the separator
        // suffix stops a sibling such as /out2/x from passing.
        String targetPath = new File(outputDir, entry.getName()).getCanonicalPath();
        if (!targetPath.equals(outputDirPath) && !targetPath.startsWith(outputDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " + entry.getName());
        }

        if (entry.isDirectory()) {
            new File(outputDir, entry.getName()).mkdirs();
            File subDir = new File(outputDir, entry.getName());
            for (TarArchiveEntry directoryEntry : entry.getDirectoryEntries()) {
                // Each child is resolved against the subdirectory, so the path check runs again
                // one level down.
                unpackEntries(tarInputStream, directoryEntry, subDir);
            }
            return;
        }

        File outputFile = new File(outputDir, entry.getName());

        // Parent directories are created here because a file entry may appear without, or before,
        // its directory entry.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            // The buffer is sized from the entry header and filled from the tar stream, which
            // serves only the current entry's bytes.
            byte[] content = new byte[(int) entry.getSize()];
            IOUtils.readFully(tarInputStream, content);

            if (content.length > 0) {
                IOUtils.copy(new ByteArrayInputStream(content), outputStream);
            }

        } finally {
            // Closing in finally releases the output file even when reading the entry fails.
            outputStream.close();
        }
    }
}
