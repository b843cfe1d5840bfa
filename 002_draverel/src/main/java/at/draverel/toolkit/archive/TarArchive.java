/*
 * Builds and unpacks tar archives with Commons Compress through static helpers, and implements the
 * entry-aware Archive methods on top of them. tarFiles and untarFiles do the file work,
 * writeFileToArchive wraps one file into a list for tarFiles, and getFileContent scans a tar
 * stream for one entry. Copying and parent-directory creation come from inherited AbstractArchive
 * helpers. Extraction passes every entry name through checkEntryName before a file is created for
 * it, and exceptions are logged rather than thrown.
 */
package at.draverel.toolkit.archive;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.IOUtils;

public class TarArchive extends AbstractArchive {

    static ESLLogger logger = ESLLogger.getLogger(TarArchive.class);

    private static final String FILE_EXTENSION = "tar";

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
     * Each file becomes one entry named by its base name only, so directory structure is flattened
     * and two files with the same name give two entries with that name. A null or empty collection
     * returns before the output file is created.
     */
    public static void tarFiles(Collection<File> inputFiles, File outputFile) {
        if (inputFiles == null || inputFiles.isEmpty()) {
            return;
        }
        OutputStream outputStream = null;
        TarArchiveOutputStream tarArchiveOutputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            tarArchiveOutputStream = new TarArchiveOutputStream(outputStream);
            // POSIX mode stores names longer than the classic 100-character header field in PAX
            // extended headers instead of failing on them.
            tarArchiveOutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (File file : inputFiles) {
                TarArchiveEntry entry = new TarArchiveEntry(file.getName());
                // Tar headers carry the size before the data, so the length is read up front; the
                // bytes copied afterwards must match it.
                entry.setSize(file.length());
                tarArchiveOutputStream.putArchiveEntry(entry);
                copyFileToOutputStream(file, tarArchiveOutputStream);
                tarArchiveOutputStream.closeArchiveEntry();
            }
            tarArchiveOutputStream.finish();
        } catch (IOException ex) {
            // Any IOException, including one while copying a later file, deletes the partial
            // archive.
            if (outputFile != null && outputFile.exists()) {
                FileDeleter.deleteFile(outputFile);
            }
            logger.error("Could not create tar archive");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(tarArchiveOutputStream);
            StreamUtils.close(outputStream);
        }
    }

    /**
     * Reads entries in stream order and writes each below outputDirectory; the first rejected name
     * or I/O error ends the loop, and files already extracted stay on disk.
     */
    public static void untarFiles(File inputFile, File outputDirectory) {
        InputStream inputStream = null;
        TarArchiveInputStream tarArchiveInputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            tarArchiveInputStream = new TarArchiveInputStream(inputStream);
            TarArchiveEntry entry = null;
            while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
                checkEntryName(outputDirectory, entry.getName());
                File outputFile = newFileMakeParentDirs(outputDirectory, entry.getName());
                copyInputStreamToFile(tarArchiveInputStream, outputFile);
            }
        } catch (Exception ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(tarArchiveInputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Both paths are canonicalized, resolving .. and symbolic links, before comparing.
     * Path.startsWith matches whole name elements: with directory /out, entry ../etc/x resolves to
     * /etc/x and is rejected, and ../out2/x resolves to /out2/x and is rejected too, although the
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
        // Arrays.asList gives a one-element list, so the archive holds a single entry named after
        // inputFile.
        tarFiles(Arrays.asList(inputFile), outputFile);
    }

    /**
     * Returns the first entry whose name equals fileName exactly; the tar stream limits reads to
     * the current entry, so only that entry's bytes are copied. Returns null when no entry matches
     * or reading fails, and the caller's stream is not closed.
     */
    @Override
    public ByteArrayOutputStream getFileContent(InputStream inputStream, String fileName) {
        TarArchiveInputStream tarArchiveInputStream = null;
        try {
            tarArchiveInputStream = new TarArchiveInputStream(inputStream);
            TarArchiveEntry entry = null;
            while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
                if (entry.getName().equals(fileName)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    IOUtils.copy(tarArchiveInputStream, outputStream);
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
