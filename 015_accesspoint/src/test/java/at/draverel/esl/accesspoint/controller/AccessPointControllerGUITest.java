/*
 * Starts the controller with a configuration file as main does, finds its window by title and
 * works it only through clicks on toolbar buttons, confirm dialogs and file choosers. It checks
 * table rows, the web-port column and files in a temporary folder. Clicks that open a modal dialog
 * go through invokeLater, because they block the event thread until answered, and the test then
 * polls for the dialog. Other steps use invokeAndWait so they have run before the next check.
 * Without a display the test is skipped, not failed.
 */
package at.draverel.esl.accesspoint.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The controller's window, started as AccessPointController.main starts it; needs a display
 * (xvfb-run).
 */
public class AccessPointControllerGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anAccessPointAddedInTheWindowGetsAWebPortNoOtherRowHas() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The path is relative, so it is read from the working directory.
        AccessPointController.main(new String[] {"--config", "config/accesspoint-controller.xml"});
        Window frame = window("Labelworks Access Point Controller");
        // The toolbar's first component is the add button; remove is its third.
        final AbstractButton add = (AbstractButton) find(frame, JToolBar.class).get(0).getComponent(0);
        addEntry(add);
        JTable table = find(frame, JTable.class).get(0);
        // One row is added to the two loaded, and all three web ports differ.
        Assert.assertEquals(3, table.getModel().getRowCount());
        Assert.assertEquals(3, webPorts(table).size());

        // Yes to saving the changes, then Cancel in the file chooser, stops the load; Save as to a
        // name without extension asks before it overwrites that name's xml file.
        SwingUtilities.invokeLater(button(frame, "Load Configuration..")::doClick);
        SwingUtilities.invokeAndWait(button(window("Select an Option"), "Yes")::doClick);
        SwingUtilities.invokeAndWait(find(window("Save"), JFileChooser.class).get(0)::cancelSelection);
        Assert.assertFalse(showing("Open"));
        // existing.xml starts empty. Choosing the name without extension leads to the confirm
        // dialog, and No keeps the file's length at 0.
        File existing = folder.newFile("existing.xml");
        SwingUtilities.invokeLater(button(frame, "Save as..")::doClick);
        final JFileChooser saveChooser = find(window("Save"), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            saveChooser.setSelectedFile(new File(folder.getRoot(), "existing"));
            saveChooser.approveSelection();
        });
        SwingUtilities.invokeAndWait(button(window("Select an Option"), "No")::doClick);
        Assert.assertEquals(0, existing.length());

        // A file that fails to load is not the one Save writes to; a loaded file's ports are the
        // only ones taken; a removed row leaves the table.
        File loaded = folder.newFile("one.xml");
        // One entry, so after loading the table has a single row.
        Files.write(loaded.toPath(), Arrays.asList("<AccessPointControllerConfigurations>",
                "<AccessPointControllerConfiguration id=\"9002\" address=\"127.0.0.3\" port=\"7353\"/>",
                "</AccessPointControllerConfigurations>"), StandardCharsets.UTF_8);
        File broken = folder.newFile("broken.xml");
        Files.write(broken.toPath(), Arrays.asList("not a configuration"), StandardCharsets.UTF_8);
        load(frame, loaded);
        // Loading broken.xml right after one.xml shows a parse error.
        load(frame, broken);
        Window error = window("Could not parse configuration file");
        final AbstractButton errorOk = find(error, AbstractButton.class).get(0);
        SwingUtilities.invokeAndWait(errorOk::doClick);
        // Save writes to the file last loaded successfully, so broken.xml stays as written.
        SwingUtilities.invokeAndWait(button(frame, "Save")::doClick);
        Assert.assertEquals(Arrays.asList("not a configuration"), Files.readAllLines(broken.toPath(), StandardCharsets.UTF_8));

        addEntry(add);
        // Rows from before the load hold no web port any more, so the loaded row and the new one
        // hold 8080 and 8081 between them.
        Assert.assertEquals(new HashSet<Object>(Arrays.asList(8080, 8081)), webPorts(table));

        final AbstractButton remove = (AbstractButton) find(frame, JToolBar.class).get(0).getComponent(2);
        // The selection is set on the event thread, as Swing needs, before remove is clicked.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        SwingUtilities.invokeAndWait(remove::doClick);
        // Two rows, less the removed one.
        Assert.assertEquals(1, table.getRowCount());

        // Yes to saving the changes, and a save that fails, stops the load.
        Assert.assertTrue(loaded.delete() && loaded.mkdir());
        SwingUtilities.invokeLater(button(frame, "Load Configuration..")::doClick);
        SwingUtilities.invokeAndWait(button(window("Select an Option"), "Yes")::doClick);
        // The save error's first button closes it; no Open chooser may follow.
        SwingUtilities.invokeAndWait(find(window("Could not save configuration"), AbstractButton.class).get(0)::doClick);
        Assert.assertFalse(showing("Open"));
        // Disposing the frame closes the window the test opened.
        frame.dispose();
    }

    /**
     * Adds the access point 9003 at 127.0.0.2 in the Add Configuration dialog.
     */
    private static void addEntry(AbstractButton add) throws Exception {
        // Clicked through invokeLater since the dialog is modal. The fields are taken in component
        // order as id, address and port, and the first button is taken as OK.
        SwingUtilities.invokeLater(add::doClick);
        Window dialog = window("Add Configuration");
        final List<JTextComponent> fields = find(dialog, JTextComponent.class);
        final AbstractButton ok = find(dialog, AbstractButton.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("9003");
            fields.get(1).setText("127.0.0.2");
            fields.get(2).setText("7355");
            ok.doClick();
        });
    }

    /**
     * Column 2 is read as the web port; a set drops equal values, so its size counts distinct
     * ports.
     */
    private static Set<Object> webPorts(JTable table) {
        Set<Object> webPorts = new HashSet<Object>();
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            webPorts.add(table.getModel().getValueAt(row, 2));
        }
        return webPorts;
    }

    /**
     * Loads a file with the Load button, answering No to saving the rows added before.
     */
    private static void load(Window frame, final File file) throws Exception {
        // No to saving goes straight to the Open chooser.
        SwingUtilities.invokeLater(button(frame, "Load Configuration..")::doClick);
        SwingUtilities.invokeAndWait(button(window("Select an Option"), "No")::doClick);
        final JFileChooser chooser = find(window("Open"), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Matches the exact text of any button anywhere in the window; if none matches, the test
     * fails.
     */
    private static AbstractButton button(Window window, String text) {
        for (AbstractButton button : find(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError(text + " not found");
    }

    /**
     * Whether a window with that title shows once the events queued so far have run.
     */
    private static boolean showing(String title) throws Exception {
        // An empty task run through invokeAndWait lets every event queued before it run first.
        SwingUtilities.invokeAndWait(() -> { });
        return shownWindow(title) != null;
    }

    private static Window window(String title) throws Exception {
        // 100 tries 200 ms apart give a window about 20 seconds to appear.
        for (int i = 0; i < 100; i++) {
            Window window = shownWindow(title);
            if (window != null) {
                return window;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(title + " not shown");
    }

    private static Window shownWindow(String title) {
        for (Window window : Window.getWindows()) {
            // Only frames and dialogs have their titles compared, and the window must also be
            // showing.
            if (window.isShowing() && (window instanceof Frame && title.equals(((Frame) window).getTitle())
                    || window instanceof Dialog && title.equals(((Dialog) window).getTitle()))) {
                return window;
            }
        }
        return null;
    }

    /**
     * Searches depth first in component order. A match is not searched further, so components of
     * the same type nested inside it are not found.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
