/*
 * Builds a column filter for a firmware label info table with one filter entry per table column.
 * Each entry is named from the column header and starts enabled only for a fixed set of column
 * indices.
 */
package at.draverel.esl.tools.config.wizard;

import at.draverel.esl.gui.AbstractFilter;
import at.draverel.esl.gui.FilterEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class FirmwareLabelInfoFilter extends AbstractFilter<FirmwareLabelInfoTableModel> {

    public FirmwareLabelInfoFilter(FirmwareLabelInfoTableModel tableModel, JTable table) {
        super(tableModel, table, getFilterEntries(table, tableModel));
    }

    private static boolean isEnabledAsDefault(FirmwareLabelInfoTableModel tableModel, int columnIndex) {
        return columnIndex == 0 // Label ID
                || columnIndex == 1 // Type
                || columnIndex == 2 // Tags
                || columnIndex == 7 // Firmware
                || columnIndex == 10 // Label Status
                || columnIndex == 13;
    }

    private static List<FilterEntry> getFilterEntries(JTable table, FirmwareLabelInfoTableModel tableModel) {
        List<FilterEntry> filterEntries = new ArrayList<>();

        // Iterates the table's columns, so each entry takes the header the table shows and the
        // column's position in the table.
        for (int columnIndex = 0; columnIndex < table.getColumnCount(); ++columnIndex) {
            String name = table.getColumnName(columnIndex);
            boolean enabled = isEnabledAsDefault(tableModel, columnIndex);
            FilterEntry filterEntry = new FilterEntry(name, columnIndex, enabled);
            filterEntries.add(filterEntry);
        }

        return filterEntries;
    }

}
