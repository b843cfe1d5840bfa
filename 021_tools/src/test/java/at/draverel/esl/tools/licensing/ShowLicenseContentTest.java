/*
 * Starts the licence viewer through its main method, finds its frame by title, opens the file
 * chooser from the first item of the first menu and approves a small XML licence file written to a
 * temporary folder. After the event queue has drained, no dialog may be showing and the frame's
 * tree must have no rows. The helpers search component trees depth first and give the event thread
 * time to catch up.
 */
package at.draverel.esl.tools.licensing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A licence file opened from the File menu is read, and then refused: without the maker's public
 * key no licence reader starts, so nothing is shown. It needs a display (xvfb-run).
 */
public class ShowLicenseContentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testLicenceFileIsRefusedWithoutKey() throws Exception {
        // Skipped rather than failed where no display is available.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File licence = folder.newFile("shop.licence");
        FileUtils.writeStringToFile(licence, "<labelLicence><licenceKey>AAAA</licenceKey><comment>shop</comment></labelLicence>", "UTF-8");
        ShowLicenseContent.main(new String[0]);
        JFrame frame = null;
        // The last displayable frame with that title is kept; disposed frames from earlier runs
        // are not displayable and are passed over.
        for (Frame candidate : Frame.getFrames()) {
            if ("Show License Content".equals(candidate.getTitle()) && candidate.isDisplayable()) {
                frame = (JFrame) candidate;
            }
        }
        try {
            final JFrame shown = frame;
            // Posted with invokeLater, not invokeAndWait, so the test thread stays free to look
            // for the dialog the click opens.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    shown.getJMenuBar().getMenu(0).getItem(0).doClick();
                }
            });
            JFileChooser chooser = null;
            // Polls up to 50 times at 100 ms, about five seconds, for a showing dialog that holds
            // a file chooser.
            for (int i = 0; i < 50 && chooser == null; i++) {
                Thread.sleep(100);
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        chooser = find(JFileChooser.class, window);
                    }
                }
            }
            final JFileChooser shownChooser = chooser;
            // the chooser is Swing's: it is driven on the event thread, where it lays itself out
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    shownChooser.setSelectedFiles(new File[] { licence });
                    shownChooser.approveSelection();
                }
            });
            // Gives the read of the chosen file time to finish and any dialog it raises time to
            // show before the checks run.
            flushEvents();
            for (Window window : Window.getWindows()) {
                // "No valid license found" would mean the file was not read at all.
                Assert.assertFalse(window instanceof JDialog && window.isShowing());
            }
            // An empty tree means no licence content was shown.
            Assert.assertEquals(0, find(JTree.class, frame).getRowCount());
        } finally {
            frame.dispose();
        }
    }

    private void flushEvents() throws Exception {
        // Three rounds of a 200 ms sleep followed by an empty invokeAndWait, which returns only
        // after the events queued before it have run.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Depth-first search that returns the first component of the given type, or null when there is
     * none.
     */
    private <T> T find(Class<T> type, Container container) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find(type, (Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
