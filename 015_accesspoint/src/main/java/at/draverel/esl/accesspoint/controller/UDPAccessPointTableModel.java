/*
 * Swing table model that lists UDP access point configurations in five columns and reads each
 * row's status from the shared UDPAccessPointModel. It keeps its own copy of the configurations
 * and rejects additions and updates whose id or address clash with another row. It fires table
 * events for inserts and removals so that attached views repaint.
 */
package at.draverel.esl.accesspoint.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class UDPAccessPointTableModel extends AbstractTableModel {

    private final UDPAccessPointModel model;
    private final List<UDPAccessPointConfiguration> configs;

    /**
     * Copies the list so the caller's list is left unchanged, then sorts the copy by ascending
     * access point id. Only this initial order is sorted; later additions go to the end.
     */
    public UDPAccessPointTableModel(UDPAccessPointModel model, List<UDPAccessPointConfiguration> configs) {
        this.model = model;
        this.configs = new ArrayList<>(configs);

        Collections.sort(this.configs, new Comparator<UDPAccessPointConfiguration>() {
            public int compare(UDPAccessPointConfiguration o1, UDPAccessPointConfiguration o2) {
                return o1.getAccessPointId() - o2.getAccessPointId();
            }
        });
    }


    public int getRowCount() {
        return configs.size();
    }


    /**
     * Five columns, matching the indices 0 to 4 used by getColumnClass, getColumnName and
     * getValueAt; any other index yields null in those methods.
     */
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return Integer.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return Integer.class;
            case 4: return ControllerStatus.class;
        }
        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return "AP ID";
            case 1: return "Address";
            case 2: return "HTTP";
            case 3: return "UDP Port";
            case 4: return "Status";
        }
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        UDPAccessPointConfiguration configuration = configs.get(rowIndex);
        switch (columnIndex) {
            case 0: return configuration.getAccessPointId();
            case 1: return configuration.getAddress();
            // A standalone web server configuration shows its port; any other kind shows its
            // toString text.
            case 2: return (configuration.getServerConfiguration() instanceof StandaloneThinAccessPointWebServerConfiguration) ? ((StandaloneThinAccessPointWebServerConfiguration) configuration.getServerConfiguration()).getPort() : configuration.getServerConfiguration().toString();
            case 3: return configuration.getUDPPort();
            // Running means present in the model's map, regardless of the access point's own
            // isRunning flag.
            case 4: return model.getAccessPoints().containsKey(configuration.getAccessPointId()) ? ControllerStatus.RUNNING : ControllerStatus.NOT_RUNNING;
        }
        return null;
    }

    /**
     * Matches the address string exactly as entered, not the resolved InetAddress; returns null
     * when no row matches.
     */
    public UDPAccessPointConfiguration getConfiguration(final String accessPointAddress) {

        for(final UDPAccessPointConfiguration config : configs) {
            if(config.getAddress().equals(accessPointAddress)) return config;
        }

        return null;
    }

    public void addConfiguration(UDPAccessPointConfiguration configuration) throws DuplicateEntryException {
        checkDuplicates(configuration);
        configs.add(configuration);
        fireTableRowsInserted(configs.size() - 1, configs.size() - 1);
    }

    /**
     * A clash is any row with the same id or an equal address string.
     */
    private void checkDuplicates(final UDPAccessPointConfiguration configuration) throws DuplicateEntryException {
        for (UDPAccessPointConfiguration config : configs) {
            if(config.getAccessPointId() == configuration.getAccessPointId() || config.getAddress().equals(configuration.getAddress())) {
                throw new DuplicateEntryException("Cannot add/update entry. ID or address already in list");
            }
        }
    }

    /**
     * Applies the same rule but skips the row at index, so a row can be replaced by an updated
     * copy of itself. Rows are located with indexOf, which returns the first equal element.
     */
    private void checkDuplicates(final UDPAccessPointConfiguration configuration, int index) throws DuplicateEntryException {

        for (UDPAccessPointConfiguration config : configs) {
            if(configs.indexOf(config) != index && (config.getAccessPointId() == configuration.getAccessPointId() || config.getAddress().equals(configuration.getAddress()))) {
                throw new DuplicateEntryException("Cannot add/update entry. ID or address already in list");
            }
        }
    }

    public UDPAccessPointConfiguration getConfiguration(final int modelIndex) {
        return configs.get(modelIndex);
    }

    public boolean isRunning(final int index) {
        return model.getAccessPoints().containsKey(configs.get(index).getAccessPointId());
    }

    public void removeConfiguration(final UDPAccessPointConfiguration configuration) {
        // Removes by Object equality, which for this class is identity, and fires a full data
        // change because the removed row's index is not tracked.
        configs.remove(configuration);
        fireTableDataChanged();
    }

    public List<UDPAccessPointConfiguration> getConfigurations() {
        return new ArrayList<>(configs);
    }

    /**
     * An index outside the list is ignored without error.
     */
    public void updateConfiguration(final UDPAccessPointConfiguration newConfig, int index) throws DuplicateEntryException {
        if(index < 0 || index >= configs.size()) return;
        checkDuplicates(newConfig, index);
        // override configuration
        configs.set(index, newConfig);
    }
}
