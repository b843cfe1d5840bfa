/*
 * A Swing tool that lists access points, reads the version data of a chosen .tgz update archive,
 * marks each access point with an update state and sends the archive to the selected ones. The
 * constructor first creates the views and the table model, then shows the window, loads
 * data/configuration.xml, passes the credentials to the model and starts one reload task per
 * access point. Configuration entries of type "server" are asked for their access point records;
 * every other type is turned into access points directly. The AccessPointTableModel is the shared
 * state: loaders add rows, reload tasks get it, the version check writes update states into it and
 * the button handlers read them back. SoftwareUpdateSender does the sending and reports back
 * through notifySoftwareUpdateFinished, while reloadConfiguration reruns the load sequence on the
 * event thread.
 */
package at.draverel.esl.tools.softwareupdater;

import at.draverel.Pair;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceFactory;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.gui.ConnectionStatusTableCellRenderer;
import at.draverel.esl.gui.ESLFrame;
import at.draverel.esl.gui.userinfo.UserInfoView;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.dataset.IndexedDataset;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.tools.softwareupdater.controller.EditConfigurationController;
import at.draverel.esl.tools.softwareupdater.gui.EditConfigurationView;
import at.draverel.esl.tools.softwareupdater.gui.UpdateTableCellRenderer;
import at.draverel.esl.tools.softwareupdater.model.AccessPointTableModel;
import at.draverel.esl.tools.softwareupdater.xml.UpdatePackageXMLSerializer;
import at.draverel.esl.xml.ServiceAddressAndLabelXMLSerializer;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.RequiredVersion;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.gui.GUIUtils;
import at.draverel.toolkit.gui.IconUtils;
import at.draverel.toolkit.gui.ProblemsView;
import at.draverel.toolkit.gui.SpringUtilities;
import at.draverel.toolkit.gui.ViewArea;
import at.draverel.toolkit.log.ESLLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Passes itself to the table model, the configuration controller, the reload tasks and the sender,
 * so these can call back into it.
 */
public class SoftwareUpdater implements SoftwareUpdateFinishedListener {

    static ESLLogger logger;

    static {
        // The logger is set up in a static block so that it already exists when main's catch block
        // logs a failed start.
        ESLLogger.initLogger(true);
        logger = ESLLogger.getLogger(SoftwareUpdater.class);
    }

    /**
     * A relative path, resolved against the working directory; it is read at startup and again on
     * each reloadConfiguration.
     */
    public static final File CONFIG_FILE = new File("data/configuration.xml");

    private JFrame frame;
    private JLabel requiredVersionLabel;
    private JLabel newVersionLabel;
    private JLabel updateFileLabel;
    private JLabel buildLabel;
    private JButton updateButton;

    /**
     * These three stay null until an archive has been chosen and parsed; while the versions are
     * null, checkVersion yields NO_UPDATE_SELECTED.
     */
    private File updateFile;
    private RequiredVersion requiredVersion;
    private Version newVersion;
    private UpdatePackageXMLSerializer updatePackageSerializer = new UpdatePackageXMLSerializer();

    private AccessPointServiceFactory accessPointServiceFactory;
    private JTable accessPointTable;
    private AccessPointTableModel accessPointModel;
    private ServiceAddressAndLabelXMLSerializer serviceAddressSerializer = new ServiceAddressAndLabelXMLSerializer();

    private EditConfigurationController editConfigurationController;
    private UserInfoView userInfoView;
    private ProblemsView problemsView;
    /**
     * Replaced on each initThreadPool call and briefly null during reloadConfiguration, which is
     * why onFrameClose checks for null.
     */
    private ExecutorService threadPool;
    private JButton configButton;
    private ProblemsListener problemsListener;
    private JLabel listStatusLabel;

    /**
     * Entry point of the ESL Software Updater
     *
     * @param args
     *            the arguments given to the application
     */
    public static void main(String[] args) {
        // The look and feel is set before any component is created, so every component picks it
        // up.
        GUIUtils.setSystemLookAndFeel();
        try {
            // The constructor builds and shows the whole application; an InitializationException
            // is only logged with its message and stack trace, and no dialog is shown.
            new SoftwareUpdater();
        } catch (InitializationException exc) {
            logger.error("Error loading application");
            logger.error(exc.getMessage());
            logger.logException(exc);
        }
    }

