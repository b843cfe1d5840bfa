/*
 * Attaches a one-item popup menu to a text field whose action copies text to the system clipboard:
 * either the whole field content or only the current selection, depending on copyAll.
 */
package at.draverel.toolkit.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class CopyToClipboardPopupMenu {
    private final JPopupMenu popup = new JPopupMenu();

    public CopyToClipboardPopupMenu(final JTextField textField, final boolean copyAll) {
        textField.add(popup);
        textField.setComponentPopupMenu(popup);

        final JMenuItem copyToClipboardMenu = new JMenuItem("Copy to clipboard");
        copyToClipboardMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting everything first makes copy() take the full text; otherwise only what
                // the user already selected is copied.
                if (copyAll){
                    textField.selectAll();
                }
                textField.copy();
            }
        });
        popup.add(copyToClipboardMenu);
    }

    public JPopupMenu getPopup() {
        return popup;
    }
}
