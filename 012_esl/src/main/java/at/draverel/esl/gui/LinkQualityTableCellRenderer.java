/*
 * Renders LinkQuality cells as centred text coloured by level: green for PERFECT or GOOD, orange
 * for AVERAGE and red for any other level. On selected rows the selection colours set by the
 * superclass are kept.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LinkQuality;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Allows to show the link quality in tables.
 */
public class LinkQualityTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color GOOD_TEXT_COLOR = new Color(0x0F, 0x7F, 0x0F);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The focus flag is forced to false, so no focus border is drawn on these cells.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        if (value != null) {
            final LinkQuality qualityLevel = (LinkQuality) value;
            setText(qualityLevel.toString());
            setHorizontalAlignment(SwingConstants.CENTER);
            if (!isSelected) {
                if ((qualityLevel == LinkQuality.PERFECT) || (qualityLevel == LinkQuality.GOOD)) {
                    setForeground(GOOD_TEXT_COLOR);
                } else if (qualityLevel == LinkQuality.AVERAGE) {
                    setForeground(Color.ORANGE);
                } else {
                    setForeground(Color.RED);
                }
            }
        }
        return this;
    }

}
