/*
 * Opens the system serial debug window by constructing it and picks the displayable frame with its
 * title. It checks that the frame's first text area starts with the default serial line and also
 * holds a serial line and the system info. The frame is disposed afterwards.
 */
package at.draverel.esl.tools.systemserial;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JTextArea;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

/**
 * The window shows the system serial of each interface and the system info. It needs a display
 * (xvfb-run).
 */
public class SystemSerialDebugTest {

    @Test
    public void testShowsSerialAndSystemInfo() throws Exception {
        // Skipped rather than failed where no display is available.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        new SystemSerialDebug();
        Frame frame = null;
        for (Frame candidate : Frame.getFrames()) {
            if ("SystemSerialDebug".equals(candidate.getTitle()) && candidate.isDisplayable()) {
                frame = candidate;
            }
        }
        try {
            String text = findTextArea(frame).getText();
            // The text itself is the assertion message, so a failure shows what the window
            // printed.
            Assert.assertTrue(text, text.startsWith("Default system serial:"));
            Assert.assertTrue(text, text.contains("System serial: "));
            Assert.assertTrue(text, text.contains("System info:"));
        } finally {
            frame.dispose();
        }
    }

    /**
     * Depth-first search that returns the first text area found, or null.
     */
    private JTextArea findTextArea(Container container) {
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
