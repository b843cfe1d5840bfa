/*
 * A JDialog that sets the same small application icon in each of its constructors.
 */
package at.draverel.esl.gui;

import at.draverel.toolkit.gui.IconUtils;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class ESLDialog extends JDialog {

    /**
     * Loaded once, when the class is initialized, and shared by every dialog.
     */
    public static final ImageIcon ESL_ICON = IconUtils.loadImageIcon("welrilix-small");

    public ESLDialog() {
        super();
        setIconImage(ESL_ICON.getImage());
    }

    public ESLDialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
        setIconImage(ESL_ICON.getImage());

    }

    public ESLDialog(Window owner, String title, boolean modal) {
        // The boolean is mapped to a modality type: true blocks the application's other windows,
        // and false opens a modeless dialog.
        super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        setIconImage(ESL_ICON.getImage());
    }
}
