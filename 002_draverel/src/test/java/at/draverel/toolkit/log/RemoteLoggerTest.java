/*
 * Tests the remote logger end to end over a real socket. A RemoteLogger listens on a free port and
 * writes to an in-memory stream and to files in a temporary folder. A log4j SocketAppender sends
 * one WARN event carrying AP_ID "AP-7" in the MDC. The test polls until the text arrives, then
 * checks both the stream and AP-7.log. The finally block clears the MDC and closes the appender
 * and the logger so no thread or socket outlives the test.
 */
package at.draverel.toolkit.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.net.SocketAppender;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Events of a log4j socket appender reach the remote logger's stream and the log file named after
 * the access point id.
 */
public class RemoteLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testReceivesSocketEvents() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed at once, so the
        // port is released before RemoteLogger binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The trailing separator matters because the log file path is formed by appending
        // "AP-7.log" directly to this string.
        String path = folder.getRoot().getPath() + File.separator;
        // With the pattern "%p %m%n", the WARN event below is written as "WARN battery low" plus a
        // line break, which the assertions remove with trim.
        RemoteLogger remoteLogger = new RemoteLogger(new String[] { "--port=" + port, "--path=" + path, "--pattern=%p %m%n" }, output);

        SocketAppender appender = new SocketAppender("127.0.0.1", port);
        Logger sender = Logger.getLogger("RemoteLoggerTest.sender");
        sender.addAppender(appender);
        // Without this, the event would also go to any appenders on the root logger.
        sender.setAdditivity(false);
        // The MDC value travels with the serialized event, and the receiving side names the log
        // file after it.
        MDC.put("AP_ID", "AP-7");
        try {
            sender.warn("battery low");
            File logFile = new File(path + "AP-7.log");
            // Delivery is asynchronous, so the test waits at most 50 × 100 ms = 5 s, stopping as
            // soon as the text shows up in the stream.
            for (int i = 0; i < 50 && !output.toString().contains("battery low"); i++) {
                Thread.sleep(100);
            }
            Assert.assertEquals("WARN battery low", output.toString().trim());
            // The file is read only after the stream shows the event, so this assertion depends on
            // the file being written no later than the stream.
            Assert.assertEquals("WARN battery low", FileUtils.readFileToString(logFile, "UTF-8").trim());
        } finally {
            MDC.remove("AP_ID");
            appender.close();
            // Shutting down last stops the receiver only after the sending side is closed.
            remoteLogger.shutdown();
        }
    }
}
