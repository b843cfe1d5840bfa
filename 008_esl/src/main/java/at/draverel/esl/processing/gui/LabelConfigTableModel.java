/*
 * Backs the label table with a list of LabelIds, one row each, showing the ID and a type name
 * resolved from the ID's address. Adds, removes and clears are queued with
 * SwingUtilities.invokeLater, so the list changes and table events fire on the event thread. Each
 * queued task checks the list again when it runs. Duplicate IDs are skipped.
 */
package at.draverel.esl.processing.gui;

import at.draverel.esl.core.DefaultLabelTypeResolver;
import at.draverel.esl.core.LabelId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class LabelConfigTableModel extends AbstractTableModel {

	/**
	 * List order is row order in model coordinates.
	 */
	private List<LabelId> labels;
	private DefaultLabelTypeResolver resolver;

	public LabelConfigTableModel(List<LabelId> labels) {
		this.labels = new ArrayList<>(labels);
		this.resolver = new DefaultLabelTypeResolver();
	}

	@Override
	public int getRowCount() {
		return labels.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Label ID";
		}
		return "Type";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return LabelId.class;
		}
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return labels.get(rowIndex);
		}
		// The type column is computed on every call by resolving the ID's address, not stored.
		return resolver.getLabelType(labels.get(rowIndex).toAddress()).getName();
	}

	public List<LabelId> getLabels() {
		return new ArrayList<>(labels);
	}

	public void addLabel(final LabelId labelId) {
		// This first check stops the queueing of IDs that are already present, and the task
		// repeats it when it runs.
		if (!labels.contains(labelId)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// re-check, earlier queued additions may already contain this label
					if (!labels.contains(labelId)) {
						labels.add(labelId);
						// The new ID is appended, so the inserted row is always the last index.
						fireTableRowsInserted(labels.size() - 1, labels.size() - 1);
					}
				}
			});
		}
	}

	public void addLabels(Collection<LabelId> allLabels) {
		for (LabelId labelId : allLabels) {
			addLabel(labelId);
		}
	}

	public void removeLabel(final LabelId labelId) {
		// The index is looked up again when the task runs, and only that index is reported as
		// deleted.
		final int index = labels.indexOf(labelId);
		if (index >= 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// index may have shifted through earlier queued removals
					int currentIndex = labels.indexOf(labelId);
					if (currentIndex >= 0) {
						labels.remove(labelId);
						fireTableRowsDeleted(currentIndex, currentIndex);
					}
				}
			});
		}
	}

	public void clearLabels() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int size = labels.size();
				// An empty list fires no event.
				if (size > 0) {
					labels.clear();
					fireTableDataChanged();
				}
			}
		});
	}

	/**
	 * The index must be a model index, not a view index.
	 */
	public LabelId getLabelId(int index) {
		return labels.get(index);
	}
}
