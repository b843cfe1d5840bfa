/*
 * Backs a two-column Swing table listing distinct label IDs with their type names, held in a
 * single list in display order. Additions append only unseen labels and report the appended block
 * as inserted rows. Removals report a full structure change.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model used in the GUI to display a collection of label IDs.
 */
public class SimpleLabelTableModel extends AbstractTableModel {

    /**
     * Row order; membership checks scan this list linearly, and addLabels keeps duplicates out.
     */
    private final List<LabelId> labels = new ArrayList<LabelId>();

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return LabelId.class;
            case 1:
                return String.class;
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Label ID";
            case 1:
                return "Label Type";
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        switch (columnIndex) {
            case 0:
                return labels.get(rowIndex).getLabelIdString();
            case 1:
                return labels.get(rowIndex).getLabelType().getName();
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return labels.size();
    }

    public LabelId getLabelId(final int rowIndex) {
        return labels.get(rowIndex);
    }

    /**
     * Appends each label not yet in the list, which also skips duplicates within the batch, then
     * fires one insert for the appended block. For example, 2 rows plus {X, Y, X} adds X and Y and
     * reports rows 2 to 3. If nothing is new, no event fires.
     */
    public void addLabels(final Collection<LabelId> labelsToAdd) {
        final int startIndex = labels.size();
        for (final LabelId label : labelsToAdd) {
            if (!labels.contains(label)) {
                labels.add(label);
            }
        }
        if (labels.size() > startIndex) {
            fireTableRowsInserted(startIndex, labels.size() - 1);
        }
    }

    public void addLabel(final LabelId label) {
        addLabels(Collections.singleton(label));
    }

    public void addAddresses(final Collection<Address> addresses) {
        // This local list shadows the field and only collects the converted IDs, which addLabels
        // then filters.
        final List<LabelId> labels = new ArrayList<LabelId>(addresses.size());
        for (final Address address : addresses) {
            labels.add(new LabelId(address));
        }
        addLabels(labels);
    }

    public void removeLabels(final Collection<LabelId> labelsToRemove) {
        // removeAll drops every equal entry; the structure-changed event fires even when nothing
        // was removed.
        labels.removeAll(labelsToRemove);
        fireTableStructureChanged();
    }

    public void removeLabel(final LabelId label) {
        removeLabels(Collections.singleton(label));
    }

    public boolean contains(final LabelId label) {
        return labels.contains(label);
    }

    /**
     * Returns a new set, so later changes to the model do not affect it, but row order is lost.
     */
    public Set<LabelId> getLabels() {
        return new HashSet<LabelId>(labels);
    }

    public Set<Address> getAddresses() {
        final Set<Address> addresses = new HashSet<Address>();
        for (final LabelId label : labels) {
            addresses.add(label.toAddress());
        }
        return addresses;
    }

    public boolean isEmpty() {
        return labels.isEmpty();
    }

}
