/*
 * Renders ConnectionStatus cells in a table as centered text, colored green when online, red with
 * white text when offline and cyan otherwise. Selected rows keep the table's selection colors.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.ConnectionStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ConnectionStatusTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * These are softer shades than the pure green and red that ConnectionStatusLabel uses.
     */
    private static final Color ONLINE_BACKGROUND_COLOR = new Color(91, 255, 91);
    private static final Color OFFLINE_BACKGROUND_COLOR = new Color(255, 91, 91);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Passing false for hasFocus means the focus border is never drawn on these cells.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

        // A null value keeps the default rendering already prepared by super.
        if (value != null) {

            ConnectionStatus status = (ConnectionStatus) value;
            setText(status.toString());
            setHorizontalAlignment(CENTER);

            // Selected cells keep the selection colors set by super, so the selection highlight
            // stays visible.
            if (!isSelected) {

                if (status.isOnline()) {
                    setForeground(Color.BLACK);
                    setBackground(ONLINE_BACKGROUND_COLOR);
                } else if (status.isOffline()) {
                    setForeground(Color.WHITE);
                    setBackground(OFFLINE_BACKGROUND_COLOR);
                } else {
                    setForeground(Color.BLACK);
                    setBackground(Color.CYAN);
                }
            }
        }
        // The same component is returned and reused for every cell this renderer paints.
        return this;
    }
}
