/*
 * Shows a modal Swing dialog that lists saved server addresses and lets the user pick, edit,
 * remove or type one, then reports whether an address was applied. show() resets the result and
 * builds the dialog. Because the dialog is modal, setVisible(true) blocks until it closes, so
 * show() returns whatever onApplyButton set in the meantime. Apply, Enter and a double click all
 * run onApplyButton, which validates the editor text, normalizes it in getAddress and adds it to
 * the working set of entries. The list buttons change that same set, and getEntries hands it back
 * after the dialog closes.
 */
package at.draverel.esl.gui.dialog;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.editor.ServiceAddressEditor;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User interface to present permanent entries of server addresses and to choose a one of them.
 *
 */
public class ChooseServerDialog {

    private JDialog dialog;
    private JFrame parent;
    /**
     * Holds JOptionPane.OK_OPTION (0) after a successful apply, and -1 otherwise; show() resets it
     * before each display.
     */
    private int result = -1;
    private Collection<ServiceAddress> permanentEntries;
    /**
     * Created anew in initDialog. The list listeners below read this field when events fire, and
     * by then it has been assigned.
     */
    private ServiceAddressEditor serviceAddressTextField;

    public ChooseServerDialog(JFrame parent, Collection<ServiceAddress> permanentEntries) {
        this.parent = parent;
        // Copies into a new HashSet, so additions and removals made in the dialog leave the
        // caller's collection untouched; entries that are equal by equals and hashCode collapse
        // into one.
        this.permanentEntries = new HashSet<>(permanentEntries);
    }

    private void initDialog() {
        dialog = new JDialog(parent, "Choose server", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());
        dialog.setResizable(false);
        final DefaultListModel listModel = new DefaultListModel();
        final JPanel buttonPanel = new JPanel(new FlowLayout());

        // The list shows entries in the set's iteration order, which a HashSet does not fix.
        for (ServiceAddress serviceAddress : permanentEntries) {
            listModel.addElement(serviceAddress);
        }

        final JList list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Copies the selected entry's text into the editor so the user can apply or edit it. When
        // the selection is cleared, the index is -1 and the editor keeps its text.
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int selectedIndex = list.getSelectedIndex();
                if (selectedIndex >= 0)
                    serviceAddressTextField.setValue(list.getSelectedValue().toString());
            }
        });
        list.addMouseListener(new MouseListener() {
            @Override public void mouseReleased(MouseEvent e) { }
            @Override public void mousePressed(MouseEvent e) { }
            @Override public void mouseExited(MouseEvent e) { }
            @Override public void mouseEntered(MouseEvent e) { }
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click applies. The clicked entry is copied first so
                // that onApplyButton validates it rather than older editor text.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    int selectedIndex = list.getSelectedIndex();
                    if (selectedIndex >= 0)
                        serviceAddressTextField.setValue(list.getSelectedValue().toString());
                    onApplyButton();
                }
            }
        });

        final JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onApplyButton();
            }
        });
        buttonPanel.add(applyButton);
        final JButton removeSelectedButton = new JButton("Remove");
        removeSelectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // DefaultListModel.remove returns the removed element, which is then taken out of
                // the set, so list and set stay in step. With nothing selected the click does
                // nothing.
                if (list.getSelectedIndex() >= 0)
                    permanentEntries.remove(((DefaultListModel) list.getModel()).remove(list.getSelectedIndex()));
            }
        });
        buttonPanel.add(removeSelectedButton);
        final JButton clearAllButton = new JButton("Remove all");
        clearAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears both the visible list and the set, so getEntries returns an empty
                // collection afterwards unless a new address is applied.
                listModel.removeAllElements();
                permanentEntries.clear();
            }
        });
        buttonPanel.add(clearAllButton);

        final JPanel bottomPanel = new JPanel(new BorderLayout());
        this.serviceAddressTextField = new ServiceAddressEditor();
        bottomPanel.add(serviceAddressTextField.getEditorComponent(), BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        dialog.add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.add(bottomPanel, BorderLayout.SOUTH);
        // handle "ESC", "ENTER"
        registerEscapeKeyAction();
        // Lets Enter trigger Apply when the focused component passes the key on.
        dialog.getRootPane().setDefaultButton(applyButton);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Blocks here, because the dialog is modal, until close() or the window's close button
        // hides it.
        dialog.setVisible(true);
    }

    private void registerEscapeKeyAction() {
        // Escape closes without applying, so result stays -1 and isCancelled returns true.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected void onApplyButton() {
        // If the editor reports errors, the dialog stays open for correction and result is
        // unchanged.
        this.serviceAddressTextField.validate();
        if (!this.serviceAddressTextField.hasErrors()) {
            updatePermanentEntries();
            close();
        }
    }

    /**
     * A MalformedURLException from getAddress sets result to -1 instead of propagating, and
     * onApplyButton still closes the dialog afterwards.
     */
    private void updatePermanentEntries() {
        try {
            ServiceAddress address = getAddress();
            // Compares by text form, so an address is added only if no saved entry prints the same
            // string. The transformed collection is a live view over permanentEntries.
            Collection<String> addressStrings = Collections2.transform(permanentEntries, new Function<ServiceAddress, String>() {
                @Override
                public String apply(ServiceAddress address) {
                    return address.toString();
                }
            });
            if (!addressStrings.contains(address.toString()))
                permanentEntries.add(address);
            result = JOptionPane.OK_OPTION;
        } catch (MalformedURLException e) {
            result = -1;
        }
    }

    public boolean isCancelled() {
        return result != JOptionPane.OK_OPTION;
    }

    public ServiceAddress getAddress() throws MalformedURLException {
        String address = serviceAddressTextField.getValue();
        if (!address.startsWith("http://") && !address.startsWith("https://"))
            address = "http://" + address;
        URL url = new URL(address);
        if (url.getPort() == -1) {
            int authorityEnd = address.indexOf("://") + 3 + url.getAuthority().length();
            address = address.substring(0, authorityEnd) + ":8000" + address.substring(authorityEnd);
        }
        return ServiceAddress.fromString(address);
    }

    /**
     * Returns the list of all permanent server entries.
     *
     * @return the list of all permanent server entries
     */
    public Collection<ServiceAddress> getEntries() {
        // Returns the live working set, including additions and removals made in the dialog, not
        // the collection passed to the constructor.
        return permanentEntries;
    }

    /**
     * Shows this dialog.
     *
     * @return 0 if the user has applied the given data, else -1
     */
    public int show() {
        // Reset so that a later show() does not report an earlier apply.
        result = -1;
        initDialog();
        return result;
    }

    private void close() {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
