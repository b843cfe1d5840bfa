/*
 * Static Swing helpers shared by the GUI: choosing a look and feel, building combo boxes, titled
 * borders and clickable link labels, showing standard JOptionPane dialogs and binding Escape in
 * dialogs. Failures while setting a look and feel or opening a browser are logged through the
 * class logger instead of being thrown.
 */
package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class GUIUtils {
    static ESLLogger logger = ESLLogger.getLogger(GUIUtils.class);

    /**
     * A green with RGB components 0, 187 and 49.
     */
    public static final Color COLOR_WELRILIX = new Color(0, 187, 49);

    /**
     * Set the look and feel of the Swing components to match the native feel.
     *
     */
    public static void setSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            logger.warn("System look and feel not supported.");
        }
    }

    /**
     * Scans the installed look-and-feels for the one named Nimbus; if none matches, the current
     * look and feel stays unchanged and nothing is logged.
     */
    public static void setNimbusLookAndFeel() {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
            logger.warn("Nimbus look and feel not supported.");
        }
    }

    /**
     * Builds an untyped combo box over the choices and preselects the entry equal to selected.
     * Example: choices [a, b, c] with selected "b" give index 1; no match or a null selected
     * leaves index 0, and with duplicates the last equal entry wins.
     */
    public static JComboBox getComboBox(List<String> choices, String selected) {
        Object[] objects = new Object[choices.size()];
        int i = 0, selectedIndex = 0;
        for (String choice : choices) {
            objects[i] = choice;
            if (choice.equals(selected)) selectedIndex = i;
            i++;
        }
        JComboBox comboBox = new JComboBox(objects);
        comboBox.setSelectedIndex(selectedIndex);
        return comboBox;
    }

    public static void issueErrorPopup(Component parent, Exception e) {
        String errname = e.getClass().getSimpleName();
        // The message starts with the exception's simple class name, e.g. an IOException with
        // message "disk full" shows "IOException. disk full" under the title "IOException".
        JOptionPane.showMessageDialog(parent, errname+". "+e.getMessage(), errname,
                JOptionPane.ERROR_MESSAGE);
    }

    public static void issueErrorPopup(Component parent, String msg) {
        JOptionPane.showMessageDialog(parent, msg, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    public static boolean issueConfirmPopup(Component parent, String msg, String title) {
        // Only the Yes button gives true; No or closing the dialog gives false.
        return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public static void issueNotificationPopup(Component parent, String msg, String title) {
        JOptionPane.showMessageDialog(parent, msg, title,
                JOptionPane.INFORMATION_MESSAGE);
    }

    public static Border createBorder(String title) {
        // Default margins are 5 pixels on the top, left and right and none at the bottom, outside
        // the titled frame.
        return createBorder(title, 5, 5, 0, 5);
    }

    public static Border createBorder(String title, int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(top, left, bottom, right),
                BorderFactory.createTitledBorder(title));
    }

    public static void addEscapeListener(final JDialog dialog, ActionListener actionListener) {
        // WHEN_IN_FOCUSED_WINDOW makes Escape fire the listener whichever component of the dialog
        // has focus.
        dialog.getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static JLabel createLinkLabel(String title, final String url){
        final JLabel label = new JLabel("<html><a href=\"" + url + "\">" + title + "</a></html>");
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Desktop desktop = Desktop.getDesktop();
                // Without BROWSE support a click does nothing; an unparsable URL or a failed
                // browse call is only logged.
                if (desktop.isSupported(Desktop.Action.BROWSE)){
                    try {
                        URI uri = new URI(url);
                        desktop.browse(uri);
                    } catch (Exception exc){
                        logger.logException(exc);
                    }
                }
            }
        });
        return label;
    }
}
