/*
 * Modal dialog that collects an access point ID, host address and port, and hands the result to
 * the parent GUI as a new entry or as a replacement at a stored index. showDialog records which
 * configuration and index are being edited, fills or clears the fields, then blocks while the
 * dialog is visible. OK validates all three editors and, only if none has errors, calls
 * addConfiguration (no configuration given) or updateConfiguration (one given). OK, Cancel, Escape
 * and the window close box all end in onCancelDialog, which clears the fields and hides the dialog
 * so the same instance can be reused.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.gui.editor.HostEditor;
import at.draverel.esl.gui.editor.IntegerEditor;
import at.draverel.esl.gui.editor.PortEditor;
import at.draverel.toolkit.gui.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class ControllerConfigurationDialog {

    /**
     * Dialog window.
     */
    private JDialog dialog;

    /**
     * Text edit fields
     */
    private PortEditor portEditor;
    private IntegerEditor idEditor;
    private HostEditor editor;

    /**
     * Main frame.
     */
    private final JFrame frame;

    /**
     * Parent GUI object.
     */
    private final AccessPointControllerGUI accessPointControllerGUI;

    /**
     * Holds the current configuration item being edited.
     */
    private AccessPointControllerConfiguration currentConfiguration;

    /**
     * Holds the current configuration item index being edited.
     */
    private int currentIndex;

    /**
     * All components are built once here; the same hidden dialog is reused for every add or edit
     * through showDialog.
     */
    public ControllerConfigurationDialog(JFrame frame, AccessPointControllerGUI accessPointControllerGUI) {
        this.frame = frame;
        this.accessPointControllerGUI = accessPointControllerGUI;
        initDialog();
    }

    private void initDialog() {
        dialog = new JDialog(frame, "Add Configuration", true);
        dialog.setLayout(new BorderLayout());
        // With DO_NOTHING_ON_CLOSE the close box does nothing by itself, so the listener below
        // routes it to onCancelDialog and the fields get cleared like on Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancelDialog();
            }
        });

        JPanel mainPanel = new JPanel(new SpringLayout());
        mainPanel.add(new JLabel("AP ID:"));

        idEditor = new IntegerEditor();
        idEditor.setCanBeNull(false);
        mainPanel.add(idEditor.getEditorComponent());

        mainPanel.add(new JLabel("Address:"));
        editor = new HostEditor();
        editor.setCanBeNull(false);
        mainPanel.add(editor.getEditorComponent());

        portEditor = new PortEditor();
        portEditor.setCanBeNull(false);
        mainPanel.add(new JLabel("UDP/TCP port:"));
        mainPanel.add(portEditor.getEditorComponent());

        JPanel buttonPanel = new JPanel(new FlowLayout());

        // Arranges the six components added above, three label/field pairs, as 3 rows by 2 columns
        // with 5-pixel offsets and padding; the row and column counts must match the number of
        // components in mainPanel.
        SpringUtilities.makeCompactGrid(mainPanel, 3, 2, 5, 5, 5, 5);
        dialog.add(mainPanel, BorderLayout.NORTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Validate the form
                editor.validate();
                portEditor.validate();
                idEditor.validate();

                // If any editor reports errors nothing is passed on and the dialog stays open for
                // correction.
                if (!editor.hasErrors() && !portEditor.hasErrors() && !idEditor.hasErrors()) {
                    String address = editor.getValue();
                    // A null currentConfiguration, set by showDialog, means add mode; otherwise a
                    // new object replaces the entry at currentIndex instead of changing the old
                    // one.
                    if (currentConfiguration == null) {
                        accessPointControllerGUI.addConfiguration(new AccessPointControllerConfiguration(idEditor.getValue(), address, portEditor.getValue()));
                    } else {
                        accessPointControllerGUI.updateConfiguration(new AccessPointControllerConfiguration(idEditor.getValue(), address, portEditor.getValue()), currentIndex);
                    }
                    // A successful save leaves through the same path as Cancel, so the fields are
                    // empty for the next use.
                    onCancelDialog();
                }
            }
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelDialog();
            }
        });
        buttonPanel.add(cancelButton);
        dialog.add(buttonPanel, BorderLayout.SOUTH);

        dialog.setPreferredSize(new Dimension(300, 200));
        dialog.setResizable(false);
        // Makes Enter trigger OK.
        dialog.getRootPane().setDefaultButton(okButton);
        registerEscapeKeyAction();
        // pack sizes the dialog now; it stays hidden until showDialog.
        dialog.pack();
        dialog.setVisible(false);
    }

    /**
     * Common exit path for every way of closing the dialog.
     */
    protected void onCancelDialog() {
        clearFields();
        dialog.setVisible(false);
    }

    private void clearFields() {
        editor.clear();
        portEditor.clear();
        idEditor.clear();
    }

    /**
     * Pass null to add a new entry; index is stored either way but only used for updates. Because
     * the dialog is modal, setVisible(true) blocks until one of the exit paths hides it.
     */
    public void showDialog(AccessPointControllerConfiguration configuration,
                           int index) {
        this.currentConfiguration = configuration;
        this.currentIndex = index;
        if (currentConfiguration == null) {
            clearFields();
        } else {
            updateFields(currentConfiguration);
        }
        // Display the dialog to the center of the main form
        dialog.setLocationRelativeTo(frame);
        // Set the focus to the first field
        idEditor.getEditorComponent().requestFocus();
        dialog.setVisible(true);
    }

    /**
     * The values are set through invokeLater, so they are applied by the event queue after the
     * current task; the modal dialog keeps processing events while shown, so the fields are filled
     * once it is up.
     */
    private void updateFields(final AccessPointControllerConfiguration configuration) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                idEditor.setValue(configuration.getAccessPointId());
                portEditor.setValue(configuration.getPort());
                editor.setValue(configuration.getAddress());
            }
        });
    }

    /**
     * Escape anywhere in the focused dialog window behaves like Cancel.
     */
    private void registerEscapeKeyAction() {
        dialog.getRootPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onCancelDialog();
                    }
                }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
