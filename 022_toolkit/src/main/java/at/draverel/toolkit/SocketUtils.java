/*
 * Closes a socket and discards any IOException from the close, so callers need no try block.
 */
package at.draverel.toolkit;

import java.io.IOException;
import java.net.Socket;

public class SocketUtils {

    public static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
            // ignore
        }
    }

}
