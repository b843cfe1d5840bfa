/*
 * Paints a Joda DateTime cell as text from the date editor's shared default formatter, centred,
 * with a dash for null.
 */
package at.draverel.esl.gui;

import at.draverel.esl.gui.editor.DateTimeEditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.DateTime;

/**
 * Renderer for a {@link DateTime}, shown as date and time of day
 */
public class DateTimeTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The focus flag is forced to false, so no focus border is drawn.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		// Replaces the toString text that the super call set.
		setText(value != null ? DateTimeEditor.DEFAULT_DATE_TIME_FORMATTER.print((DateTime) value) : "-");
		setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}
}
