package at.draverel.esl.accesspoint.controller;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.commons.io.IOUtils;

/**
 * Adapter for Apache Commons Daemon plus a Windows service entry point. windowsService runs the
 * controller's main with the given arguments. The Daemon callbacks only print and record their
 * arguments, and stop ends the JVM.
 */
public class AccessPointControllerServiceStarter implements Daemon {

    public static void windowsService(String[] args) {
        System.out.println("start windows");
        System.out.println(args);
        AccessPointController.main(args);
    }

    @Override
    public void init(DaemonContext context) throws DaemonInitException, Exception {
        try (FileOutputStream out = new FileOutputStream("test.txt")) {
            // Writes each daemon argument on its own line to test.txt in the working directory,
            // overwriting the file; try-with-resources closes the stream.
            IOUtils.writeLines(Arrays.asList(context.getArguments()), "\n", out);
        }
        System.out.println("init");
        System.out.println(context.getArguments());
    }

    @Override
    public void start() throws Exception {
        System.out.println("start");
    }

    @Override
    public void stop() throws Exception {
        System.out.println("stop");
        // Ends the JVM with status 0, which runs every registered shutdown hook.
        System.exit(0);
    }

    @Override
    public void destroy() {

    }
}
