/*
 * Keeps one table row per label address, filled from the wakeup statistics this model receives as
 * a WakeupListener, and shows them to Swing as 13 read-only columns. receivedWakeup looks the
 * address up in the address-to-row map, then either appends a row or replaces the row already held
 * for that address. It then fires an insert or update event to every registered listener. The map
 * and the list must change together, because each map value is an index into the list. Subclasses
 * supply the offline threshold that the status column uses.
 */
package at.draverel.esl.gui;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.SyncQuality;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.type.LabelErrors;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.joda.time.DateTime;

public abstract class WakeupStatisticsTableModel implements TableModel, WakeupListener {

    static ESLLogger logger = ESLLogger.getLogger(WakeupStatisticsTableModel.class);

    /**
     * Rows are only appended or replaced in place, so a stored index stays valid until both
     * collections are cleared together.
     */
    private Map<Address, Integer> mapping = new HashMap<Address, Integer>();
    private List<WakeupStatistic> wakeupStatistics = new ArrayList<WakeupStatistic>();

    /**
     * A HashSet registers the same listener only once, and the order in which listeners are
     * notified is unspecified.
     */
    private Set<TableModelListener> listeners = new HashSet<TableModelListener>();


    @Override
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

    /**
     * Each type must agree with what getValueAt returns for the same index; column 1 is String
     * because getValueAt renders the label type with toString(). Unknown indices yield null.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Address.class;
            case 1:
                return String.class;
            case 2:
                return Version.class;
            case 3:
                return Integer.class;
            case 4:
                return Long.class;
            case 5:
                return DateTime.class;
            case 6:
                return PowerStatus.class;
            case 7:
                return Integer.class;
            case 8:
                return Integer.class;
            case 9:
                return SyncQuality.class;
            case 10:
                return LabelErrors.class;
            case 11:
                return Page.class;
            case 12:
                return ConnectionStatus.class;
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 13;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Address";
            case 1:
                return "Type";
            case 2:
                return "FW";
            case 3:
                return "AP ID";
            case 4:
                return "Count";
            case 5:
                return "Timestamp";
            case 6:
                return "Power";
            case 7:
                return "RSSI";
            case 8:
                return "LQI";
            case 9:
                return "Sync";
            case 10:
                return "Error";
            case 11:
                return "Page";
            case 12:
                return "Status";
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return wakeupStatistics.size();
    }

    /**
     * A LabelId is built from the row's address on every call to get the label type, even for
     * columns that don't use it. A rowIndex outside 0..size-1 throws from the list, and a null
     * entry yields null for every column.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        WakeupStatistic wakeupStatistic = wakeupStatistics.get(rowIndex);
        if (wakeupStatistic == null) return null;
        LabelId labelId = new LabelId(wakeupStatistic.getLabelAddress());
        LabelType labelType = labelId.getLabelType();
        switch (columnIndex) {
            case 0:
                return wakeupStatistic.getLabelAddress();
            case 1:
                return labelType.toString();
            case 2:
                return wakeupStatistic.getFirmwareVersion();
            case 3:
                return wakeupStatistic.getAccessPointId();
            case 4:
                // A wakeup count of -1 is returned as null, so the cell shows empty rather than
                // -1.
                return wakeupStatistic.getWakeupCount() == -1 ? null : wakeupStatistic.getWakeupCount();
            case 5:
                return wakeupStatistic.getLastPingReplyTime();
            case 6:
                return wakeupStatistic.getPowerStatus();
            case 7:
                return wakeupStatistic.getLastRssi();
            case 8:
                return wakeupStatistic.getLastLqi();
            case 9:
                return wakeupStatistic.getSyncQuality();
            case 10:
                return wakeupStatistic.getLabelErrors();
            case 11:
                return wakeupStatistic.getCurrentPage();
            case 12:
                // Recomputed on each call from the current time, the last ping reply time and the
                // subclass threshold, so it can change between repaints without any new wakeup.
                return ConnectionStatus.getStatus(DateTime.now(), wakeupStatistic.getLastPingReplyTime(), getLabelsOfflineAfterSeconds());
            default:
                return null;
        }
    }

    /**
     * Seconds handed to ConnectionStatus.getStatus as the offline threshold for the status column.
     */
    protected abstract int getLabelsOfflineAfterSeconds();

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * Example: with an empty table, a first wakeup from address A is appended at index 0 and A is
     * mapped to 0, and listeners get an insert for rows 0..0. A later wakeup from A replaces row 0
     * and sends an update for rows 0..0, so the row count stays 1.
     */
    @Override
    public void receivedWakeup(WakeupStatistic wakeupStatistic) {
        Integer index = mapping.get(wakeupStatistic.getLabelAddress());
        if (index == null) {
            wakeupStatistics.add(wakeupStatistic);
            // Taken after the add, so it is the position of the new last row.
            index = wakeupStatistics.size() - 1;
            mapping.put(wakeupStatistic.getLabelAddress(), index);
            notifyIntervalAdded(index, index);
        } else {
            wakeupStatistics.set(index, wakeupStatistic);
            notifyIntervalChanged(index, index);
        }
    }

    @Override
    public void receivedJoinRequest(JoinRequest joinRequest) {
    }

    /**
     * Returns the backing list itself; changes made through it neither update the address map nor
     * notify listeners.
     */
    public List<WakeupStatistic> getAllWakeupStatistics() {
        return wakeupStatistics;
    }

    /**
     * Clears both collections together so no stale index remains; the single-argument event tells
     * listeners that all rows may have changed.
     */
    public void clearMappingAndStatistics() {
        mapping.clear();
        wakeupStatistics.clear();
        TableModelEvent tableModelNotification = new TableModelEvent(this);
        for (TableModelListener listener : listeners) {
            listener.tableChanged(tableModelNotification);
        }
    }

    private void notifyIntervalAdded(int fromIndex, int toIndex) {
        // TABLE_ROWS_INSERTED
        TableModelEvent tableModelNotification = new TableModelEvent(
            this, fromIndex, toIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);

        for (TableModelListener listener : listeners) {
            listener.tableChanged(tableModelNotification);
        }
    }

    /**
     * Like the insert notification, but UPDATE for rows already present; subclasses can also call
     * it.
     */
    protected void notifyIntervalChanged(int fromIndex, int toIndex) {
        TableModelEvent tableModelNotification = new TableModelEvent(
            this, fromIndex, toIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);

        for (TableModelListener listener : listeners) {
            listener.tableChanged(tableModelNotification);
        }
    }

    /**
     * Gives subclasses the live address-to-row map; its entries must remain valid indices into the
     * statistics list.
     */
    protected Map<Address, Integer> getMapping() {
        return mapping;
    }

}
