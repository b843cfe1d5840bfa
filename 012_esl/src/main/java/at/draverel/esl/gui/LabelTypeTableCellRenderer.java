/*
 * Paints a LabelType cell with its getName text, centred, and a dash for null; a value of another
 * type fails the cast.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.labeltype.LabelType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for a {@link LabelType}, shown by its name
 */
public class LabelTypeTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Forcing hasFocus to false keeps focused cells free of a focus border.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		setText(value != null ? ((LabelType) value).getName() : "-");
		setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}
}
