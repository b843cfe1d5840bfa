/*
 * Holds everything the server needs at startup, built once through one of four constructors that
 * all end in the last, full one. The shorter ones fill in defaults: a new FileSystemWatcher, a
 * DummyDiskStateWatcher, a DefaultDatabaseMaintenanceStrategy, no blocked request handler and
 * blockLocalhost set to true. They also build the HTTP resource as a dashboard redirect from the
 * connector configuration's stylesheet. databaseId is the only field set after construction,
 * through setDatabaseId. getBlockedRequestHandler also wires the given status provider into the
 * stored handler.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.ServiceStatusProvider;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceOptions;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceStrategy;
import at.draverel.esl.persistence.maintenance.DefaultDatabaseMaintenanceStrategy;
import at.draverel.esl.server.AbstractServiceStatusDataProvider;
import at.draverel.esl.server.DiskStateWatcher;
import at.draverel.esl.server.DummyDiskStateWatcher;
import at.draverel.esl.server.FileSystemWatcher;
import at.draverel.esl.server.ServiceStatusDataProvider;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.DynamicXmlRedirectHttpResource;
import at.draverel.toolkit.http.HttpResource;
import at.draverel.toolkit.licensing.SystemSerial;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

public class ServerStartupSettings {

    private final ConnectorConfiguration connectorConfiguration;
    private final AbstractServiceStatusDataProvider serviceStatusDataProvider;
    /**
     * Null unless supplied to one of the two longest constructors; the shorter two always pass
     * null.
     */
    private final AbstractBlockedRequestHandler blockedRequestHandler;
    private final SystemSerial.SystemType type;
    /**
     * The first constructor passes 0 here and null for type.
     */
    private final int deviceId;
    private final int serviceLevel;
    private final int listenPort;
    private final HttpResource httpResource;
    private final DatabaseMaintenanceOptions databaseMaintenanceOptions;
    /**
     * Stored as given without copying, so later changes by the caller show through
     * getDisabledNetworkInterfaces.
     */
    private final Collection<String> disabledNetworkInterfaces;
    /**
     * Not final and not set by any constructor; it stays null until setDatabaseId is called.
     */
    private UUID databaseId;
    private final File importFile;
    private final boolean blockLocalhost;
    private final FileSystemWatcher fileSystemWatcher;
    private final DiskStateWatcher diskStateWatcher;
    private final DatabaseMaintenanceStrategy databaseMaintenanceStrategy;
    private final String bindAddress;

    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration,
                                 int serviceLevel,
                                 int listenPort,
                                 DatabaseMaintenanceOptions databaseMaintenanceOptions,
                                 Collection<String> disabledNetworkInterfaces,
                                 File importFile, String bindAddress) throws InitializationException {
        // Delegates to the 15-argument constructor, so it still gets the dashboard redirect
        // resource. It needs a non-null connectorConfiguration because that constructor reads its
        // stylesheet.
        this(connectorConfiguration, new ServiceStatusDataProvider(), null, 0, serviceLevel, listenPort,
                databaseMaintenanceOptions, null, true, disabledNetworkInterfaces, importFile, new FileSystemWatcher(),
                new DummyDiskStateWatcher(), new DefaultDatabaseMaintenanceStrategy(), bindAddress);
    }

    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration,
                                 AbstractServiceStatusDataProvider serviceStatusDataProvider,
                                 SystemSerial.SystemType type,
                                 int deviceId,
                                 int serviceLevel,
                                 int listenPort,
                                 DatabaseMaintenanceOptions databaseMaintenanceOptions,
                                 Collection<String> disabledNetworkInterfaces, String bindAddress) throws InitializationException {
        // Passes null for both importFile and blockedRequestHandler, and reads the stylesheet, so
        // connectorConfiguration must not be null.
        this(connectorConfiguration, serviceStatusDataProvider, type, deviceId, serviceLevel, listenPort,
                new DynamicXmlRedirectHttpResource(connectorConfiguration.getStylesheet(), "/service/dashboard.xml"),
                databaseMaintenanceOptions, null, true, disabledNetworkInterfaces, null, new FileSystemWatcher(),
                new DummyDiskStateWatcher(), new DefaultDatabaseMaintenanceStrategy(), bindAddress);
    }

    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration,
                                 AbstractServiceStatusDataProvider serviceStatusDataProvider,
                                 SystemSerial.SystemType type,
                                 int deviceId,
                                 int serviceLevel,
                                 int listenPort,
                                 DatabaseMaintenanceOptions databaseMaintenanceOptions,
                                 AbstractBlockedRequestHandler blockedRequestHandler,
                                 boolean blockLocalhost,
                                 Collection<String> disabledNetworkInterfaces,
                                 File importFile, FileSystemWatcher fileSystemWatcher,
                                 DiskStateWatcher diskStateWatcher,
                                 DatabaseMaintenanceStrategy databaseMaintenanceStrategy,
                                 String bindAddress) throws InitializationException {
        // Adds only the HTTP resource: a DynamicXmlRedirectHttpResource built from the stylesheet
        // and the fixed path "/service/dashboard.xml". All other arguments pass through unchanged.
        this(connectorConfiguration, serviceStatusDataProvider, type, deviceId, serviceLevel, listenPort,
                new DynamicXmlRedirectHttpResource(connectorConfiguration.getStylesheet(), "/service/dashboard.xml"),
                databaseMaintenanceOptions, blockedRequestHandler, blockLocalhost, disabledNetworkInterfaces,
                importFile, fileSystemWatcher, diskStateWatcher, databaseMaintenanceStrategy, bindAddress);
    }

    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration,
                                 AbstractServiceStatusDataProvider serviceStatusDataProvider,
                                 SystemSerial.SystemType type,
                                 int deviceId,
                                 int serviceLevel,
                                 int listenPort,
                                 HttpResource httpResource,
                                 DatabaseMaintenanceOptions databaseMaintenanceOptions,
                                 AbstractBlockedRequestHandler blockedRequestHandler,
                                 boolean blockLocalhost,
                                 Collection<String> disabledNetworkInterfaces,
                                 File importFile, FileSystemWatcher fileSystemWatcher,
                                 DiskStateWatcher diskStateWatcher,
                                 DatabaseMaintenanceStrategy databaseMaintenanceStrategy,
                                 String bindAddress) {
        // Assigns fields only, with no null checks. This is the only constructor that accepts a
        // null connectorConfiguration, and it can also leave httpResource null.
        this.connectorConfiguration = connectorConfiguration;
        this.serviceStatusDataProvider = serviceStatusDataProvider;
        this.blockedRequestHandler = blockedRequestHandler;
        this.type = type;
        this.deviceId = deviceId;
        this.serviceLevel = serviceLevel;
        this.listenPort = listenPort;
        this.httpResource = httpResource;
        this.databaseMaintenanceOptions = databaseMaintenanceOptions;
        this.disabledNetworkInterfaces = disabledNetworkInterfaces;
        this.importFile = importFile;
        this.blockLocalhost = blockLocalhost;
        this.fileSystemWatcher = fileSystemWatcher;
        this.diskStateWatcher = diskStateWatcher;
        this.databaseMaintenanceStrategy = databaseMaintenanceStrategy;
        this.bindAddress = bindAddress;
    }

    public ConnectorConfiguration getConnectorConfiguration() {
        return connectorConfiguration;
    }

    public AbstractServiceStatusDataProvider getServiceStatusDataProvider() {
        return serviceStatusDataProvider;
    }

    /**
     * Each call overwrites the status provider set by the previous call on the same shared handler
     * instance. When no handler was configured, it returns null and does nothing.
     */
    public AbstractBlockedRequestHandler getBlockedRequestHandler(ServiceStatusProvider serviceStatusProvider) {
        if (blockedRequestHandler != null) {
            blockedRequestHandler.setServiceStatusProvider(serviceStatusProvider);
        }
        return blockedRequestHandler;
    }

    public SystemSerial.SystemType getType() {
        return type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public int getListenPort() {
        return listenPort;
    }

    public HttpResource getHttpResource() {
        return httpResource;
    }

    public DatabaseMaintenanceOptions geDatabaseMaintenanceOptions() {
        return databaseMaintenanceOptions;
    }

    public Collection<String> getDisabledNetworkInterfaces() {
        return disabledNetworkInterfaces;
    }

    public File getImportFile() {
        return importFile;
    }

    /**
     * Can be called at any time and any number of times; the last value wins.
     */
    public void setDatabaseId(UUID databaseId) {
        this.databaseId = databaseId;
    }

    public UUID getDatabaseId() {
        return databaseId;
    }

    public boolean isBlockLocalhost() {
        return blockLocalhost;
    }

    public FileSystemWatcher getFileSystemWatcher() {
        return fileSystemWatcher;
    }

    public DiskStateWatcher getDiskStateWatcher() {
        return diskStateWatcher;
    }

    public DatabaseMaintenanceStrategy getDatabaseMaintenanceStrategy() {
        return databaseMaintenanceStrategy;
    }

    public String getBindAddress() {
        return bindAddress;
    }
}
