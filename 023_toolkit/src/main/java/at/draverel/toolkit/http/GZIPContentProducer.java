/*
 * Wraps another content producer so that its output is gzip-compressed on the way to the stream.
 */
package at.draverel.toolkit.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ContentProducer;

public class GZIPContentProducer implements ContentProducer {
    private ContentProducer childContentProducer;

    public GZIPContentProducer(ContentProducer childContentProducer) {
        this.childContentProducer = childContentProducer;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);

        childContentProducer.writeTo(gzipOutputStream);
        // finish writes the gzip trailer without closing the underlying stream, which stays with
        // the caller.
        gzipOutputStream.finish();
    }
}
