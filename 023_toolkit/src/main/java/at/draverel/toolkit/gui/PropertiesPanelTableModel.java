/*
 * Two-column table model of key/value strings held in a HashMap, where every change fires a full
 * data-changed event. Row order follows the map's iteration order, not insertion order, and the
 * key array is rebuilt from the key set on each cell lookup.
 */
package at.draverel.toolkit.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class PropertiesPanelTableModel extends AbstractTableModel {

    public static final int COL_KEY = 0;
    public static final int COL_VALUE = 1;
    private static final int COLUMN_COUNT = 2;
    private Map<String, String> elements;

    public PropertiesPanelTableModel() {
        super();
        elements = new HashMap<>();
    }

    public void addElement(String k, String v) {
        // An existing key only has its value replaced, so the row count grows only for new keys.
        elements.put(k, v);
        fireTableDataChanged();
    }

    public void clearElements() {
        elements.clear();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return elements.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row or column past the end yields null instead of throwing.
        if (row >= elements.size()) {
            return null;
        }

        if (col >= COLUMN_COUNT) {
            return null;
        }

        Object[] keyArray = elements.keySet().toArray();
        String key = (String) keyArray[row];
        String value = elements.get(key);

        // Column 0 gives the key and column 1 the value of the same map entry.
        if (col == COL_KEY) {
            return key;
        } else if (col == COL_VALUE) {
            return value;
        } else {
            return "<unknown>";
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case COL_KEY:
                return "Key";

            case COL_VALUE:
                return "Value";
        }

        return null;
    }
}
