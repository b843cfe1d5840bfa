/*
 * Supplies a table cell editor chosen by table model, row and column.
 */
package at.draverel.toolkit.gui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public interface CellEditorFactory
{
    TableCellEditor getEditor(TableModel model, int row, int column);
}
