package at.draverel.toolkit;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes the stream, reader, writer or channel if it is not null; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException exc) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }
}
