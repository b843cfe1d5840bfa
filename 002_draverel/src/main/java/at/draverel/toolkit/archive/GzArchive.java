/*
 * Compresses and decompresses single streams in gzip format with Commons Compress, writing to or
 * reading from files. The file-based methods open a FileInputStream and delegate to the
 * stream-based ones, so the actual copying happens in two methods. Failures are logged and
 * swallowed rather than thrown: a failed write deletes the output file, and a failed read can
 * leave the output stream partly written. getFileContent returns null.
 */
package at.draverel.toolkit.archive;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;

public class GzArchive implements Archive {

    static ESLLogger logger = ESLLogger.getLogger(GzArchive.class);

    private static final String FILE_EXTENSION = "gz";

    /**
     * finish() writes the gzip trailer before the finally block closes the wrappers, outer to
     * inner. The caller's input stream is closed here too, so it cannot be reused afterwards.
     */
    @Override
    public void writeStreamToArchive(InputStream inputStream, File outputFile) {
        OutputStream outputStream = null;
        GzipCompressorOutputStream gzOutputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            gzOutputStream = new GzipCompressorOutputStream(outputStream);
            IOUtils.copy(inputStream, gzOutputStream);
            gzOutputStream.finish();
        } catch (Exception ex) {
            // A partly written file is removed so no truncated archive is left behind; the null
            // check covers a failure caused by a null target.
            if (outputFile != null && outputFile.exists()) {
                FileDeleter.deleteFile(outputFile);
            }
            logger.error("Could not write compressed stream to file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(gzOutputStream);
            StreamUtils.close(outputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Only a missing or unreadable file is caught here; decompression errors are caught and logged
     * inside the stream-based overload, which also closes the stream opened here.
     */
    @Override
    public void readStreamFromArchive(File inputFile, OutputStream outputStream) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            readStreamFromArchive(inputStream, outputStream);
        } catch (FileNotFoundException ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    @Override
    public void readStreamFromArchive(InputStream inputStream, OutputStream outputStream) {
        GzipCompressorInputStream gzInputStream = null;
        try {
            gzInputStream = new GzipCompressorInputStream(inputStream);
            IOUtils.copy(gzInputStream, outputStream);
        } catch (Exception ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(gzInputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Compression errors are handled inside writeStreamToArchive, which also closes this input
     * stream; only failure to open inputFile reaches this catch.
     */
    @Override
    public void writeFileToArchive(File inputFile, File outputFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            writeStreamToArchive(inputStream, outputFile);
        } catch (FileNotFoundException ex) {
            logger.error("Could not write compressed stream to file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(inputStream);
        }

    }

    /**
     * Returns null for every input; neither argument is read and the stream is not closed.
     */
    @Override
    public ByteArrayOutputStream getFileContent(InputStream inputStream, String fileName) {
        return null;
    }

    @Override
    public String getExtension() {
        return FILE_EXTENSION;
    }

}
