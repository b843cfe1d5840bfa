/*
 * Converts an UpdateTaskStatus cell value to a Status through toStatus() and lets the Status
 * renderer handle text, tooltip and colors. A null value stays null and is drawn as an empty white
 * cell.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.Status;
import at.draverel.esl.core.UpdateTaskStatus;

import java.awt.Component;

import javax.swing.JTable;

public class UpdateTaskStatusTableCellRenderer extends StatusTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Status status = (null != value) ? ((UpdateTaskStatus) value).toStatus() : null;
		return super.getTableCellRendererComponent(table, status, isSelected, hasFocus, row, column);
	}
}
