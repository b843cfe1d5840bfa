/*
 * Starts a RemoteLogServer from command-line options and can mirror its output to a stream. The
 * constructor parses port, layout pattern and log path, builds the appender list, registers a
 * shutdown hook for the server and then starts it, so a constructed instance is already running.
 * changeLogLevel adjusts the threshold of the writer appenders in that list, and shutdown stops
 * the server directly.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.ShutdownableShutdownHook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.apache.log4j.Appender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.WriterAppender;

public class RemoteLogger {

    private static final int DEFAULT_LOGGING_PORT = 5005;
    private static final String DEFAULT_PATTERN = "[%d][%t][%X{ADDRESS}][%X{application}][%p %c{1}]: %m%n";
    private static final String DEFAULT_LOG_FILE_PATH = "";

    /**
     * An InitializationException from setup prints its stack trace and exits with status 1.
     */
    public static void main(String[] args) {
        try {
            new RemoteLogger(args);
        } catch (InitializationException exc) {
            exc.printStackTrace();
            System.exit(1);
        }
    }

    private final RemoteLogServer remoteLogServer;
    private List<Appender> appenders;

    public RemoteLogger(String[] arguments, OutputStream outputStream) throws InitializationException {
        OptionParser parser = new OptionParser();
        OptionSpec<Integer> optionPort = parser.accepts("port", "Port").withOptionalArg().ofType(Integer.class);
        OptionSpec<String> optionPattern = parser.accepts("pattern", "Logging Layout Pattern").withOptionalArg().ofType(String.class);
        OptionSpec<String> optionPath = parser.accepts("path", "Path for log files").withOptionalArg().ofType(String.class);

        OptionSet options = parser.parse(arguments);

        // The port falls back to DEFAULT_LOGGING_PORT, 5005, when the option is absent or given
        // without a value.
        int port = options.valueOf(optionPort) != null ? options.valueOf(optionPort) : DEFAULT_LOGGING_PORT;
        String pattern = options.has(optionPattern) ? options.valueOf(optionPattern) : DEFAULT_PATTERN;
        String path = options.has(optionPath) ? options.valueOf(optionPath) : DEFAULT_LOG_FILE_PATH;

        appenders = new ArrayList<>();
        // Without a stream, the list stays empty and the server receives no extra appender from
        // here.
        if (outputStream != null) {
            appenders.add(new WriterAppender(new PatternLayout(pattern), outputStream));
        }

        remoteLogServer = new RemoteLogServer(port, pattern, path, appenders);
        // The hook is registered before start, so the server already has a shutdown path on JVM
        // exit once it runs.
        Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(remoteLogServer));
        remoteLogServer.start();
    }

    public RemoteLogger(String[] arguments) throws InitializationException {
        this(arguments, null);
    }

    /**
     * Priority.toPriority maps the name to a level and falls back to DEBUG for unknown names; only
     * WriterAppender entries in the list are changed.
     */
    public void changeLogLevel(String logLevel) {
        Priority priority = Priority.toPriority(logLevel);
        for (Appender appender : appenders) {
            if (appender instanceof WriterAppender) {
                WriterAppender writerAppender = (WriterAppender) appender;
                writerAppender.setThreshold(priority);
            }
        }
    }

    public void shutdown() {
        remoteLogServer.shutdown();
    }

}
