/*
 * Receives serialized log4j logging events from one client socket on its own thread and writes
 * each one to a per-client log file under the configured path, and also to any extra appenders.
 * The run loop reads events until shutdown is requested or a read fails. The file is first named
 * after the peer's host name. Once an event carries an AP_ID MDC value, the file switches to that
 * name, and the contents of the host-named file are moved into it. The cleanup step closes the
 * stream, the socket and the file appender. It runs both when the loop ends and when another
 * thread calls shutdown, which is why it is synchronized.
 */
package at.draverel.toolkit.log;

import at.draverel.toolkit.Shutdownable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class RemoteLoggingListener extends Thread implements Shutdownable
{
    static ESLLogger logger = ESLLogger.getLogger(RemoteLoggingListener.class);
    /**
     * Volatile so that the run loop's condition sees a shutdown requested from another thread; a
     * loop blocked in readObject is instead ended by cleanup closing the stream.
     */
    private volatile boolean shutdownRequested = false;

    /**
     * The only class names the stream's resolveClass accepts; any other class makes
     * deserialization throw InvalidClassException, which run's catch turns into the end of the
     * connection.
     */
    private static final Set<String> LOGGING_EVENT_CLASSES = new HashSet<String>(Arrays.asList(
            "org.apache.log4j.spi.LoggingEvent",
            "org.apache.log4j.spi.ThrowableInformation",
            "org.apache.log4j.spi.LocationInfo",
            "org.apache.log4j.Level",
            "org.apache.log4j.Priority",
            "java.util.Hashtable",
            "java.lang.String",
            "[Ljava.lang.String;",
            "java.lang.Boolean",
            "java.lang.Character",
            "java.lang.Number",
            "java.lang.Byte",
            "java.lang.Short",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double"));

    private Socket socket;
    private FileAppender appender;
    private String pattern;
    private ObjectInputStream inputStream;
    private String path;
    /**
     * False while events go to the host-named file, so every event re-reads the AP_ID and closes
     * and recreates the appender; once true, the AP_ID file is kept for the rest of the connection
     * and later AP_ID values are ignored.
     */
    private boolean fileNameIsApId = false;
    /**
     * Each receives every event through doAppend in addition to the file appender; the short
     * constructor passes an empty list.
     */
    private List<Appender> appenders;
    /**
     * True from the start of run until cleanup; started, by contrast, stays true once run has
     * begun.
     */
    private boolean running = false;
    private boolean started = false;

    public RemoteLoggingListener(Socket socket, String pattern, String path) throws IOException
    {
        this(socket, pattern, path, new ArrayList<Appender>());
    }

    public RemoteLoggingListener(Socket socket, String pattern, String path, List<Appender> appenders) throws IOException
    {
        this.socket = socket;
        this.pattern = pattern;
        this.path = path;
        this.appenders = appenders;
        // Constructing an ObjectInputStream reads the stream header from the socket, so this
        // blocks until the client sends it and throws IOException if it cannot be read.
        inputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                // Checks by binary name, which is why the String array appears in its JVM form;
                // the root object may be any listed class, and one that is not a LoggingEvent
                // fails the cast below with an exception caught in run.
                if (!LOGGING_EVENT_CLASSES.contains(desc.getName()))
                {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in logging event stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public void run()
    {
        running = true;
        started = true;
        try
        {
            // Apart from the shutdown flag, the loop normally ends through an exception from
            // readObject, such as end of stream when the client disconnects or the stream closed
            // by cleanup.
            while (!shutdownRequested && inputStream != null && socket.isConnected())
            {
                LoggingEvent event = (LoggingEvent) inputStream.readObject();
                if (appender == null || !fileNameIsApId)
                {
                    String fileName = (String)event.getMDC("AP_ID");
                    if (fileName == null)
                    {
                        fileNameIsApId = false;
                        fileName = socket.getInetAddress().getHostName();
                    }
                    else
                    {
                        // Keeps only the last path component, so an AP_ID of "a/b/app1" writes to
                        // "app1.log" directly inside path.
                        fileName = new File(fileName).getName();
                        // move logs written under the host name into the log file named by the AP_ID
                        File oldLogFile = new File(path + socket.getInetAddress().getHostName() + ".log");
                        if (oldLogFile.exists())
                        {
                            // Reads the whole host-named file line by line, rewriting each line
                            // ending as the platform separator; closing the DataInputStream below
                            // also closes the underlying file stream.
                            FileInputStream fileInputStream = new FileInputStream(oldLogFile);
                            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream));
                            StringBuilder oldLogs = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null)
                            {
                                oldLogs.append(line);
                                oldLogs.append(System.getProperty("line.separator"));
                            }
                            dataInputStream.close();
                            File newLogFile = new File(path + fileName + ".log");
                            if (!newLogFile.exists())
                            {
                                newLogFile.createNewFile();
                            }
                            // Opened in append mode, so existing AP_ID logs are kept and the older
                            // host-name logs are added after them.
                            FileWriter outFile = new FileWriter(newLogFile, true);
                            PrintWriter outWriter = new PrintWriter(outFile);
                            outWriter.append(oldLogs.toString());
                            outWriter.close();
                            // Failures to delete are ignored, so the old file may remain and be
                            // merged again by a later connection from the same host.
                            FileUtils.deleteQuietly(oldLogFile);
                        }
                        fileNameIsApId = true;
                    }
                    // Path is concatenated without a separator, so it must end with one: path
                    // "logs/" and host "pc1" give "logs/pc1.log".
                    PatternLayout layout = new PatternLayout(pattern);
                    if (appender != null)
                    {
                        // Closes the previous appender before replacing it so its file handle is
                        // released.
                        appender.close();
                    }
                    appender = new FileAppender(layout, path + fileName + ".log");
                }
                append(event);
            }
        }
        catch (Exception exc)
        {
            // Any failure, including a normal disconnect or a rejected class, ends here with this
            // warning; the exception itself is not logged.
            logger.warn("Could not receive logging event");
        }
        finally
        {
            cleanup();
        }
    }

    /**
     * Can run twice, once from shutdown and once from run's finally; closing a socket that is
     * already closed has no effect.
     */
    private synchronized void cleanup()
    {
        running = false;
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException exc)
            {
                logger.logExceptionIfDebugEnabled(exc);
                logger.warn("Error closing inputstream");
            }
        }
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException exc)
            {
                logger.logExceptionIfDebugEnabled(exc);
                logger.warn("Error closing socket");
            }
        }
        if (appender != null)
        {
            appender.close();
        }
    }

    /**
     * The file appender is driven through append, which bypasses the threshold and filter checks
     * that the doAppend calls on the extra appenders apply.
     */
    private void append(LoggingEvent event)
    {
        if (appender != null)
        {
            appender.append(event);
        }
        if (appenders != null)
        {
            for (Appender otherAppender : appenders)
            {
                otherAppender.doAppend(event);
            }
        }
    }

    @Override
    public void shutdown()
    {
        // The flag is set before closing so that, when the blocked read fails, the loop sees a
        // requested shutdown.
        shutdownRequested = true;
        cleanup();
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean isStarted()
    {
        return started;
    }
}
