/*
 * Renders SyncQuality cells as their link-quality level, as centred text coloured green for
 * PERFECT or GOOD, orange for AVERAGE and red otherwise, keeping selection colours on selected
 * rows. Each cell also gets an HTML tooltip with the continuous sync time and the sync RSSI and
 * LQI levels. The sync time is computed against a wakeup profile found by scanning the same row
 * for a column that yields an Address.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.WakeupProfile;
import at.draverel.esl.wireless.WakeupProfileMapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Allows to show the sync quality in tables.
 */
public class SyncQualityTableCellRenderer extends DefaultTableCellRenderer {

    private static final Color GOOD_TEXT_COLOR = new Color(0x0F, 0x7F, 0x0F);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        if (value != null) {
            final SyncQuality syncQuality = (SyncQuality) value;
            final LinkQuality qualityLevel = syncQuality.getSyncQualityLevel();
            setText(qualityLevel.toString());
            setHorizontalAlignment(SwingConstants.CENTER);
            // The tooltip is built for every painted cell, so the row scan in getWakeupProfile
            // runs on each repaint.
            setToolTipText(getSyncQualityText(syncQuality, table, row));
            if (!isSelected) {
                if ((qualityLevel == LinkQuality.PERFECT) || (qualityLevel == LinkQuality.GOOD)) {
                    setForeground(GOOD_TEXT_COLOR);
                } else if (qualityLevel == LinkQuality.AVERAGE) {
                    setForeground(Color.ORANGE);
                } else {
                    setForeground(Color.RED);
                }
            }
        } else {
            // The renderer component is reused for every cell, so the tooltip must be cleared or a
            // null cell would show the previous cell's text.
            setToolTipText(null);
        }
        return this;
    }

    /**
     * Scans the view columns left to right; the first column that yields an Address decides the
     * profile, and null is returned if none does.
     */
    private WakeupProfile getWakeupProfile(JTable table, int row) {
        // search for a column which has an address assigned
        for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++) {
            final Class<?> columnClass = table.getColumnClass(columnIndex);

            Address address = null;
            // check if column class is a address
            if (columnClass == Address.class) {
                // View row and column are converted to model indices, so sorting, filtering or
                // moved columns still read the intended cell.
                address = (Address) table.getModel().getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(columnIndex));
            } else if (columnClass != String.class) {
                Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(columnIndex));
                if (value != null) {
                    try {
                        address = Address.fromString(value.toString());
                    } catch (Exception exc) {
                        // ignore
                    }
                }
            }

            if (address != null) {
                final WakeupProfileMapping wakeupProfileMapping = WakeupProfileMapping.forAddress(address);
                // Maps the address to its real profile for the NORMAL wakeup profile.
                return wakeupProfileMapping.getRealWakeupProfile(WakeupProfile.NORMAL);
            }
        }
        return null;
    }

    private String getSyncQualityText(SyncQuality syncQuality, JTable table, int row) {
        final StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("Continuous sync time: ");
        // The profile may be null when the row holds no address.
        builder.append(syncQuality.getContinuousSyncTimeString(getWakeupProfile(table, row)));
        builder.append("<br>");
        builder.append("Sync RSSI level: ");
        builder.append(syncQuality.getSyncRssiLevel());
        builder.append("<br>");
        builder.append("Sync LQI level: ");
        builder.append(syncQuality.getSyncLqiLevel());
        builder.append("</html>");
        return builder.toString();
    }

}
