/*
 * Shows properties text in a modal, read-only dialog that closes on Escape or the window close
 * button. The single-argument constructor only builds the window. The other two constructors call
 * it, fill in the text, either a configuration written out as properties or a given string, and
 * then show the dialog. Because the dialog is modal, those constructors return only after the user
 * closes it.
 */
package at.draverel.esl.tools.csv;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.StreamUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesDialog {

    private JTextArea textArea;
    private JDialog dialog;

    public PropertiesDialog(JFrame parentFrame) {

        dialog = new JDialog(parentFrame,"Configuration", true);
        dialog.setLayout(new BorderLayout());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Escape hides and disposes the dialog from any focused component in the window.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        textArea = new JTextArea();
        textArea.setFont(textArea.getFont().deriveFont(12f));
        textArea.setEditable(false);
        dialog.add(new JScrollPane(textArea));
        // pack uses this preferred size of 600 by 300 pixels, and the dialog is centred on the
        // parent frame.
        dialog.setPreferredSize(new Dimension(600,300));
        dialog.setLocationRelativeTo(parentFrame);
        dialog.pack();
    }

    public PropertiesDialog(PropertiesConfiguration configuration, JFrame parentFrame) throws InitializationException {

        this(parentFrame);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The configuration is written to memory; a save failure becomes
            // InitializationException and no dialog is shown, while the stream is closed in either
            // case.
            configuration.save(outputStream);
        } catch (ConfigurationException exc) {
            throw new InitializationException(exc);
        } finally {
            StreamUtils.close(outputStream);
        }

        // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
        textArea.setText(outputStream.toString());
        // The dialog is modal, so this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }

    public PropertiesDialog(String properties, JFrame parentFrame) {

        this(parentFrame);
        textArea.setText(properties);
        dialog.setVisible(true);
    }
}
