package at.draverel.toolkit.gui;

import at.draverel.toolkit.log.ESLLogger;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.Border;

public class GUIUtils
{

    static ESLLogger logger = ESLLogger.getLogger(GUIUtils.class);

    /** Helper for setting the system look and feel. */
    public static void setSystemLookAndFeel()
    {
        try
        {
            // A failure is only logged, and the current look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception exc)
        {
            logger.warn("System look and feel not supported.");
        }
    }

    /**
     * Helper for setting the Nimbus look &amp; feel. <br>
     * Does nothing if Nimbus is not installed.
     */
    public static void setNimbusLookAndFeel()
    {
        try
        {
            for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                // The match is by display name. If no installed look and feel is called "Nimbus",
                // the loop ends without changing anything.
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                }
            }
        }
        catch (Exception exc)
        {
            logger.warn("Nimbus look and feel not supported.");
        }

    }

    /**
     * @param choices
     *            list of the single choices
     * @param selected
     *            initial selected value
     * @return a JComboBox (from String) with the given values
     */
    public static JComboBox getComboBox(final List<String> choices, String selected)
    {
        Object[] objects = new Object[choices.size()];
        int i = 0;
        // If selected is null or not among the choices, the first entry stays selected. With
        // duplicate entries, the last match wins.
        int selectedIndex = 0;
        for (String str : choices)
        {
            objects[i] = str;

            if (str.equals(selected))
            {
                selectedIndex = i;
            }

            i++;
        }

        JComboBox comboBox = new JComboBox(objects);
        comboBox.setSelectedIndex(selectedIndex);
        return comboBox;
    }


    /**
     * Display an error message box for the passed Exception.
     *
     * @param exc
     */
    public static void issueErrorPopup(Component parent, Exception exc)
    {
        // The dialog title is the exception's simple class name, and the text repeats it before
        // the message, e.g. "IOException. file not found".
        String errname = exc.getClass().getSimpleName();
        JOptionPane.showMessageDialog(parent, errname + ". " + exc.getMessage(), errname, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Display an error message box for the passed Error message.
     *
     * @param message
     */
    public static void issueErrorPopup(Component parent, String message)
    {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Issue a confirmation dialog to the user.
     *
     * @param parent
     * @param message
     * @param title
     * @return True if the user confirmed, false if the user denied or closed
     *         the dialog.
     */
    public static boolean issueConfirmPopup(Component parent, String message, String title)
    {
        // Any answer other than Yes gives false, including closing the dialog.
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Issue a notification to the user.
     *
     * @param parent
     * @param title
     * @param message
     *
     */
    public static void issueNotificationPopup(Component parent, String message, String title)
    {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Create a titled border surrounded by a default empty margin.
     *
     * @param title
     * @return the compound border
     */
    public static Border createBorder(String title)
    {
        // This leaves a 5 pixel margin on the top, left and right, and none at the bottom.
        return createBorder(title, 5, 5, 0, 5);
    }

    public static Border createBorder(String title, int top, int left, int bottom, int right)
    {
        // The empty border is the outer one, so the margin sits outside the titled frame.
        return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(top, left, bottom, right), BorderFactory.createTitledBorder(title));
    }

    /**
     * Add an escape listener which invokes the given action if ESC is pressed.
     *
     * @param dialog
     * @param action
     */
    public static void addEscapeListener(final JDialog dialog, ActionListener action)
    {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has the
        // focus.
        dialog.getRootPane().registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
