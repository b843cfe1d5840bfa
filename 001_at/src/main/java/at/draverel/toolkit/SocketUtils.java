/*
 * Closes a socket and swallows any IOException, so cleanup code can call it without handling the
 * exception.
 */
package at.draverel.toolkit;

import java.io.IOException;
import java.net.Socket;

public class SocketUtils {

    public static void close(final Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

}
