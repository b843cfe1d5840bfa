/*
 * Carries connector configuration, service status provider, system type and device id, service
 * level, listen port, HTTP resource, and the database cleanup and migration options used when the
 * server starts. Three constructors chain from fewest to most arguments, each filling defaults for
 * what it omits, until the last one assigns every final field. Values are stored as given without
 * checks, and the getters return them unchanged.
 */
package at.draverel.esl.custom;

import at.draverel.esl.server.AbstractServiceStatusDataProvider;
import at.draverel.esl.server.ServiceStatusDataProvider;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.DynamicXmlRedirectHttpResource;
import at.draverel.toolkit.http.HttpResource;
import at.draverel.toolkit.licensing.SystemSerial;

import java.io.File;

/**
 * This class stores settings that are required on server startup
 */
public class ServerStartupSettings {

    /**
     * Besides being returned as is, the connector configuration supplies the stylesheet for the
     * default HTTP resource.
     */
    private final ConnectorConfiguration connectorConfiguration;
    private final AbstractServiceStatusDataProvider serviceStatusDataProvider;
    
    private final SystemSerial.SystemType type;
    private final int deviceId;
    private final int serviceLevel;
    private final int listenPort;
    private final boolean cleanupDatabase;
    private final boolean migrateDatabase;
    private final File migrationDatabaseConfiguration;
    private final HttpResource httpResource;
    
    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration, int serviceLevel, int listenPort, boolean cleanupDatabase, boolean migrateDatabase, File migrationDatabaseConfiguration) throws InitializationException {
        // Defaults are a new ServiceStatusDataProvider, a null system type and device id 0. The
        // HTTP resource is then built by the next constructor.
        this(connectorConfiguration, new ServiceStatusDataProvider(), null, 0, serviceLevel, listenPort, cleanupDatabase, migrateDatabase, migrationDatabaseConfiguration);
    }
    
    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration, AbstractServiceStatusDataProvider serviceStatusDataProvider, SystemSerial.SystemType type, int deviceId, int serviceLevel, int listenPort, boolean cleanupDatabase, boolean migrateDatabase, File migrationDatabaseConfiguration) throws InitializationException {
        // Builds a redirect resource from the connector configuration's stylesheet to the
        // dashboard path, so connectorConfiguration must not be null on this path.
        this(connectorConfiguration, serviceStatusDataProvider, type, deviceId, serviceLevel, listenPort, new DynamicXmlRedirectHttpResource(connectorConfiguration.getStylesheet(), "/service/dashboard.xml"), cleanupDatabase, migrateDatabase, migrationDatabaseConfiguration);
    }
    
    /**
     * This is the only constructor that lets callers supply their own HttpResource and that
     * declares no checked exception. No argument is checked for null.
     */
    public ServerStartupSettings(ConnectorConfiguration connectorConfiguration, AbstractServiceStatusDataProvider serviceStatusDataProvider, SystemSerial.SystemType type, int deviceId, int serviceLevel, int listenPort, HttpResource httpResource, boolean cleanupDatabase, boolean migrateDatabase, File migrationDatabaseConfiguration) {
        this.connectorConfiguration = connectorConfiguration;
        this.serviceStatusDataProvider = serviceStatusDataProvider;
        this.type = type;
        this.deviceId = deviceId;
        this.serviceLevel = serviceLevel;
        this.listenPort = listenPort;
        this.httpResource = httpResource;
        this.cleanupDatabase = cleanupDatabase;
        this.migrateDatabase = migrateDatabase;
        this.migrationDatabaseConfiguration = migrationDatabaseConfiguration;
    }

    public ConnectorConfiguration getConnectorConfiguration() {
        return connectorConfiguration;
    }

    public AbstractServiceStatusDataProvider getServiceStatusDataProvider() {
        return serviceStatusDataProvider;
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

    public boolean isCleanupDatabase() {
        return cleanupDatabase;
    }

    public boolean isMigrateDatabase() {
        return migrateDatabase;
    }

    public File getMigrationDatabaseConfiguration() {
        return migrationDatabaseConfiguration;
    }

}
