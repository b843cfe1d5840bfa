/*
 * Renders a power status value in a table cell as centred text with a descriptive tooltip,
 * colouring the text by how healthy the status is. Good, low and unknown states keep a white
 * background with green, red or grey text, and any other state gets white text on red. Selected
 * rows keep the default renderer's selection colours, and passing false suppresses the focus
 * border.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.PowerStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PowerStatusTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color GOOD_TEXT_COLOR = new Color(15, 127, 15);
    private static final Color LOW_TEXT_COLOR = Color.RED;
    private static final Color UNKNOWN_TEXT_COLOR = Color.GRAY;
    private static final Color BAD_TEXT_COLOR = Color.WHITE;
    private static final Color BAD_BACKGROUND_COLOR = new Color(255, 91, 91);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

        if (value != null) {
            PowerStatus powerStatus = (PowerStatus) value;
            setText(powerStatus.toString());
            setHorizontalAlignment(SwingConstants.CENTER);
            setToolTipText(powerStatus.getDescription());
            // The checks run in order, so a status that reports more than one state takes the
            // colours of the first one that matches.
            if (!isSelected) {
                if (powerStatus.isGood()) {
                    // Good!
                    setForeground(GOOD_TEXT_COLOR);
                    setBackground(Color.WHITE);
                } else if (powerStatus.isLow()) {
                    // Not so good.
                    setForeground(LOW_TEXT_COLOR);
                    setBackground(Color.WHITE);
                } else if (powerStatus.isUnknown()) {
                    // Unknown.
                    setForeground(UNKNOWN_TEXT_COLOR);
                    setBackground(Color.WHITE);
                } else {
                    // Pretty bad.
                    setForeground(BAD_TEXT_COLOR);
                    setBackground(BAD_BACKGROUND_COLOR);
                }
            }
        } else {
            // A null cell resets the tooltip and colours, since the shared renderer would
            // otherwise keep those from the previous cell.
            setToolTipText(null);
            if (!isSelected) {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
        }

        return this;
    }

}
