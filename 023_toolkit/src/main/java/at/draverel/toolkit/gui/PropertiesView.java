/*
 * Shows key/value pairs in a single-selection JTable; addElement and clearElements change the
 * model and then notify view listeners so the title, which reports the row count, can be
 * refreshed.
 */
package at.draverel.toolkit.gui;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PropertiesView extends AbstractView implements View {
    private JPanel panel;
    private JScrollPane scrollPane;
    private JTable table;
    private PropertiesPanelTableModel tableModel;

    public PropertiesView() {
        tableModel = new PropertiesPanelTableModel();

        table = new JTable(tableModel);
        table.setDragEnabled(false);
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setVisible(true);
        // Filling the viewport height makes the table cover the whole scroll pane even when it has
        // few rows.
        table.setFillsViewportHeight(true);

        scrollPane = new JScrollPane(table);

        panel = new JPanel();
        // A JPanel defaults to FlowLayout, so the scroll pane is laid out at its preferred size
        // rather than stretched to the panel.
        panel.add(scrollPane);
        panel.setVisible(true);

        scrollPane.setVisible(true);
    }

    public void addElement(String key, String value) {
        tableModel.addElement(key, value);
        notifyUpdated();
    }

    public void clearElements() {
        tableModel.clearElements();
        notifyUpdated();
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public String getTitle() {
        // The count is of distinct keys: adding "a", "b" and then "a" again gives "Properties
        // (2)".
        return "Properties (" + tableModel.getRowCount() + ")";
    }
}
