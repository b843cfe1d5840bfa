/*
 * Renders a security status value in a table cell as a short centred label, with the status
 * description as its tooltip. Encrypted states get green text on white and any other state gets
 * black text on orange, unless the row is selected. Passing false to the default renderer
 * suppresses the focus border.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.SecurityStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SecurityStatusTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color ENCRYPTED_TEXT_COLOR = new Color(15, 127, 15);
    private static final Color ENCRYPTED_BACKGROUND_COLOR = Color.WHITE;
    private static final Color UNENCRYPTED_TEXT_COLOR = Color.BLACK;
    private static final Color UNENCRYPTED_BACKGROUND_COLOR = Color.ORANGE;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

        if (value != null) {
            SecurityStatus status = (SecurityStatus) value;
            setHorizontalAlignment(SwingConstants.CENTER);
            setToolTipText(status.getDescription());
            // The shown text is chosen by matching the enum constant, not by calling toString, and
            // any constant not matched here reads Unknown.
            if (status == SecurityStatus.AES128) {
                setText("AES");
            } else if (status == SecurityStatus.KEY_UNSET) {
                setText("Key unset");
            } else if (status == SecurityStatus.NO_PIN) {
                setText("No PIN");
            } else if (status == SecurityStatus.UNSUPPORTED) {
                setText("Unsupported");
            } else {
                setText("Unknown");
            }
            // The colours depend only on isEncrypted, separately from the text, so statuses with
            // different text can share colours.
            if (!isSelected) {
                if (status.isEncrypted()) {
                    setForeground(ENCRYPTED_TEXT_COLOR);
                    setBackground(ENCRYPTED_BACKGROUND_COLOR);
                } else {
                    setForeground(UNENCRYPTED_TEXT_COLOR);
                    setBackground(UNENCRYPTED_BACKGROUND_COLOR);
                }
            }
        } else {
            setToolTipText(null);
            if (!isSelected) {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
        }

        return this;
    }

}
