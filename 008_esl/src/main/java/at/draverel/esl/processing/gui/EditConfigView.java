/*
 * Builds the modal configuration dialog with a Labels tab and an Access Point tab, loading the
 * data through EditConfigManager and writing it back on Save. show() first fills a
 * ServiceAddressListModel from the stored access points, then builds the label tab from the stored
 * labels, and only then builds the access point tab, whose JList is constructed over that model.
 * The access point tab lets the user add host[:port] entries, mark one entry as selected and
 * remove entries. onSaveButton stores the labels, then the access points grouped under "selected"
 * and "not selected", and closes the dialog whatever the outcome.
 */
package at.draverel.esl.processing.gui;

import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.editor.AddressEditor;
import at.draverel.esl.processing.model.ServiceAddressListModel;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;

public class EditConfigView {

    static ESLLogger logger = ESLLogger.getLogger(EditConfigView.class);

    private EditConfigManager editConfigManager;

    private AddressEditor ipAddressEditor;
    private JList accessPointList;
    /**
     * Holds both the entries and which entry is marked selected; the JList only displays it and
     * tracks the highlighted row.
     */
    private ServiceAddressListModel accessPointListModel;

    private LabelConfigTab labelConfigTab;

    public EditConfigView(EditConfigManager editConfigManager) {
        this.editConfigManager = editConfigManager;
    }

    /**
     * Must run after initializeAccessPointModel, because the JList captures the model reference
     * given here. That method creates the model before reading the file, so even a failed load
     * leaves an empty model rather than null.
     */
    private JPanel initializeAccessPointTabComponents() {
        JPanel accessPointPanel = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new FlowLayout());

        ipAddressEditor = new AddressEditor();
        topPanel.add(ipAddressEditor.getEditorComponent());

