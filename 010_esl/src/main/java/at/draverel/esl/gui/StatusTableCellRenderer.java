/*
 * Draws a table cell holding a Status as centred text, with the status description as its tooltip,
 * and colours the cell by outcome when it is not selected. Swing reuses this one component for
 * every cell. Each path therefore resets the text, the tooltip and, when unselected, both colours,
 * so values from a previous cell never carry over. Selected cells keep the selection colours that
 * the superclass call applies.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.Status;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color SUCCESSFUL_BACKGROUND_COLOR = new Color(0x5b, 0xff, 0x5b);
    private static final Color FAILED_BACKGROUND_COLOR     = new Color(0xff, 0x5b, 0x5b);
    private static final Color REPLACED_BACKGROUND_COLOR   = new Color(0xc3, 0xff, 0xc3);

    public StatusTableCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
        // Passing false for hasFocus stops the superclass from drawing the focus border on status
        // cells.
        super.getTableCellRendererComponent(table, value, selected, false, row, column);

        if (value != null) {
            // Any non-null value must be a Status; other types throw ClassCastException.
            Status status = (Status) value;

            setText(status.toString());
            setHorizontalAlignment(SwingConstants.CENTER);
            setToolTipText(status.getDescription());

            // The checks run in order and the first match wins, so a status reporting both
            // successful and failed shows green. A status matching none of them falls through to
            // cyan.
            if (!selected) {
                // colors depending on the status
                if (status.isSuccessful()) {
                    setForeground(Color.BLACK);
                    setBackground(SUCCESSFUL_BACKGROUND_COLOR);
                } else if (status.isFailed()) {
                    setForeground(Color.WHITE);
                    setBackground(FAILED_BACKGROUND_COLOR);
                } else if (status.isUnsuccessful()) {
                    setForeground(Color.WHITE);
                    setBackground(Color.RED);
                } else if (status.isReplaced()) {
                    setForeground(Color.BLACK);
                    setBackground(REPLACED_BACKGROUND_COLOR);
                } else if (status.isCanceled()) {
                    setForeground(Color.BLACK);
                    setBackground(Color.LIGHT_GRAY);
                } else if (status.isDelayed()) {
                    setForeground(Color.BLACK);
                    setBackground(Color.ORANGE);
                } else {
                    setForeground(Color.BLACK);
                    setBackground(Color.CYAN);
                }
            }
        } else {
            if (!selected) {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
            // Null cells are cleared explicitly, since the reused component would otherwise still
            // show the last status and its tooltip.
            setText("");
            setToolTipText(null);
        }

        return this;
    }

}
