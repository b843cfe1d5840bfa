/*
 * Swing table model with one row per thin access point configuration and columns for ID, address,
 * HTTP server setting, port and live running status. It keeps its own copy of the configuration
 * list, sorted by ID at construction. Status is found by looking the AP ID up in either the UDP or
 * the TCP access point model, chosen through AccessPointTypeMapping. Adding or updating rejects an
 * entry whose ID or address matches another row by throwing DuplicateEntryException; added rows
 * are appended without re-sorting.
 */
package at.draverel.esl.accesspoint.controller;

import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.UDPAccessPoint;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class ThinAccessPointTableModel extends AbstractTableModel {

    /**
     * Holds UDP access points from running controller.
     */
    private final AccessPointModel<UDPAccessPoint> udpModel;

    /**
     * Holds TCP access points from running controller.
     */
    private final AccessPointModel<TCPAccessPoint> tcpModel;

    /**
     * Owned copy of the caller's list, so edits here don't change the list passed in;
     * getConfigurations hands out another copy.
     */
    private final List<ThinAccessPointConfiguration> configs;

    public ThinAccessPointTableModel(AccessPointModel<UDPAccessPoint> model, AccessPointModel<TCPAccessPoint> tcpModel, List<ThinAccessPointConfiguration> configs) {
        this.udpModel = model;
        this.tcpModel = tcpModel;
        this.configs = new ArrayList<ThinAccessPointConfiguration>(configs);

        // Sorts ascending by AP ID only once; for example IDs 5, 2, 9 become rows 2, 5, 9, and a
        // later addConfiguration of ID 3 lands at the end.
        Collections.sort(this.configs, new Comparator<ThinAccessPointConfiguration>() {
            @Override
            public int compare(ThinAccessPointConfiguration o1, ThinAccessPointConfiguration o2) {
                return o1.getAccessPointId() - o2.getAccessPointId();
            }
        });
    }

    @Override
    public int getRowCount() {
        return this.configs.size();
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    /**
     * Column indexes must stay in step with getColumnName and getValueAt; any index outside 0 to 4
     * yields null.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Integer.class;
            case 4:
                return ControllerStatus.class;
        }
        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "AP ID";
            case 1:
                return "Address";
            case 2:
                return "HTTP";
            case 3:
                return "UDP/TCP Port";
            case 4:
                return "Status";
        }
        return null;
    }

    /**
     * rowIndex indexes configs directly, so callers must pass a model index, not a view index.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ThinAccessPointConfiguration configuration = this.configs.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return configuration.getAccessPointId();
            case 1:
                return configuration.getRemoteAddress();
            // Standalone servers show their port number; any other server configuration shows its
            // toString text.
            case 2:
                return configuration.getServerConfiguration() instanceof StandaloneThinAccessPointWebServerConfiguration ?
                        ((StandaloneThinAccessPointWebServerConfiguration) configuration.getServerConfiguration()).getPort() :
                        configuration.getServerConfiguration().toString();
            case 3:
                return configuration.getRemotePort();
            // Status is read from the live models each time the cell is requested: RUNNING when
            // the UDP or TCP model, chosen by isUdp, currently holds an access point with this ID.
            case 4:
                if (isUdp(configuration.getAccessPointId())) {
                    return this.udpModel.getAccessPoint(configuration.getAccessPointId()) != null ? ControllerStatus.RUNNING : ControllerStatus.NOT_RUNNING;
                } else {
                    return this.tcpModel.getAccessPoint(configuration.getAccessPointId()) != null ? ControllerStatus.RUNNING : ControllerStatus.NOT_RUNNING;
                }
        }
        return null;
    }

    /**
     * Linear search by exact string match on the remote address; returns the first match or null.
     */
    public ThinAccessPointConfiguration getConfiguration(String accessPointAddress) {
        for (ThinAccessPointConfiguration config : this.configs) {
            if (config.getRemoteAddress().equals(accessPointAddress)) {
                return config;
            }
        }
        return null;
    }

    /**
     * The duplicate check runs first, so on failure the list is unchanged; the insert event names
     * the new last row, for example row 3 when the size becomes 4.
     */
    public void addConfiguration(ThinAccessPointConfiguration configuration) throws DuplicateEntryException {
        checkDuplicates(configuration);
        this.configs.add(configuration);
        fireTableRowsInserted(configs.size() - 1, configs.size() - 1);
    }

    /**
     * Any existing entry sharing either the ID or the address blocks the add.
     */
    private void checkDuplicates(ThinAccessPointConfiguration configuration) throws DuplicateEntryException {
        for (ThinAccessPointConfiguration config : this.configs) {
            if (config.getAccessPointId() == configuration.getAccessPointId() ||
                    config.getRemoteAddress().equals(configuration.getRemoteAddress())) {
                throw new DuplicateEntryException("Cannot add/update entry. ID or address already in list");
            }
        }
    }

    /**
     * Update variant that skips the row being replaced, so saving an entry with its own unchanged
     * ID or address passes; rows are matched by their indexOf position.
     */
    private void checkDuplicates(ThinAccessPointConfiguration configuration, int index) throws DuplicateEntryException {
        for (ThinAccessPointConfiguration config : this.configs) {
            if ((configs.indexOf(config) != index) &&
                    (config.getAccessPointId() == configuration.getAccessPointId() ||
                            config.getRemoteAddress().equals(configuration.getRemoteAddress()))) {
                throw new DuplicateEntryException("Cannot add/update entry. ID or address already in list");
            }
        }
    }

    public ThinAccessPointConfiguration getConfiguration(int modelIndex) {
        return this.configs.get(modelIndex);
    }

    /**
     * Uses the same UDP/TCP lookup as the Status column.
     */
    public boolean isRunning(int index) {
        int apId = this.configs.get(index).getAccessPointId();

        return isUdp(apId) ?
                this.udpModel.getAccessPoint(apId) != null
                :
                this.tcpModel.getAccessPoint(apId) != null;
    }

    /**
     * Removes the first element equal to the given object; fireTableDataChanged refreshes the
     * whole table because no row index is known.
     */
    public void removeConfiguration(ThinAccessPointConfiguration configuration) {
        this.configs.remove(configuration);
        fireTableDataChanged();
    }

    /**
     * Returns copy of the list holding the configuration.
     *
     * @return configuration list copy
     */
    public List<ThinAccessPointConfiguration> getConfigurations() {
        return new ArrayList<ThinAccessPointConfiguration>(this.configs);
    }

    /**
     * An out-of-range index is ignored; the duplicate check runs before set, so on an exception
     * the old entry stays in place.
     */
    public void updateConfiguration(ThinAccessPointConfiguration newConfig, int index) throws DuplicateEntryException {
        if (index >= 0 && index < this.configs.size()) {
            checkDuplicates(newConfig, index);
            this.configs.set(index, newConfig);
        }
    }

    /**
     * Checks whether the AP is using UDP or TCP based on the given AP ID.
     *
     * @param apId the access point id
     * @return true if UDP based AP, false otherwise
     */
    public static boolean isUdp(int apId) {
        // The transport type is derived from the AP ID alone through AccessPointTypeMapping.
        return AccessPointTypeMapping.getType(apId).isUdp();
    }
}
