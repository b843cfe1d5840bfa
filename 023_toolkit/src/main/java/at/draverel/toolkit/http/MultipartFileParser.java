/*
 * Reads a multipart upload from an HttpEntity with MultipartStream and writes each part that names
 * a file into toBasepath under that file's base name. It returns the last file written. It returns
 * null if no part had a filename or if a filename fails the extension check. Parts without a
 * filename are drained and skipped.
 */
package at.draverel.toolkit.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.http.HttpEntity;

/**
 * File parser for multipart HTTP uploads. Returns the last
 * uploaded file.
 *
 */
public class MultipartFileParser {

    public MultipartFileParser() {
    }

    public File writeFileFromStream(HttpEntity body, String toBasepath, String fileExtension) throws IllegalStateException, IOException {
        File file = null;

        final String contentType = body.getContentType().getValue();
        // The boundary is everything after "boundary=", 9 characters, e.g. "multipart/form-data;
        // boundary=XyZ" gives "XyZ".
        int boundaryIndex = contentType.indexOf("boundary=");
        byte[] boundary = contentType.substring(boundaryIndex + 9).getBytes();

        MultipartStream multipartStream = new MultipartStream(body.getContent(), boundary);

        boolean nextPart = multipartStream.skipPreamble();
        while (nextPart) {
            // A part's header block is split at ';', so the filename attribute becomes one
            // segment.
            String[] headers = multipartStream.readHeaders().split(";");
            String filename = null;
            for (String header : headers) {
                if (header.contains("filename")) {
                    // Splitting at '=', '|' or '"' puts the name at index 2, e.g. `
                    // filename="a.png"` gives " filename", "", "a.png", ….
                    filename = header.split("[=|\"]")[2];
                }
            }

            if (filename != null) {
                if (fileExtension != null && fileExtension.length() > 0) {
                    // The filename is lower-cased before the suffix test; a mismatch ends parsing
                    // at once with null, even if an earlier part was already written to disk.
                    if (!filename.toLowerCase().endsWith(fileExtension)) {
                        return null;
                    }
                }
                // strip any directory part sent by the client
                file = new File(toBasepath + "/" + new File(filename).getName());
                FileOutputStream data = new FileOutputStream(file);
                try {
                    // Copies this part's body into the file; the finally block closes the file
                    // even if reading fails.
                    multipartStream.readBodyData(data);
                } finally {
                    data.close();
                }
                // readBoundary returns false after the closing boundary, which ends the loop.
                nextPart = multipartStream.readBoundary();
            } else {
                // A part without a filename must still be consumed so the stream reaches the next
                // boundary.
                multipartStream.discardBodyData();
                nextPart = multipartStream.readBoundary();
            }
        }

        return file;
    }
}
