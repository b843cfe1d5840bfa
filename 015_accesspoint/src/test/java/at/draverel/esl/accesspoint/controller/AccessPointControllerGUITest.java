package at.draverel.esl.accesspoint.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

/**
 * The controller's window, started as AccessPointController.main starts it; needs a display
 * (xvfb-run).
 */
public class AccessPointControllerGUITest {

    @Test
    public void anAccessPointAddedInTheWindowGetsAWebPortNoOtherRowHas() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        AccessPointController.main(new String[] {"--config", "config/accesspoint-controller.xml"});
        Window frame = window("Labelworks Access Point Controller");
        final AbstractButton add = (AbstractButton) find(frame, JToolBar.class).get(0).getComponent(0);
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
        JTable table = find(frame, JTable.class).get(0);
        Set<Object> webPorts = new HashSet<Object>();
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            webPorts.add(table.getModel().getValueAt(row, 2));
        }
        Assert.assertEquals(3, table.getModel().getRowCount());
        Assert.assertEquals(3, webPorts.size());
        frame.dispose();
    }

    private static Window window(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && (window instanceof Frame && title.equals(((Frame) window).getTitle())
                        || window instanceof Dialog && title.equals(((Dialog) window).getTitle()))) {
                    return window;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError(title + " not shown");
    }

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
