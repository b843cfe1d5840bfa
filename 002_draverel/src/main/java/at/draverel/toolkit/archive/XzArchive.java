/*
 * Compresses and decompresses single streams in xz format with the XZ for Java library, using
 * LZMA2 settings fixed when the instance is built. The options field is shared by every write, and
 * the file-based methods open a FileInputStream and delegate to the stream-based ones. Errors are
 * logged, not thrown, and a failed write deletes the output file. Reading closes the compressed
 * input stream, but writing leaves the caller's input stream open.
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

import org.apache.commons.io.IOUtils;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.UnsupportedOptionsException;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

public class XzArchive implements Archive {

    static ESLLogger logger = ESLLogger.getLogger(XzArchive.class);

    private static final int COMPRESSION_LEVEL = 0;
    private static final int COMPRESSION_MODE = 1;
    private static final int DICTIONARY_SIZE = 4096;
    private static final String FILE_EXTENSION = "xz";

    private final LZMA2Options options;

    /**
     * Uses preset 0 together with the mode and dictionary size held in the class constants.
     */
    public XzArchive() {
        this(COMPRESSION_LEVEL, COMPRESSION_MODE, DICTIONARY_SIZE);
    }

    /**
     * setPreset replaces all option values, so it must run before setMode and setDictSize, which
     * then override parts of the preset. If any setter rejects its value, the remaining setters
     * are skipped, the options keep what was applied so far, and the logged message names the
     * level.
     */
    public XzArchive(int compressionLevel, int compressionMode, int dictionarySize) {
        options = new LZMA2Options();
        try {
            options.setPreset(compressionLevel);
            options.setMode(compressionMode);
            options.setDictSize(dictionarySize);
        } catch (UnsupportedOptionsException ex) {
            logger.error(String.format("Compression level %d not supported", compressionLevel));
            logger.logExceptionIfDebugEnabled(ex);
        }
    }

    @Override
    public void writeStreamToArchive(InputStream inputStream, File outputFile) {
        OutputStream outputStream = null;
        XZOutputStream xzOutputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            // The shared options are read for every archive written; finish() then writes the xz
            // stream footer before the finally block closes both streams.
            xzOutputStream = new XZOutputStream(outputStream, options);
            IOUtils.copy(inputStream, xzOutputStream);
            xzOutputStream.finish();
        } catch (Exception ex) {
            // A partly written file is removed so no truncated archive is left behind.
            if (outputFile != null && outputFile.exists()) {
                FileDeleter.deleteFile(outputFile);
            }
            logger.error("Could not write compressed stream to file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(xzOutputStream);
            StreamUtils.close(outputStream);
        }
    }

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

    /**
     * Decompresses the whole input into outputStream, which stays open; the caller's compressed
     * stream and its wrapper are both closed, even on failure.
     */
    @Override
    public void readStreamFromArchive(InputStream inputStream, OutputStream outputStream) {
        XZInputStream xzInputStream = null;
        try {
            xzInputStream = new XZInputStream(inputStream);
            IOUtils.copy(xzInputStream, outputStream);
        } catch (Exception ex) {
            logger.error("Could not read compressed file");
            logger.logExceptionIfDebugEnabled(ex);
        } finally {
            StreamUtils.close(xzInputStream);
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Only failure to open inputFile is caught here; compression errors are handled in
     * writeStreamToArchive, which leaves this stream for the finally block to close.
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
     * Returns null for every input; neither argument is read.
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
