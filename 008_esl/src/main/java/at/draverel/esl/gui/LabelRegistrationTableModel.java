/*
 * Backs a four-column Swing table of label registrations showing the label ID, the type name,
 * whether a pin is set, and the tags. Rows live in a list in display order, and a map from label
 * ID to row index gives direct lookup. Every mutator keeps the two in step and then fires the
 * matching table event so the view refreshes. A registration is replaced rather than edited when
 * its tags change, and removals renumber the index because later rows shift up.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.security.Pin;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class LabelRegistrationTableModel extends AbstractTableModel {

    static ESLLogger logger = ESLLogger.getLogger(LabelRegistrationTableModel.class);

    /**
     * Column positions; getColumnCount returns 4 to match these four constants, so adding a column
     * means updating both.
     */
    private static final int LABEL_ID_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int PIN_COLUMN = 2;
    private static final int TAG_COLUMN = 3;
    /**
     * Maps each label to its row in registrations; it must be rebuilt whenever rows shift, or
     * lookups would hit the wrong registration.
     */
    private final Map<LabelId, Integer> labels = new HashMap<LabelId, Integer>();
    /**
     * Rows in display order; a label appears at most once because addLabel checks the index first.
     */
    private final List<LabelRegistration> registrations = new ArrayList<LabelRegistration>();

    @Override
    public Class<?> getColumnClass(final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return LabelId.class;
            case TYPE_COLUMN:
                return String.class;
            case PIN_COLUMN:
                return Boolean.class;
            case TAG_COLUMN:
                return Set.class;
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return "Label ID";
            case TYPE_COLUMN:
                return "Type";
            case PIN_COLUMN:
                return "Pin";
            case TAG_COLUMN:
                return "Tags";
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return registrations.get(row).getLabelId().getLabelIdString();
            case TYPE_COLUMN:
                return registrations.get(row).getLabelId().getLabelType().getName();
            case PIN_COLUMN:
                return registrations.get(row).hasPin();
            case TAG_COLUMN:
                return registrations.get(row).getTags();
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return registrations.size();
    }

    /**
     * Appends a row unless the label is already present, in which case nothing happens and the
     * given pin is ignored. The new row index is the list size before the add, so with 3 rows the
     * new label gets index 3.
     */
    public void addLabel(final LabelId label, final Pin pin) {
        if (!labels.containsKey(label)) {
            final int index = registrations.size();
            labels.put(label, index);
            registrations.add(new LabelRegistration(label, pin));
            // notifies the GUI that new labels have been added
            fireTableRowsInserted(index, index);
        }
    }

    /**
     * Removes the label's row and renumbers the rest; if the label is absent no event fires, but
     * the index is still rebuilt.
     */
    public void removeLabel(final LabelId label) {
        if (labels.containsKey(label)) {
            final int index = labels.get(label);
            labels.remove(label);
            // index is an int, so List.remove(int) runs and removes by position rather than by
            // object.
            registrations.remove(index);
            // notifies the GUI that a label has been removed
            fireTableRowsDeleted(index, index);
        }
        // all registrations with larger indices have been shifted
        rebuildIndex();
    }

    public void clear() {
        if (registrations.size() > 0) {
            // Captured before clearing because the size drops to zero afterwards; with 3 rows the
            // deletion event covers rows 0 to 2. An empty model fires nothing.
            final int lastRow = registrations.size() - 1;
            labels.clear();
            registrations.clear();
            // notifies the GUI that all labels have been deleted
            fireTableRowsDeleted(0, lastRow);
        }
    }

    /**
     * Read-only view in row order; it reflects later changes to the model rather than being a
     * snapshot.
     */
    public Collection<LabelRegistration> getRegistrations() {
        return Collections.unmodifiableCollection(registrations);
    }

    public LabelRegistration getRegistration(final int row) {
        return registrations.get(row);
    }

    public LabelId getLabel(final int row) {
        return registrations.get(row).getLabelId();
    }

    public boolean isEmpty() {
        return registrations.isEmpty();
    }

    /**
     * The label must be registered; otherwise the missing map entry is unboxed to int and throws
     * NullPointerException.
     */
    public Set<String> getTags(final LabelId labelId) {
        final int row = labels.get(labelId);
        final LabelRegistration labelRegistration = registrations.get(row);
        return labelRegistration.getTags();
    }

    /**
     * Merges tags into the label's registration; an empty set returns early with no lookup and no
     * event. The same precondition as getTags applies.
     */
    public void addTags(final LabelId labelId, final Set<String> tagsToAdd) {
        if (!tagsToAdd.isEmpty()) {
            final int row = labels.get(labelId);
            final LabelRegistration labelRegistration = registrations.get(row);
            // Works on a copy of the current tags, then swaps in a new registration with the same
            // label and pin, so the row keeps its position and its index entry.
            final Set<String> tags = new HashSet<String>(labelRegistration.getTags());
            tags.addAll(tagsToAdd);
            registrations.set(row, new LabelRegistration(labelId, labelRegistration.getPin(), tags));
            // notifies the GUI that tags have been added
            fireTableCellUpdated(row, TAG_COLUMN);
        }
    }

    /**
     * Unlike addTags, this always looks up the label and fires an update, even when tagsToRemove
     * is empty or shares no tags with the row.
     */
    public void removeTags(final LabelId labelId, final Set<String> tagsToRemove) {
        final int row = labels.get(labelId);
        final LabelRegistration labelRegistration = registrations.get(row);
        final Set<String> tags = new HashSet<String>(labelRegistration.getTags());
        tags.removeAll(tagsToRemove);
        registrations.set(row, new LabelRegistration(labelId, labelRegistration.getPin(), tags));
        // notifies the GUI that tags have been removed
        fireTableCellUpdated(row, TAG_COLUMN);
    }

    /**
     * Recomputes every label-to-row entry from the list; after removing A from rows A, B, C, for
     * example, B maps to 0 and C to 1 instead of 1 and 2.
     */
    private void rebuildIndex() {
        labels.clear();
        for (int index = 0; index < registrations.size(); index++) {
            final LabelId label = registrations.get(index).getLabelId();
            labels.put(label, index);
        }
    }

}
