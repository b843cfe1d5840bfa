/*
 * Backs a three-column Swing table of unlock codes showing the label ID, the type name and a Puk
 * flag. Codes are kept in a list in display order with a map from label ID to row index. Each
 * label may hold only one code: the first one added wins and later ones are dropped. Single adds
 * fire a row-insert event, batch adds fire one data-changed event at the end, and removals
 * renumber the index.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.security.UnlockCode;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class UnlockCodeTableModel extends AbstractTableModel {

    static ESLLogger logger = ESLLogger.getLogger(UnlockCodeTableModel.class);

    private static final int LABEL_ID_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    private static final int PUK_COLUMN = 2;
    /**
     * Label-to-row index; it is rebuilt after removals because later rows shift down by one.
     */
    private final Map<LabelId, Integer> labels = new HashMap<LabelId, Integer>();
    private final List<UnlockCode> unlockCodes = new ArrayList<UnlockCode>();

    @Override
    public Class<?> getColumnClass(final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return LabelId.class;
            case TYPE_COLUMN:
                return String.class;
            case PUK_COLUMN:
                return Boolean.class;
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return "Label ID";
            case TYPE_COLUMN:
                return "Type";
            case PUK_COLUMN:
                return "Puk";
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        switch (column) {
            case LABEL_ID_COLUMN:
                return unlockCodes.get(row).getLabelId().getLabelIdString();
            case TYPE_COLUMN:
                return unlockCodes.get(row).getLabelId().getLabelType().getName();
            case PUK_COLUMN:
                // Every row holds an unlock code, so this column is constantly true.
                return true;
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return unlockCodes.size();
    }

    /**
     * Fires an insert for the new row only if the label was not already present.
     */
    public void addUnlockCode(final UnlockCode unlockCode) {
        internalAddUnlockCode(unlockCode, true);
    }

    /**
     * The parameter shadows the field, so the loop walks the argument while internalAddUnlockCode
     * appends to the field. Per-row events are suppressed, and one data-changed event covers the
     * batch; it fires even if every code was a duplicate or the collection was empty.
     */
    public void addUnlockCodes(final Collection<UnlockCode> unlockCodes) {
        for (final UnlockCode unlockCode : unlockCodes) {
            internalAddUnlockCode(unlockCode, false);
        }
        fireTableDataChanged();
    }

    /**
     * Removes by position via List.remove(int) because index is an int, then reindexes; removing
     * the code at row 1 of three, for example, moves row 2 to row 1. An absent label fires no
     * event but still triggers the rebuild.
     */
    public void removeLabel(final LabelId label) {
        if (labels.containsKey(label)) {
            final int index = labels.get(label);
            labels.remove(label);
            unlockCodes.remove(index);
            // notifies the GUI that a label has been removed
            fireTableRowsDeleted(index, index);
        }
        // all unlock codes with larger indices have been shifted
        rebuildIndex();
    }

    public void clear() {
        if (unlockCodes.size() > 0) {
            // Taken before clearing because the size becomes zero; 5 rows produce a deletion of
            // rows 0 to 4.
            final int lastRow = unlockCodes.size() - 1;
            labels.clear();
            unlockCodes.clear();
            // notifies the GUI that all labels have been deleted
            fireTableRowsDeleted(0, lastRow);
        }
    }

    /**
     * Unmodifiable view in row order that tracks later changes.
     */
    public Collection<UnlockCode> getUnlockCodes() {
        return Collections.unmodifiableCollection(unlockCodes);
    }

    public UnlockCode getUnlockCode(final int row) {
        return unlockCodes.get(row);
    }

    public LabelId getLabel(final int row) {
        return unlockCodes.get(row).getLabelId();
    }

    public boolean isEmpty() {
        return unlockCodes.isEmpty();
    }

    /**
     * The new row's index is the list size before the append, so the map entry and the list
     * position agree; fireEvent lets batch callers defer notification.
     */
    private void internalAddUnlockCode(final UnlockCode unlockCode, final boolean fireEvent) {
        final LabelId label = unlockCode.getLabelId();
        if (!labels.containsKey(label)) {
            final int index = unlockCodes.size();
            labels.put(label, index);
            unlockCodes.add(unlockCode);
            if (fireEvent) {
                // notifies the GUI that new labels have been added
                fireTableRowsInserted(index, index);
            }
        }
    }

    /**
     * Rebuilds every entry from scratch; iterating in list order assigns each label its current
     * row.
     */
    private void rebuildIndex() {
        labels.clear();
        for (int index = 0; index < unlockCodes.size(); index++) {
            final LabelId label = unlockCodes.get(index).getLabelId();
            labels.put(label, index);
        }
    }

}
