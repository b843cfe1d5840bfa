package at.draverel.toolkit.ftp;

import at.draverel.esl.toolkit.file.FileDeleter;
import at.draverel.toolkit.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * An abstract implementation of the {@link Connection} interface
 * 
 */
public abstract class AbstractConnection implements Connection {

    /**
     * Writes a {@link javax.xml.bind.Marshaller} object to the output stream
     * 
     * If the content should be zipped, the {@code String filename} is used in
     * the zip archive
     * 
     * @param outputStream
     *            the output stream (from the ftp client)
     * @param filename
     *            the name of the written file
     * @param marshaller
     *            the marshaller to write
     * @param jaxbObject
     *            the object to be written
     * @param zipBeforeUpload
     *            write the content zipped
     * 
     * @throws JAXBException
     *             when a object marshal error occurs
     * @throws IOException
     *             when an error occurs during writing
     */
    protected void write(OutputStream outputStream, final String filename, final Marshaller marshaller, final Object jaxbObject, final boolean zipBeforeUpload)
            throws JAXBException, IOException {
        // When zipping, the stream holds one entry named after filename, while the remote name
        // from getFilename carries an extra ".zip".
        if (zipBeforeUpload) {
            ZipArchiveOutputStream zipArchiveOutputStream = null;
            try {
                zipArchiveOutputStream = new ZipArchiveOutputStream(outputStream);
                ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(filename);
                zipArchiveOutputStream.putArchiveEntry(zipArchiveEntry);
                marshaller.marshal(jaxbObject, zipArchiveOutputStream);
                // The entry must be closed before finish(), which writes the zip central
                // directory; without finish the archive cannot be opened.
                zipArchiveOutputStream.closeArchiveEntry();
                zipArchiveOutputStream.finish();
            }
            finally {
                // Closing the zip stream also closes the passed output stream, so the caller's
                // later close finds it already closed.
                StreamUtils.close(zipArchiveOutputStream);
            }
        } else {
            // Unzipped, the output stream stays open; the caller closes it to end the transfer.
            marshaller.marshal(jaxbObject, outputStream);
        }
    }

    /**
     * Writes an input stream to the output stream
     * 
     * If the content should be zipped, the {@code String filename} is used in
     * the zip archive
     * 
     * @param outputStream
     *            the output stream (from the ftp client)
     * @param filename
     *            the name of the written file
     * @param inputStream
     *            the input stream to be written
     * @param zipBeforeUpload
     *            write the content zipped
     * 
     * @throws IOException
     *             when an error occurs during writing
     */
    protected void write(OutputStream outputStream, final String filename, final InputStream inputStream, final boolean zipBeforeUpload)
            throws IOException {
        if (zipBeforeUpload) {
            ZipArchiveOutputStream zipArchiveOutputStream = null;
            try {
                zipArchiveOutputStream = new ZipArchiveOutputStream(outputStream);
                ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(filename);
                zipArchiveOutputStream.putArchiveEntry(zipArchiveEntry);
                // The input stream is read to its end but not closed here; the caller owns it.
                IOUtils.copy(inputStream, zipArchiveOutputStream);
                zipArchiveOutputStream.closeArchiveEntry();
                zipArchiveOutputStream.finish();
            }
            finally {
                StreamUtils.close(zipArchiveOutputStream);
            }
        } else {
            // The stream is not wrapped here, so the caller must close outputStream to end the
            // transfer.
            IOUtils.copy(inputStream, outputStream);
        }
    }

    /**
     * Writes an input stream to the output stream
     * 
     * @param inputStream
     *            the input stream (from the ftp client)
     * @param outputStream
     *            the output stream to be written at
     * @param unzip
     *            extract the content before writing
     * 
     * @throws IOException
     *             when an error occurs during writing
     */
    protected void read(InputStream inputStream, final OutputStream outputStream, final boolean unzip) throws IOException {
        if (unzip) {
            ZipArchiveInputStream zipArchiveInputStream = null;
            try {
                zipArchiveInputStream = new ZipArchiveInputStream(inputStream);
                // Only the first entry is read; further entries in the archive are ignored and the
                // entry name is not used.
                zipArchiveInputStream.getNextZipEntry();
                IOUtils.copy(zipArchiveInputStream, outputStream);
            }
            finally {
                // When unzipping, closing the zip stream also closes the given input stream; the
                // plain branch leaves it open.
                StreamUtils.close(zipArchiveInputStream);
            }
        } else {
            IOUtils.copy(inputStream, outputStream);
        }
    }

    /**
     * Reads the first entry of a zipped input stream into memory
     * 
     * @param inputStream
     *            the input stream (from the ftp client)
     * @return the unzipped input stream
     * 
     * @throws IOException
     *             when an error occurs during reading
     */
    protected InputStream unwrapZipStream(final InputStream inputStream) throws IOException {
        ZipArchiveInputStream zipArchiveInputStream = null;
        try {
            zipArchiveInputStream = new ZipArchiveInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole first entry is buffered in memory, so its size is bounded by the heap.
            zipArchiveInputStream.getNextZipEntry();
            IOUtils.copy(zipArchiveInputStream, byteArrayOutputStream);
            // The returned stream no longer depends on the network stream, which is closed in the
            // finally block below.
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }
        finally {
            StreamUtils.close(zipArchiveInputStream);
        }
    }

    /**
     * Delete a file after it is successfully written
     * 
     * @param file
     *            the written file
     * @param deleteFile
     *            delete the file
     */
    protected void deleteLocalFile(final File file, final boolean deleteFile) {
        if (deleteFile) {
            FileDeleter.deleteFile(file);
        }
    }

    /**
     * Creates a valid filename for the corresponding file
     * 
     * @param file
     *            the file
     * @param zipBeforeUpload
     *            when true the extension .zip is added to the filename
     * @return the corresponding filename
     */
    protected String getFilename(final File file, final boolean zipBeforeUpload) {
        return getFilename(file.getName(), zipBeforeUpload);
    }

    /**
     * Creates a valid filename for the corresponding filename
     * 
     * @param filename
     *            filename to be converted
     * @param zipBeforeUpload
     *            when true the extension .zip is added to the filename
     * @return the corresponding filename
     */
    protected String getFilename(final String filename, final boolean zipBeforeUpload) {
        // Example: "orders.xml" becomes "orders.xml.zip"; the import methods strip it again with
        // FilenameUtils.removeExtension.
        return zipBeforeUpload ? String.format("%s.zip", filename) : filename;
    }

}
