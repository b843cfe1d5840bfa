/*
 * Shows LabelUpdateStatus cells with the parent status renderer by converting each value to a core
 * Status first.
 */
package at.draverel.esl.tools.config.gui;

import at.draverel.esl.core.Status;
import at.draverel.esl.gui.StatusTableCellRenderer;
import at.draverel.esl.tools.config.update.LabelUpdateStatus;

import java.awt.Component;

import javax.swing.JTable;

public class LabelUpdateStatusTableCellRenderer extends StatusTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// A null cell is passed on as null; any other value must be a LabelUpdateStatus, or the
		// cast throws ClassCastException.
		Status st = value != null ? ((LabelUpdateStatus)value).toStatus() : null;
		return super.getTableCellRendererComponent(table, st, isSelected, hasFocus, row, column);
	}
}
