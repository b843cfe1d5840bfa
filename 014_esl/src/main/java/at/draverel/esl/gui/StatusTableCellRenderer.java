/*
 * Paints a table cell that holds a Status as centered text, with the status description as its
 * tooltip. When the row is not selected, the background color follows the outcome of the status.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.Status;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for a {@link Status}
 */
public class StatusTableCellRenderer extends DefaultTableCellRenderer {
	private final static Color SUCCESSFUL_BACKGROUND_COLOR = new Color(0x5B, 0xFF, 0x5B);
	private final static Color FAILED_BACKGROUND_COLOR = new Color(0xFF, 0x5B, 0x5B);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Passes false for hasFocus so that no focus border is drawn. The super call also sets the
		// selection colors that selected rows keep.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		// One renderer instance paints every cell, so text, tooltip and colors are set on both
		// branches to clear what the previous cell left.
		if (null != value) {
			Status status = (Status) value;
			setText(status.toString());
			setHorizontalAlignment(SwingConstants.CENTER);
			setToolTipText(status.getDescription());
			// The checks run in order and the first predicate that holds wins. A status matching
			// none of them gets cyan.
			if (!isSelected) {
				if (status.isSuccessful()) {
					setForeground(Color.BLACK);
					setBackground(SUCCESSFUL_BACKGROUND_COLOR);
				} else if (status.isFailed()) {
					setForeground(Color.WHITE);
					setBackground(FAILED_BACKGROUND_COLOR);
				} else if (status.isUnsuccessful()) {
					setForeground(Color.WHITE);
					setBackground(Color.RED);
				} else if (status.isAborted()) {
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
			if (!isSelected) {
				setForeground(Color.BLACK);
				setBackground(Color.WHITE);
			}
			setText("");
			setToolTipText(null);
		}
		return this;

	}

}
