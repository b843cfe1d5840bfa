package at.draverel.toolkit.exec;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteResultHandler;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;

/**
 * Provides static helpers over Apache Commons Exec. Sync and async share one path, and a null
 * result handler selects blocking execution.
 */
public class ProcessLauncher {

    /**
     * Launch a system process
     *
     * @param pathToExecutable     path to executable (can reference executable on global PATH)
     * @param workingDirectory     directory from where the process is launch
     * @param executeWatchdog      the watchdog to use to execute the command
     * @param executeResultHandler the handler notified when the process ends
     * @param args                 list of args
     * @throws IOException any error from the error stream of the process or the input stream of the process if
     *                     an input stream has been specified with
     *                     {@link Executor#setStreamHandler(org.apache.commons.exec.ExecuteStreamHandler)}.
     */
    public static void launchSystemProcessAsync(final String pathToExecutable, final String workingDirectory,
                                                final ExecuteWatchdog executeWatchdog,
                                                final ExecuteResultHandler executeResultHandler,
                                                final String... args) throws IOException {
        launchSystemProcessInternal(pathToExecutable, workingDirectory, executeWatchdog, executeResultHandler, args);
    }
    /**
     * Launch a system process
     *
     * @param pathToExecutable path to executable (can reference executable on global PATH)
     * @param workingDirectory directory from where the process is launch
     * @param args             list of args
     * @return exitValue the exit value of the process
     * @throws IOException any error from the error stream of the process or the input stream of the process if
     *                     an input stream has been specified with
     *                     {@link Executor#setStreamHandler(org.apache.commons.exec.ExecuteStreamHandler)}.
     */
    public static int launchSystemProcessSync(final String pathToExecutable, final String workingDirectory,
                                               final String... args) throws IOException {
        // With a null watchdog and handler, the process runs under a watchdog with no timeout and
        // this call blocks until it exits.
        return launchSystemProcessInternal(pathToExecutable, workingDirectory, null, null, args);
    }

    /**
     * Launch a system process
     *
     * @param pathToExecutable     path to executable (can reference executable on global PATH)
     * @param workingDirectory     directory from where the process is launch
     * @param executeWatchdog      the watchdog to use to execute the command
     * @param executeResultHandler the handler for asynchronous execution, or null for synchronous execution
     * @param args                 list of args
     * @return exitValue the exit value of the process, or 0 when launched asynchronously
     * @throws IOException any error from the error stream of the process or the input stream of the process if
     *                     an input stream has been specified with
     *                     {@link Executor#setStreamHandler(org.apache.commons.exec.ExecuteStreamHandler)}.
     */
    private static int launchSystemProcessInternal(final String pathToExecutable, final String workingDirectory,
                                                   final ExecuteWatchdog executeWatchdog,
                                                   final ExecuteResultHandler executeResultHandler,
                                                   final String... args) throws IOException {

        CommandLine cmdLine = new CommandLine(pathToExecutable);
        for (String arg : args) {
            // Each element stays a single argument even if it contains spaces.
            cmdLine.addArgument(arg, true); // handle quoting
        }

        Executor executor = new DefaultExecutor();
        // Only exit code 0 counts as success. Any other code makes the blocking execute throw
        // ExecuteException, an IOException; in async mode it reaches the result handler as a
        // failure.
        executor.setExitValue(0);
        // new File(null) throws NullPointerException, so a working directory is required.
        executor.setWorkingDirectory(new File(workingDirectory));

        final ExecuteWatchdog watchDog;
        if (null == executeWatchdog) {
            // Without a supplied watchdog, the process is never killed for running too long.
            watchDog = new ExecuteWatchdog(ExecuteWatchdog.INFINITE_TIMEOUT);
        } else {
            watchDog = executeWatchdog;
        }
        executor.setWatchdog(watchDog);

        if (null == executeResultHandler) {
            // Blocks until the process ends and returns its exit value.
            return executor.execute(cmdLine);
        }

        // Returns as soon as the process starts. The 0 below is not the exit value, which arrives
        // through the handler.
        executor.execute(cmdLine, executeResultHandler);
        return 0;
    }


}
