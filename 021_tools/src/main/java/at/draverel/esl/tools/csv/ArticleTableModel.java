/*
 * Holds an ordered list of field names as a single-column, editable Swing table model. Rows are
 * added as blank strings by newEntry, filled in through cell edits, moved by changeIndices and
 * read back as a copy through getEntries. An edit that leaves a cell null or empty removes its row
 * instead of storing the value. That removal is queued on the event thread rather than done at
 * once.
 */
package at.draverel.esl.tools.csv;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ArticleTableModel extends AbstractTableModel {

    private List<String> articleFields = new ArrayList<>();

    @Override
    public int getRowCount() {
        return articleFields.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        return "Field name";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        // A null or empty value deletes the row, so a blank row from newEntry disappears if the
        // user commits it without typing.
        if(aValue != null && !aValue.toString().isEmpty()) {
            this.articleFields.set(rowIndex, aValue.toString());
            fireTableRowsUpdated(rowIndex,rowIndex);
        } else {
            removeEntry(rowIndex);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return articleFields.get(rowIndex);
    }

    public void removeEntry(final int rowIndex) {

        // Removal runs later on the event queue, so the row still exists when setValueAt returns;
        // the bounds check runs at that later time, because earlier queued removals may have
        // shortened the list.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if(rowIndex < articleFields.size() && rowIndex >= 0) {
                    articleFields.remove(rowIndex);
                    fireTableRowsDeleted(rowIndex,rowIndex);
                }
            }
        });
    }

    public int newEntry() {
        articleFields.add("");
        int index = articleFields.size() - 1;
        fireTableRowsInserted(index,index);
        return index;
    }

    public void changeIndices(int fromIndex, int toIndex) {

        // Out-of-range indices are ignored; for example, moving 0 to 2 in [a, b, c] gives [b, c,
        // a], and rows 0 to 2 are repainted.
        if (fromIndex >= 0 && toIndex >= 0 && fromIndex < articleFields.size() && toIndex < articleFields.size()) {

            String fromValue = articleFields.remove(fromIndex);
            articleFields.add(toIndex, fromValue);
            fireTableRowsUpdated(Math.min(fromIndex, toIndex), Math.max(fromIndex, toIndex));
        }
    }

    /**
     * A copy is returned, so the caller cannot change the model's rows or skip its change events.
     */
    public List<String> getEntries() {
        return new ArrayList<>(articleFields);
    }
}
