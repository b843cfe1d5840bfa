/*
 * Builds and shows a modal dialog listing application and JVM facts in a two-column table. The
 * constructor does all the work: it creates the table model, which fills itself at once, wires the
 * close actions and makes the dialog visible, which for a modal dialog blocks until it is closed.
 * Pressing F5 in the table takes a fresh snapshot of the values.
 */
package at.draverel.toolkit.gui;

import at.draverel.Pair;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.Version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Displays a modal dialog containing common system information.
 */
public class SystemInfoDialog {

    public SystemInfoDialog(final JFrame parentFrame, final String applicationName, final Version version) {
        final JDialog dialog = new JDialog(parentFrame, "System Info", true); //dialog
        dialog.setLayout(new BorderLayout());
        // The window close button, OK, Enter through the default button and the listener given to
        // the escape helper all end in dispose.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final ActionListener closeListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                dialog.dispose();
            }
        };

        final SystemInfoTableModel model = new SystemInfoTableModel(applicationName, version);
        final JTable table = new JTable(model);
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent evt) {
                // F5 is handled only while the table has keyboard focus, because the key listener
                // sits on the table.
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    model.reload();
                }
            }
        });
        final JButton okButton = new JButton("OK"); //close button
        // An unfocusable OK button leaves focus with the table so F5 keeps reaching it, while
        // Enter still closes the dialog through the default button.
        okButton.setFocusable(false);
        okButton.addActionListener(closeListener);

        GUIUtils.addEscapeListener(dialog, closeListener);

        final JPanel buttonPanel = new JPanel(new FlowLayout()); //flow panel for button
        buttonPanel.add(okButton);
        dialog.add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setMinimumSize(new Dimension(100, 100));
        dialog.setPreferredSize(new Dimension(400, 350));
        // Packing lays the dialog out at its preferred 400 by 350 size before it is centred over
        // the parent frame.
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        // For a modal dialog this call blocks until the dialog is closed, so the constructor
        // returns only afterwards.
        dialog.setVisible(true);
    }


    /**
     * Holds name/value pairs in list order; column 0 is the name and any other column index gives
     * the value.
     */
    private static class SystemInfoTableModel extends AbstractTableModel {

        private final List<Pair<String, Object>> values = new ArrayList<>();
        private final String applicationName;
        private final Version version;

        public SystemInfoTableModel(String applicationName, final Version version) {
            this.applicationName = applicationName;
            this.version = version;
            // This first load runs before the JTable is created and attaches its listener, so its
            // change event reaches no one.
            reload();
        }

        @Override
        public int getRowCount() {
            return values.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return columnIndex == 0 ? values.get(rowIndex).getFirst() : values.get(rowIndex).getSecond();
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return columnIndex == 0 ? "Name" : "Value";
        }

        public void reload() {
            values.clear();
            // A new SystemInfo is taken on every reload, so thread, memory and uptime figures
            // reflect the moment of the reload.
            final SystemInfo systemInfo = new SystemInfo();
            values.add(new Pair<String, Object>("Application Name", applicationName));
            // The version's string form is followed by its build number, so a build of 12 ends the
            // cell with "(Build 12)".
            values.add(new Pair<String, Object>("Application Version", String.format("%s (Build %d)", version, version.getBuild())));
            values.add(new Pair<String, Object>("Java Runtime", systemInfo.getJavaRuntimeName()));
            values.add(new Pair<String, Object>("Java Version", systemInfo.getJavaRuntimeVersion()));
            values.add(new Pair<String, Object>("Java Virtual Machine", systemInfo.getJavaVmName()));
            values.add(new Pair<String, Object>("Java Home", systemInfo.getJavaHome()));
            // Name, version and architecture share one cell in the form "name (Version v, arch)".
            values.add(new Pair<String, Object>("Operating System", String.format("%s (Version %s, %s)", systemInfo.getOsName(), systemInfo.getOsVersion(), systemInfo.getOsArch())));
            values.add(new Pair<String, Object>("Processors", systemInfo.getAvailableProcessors()));
            values.add(new Pair<String, Object>("Threads", systemInfo.getActiveThreads()));
            values.add(new Pair<String, Object>("JVM Used Memory", systemInfo.getUsedMemory()));
            values.add(new Pair<String, Object>("JVM Total Memory", systemInfo.getTotalMemory()));
            values.add(new Pair<String, Object>("JVM Free Memory", systemInfo.getFreeMemory()));
            values.add(new Pair<String, Object>("JVM Max Memory", systemInfo.getMaxMemory()));
            values.add(new Pair<String, Object>("JVM Uptime", systemInfo.getUptime()));

            // Each reload produces the same fourteen rows, so an update event for rows 0 to 13
            // repaints them without a structure change.
            fireTableRowsUpdated(0, values.size() - 1);
        }
    }
}
