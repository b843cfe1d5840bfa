package at.draverel.toolkit.http;

import at.draverel.toolkit.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;

public class MultipartFileParser {

    public File writeFileFromStream(HttpEntity body, String toBasepath) throws IllegalStateException, IOException {
        return writeFileFromStream(body, null, toBasepath);
    }


    /**
     * Parses a file from multi part entity stream and writes it to the given output
     * stream. The given output stream is closed after the file has been written.
     * If no file could be parsed, <code>null</code> will be returned
     *
     * @return filename or <code>null</code> if no file could be parsed
     */
    public String writeFileFromStream(HttpEntity body, OutputStream outputStream) throws IllegalStateException, IOException {
        final File file = writeFileFromStream(body, outputStream, null);
        return file != null ? file.getName() : null;
    }

    @SuppressWarnings("resource")
    private File writeFileFromStream(HttpEntity body, OutputStream outputStream, String toBasepath) throws IllegalStateException, IOException {
        File file = null;

        String contentType = body.getContentType().getValue();
        final int boundaryIndex = contentType.indexOf("boundary=");
        byte[] boundary = StringUtils.substringBefore(contentType.substring(boundaryIndex + 9), ";").getBytes();


        MultipartStream multipartStream = new MultipartStream(body.getContent(), boundary);
        boolean nextPart = multipartStream.skipPreamble();

        while(nextPart) {

            String[] headers = multipartStream.readHeaders().split(";");

            String filename = null;
            for(String header : headers) {
                if(header.contains("filename")) {
                    filename = header.split("[=|\"]")[2];
                }
            }

            if(filename != null) {
                OutputStream data = null;
                try {
                    if(outputStream == null) {
                        // only the last path element of the sent name is used
                        file = new File(toBasepath + "/" + new File(filename).getName());
                        data = new FileOutputStream(file);
                    } else {
                        file = new File(filename);
                        data = outputStream;
                    }

                    multipartStream.readBodyData(data);

                    nextPart = multipartStream.readBoundary();
                } finally {
                    StreamUtils.close(data);
                }
            } else {
                // skip parts without a file
                multipartStream.discardBodyData();
                nextPart = multipartStream.readBoundary();
            }
        }

        return file;
    }
}
