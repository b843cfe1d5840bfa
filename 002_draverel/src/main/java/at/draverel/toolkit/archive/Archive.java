/*
 * Declares one contract for compressing a stream or file into a file, decompressing a file or
 * stream into an output stream, extracting a named entry's bytes and naming the format's
 * extension.
 */
package at.draverel.toolkit.archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface Archive {

    void writeStreamToArchive(InputStream inputStream, File outputFile);

    void readStreamFromArchive(File inputFile, OutputStream outputStream);

    void readStreamFromArchive(InputStream inputStream, OutputStream outputStream);

    void writeFileToArchive(File inputFile, File outputFile);

    ByteArrayOutputStream getFileContent(InputStream inputStream, String fileName);

    String getExtension();

}
