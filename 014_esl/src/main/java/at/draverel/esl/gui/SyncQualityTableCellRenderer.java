/*
 * Shows a SyncQuality cell as its LinkQuality level, centered, with the text color set by level.
 * An HTML tooltip lists the continuous sync time, the RSSI level and the LQI level.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.SyncQuality;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SyncQualityTableCellRenderer extends DefaultTableCellRenderer {
	private final static Color GOOD_TEXT_COLOR = new Color(0x0F, 0x7F, 0x0F);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Passing false for hasFocus suppresses the focus border. For a null value, the super call
		// also leaves the text empty.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		if (null != value) {
			SyncQuality syncQuality = (SyncQuality) value;
			LinkQuality qualityLevel = syncQuality.getSyncQualityLevel();
			setText(qualityLevel.toString());
			setHorizontalAlignment(SwingConstants.CENTER);
			setToolTipText(getSyncQualityText(syncQuality));
			if (!isSelected) {
				// PERFECT and GOOD share the dark green color and AVERAGE is orange. Any other
				// level, including one added to the enum later, falls through to red.
				if (qualityLevel == LinkQuality.PERFECT || qualityLevel == LinkQuality.GOOD) {
					setForeground(GOOD_TEXT_COLOR);
				} else if (qualityLevel == LinkQuality.AVERAGE) {
					setForeground(Color.ORANGE);
				} else {
					setForeground(Color.RED);
				}
			}
		} else {
			// The null branch only clears the tooltip. Alignment and colors remain whatever the
			// super call and earlier cells left.
			setToolTipText(null);
		}
		return this;
	}

	private String getSyncQualityText(SyncQuality syncQuality) {
		StringBuilder builder = new StringBuilder();
		// The html wrapper lets the Swing tooltip honor the br tags, which puts each metric on its
		// own line.
		builder.append("<html>");
		builder.append("Continuous sync time: ").append(syncQuality.getContinuousSyncTimeString());
		builder.append("<br>");
		builder.append("Sync RSSI level: ").append(syncQuality.getSyncRssiLevel());
		builder.append("<br>");
		builder.append("Sync LQI level: ").append(syncQuality.getSyncLqiLevel());
		builder.append("</html>");
		return builder.toString();
	}
}
