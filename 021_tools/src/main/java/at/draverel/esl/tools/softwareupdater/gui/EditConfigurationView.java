/*
 * Builds and shows the modal configuration dialog, where the user edits two address lists, access
 * points and servers, plus a user name and password. The addresses come from the controller's
 * loadConfiguration map under the keys "accesspoint" and "server" and go into two list models. On
 * Save they are gathered into a new map with the same keys and passed to the controller together
 * with the credentials. The add, remove, clear and import handlers change only the list models and
 * report each change through the controller's UserInfoView; nothing is written until Save. show
 * must run before any handler, since it creates the lists, models and editors they use.
 */
package at.draverel.esl.tools.softwareupdater.gui;

import at.draverel.esl.accesspoint.AccessPointServiceFactory;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.gui.editor.AddressEditor;
import at.draverel.esl.tools.softwareupdater.controller.EditConfigurationController;
import at.draverel.esl.tools.softwareupdater.model.ServiceAddressListModel;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class EditConfigurationView {
    static ESLLogger logger = ESLLogger.getLogger(EditConfigurationView.class);

    private final EditConfigurationController controller;
    private AddressEditor serverAddressEditor;
    private AddressEditor accessPointAddressEditor;
    private JList accessPointList;
    private ServiceAddressListModel accessPointListModel;
    private JList serverList;
    private ServiceAddressListModel serverListModel;
    private JTextField userTextField;
    private JTextField passwordTextField;
    private JButton removeServerButton;

    /**
     * Used only by the server import, to read addresses from the chosen files.
     */
    private AccessPointServiceFactory accessPointServiceFactory = new AccessPointServiceFactory();

    public EditConfigurationView(EditConfigurationController controller) {
        this.controller = controller;
    }

    /**
     * Builds a fresh dialog on each call and replaces the editor, list and model fields. Because
     * the dialog is modal, setVisible blocks until the dialog is closed or saved.
     */
    public void show(JFrame parentFrame) {

        // May be null when the configuration could not be read; both list models then start empty.
        Map<String, Collection<ServiceAddress>> serviceAddresses = controller.loadConfiguration();

        final JDialog dialog = new JDialog(parentFrame, "Configuration", true);
        // Closing the window without Save discards every edit, since only onSaveButton stores
        // anything.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setLayout(new BorderLayout());
        dialog.setResizable(false);

        JPanel bottomPanel;
        JButton saveButton;
        {

            JPanel buttonPanel = new JPanel(new FlowLayout());
            saveButton = new JButton("Save");
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onSaveButton(dialog);
                }
            });
            buttonPanel.add(saveButton);

            bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

            // The two label and field pairs form a two-by-two grid. The fields are filled with the
            // stored credentials, or left empty when none are stored.
            JPanel credentialsPanel = new JPanel( new SpringLayout() );

            credentialsPanel.add( new JLabel("User:") );
            userTextField = new JTextField(10);
            userTextField.setText(controller.getUser());
            credentialsPanel.add( userTextField );

            credentialsPanel.add( new JLabel("Password:") );
            passwordTextField = new JPasswordField(10);
            passwordTextField.setText(controller.getPassword());
            credentialsPanel.add( passwordTextField );

            SpringUtilities.makeCompactGrid( credentialsPanel, 2, 2, 5, 5, 8, 8 );

            bottomPanel.add(credentialsPanel,  BorderLayout.NORTH);

        }

        JTabbedPane tabPane = new JTabbedPane();

        JPanel accessPointTab = new JPanel(new BorderLayout());
        {

            JPanel topPanel = new JPanel(new FlowLayout());

            accessPointAddressEditor = new AddressEditor();
            topPanel.add(accessPointAddressEditor.getEditorComponent());

            JButton addAccessPointButton = new JButton("+");
            addAccessPointButton.setMargin(new Insets(1, 5, 1, 5));

            addAccessPointButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onAddAccessPointButton();
                }
            });
            topPanel.add(addAccessPointButton);

            // A null map or a missing "accesspoint" key gives an empty model, so the list always
            // has a model.
            accessPointListModel = (serviceAddresses != null && serviceAddresses.containsKey("accesspoint")) ? new ServiceAddressListModel(serviceAddresses.get("accesspoint")) : new ServiceAddressListModel();
            accessPointList = new JList(accessPointListModel);
            accessPointList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The prototype sets the cell width to that of the longest dotted IPv4 address text.
            // The fixed height avoids measuring each cell.
            accessPointList.setPrototypeCellValue("255.255.255.255");
            accessPointList.setFixedCellHeight(18);


            JPanel innerBottomPanel = new JPanel(new FlowLayout());
            JButton removeLabelButton = new JButton("Remove");
            removeLabelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onRemoveAccessPointButton();
                }
            });
            innerBottomPanel.add(removeLabelButton);
            accessPointTab.add(new JScrollPane(accessPointList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
            accessPointTab.add(topPanel, BorderLayout.NORTH);
            accessPointTab.add(innerBottomPanel, BorderLayout.SOUTH);

            tabPane.addTab("Access Points", accessPointTab);
        }
        {
            // Built like the access point tab, but with import and clear buttons and a selection
            // listener that drives the Remove button.
            JPanel serverTab = new JPanel(new BorderLayout());

            JPanel topPanel = new JPanel(new FlowLayout());

            serverAddressEditor = new AddressEditor();
            topPanel.add(serverAddressEditor.getEditorComponent());

            JButton addServerButton = new JButton("+");
            addServerButton.setMargin(new Insets(1, 5, 1, 5));

            addServerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onAddServerButton();
                }
            });
            topPanel.add(addServerButton);

            serverListModel = (serviceAddresses != null && serviceAddresses.containsKey("server")) ? new ServiceAddressListModel(serviceAddresses.get("server")) : new ServiceAddressListModel();
            serverList = new JList(serverListModel);
            serverList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            serverList.setPrototypeCellValue("255.255.255.255");
            serverList.setFixedCellHeight(18);
            serverList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    onServerListSelectionChanged();
                }
            });


            JPanel innerBottomPanel = new JPanel(new FlowLayout());
            JButton importServerListButton = new JButton("Import servers");
            importServerListButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onImportServerButton(dialog);
                }
            });
            innerBottomPanel.add(importServerListButton);

            // Kept as a field because onServerListSelectionChanged enables and disables it.
            removeServerButton = new JButton("Remove");
            removeServerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onRemoveServerButton();
                }
            });
            innerBottomPanel.add(removeServerButton);

            JButton clearServerListButton = new JButton("Clear");
            clearServerListButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onClearServerListButton();
                }
            });
            innerBottomPanel.add(clearServerListButton);

            serverTab.add(new JScrollPane(serverList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
            serverTab.add(topPanel, BorderLayout.NORTH);
            serverTab.add(innerBottomPanel, BorderLayout.SOUTH);

            tabPane.addTab("Servers", serverTab);
        }

        dialog.add(tabPane, BorderLayout.CENTER);
        dialog.add(bottomPanel, BorderLayout.SOUTH);
        // Pressing Enter in the dialog triggers Save.
        dialog.getRootPane().setDefaultButton(saveButton);


        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }

    protected void onClearServerListButton() {
        // Nothing is cleared or reported when the list is already empty.
        if (serverListModel.getSize() > 0) {
            serverListModel.clear();
            controller.getUserInfoView().addInfo("Server list cleared");
        }
    }

    protected void onImportServerButton(Component parent) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Several files may be chosen, and each is parsed on its own. A file that fails to parse
        // only adds a warning, and the addresses from the other files are still imported.
        int returnVal = fileChooser.showDialog(parent, "Import");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = fileChooser.getSelectedFiles();
            Collection<ServiceAddress> serviceAddresses=new ArrayList<ServiceAddress>();
            for (File file : selectedFiles) {
                try {
                    serviceAddresses.addAll(accessPointServiceFactory.loadAddressesFromFile(file));
                }
                catch (InitializationException exc) {
                    controller.getUserInfoView().addWarning("Could not parse servers from file: %s", file.getAbsolutePath());
                    logger.warn("Could not parse servers from file: %s", file.getAbsolutePath());
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
            // The reported count covers every address read from the files that parsed, and may be
            // zero.
            serverListModel.addServiceAddresses(serviceAddresses);
            controller.getUserInfoView().addInfo("%d server(s) imported",serviceAddresses.size());
        }
    }

    protected void onServerListSelectionChanged() {
        // getSelectedIndex is -1 when nothing is selected, which disables Remove.
        if (serverList.getSelectedIndex() >= 0) {
            removeServerButton.setEnabled(true);
        } else {
            removeServerButton.setEnabled(false);
        }
    }

    protected void onAddServerButton() {

        // validate runs before hasErrors so the check reflects the editor's current text.
        serverAddressEditor.validate();
        if (!serverAddressEditor.hasErrors()) {
            String[] splitted = StringUtils.split(serverAddressEditor.getValue(), ":");
            int port = 8000;
            if (splitted.length > 0) {
                String host = splitted[0];
                if (splitted.length == 2) {
                    port = Integer.valueOf(splitted[1]);
                }

                serverListModel.addServiceAddress(new ServiceAddress(false, host, port));
                controller.getUserInfoView().addInfo("Server %s:%d added", host, port);
            }
            // Reached only after a valid entry, so an invalid entry stays in the editor for
            // correction.
            serverAddressEditor.clear();
        }
    }

    protected void onRemoveServerButton() {
        // An index of zero or more means at least one row is selected. getSelectedIndices then
        // lists every selected row, and the model removes them all in one call.
        if (serverList.getSelectedIndex() >= 0) {
            int[] selectedIndices = serverList.getSelectedIndices();
            serverListModel.removeServiceAddresses(selectedIndices);
            controller.getUserInfoView().addInfo("%d server(s) removed", selectedIndices.length);
        }
    }

    protected void onRemoveAccessPointButton() {
        if (accessPointList.getSelectedIndex() >= 0) {
            int[] selectedIndices = accessPointList.getSelectedIndices();
            accessPointListModel.removeServiceAddresses(selectedIndices);
            controller.getUserInfoView().addInfo("%d Access Point(s) removed", selectedIndices.length);
        }
    }

    protected void onAddAccessPointButton() {
        accessPointAddressEditor.validate();
        if (!accessPointAddressEditor.hasErrors()) {
            String[] splitted = StringUtils.split(accessPointAddressEditor.getValue(), ":");
            // Same parsing as for servers, but the default access point port is 8080.
            int port = 8080;
            if (splitted.length > 0) {
                String host = splitted[0];
                if (splitted.length == 2) {
                    port = Integer.valueOf(splitted[1]);
                }

                accessPointListModel.addServiceAddress(new ServiceAddress(false, host, port));
                controller.getUserInfoView().addInfo("Access Point %s:%d added", host, port);
            }
            accessPointAddressEditor.clear();
        }
    }

    protected void onSaveButton(JDialog dialog) {

        controller.getUserInfoView().addInfo("Saving configuration ...");
        // The addresses are copied into new lists, so the map holds its own collections rather
        // than the models' ones.
        Map<String, Collection<ServiceAddress>> serviceAddresses = new HashMap<String, Collection<ServiceAddress>>();
        List<ServiceAddress> serverAddresses = new ArrayList<ServiceAddress>();
        for (ServiceAddress serviceAddress : serverListModel.getServiceAddresses()) {
            serverAddresses.add(serviceAddress);
        }
        serviceAddresses.put("server", serverAddresses);

        List<ServiceAddress> accessPointAddresses = new ArrayList<ServiceAddress>();
        for (ServiceAddress serviceAddress : accessPointListModel.getServiceAddresses()) {
            accessPointAddresses.add(serviceAddress);
        }
        // The dialog is closed before anything is stored, so an error dialog shown by
        // storeConfiguration appears after the configuration dialog is gone.
        dialog.dispose();
        serviceAddresses.put("accesspoint", accessPointAddresses);

        // Credentials are stored before the addresses, so they are already saved when
        // storeConfiguration makes the updater reload.
        controller.storeCredentials(userTextField.getText(),passwordTextField.getText());
        controller.storeConfiguration(serviceAddresses);

        controller.getUserInfoView().addInfo("Configuration successfully saved");

    }
}