    /**
     * The order matters: the views and the problems listener must exist before the model and
     * controller that take them, and the configuration must be loaded before initThreadPool, which
     * starts tasks only for access points already in the model.
     */
    public SoftwareUpdater() throws InitializationException {
        this.accessPointServiceFactory = new AccessPointServiceFactory();
        this.userInfoView = new UserInfoView();
        this.problemsView = new ProblemsView();
        this.problemsListener = new ProblemsListener(this.problemsView);
        this.accessPointModel = new AccessPointTableModel(this, this.problemsListener);
        this.editConfigurationController = new EditConfigurationController(this, this.serviceAddressSerializer,
                this.userInfoView);

        initAndShowFrame();
        loadConfiguration();
        this.accessPointModel.updateCredentials(this.editConfigurationController.getUser(),
                this.editConfigurationController.getPassword());
        initThreadPool();
    }

    /**
     * A file that cannot be parsed is only warned about and leaves the table empty, while a
     * failure inside the per-type loop is wrapped in an InitializationException.
     */
    private void loadConfiguration() throws InitializationException {
        Map<String, Collection<ServiceAddress>> serviceAddresses = null;
        try {
            try {
                serviceAddresses = serviceAddressSerializer.parseServiceAddresses(CONFIG_FILE);
            } catch (Exception exc) {
                logger.warn("Failed to load service addresses from configuration file");
                logger.logExceptionIfDebugEnabled(exc);
            }
            if (serviceAddresses != null) {
                // iterate all types
                for (String type : serviceAddresses.keySet()) {
                    if (type.equals("server")) {
                        loadAccessPointsFromServer(serviceAddresses.get(type));
                    } else {
                        // Addresses of a non-server type become rows with no status and
                        // UNKOWN_VERSION, unlike server-supplied rows, which start as
                        // NO_UPDATE_SELECTED.
                        Collection<AccessPointService> accessPointServices = this.accessPointServiceFactory
                                .createServiceInstances(serviceAddresses.get(type));
                        for (AccessPointService accessPointService : accessPointServices) {
                            this.accessPointModel.addAccessPoint(accessPointService, null,
                                    SoftwareUpdate.UNKOWN_VERSION);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }
    }

    /**
     * Each server client gets its own dataset registry; reload is awaited before queryAll so the
     * records read are the loaded ones. The wait blocks the calling thread, which is the event
     * thread when this runs from reloadConfiguration.
     */
    private void queryAccessPointsFromServers(List<ServiceClient> serviceClients) {
        Collection<ServiceClient> offlineServers = new ArrayList<ServiceClient>();

        for (ServiceClient serviceClient : serviceClients) {
            try {
                WebserviceDatasetRegistry datasetRegistry = new WebserviceDatasetRegistry(
                        serviceClient.getHttpServiceClient());
                IndexedDataset<AccessPointInfo> accesspointInfoDataset = datasetRegistry
                        .registerDataset(AccessPointInfo.class);

                Abortable abortable = accesspointInfoDataset.reload(null);
                abortable.waitUntilFinished();

                Collection<AccessPointInfo> records = accesspointInfoDataset.queryAll(null);

                Iterator<AccessPointInfo> iterator = records.iterator();
                // Both maps are keyed by access point id and filled together, so their key sets
                // match; a repeated id within one server's records keeps only the last one.
                Map<Integer, AccessPointService> accessPointServices = new HashMap<Integer, AccessPointService>();
                Map<Integer, AccessPointServiceStatus> accessPointServiceStatuses = new HashMap<Integer, AccessPointServiceStatus>();
                while (iterator.hasNext()) {
                    AccessPointInfo accessPointInfo = iterator.next();

                    // skip discovered access points
                    if (!accessPointInfo.isDiscovered()) {
                        // The initial status has an undefined version and an unknown connection
                        // status, and an empty channel when the record has no channel.
                        ServiceStatus serviceStatus = new ServiceStatus("Access Point");
                        serviceStatus.setProperty("id", accessPointInfo.getAccessPointId().toString());
                        serviceStatus.setProperty("version", Version.UNDEFINED.getVersionString());
                        serviceStatus.setProperty("status", ConnectionStatus.UNKNOWN.toString());
                        serviceStatus.setProperty("channel",
                                accessPointInfo.getChannel() != null ? String.valueOf(accessPointInfo.getChannel()
                                        .getChannelId()) : "");

                        accessPointServices.put(
                                accessPointInfo.getAccessPointId(),
                                this.accessPointServiceFactory.createServiceInstance(accessPointInfo
                                        .getAccessPointId(), accessPointInfo.getAddress(), this.editConfigurationController
                                        .getUser(), this.editConfigurationController.getPassword()));
                        accessPointServiceStatuses.put(accessPointInfo.getAccessPointId(),
                                new AccessPointServiceStatus(serviceStatus));
                    }
                }

                // Rows are added only after every record has been converted, so a failure while
                // reading or converting adds no rows from that server.
                for (Integer apId : accessPointServices.keySet()) {
                    AccessPointService accessPointService = accessPointServices.get(apId);
                    AccessPointServiceStatus serviceStatus = accessPointServiceStatuses.get(apId);
                    this.accessPointModel.addAccessPoint(accessPointService, serviceStatus,
                            SoftwareUpdate.NO_UPDATE_SELECTED);
                }
                // For example, three records from a server reached on port 8080 give "3 Access
                // Point(s) added from server: host:8080".
                userInfoView.addInfo("%d Access Point(s) added from server: %s:%d", accessPointServices.size(),
                        serviceClient.getHost(), serviceClient.getPort());
            } catch (Exception exc) {
                logger.warn("Failed to query access point information from server %s", serviceClient.getHost());
                logger.logExceptionIfDebugEnabled(exc);
                offlineServers.add(serviceClient);
            }
        }
        // Called once, after all servers, with the whole offline list, which may be empty.
        problemsListener.offlineServersChanged(offlineServers);
    }

    /**
     * An address whose client cannot be created is logged and dropped; it never reaches the query
     * and so is not reported as an offline server.
     */
    private void loadAccessPointsFromServer(Collection<ServiceAddress> serverAddresses) {
        List<ServiceClient> serviceClientList = new ArrayList<ServiceClient>();
        for (ServiceAddress serviceAddress : serverAddresses) {
            try {
                ServiceClient serviceClient = new ServiceClient(serviceAddress);
                // A new user has stored no credentials yet; the server is then asked without any.
                if (editConfigurationController.getUser() != null) {
                    serviceClient.setCredentials(editConfigurationController.getUser(),
                            editConfigurationController.getPassword());
                }
                serviceClientList.add(serviceClient);
            } catch (InitializationException exc) {
                logger.warn("Error creating service client for service address %s",
                        serviceAddress.getConnectionString());
                logger.logExceptionIfDebugEnabled(exc);
            }
        }
        queryAccessPointsFromServers(serviceClientList);
    }

    private void initAndShowFrame() {
        this.frame = new ESLFrame(IconUtils.loadApplicationIcons("SoftwareUpdater"));
        this.frame.setTitle("ESL Software Updater");
        this.frame.setLayout(new BorderLayout());

        // With DO_NOTHING_ON_CLOSE every close goes through onFrameClose, which may ask for
        // confirmation and then calls System.exit.
        this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                onFrameClose();
            }
        });

        // initialize the top panel
        JPanel topPanel = new JPanel(new SpringLayout());
        this.updateFileLabel = new JLabel("No update selected");
        topPanel.add(this.updateFileLabel);
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onBrowseButton();
            }
        });
        topPanel.add(browseButton);

        topPanel.add(new JLabel("Required Version: "));
        this.requiredVersionLabel = new JLabel("-");
        topPanel.add(this.requiredVersionLabel);
        topPanel.add(new JLabel("New Version: "));
        this.newVersionLabel = new JLabel("-");
        topPanel.add(this.newVersionLabel);
        topPanel.add(new JLabel("Build Nr.: "));
        this.buildLabel = new JLabel("-");
        topPanel.add(this.buildLabel);
        // Four rows by two columns needs exactly eight components: the file label and Browse
        // button, then three caption and value label pairs.
        SpringUtilities.makeCompactGrid(topPanel, 4, 2, 5, 5, 5, 5);

        // initialize the main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        this.accessPointTable = new JTable(this.accessPointModel);
        // JTable picks these renderers by column class, so they apply only to columns whose model
        // class is SoftwareUpdate or ConnectionStatus.
        this.accessPointTable.setDefaultRenderer(SoftwareUpdate.class, new UpdateTableCellRenderer());
        this.accessPointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                accessPointTableSelectionChanged();
            }
        });

        this.accessPointTable.setDefaultRenderer(ConnectionStatus.class, new ConnectionStatusTableCellRenderer());

        // With a row sorter, view row indices can differ from model indices, so every handler
        // converts selected rows with convertRowIndexToModel.
        this.accessPointTable.setAutoCreateRowSorter(true);
        this.accessPointTable.setFillsViewportHeight(true);
        mainPanel.add(new JScrollPane(this.accessPointTable), BorderLayout.CENTER);

        ViewArea viewArea = new ViewArea(true);
        viewArea.addView(this.userInfoView);
        viewArea.addView(this.problemsView);

        JPanel lowerMainPanel = new JPanel(new BorderLayout());
        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // This initial text has no "visible" count; the first updateListStatus call switches to
        // the full format.
        this.listStatusLabel = new JLabel("0 record(s) total, 0 selected");
        statusPanel.add(this.listStatusLabel);
        lowerMainPanel.add(statusPanel, BorderLayout.NORTH);

        lowerMainPanel.add(viewArea.getComponent(), BorderLayout.SOUTH);
        mainPanel.add(lowerMainPanel, BorderLayout.SOUTH);
        this.frame.add(mainPanel, BorderLayout.CENTER);

        // initialize the button panel
        JPanel buttonPanel = new JPanel(new FlowLayout());
        this.updateButton = new JButton("Update");
        // Starts disabled; only accessPointTableSelectionChanged turns it on.
        this.updateButton.setEnabled(false);
        this.updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onUpdateButton();
            }
        });
        buttonPanel.add(this.updateButton);

        this.configButton = new JButton("Configuration");
        this.configButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onConfigButton();
            }
        });
        buttonPanel.add(this.configButton);

        this.frame.add(buttonPanel, BorderLayout.SOUTH);
        this.frame.add(topPanel, BorderLayout.NORTH);
        this.frame.setPreferredSize(new Dimension(600, 800));
        this.frame.pack();
        // Passing null to setLocationRelativeTo centers the packed window on the screen.
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
    }

    protected void onConfigButton() {
        // A new view is built on each click and shown over the main frame.
        new EditConfigurationView(editConfigurationController).show(this.frame);
    }

    /**
     * The update button is enabled only when every selected row is TO_BE_UPDATED, UPDATE_ERROR or
     * UP_TO_DATE. A
     * row with no update state disables it. With nothing selected the button keeps its previous
     * state.
     */
    protected void accessPointTableSelectionChanged() {
        if (this.accessPointTable.getSelectedRowCount() > 0) {
            int[] rowIndices = this.accessPointTable.getSelectedRows();
            boolean enable = true;
            for (int index : rowIndices) {
                SoftwareUpdate update = this.accessPointModel
                        .getUpdate(this.accessPointTable.convertRowIndexToModel(index));
                if (update == null) {
                    enable = false;
                } else {
                    if (!update.equals(SoftwareUpdate.TO_BE_UPDATED) && !update.equals(SoftwareUpdate.UPDATE_ERROR)
                            && !update.equals(SoftwareUpdate.UP_TO_DATE)) {
                        enable = false;
                    }
                }
            }
            this.updateButton.setEnabled(enable);
        }
        // The status line is refreshed on every selection change, including an empty selection.
        updateListStatus();
    }

    private void updateListStatus() {
        // The counts are read when the runnable runs on the event thread, not when this is called;
        // with 12 rows, 5 passing the sorter and 2 selected it shows "12 record(s) total, 5
        // visible, 2 selected".
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listStatusLabel.setText(String.format("%d record(s) total, %s visible, %d selected",
                        accessPointModel.getRowCount(), accessPointTable.getRowCount(), accessPointTable
                                .getSelectedRowCount()));
            }
        });
    }

    /**
     * Each selected row's state is checked again, and only rows in an allowed state are sent; the
     * configuration button stays disabled until notifySoftwareUpdateFinished re-enables it.
     */
    protected void onUpdateButton() {
        List<AccessPointService> accessPointServices = new ArrayList<AccessPointService>();
        int[] indices = this.accessPointTable.getSelectedRows();
        for (int index : indices) {
            SoftwareUpdate softwareUpdate = this.accessPointModel.getUpdate(this.accessPointTable
                    .convertRowIndexToModel(index));
            // UP_TO_DATE rows are included too, so an archive can be sent again to access points
            // that already run that version.
            if (softwareUpdate.equals(SoftwareUpdate.TO_BE_UPDATED) || softwareUpdate.equals(SoftwareUpdate.UPDATE_ERROR)
                    || softwareUpdate.equals(SoftwareUpdate.UP_TO_DATE)) {
                accessPointServices.add(this.accessPointModel.getAccessPointService(this.accessPointTable
                        .convertRowIndexToModel(index)));
            }
        }
        this.configButton.setEnabled(false);
        new SoftwareUpdateSender(accessPointServices, this.updateFile, this.accessPointModel, this.userInfoView, this)
                .start();
    }

    protected void onBrowseButton() {
        JFileChooser fileChooser = new JFileChooser("");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        // The filter shows only files with the tgz extension, and only one file can be picked.
        fileChooser.setFileFilter(new FileNameExtensionFilter("TGZ Archives", "tgz"));
        int result = fileChooser.showOpenDialog(this.frame);
        if (result == JFileChooser.APPROVE_OPTION) {
            // The file and its label are set before the archive is checked, so both change even if
            // the check then fails.
            this.updateFile = fileChooser.getSelectedFile();
            this.updateFileLabel.setText(this.updateFile.getName());
            checkArchive();
        }
    }

    private void checkArchive() {
        // parseVersions reads data/update.xml, so it runs only after untargz into data/ reports
        // success for update.xml; the update states are recomputed only if parsing also succeeds.
        if (UpdateDecompressor.untargz(this.updateFile, new File("data/"), "update.xml")) {
            if (parseVersions()) {
                updateUpdateStatus();
            }
        }
    }

    /**
     * Without both archive versions the result is NO_UPDATE_SELECTED, and without a current
     * version it is UNKOWN_VERSION. A current version equal to or newer than the new one is
     * UP_TO_DATE; an older one is TO_BE_UPDATED if the required version matches it, otherwise
     * VERSION_MISMATCH.
     */
    public static SoftwareUpdate checkVersion(Version currentVersion, RequiredVersion requiredVersion,
            Version newVersion) {
        if (requiredVersion != null && newVersion != null) {
            if (currentVersion == null) {
                return SoftwareUpdate.UNKOWN_VERSION;
            } else {
                if (currentVersion.compareTo(newVersion) == 0 || currentVersion.isNewer(newVersion)) {
                    return SoftwareUpdate.UP_TO_DATE;
                } else {
                    return requiredVersion.match(currentVersion) ? SoftwareUpdate.TO_BE_UPDATED
                            : SoftwareUpdate.VERSION_MISMATCH;
                }
            }
        } else {
            return SoftwareUpdate.NO_UPDATE_SELECTED;
        }
    }

    private void updateUpdateStatus() {
        // Every model row is recomputed, whether or not it is visible or selected, and whatever
        // its current state is.
        for (int index = 0; index < this.accessPointModel.getRowCount(); index++) {
            Version currentVersion = this.accessPointModel.getVersion(index);
            SoftwareUpdate update = checkVersion(currentVersion, this.requiredVersion, this.newVersion);
            this.accessPointModel.setUpdate(index, update);
        }
    }

    private boolean parseVersions() {
        try {
            // The pair holds the new version first and the required version second.
            Pair<Version, RequiredVersion> versionInfo = this.updatePackageSerializer.parseVersions(new File(
                    "data/update.xml"));

            this.newVersion = versionInfo.getFirst();
            this.requiredVersion = versionInfo.getSecond();

            this.requiredVersionLabel.setText(this.requiredVersion.toString());
            this.newVersionLabel.setText(this.newVersion.getVersionString());
            this.buildLabel.setText(Integer.toString(this.newVersion.getBuild()));
            this.userInfoView.addInfo("New update archive loaded, required version: %s, new version: %s, build: %s",
                    this.requiredVersion.toString(), this.newVersion.getVersionString(),
                    Integer.toString(this.newVersion.getBuild()));
        } catch (Exception exc) {
            logger.warn("Error parsing version from update.xml");
            logger.logExceptionIfDebugEnabled(exc);
            JOptionPane.showMessageDialog(this.frame, "Failed to load update.xml from update package",
                    "Error parsing version", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected void onFrameClose() {
        // A row still in UPDATE_SENT makes closing need a confirmation; answering No leaves the
        // window open and the tasks running.
        if (this.accessPointModel.contains(SoftwareUpdate.UPDATE_SENT)) {
            if (JOptionPane
                    .showConfirmDialog(this.frame,
                            "Some access points are not finished updating do you really want to quit?",
                            "ESL Software Updater", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                if (this.threadPool != null) {
                    // shutdownNow interrupts the running reload tasks before the process exits.
                    this.threadPool.shutdownNow();
                }
                System.exit(0);
            }
        } else {
            if (this.threadPool != null) {
                this.threadPool.shutdownNow();
            }
            System.exit(0);
        }
    }

    /**
     * @return the required version
     */
    public RequiredVersion getRequiredVersion() {
        return this.requiredVersion;
    }

    /**
     * @return the new version
     */
    public Version getNewVersion() {
        return this.newVersion;
    }

    /**
     * Reloads all access point and server configurations.
     */
    public void reloadConfiguration() {
        // The whole reload is posted to the event thread, so it does not run alongside other table
        // or label changes made there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The old tasks are interrupted before the rows are cleared, so tasks still
                    // running are told to stop before the new rows arrive.
                    threadPool.shutdownNow();
                    threadPool = null;
                    accessPointModel.clearEntries();
                    accessPointTable.repaint();
                    loadConfiguration();
                    accessPointModel.updateCredentials(editConfigurationController.getUser(),
                            editConfigurationController.getPassword());
                    // Credentials are passed to the model before the new tasks start, as in the
                    // constructor.
                    initThreadPool();
                    problemsListener.offlineAccessPointsChanged(new HashMap<>());
                    problemsListener.offlineServersChanged(new ArrayList<ServiceClient>());
                } catch (InitializationException exc) {
                    logger.warn("Could not reload configuration xml");
                    logger.logException(exc);
                }
            }
        });
    }

    /**
     * One task is started per access point present in the model at this moment; access points
     * added later get no task from this call. The cached pool gives each task a thread while it
     * runs.
     */
    private void initThreadPool() {
        if (this.threadPool != null) {
            this.threadPool.shutdownNow();
        }
        this.threadPool = Executors.newCachedThreadPool();
        for (AccessPointService service : this.accessPointModel.getAccessPointServices()) {
            this.threadPool.execute(new SoftwareUpdaterReloadThread(this, service, this.accessPointModel));
        }
    }

    @Override
    public void notifySoftwareUpdateFinished() {
        // Undoes the disabling done in onUpdateButton, so the configuration can be edited again
        // after sending.
        this.configButton.setEnabled(true);
    }

    /**
     * Notification message when an access point has been added
     */
    public void notifyAccessPointAdded() {
        // The status line is refreshed through updateListStatus, so the counts are read on the
        // event thread when it runs.
        updateListStatus();
    }
}
