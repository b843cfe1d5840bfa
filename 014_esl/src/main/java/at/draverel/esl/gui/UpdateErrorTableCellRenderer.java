/*
 * Renders an UpdateError cell as its zero-padded code in red on white, with the description and
 * code as a tooltip. An empty cell shows "-", the tooltip "No error", and black on white.
 */
package at.draverel.esl.gui;

import at.draverel.esl.type.UpdateError;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for a {@link UpdateError}
 */
public class UpdateErrorTableCellRenderer extends DefaultTableCellRenderer {
	private final static Color ERROR_BACKGROUND_COLOR = Color.WHITE;
	private final static Color ERROR_TEXT_COLOR = Color.RED;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		UpdateError updateError = (UpdateError) value;
		setText(getErrorText(updateError));
		setHorizontalAlignment(SwingConstants.CENTER);
		setToolTipText(getErrorDescription(updateError));
		// Selected rows still get their text and tooltip but keep the selection colors set by the
		// super call.
		if (isSelected) {
			return this;
		}
		if (updateError != null) {
			setForeground(ERROR_TEXT_COLOR);
			setBackground(ERROR_BACKGROUND_COLOR);
		} else {
			setForeground(Color.BLACK);
			setBackground(Color.WHITE);
		}
		return this;
	}

	private String getErrorText(UpdateError updateError) {
		// %02d pads a one-digit code, so code 7 shows as "07". Longer codes print in full.
		return updateError != null
				? String.format("%02d", updateError.getCode())
				: "-";
	}

	private String getErrorDescription(UpdateError updateError) {
		// A code of 7 yields its description followed by "(Error code 7)".
		return updateError != null
				? String.format("%s (Error code %d)", updateError.getDescription(), updateError.getCode())
				: "No error";
	}
}
