/*
 * Starts the remote logger window on a free port with a level-and-message pattern. It then sends
 * one error event through a log4j SocketAppender on the loopback address and waits for that text
 * to appear in the window's text area. The static helpers find the window by title and its first
 * text area depth first.
 */
package at.draverel.esl.tools.logger;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.ServerSocket;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.net.SocketAppender;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window shows the events a log4j socket appender on this machine sends. It needs a display
 * (xvfb-run).
 */
public class RemoteLoggerGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testShowsSocketEvents() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago, for the
        // window to listen on.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new RemoteLoggerGUI(new String[] { "--port=" + port, "--path=" + folder.getRoot().getPath() + File.separator, "--pattern=%p %m%n" });
        Frame frame = findFrame("Examplecorp Remote Logger");
        JTextArea textArea = findTextArea(frame);

        SocketAppender appender = new SocketAppender("127.0.0.1", port);
        Logger sender = Logger.getLogger("RemoteLoggerGUITest.sender");
        sender.addAppender(appender);
        // With additivity off, the event goes only to the socket appender and not to the root
        // logger's appenders.
        sender.setAdditivity(false);
        // The AP_ID entry is in the MDC while sending and is removed in finally, so it does not
        // stay on this thread.
        MDC.put("AP_ID", "AP-1");
        try {
            sender.error("radio lost");
            // Up to 50 rounds of 100 ms, each followed by an empty invokeAndWait so text appended
            // on the event thread is visible.
            for (int i = 0; i < 50 && !textArea.getText().contains("radio lost"); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                    }
                });
            }
            // With the pattern %p %m%n the line reads level then message; trim drops the newline.
            Assert.assertEquals("ERROR radio lost", textArea.getText().trim());
        } finally {
            MDC.remove("AP_ID");
            appender.close();
            frame.dispose();
        }
    }

    static Frame findFrame(String title) {
        for (Frame frame : Frame.getFrames()) {
            if (title.equals(frame.getTitle()) && frame.isDisplayable()) {
                return frame;
            }
        }
        throw new AssertionError("No window " + title);
    }

    static JTextArea findTextArea(Container container) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof JTextArea) {
                return (JTextArea) component;
            }
            if (component instanceof Container) {
                JTextArea found = findTextArea((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
