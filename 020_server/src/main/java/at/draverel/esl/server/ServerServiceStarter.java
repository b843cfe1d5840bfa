/*
 * Lets a service wrapper run the server: the Daemon lifecycle methods do nothing, windowsService
 * hands its arguments to Server.main, and stop ends the JVM.
 */
package at.draverel.esl.server;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;

public class ServerServiceStarter implements Daemon {

    @Override
    public void destroy() {
    }

    @Override
    public void init(DaemonContext arg0) throws DaemonInitException, Exception {
    }

    @Override
    public void start() throws Exception {
    }

    @Override
    public void stop() throws Exception {
    }

    // Windows service specific method
    public static void windowsService(String[] args) {
        // Startup failures end the process with exit code 1 inside Server.main.
        Server.main(args);
    }

    // Windows service specific method
    public static void stop(String[] args) {
        System.exit(0);
    }
}