        JButton addAccessPointButton = new JButton("+");
        addAccessPointButton.setMargin(new Insets(1,5,1,5));
        addAccessPointButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAddAccessPointButton();
            }
        });
        topPanel.add(addAccessPointButton);

        accessPointList = new JList(accessPointListModel);
        accessPointList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A prototype value sizes every cell from one sample string, and a fixed height skips
        // measuring each entry.
        accessPointList.setPrototypeCellValue("255.255.255.255 (selected)");
        accessPointList.setFixedCellHeight(18);
        JPanel bottomPanel = new JPanel(new FlowLayout());

        JButton setDefaultButton = new JButton("Set Selected");
        setDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSetDefaultButton();
            }
        });
        bottomPanel.add(setDefaultButton);

        JButton removeAccessPointButton = new JButton("Remove");
        removeAccessPointButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRemoveAccessPointButton();
            }
        });
        bottomPanel.add(removeAccessPointButton);

        accessPointPanel.add( new JScrollPane(accessPointList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        accessPointPanel.add( topPanel, BorderLayout.NORTH);
        accessPointPanel.add( bottomPanel, BorderLayout.SOUTH);

        return accessPointPanel;
    }

    /**
     * Removes the row highlighted in the JList, which need not be the entry the model marks as
     * selected.
     */
    protected void onRemoveAccessPointButton() {
        accessPointListModel.removeServiceAddress(accessPointList.getSelectedIndex());
    }

    /**
     * Each stored address is added to a fresh model. Entries under the key "selected" are marked;
     * if several are, the last one iterated wins.
     */
    private void initializeAccessPointModel() throws FileNotFoundException, SerializeException {
        accessPointListModel = new ServiceAddressListModel();

        Map<String, Collection<ServiceAddress>> accessPoints = editConfigManager.loadAccessPoints();
        for(String type : accessPoints.keySet()) {
            for(ServiceAddress serviceAddress : accessPoints.get(type)) {
                accessPointListModel.addServiceAddress(serviceAddress);

                if ( type.equals("selected") )
                    accessPointListModel.setSelected(serviceAddress);
            }
        }

        // If no entry was marked, the first one becomes selected, so a non-empty list always has a
        // selected entry before saving.
        if ( accessPointListModel.getSelected() == null && accessPointListModel.getSize() > 0 )
            accessPointListModel.setSelected(accessPointListModel.getServiceAddress(0));
    }

    protected void onSetDefaultButton() {
        // A selected index of -1 means no row is highlighted, so nothing changes.
        if ( accessPointList.getSelectedIndex() >= 0 )
            accessPointListModel.setSelected(accessPointListModel.getServiceAddress(accessPointList.getSelectedIndex()));
    }

    protected void onAddAccessPointButton() {
        ipAddressEditor.validate();

        if ( !ipAddressEditor.hasErrors() ) {
            String address = ipAddressEditor.getValue();
            int port = 8080;

            String[] splitted = StringUtils.split(address, ":");
            if ( splitted.length > 0 ) {
                if ( splitted.length == 2 )
                    port = Integer.valueOf(splitted[1]);

                address = splitted[0];

                accessPointListModel.addServiceAddress(new ServiceAddress(false, address, port));
            }

            // The first entry ever added becomes the selected one automatically.
            if ( accessPointListModel.getSize() == 1 )
                accessPointListModel.setSelected(accessPointListModel.getServiceAddress(0));
        }
    }

    /**
     * Access point file problems are only logged, and the dialog still opens with whatever was
     * loaded. Any other failure, including in loadLabels or in building the UI, reaches the outer
     * catch, and no dialog appears. Because the dialog is modal, setVisible blocks until it is
     * disposed.
     */
    public void show(JFrame parentFrame) {
        try {
            try {
                initializeAccessPointModel();
            } catch (FileNotFoundException exc) {
                logger.warn("Access point file not found");
            } catch (SerializeException exc) {
                logger.warn("Error parsing access point file");
            }

            JTabbedPane tabPane = new JTabbedPane();

            // Unlike the access point load, a missing or unparsable label file aborts the whole
            // dialog through the outer catch.
            labelConfigTab = new LabelConfigTab(editConfigManager.loadLabels());
            tabPane.add("Labels", labelConfigTab.getPanel());

            tabPane.add( "Access Point", initializeAccessPointTabComponents() );

            final JDialog dialog = new JDialog(parentFrame, "Configuration", true);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setLayout(new BorderLayout());
            dialog.setResizable(false);

            JPanel buttonPanel = new JPanel(new FlowLayout());

            JButton saveButton = new JButton("Save");

            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onSaveButton(dialog);
                }
            });

            buttonPanel.add(saveButton);

            dialog.add(tabPane, BorderLayout.CENTER);
            dialog.add(buttonPanel, BorderLayout.SOUTH);

            dialog.pack();
            dialog.setLocationRelativeTo(parentFrame);
            dialog.setVisible(true);
        } catch(Throwable exc) {
            logger.error("Failed to load label or access point configuration file");
            logger.logException(exc);

            JOptionPane.showMessageDialog(parentFrame, "Failed to load configuration files", "Error saving config", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Labels are saved before access points, so a label failure skips the access point save. The
     * dialog is disposed in every case, discarding unsaved edits once the error message has been
     * shown.
     */
    public void onSaveButton(JDialog dialog) {
        try {
            saveLabels();
            saveAccessPoints();
        } catch (SerializeException exc) {
            logger.error("Failed to save label or access point configuration file");
            logger.logException(exc);

            JOptionPane.showMessageDialog(dialog, "Failed to save configuration files", "Error saving config", JOptionPane.ERROR_MESSAGE);
        }

        dialog.dispose();
    }

    /**
     * The entry equal to the model's selected one is stored alone in a list under "selected"; all
     * others go under "not selected", whose list is created on first use. For example, entries A,
     * B, C with B selected give {"selected":[B], "not selected":[A, C]}. getSelected() is
     * dereferenced for each entry, so it must be set whenever the list is non-empty; an empty list
     * stores an empty map.
     */
    private void saveAccessPoints() throws SerializeException {
        Map<String, Collection<ServiceAddress>> accessPointMap = new HashMap<String, Collection<ServiceAddress>>();

        Collection<ServiceAddress> accessPoints = accessPointListModel.getServiceAddresses();
        for(ServiceAddress serviceAddress : accessPoints) {
            if ( accessPointListModel.getSelected().equals(serviceAddress) ) {
                List<ServiceAddress> selectedList = new ArrayList<ServiceAddress>();
                selectedList.add(serviceAddress);
                accessPointMap.put("selected", selectedList);
            } else {
                if ( !accessPointMap.containsKey("not selected") )
                    accessPointMap.put("not selected", new ArrayList<ServiceAddress>());

                accessPointMap.get("not selected").add(serviceAddress);
            }
        }

        this.editConfigManager.storeAccessPoints(accessPointMap);
    }

    /**
     * The labels come from the tab's current state, not from the file loaded when the dialog
     * opened.
     */
    private void saveLabels() throws SerializeException {
        this.editConfigManager.storeLabels(labelConfigTab.getLabels());
    }

}
