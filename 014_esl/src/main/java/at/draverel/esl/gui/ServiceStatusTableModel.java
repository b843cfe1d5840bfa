/*
 * Holds service status properties as an ordered list of name and value pairs for a two-column
 * table, rebuilding the list on each update. The methods that touch the list are synchronized, so
 * an update cannot change the list while a read of the row count, a cell or a column name is in
 * progress.
 */
package at.draverel.esl.gui;

import at.draverel.Pair;
import at.draverel.esl.core.ServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class ServiceStatusTableModel extends AbstractTableModel {

    private final List<Pair<String, String>> values;

    public ServiceStatusTableModel(ServiceStatus serviceStatus) {
        values = new ArrayList<Pair<String, String>>();
        update(serviceStatus);
    }

    public synchronized void update(ServiceStatus serviceStatus) {
        // A null status leaves the rows as they are and fires no event.
        if (serviceStatus != null) {
            int previousEntries = values.size();

            Map<String, String> properties = serviceStatus.getProperties();

            values.clear();
            for (String name : properties.keySet()) {
                values.add(new Pair<String, String>(name, properties.get(name)));
            }

            // Notify GUI.
            if (previousEntries == values.size()) {
                fireTableRowsUpdated(0, values.size() - 1);
            } else {
                fireTableDataChanged();
            }
        }
    }

    @Override
    public synchronized int getRowCount() {
        return values.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        // Any column index other than 0 returns the value.
        return columnIndex == 0 ? values.get(rowIndex).getFirst() : values.get(rowIndex).getSecond();
    }

    @Override
    public synchronized String getColumnName(int columnIndex) {
        return columnIndex == 0 ? "Name" : "Value";
    }

}
