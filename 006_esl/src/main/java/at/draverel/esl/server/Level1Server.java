/*
 * Builds and runs the level-1 ESL server. The constructor first loads connector and record classes
 * from the plugin class loader and registers the record classes with the inherited Hibernate
 * configuration. It then creates the session factory, applies schema migrations, and builds the
 * Level1Implementation, to which connectors, datasets, a data importer and exporter, and the
 * dashboard handler are registered. The steps must run in that order: the session factory only
 * maps classes added to the configuration beforehand, and the implementation needs the migrated
 * session factory. After construction, start, startJerseyServer, exportData, importData and
 * shutdownService all delegate to the level1 field.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.config.storage.PlatformStorage;
import at.draverel.esl.custom.ConnectorInformationProvider;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.maintenance.migration.DatabaseMigrationTask;
import at.draverel.esl.persistence.maintenance.migration.DropFKMigrationTask;
import at.draverel.esl.persistence.maintenance.migration.DropTableMigrationTask;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.persistence.record.AccessPointUpdateRecord;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.record.DatabaseIdentifier;
import at.draverel.esl.persistence.record.LabelActivePage;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelEventRecord;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.persistence.record.Record;
import at.draverel.esl.persistence.record.RegisteredLabel;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.server.data.DatabaseIdImporter;
import at.draverel.esl.server.http.DashboardWebserviceRequestHandler;
import at.draverel.esl.server.http.widget.AccessPointStatusWidget;
import at.draverel.esl.server.http.widget.DatabaseInfoWidget;
import at.draverel.esl.server.http.widget.DeviceInfoWidget;
import at.draverel.esl.server.http.widget.LabelStatisticsWidgets;
import at.draverel.esl.server.http.widget.LabelStatusWidget;
import at.draverel.esl.server.http.widget.LabelsOnAccessPointBarWidget;
import at.draverel.esl.server.http.widget.LicenseStatusWidget;
import at.draverel.esl.server.http.widget.NetworkStatusWidget;
import at.draverel.esl.server.http.widget.PluginsWidget;
import at.draverel.esl.server.http.widget.ProblemsWidget;
import at.draverel.esl.server.http.widget.SeparatorWidget;
import at.draverel.esl.server.http.widget.ServiceSchedulingWidget;
import at.draverel.esl.server.http.widget.SignalStrengthBarWidget;
import at.draverel.esl.server.http.widget.SystemHealthWidget;
import at.draverel.esl.server.http.widget.UpdateStatusWidget;
import at.draverel.esl.server.http.widget.WidgetInterface;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Class to setup a new Level1Server. It uses annotated Storage POJOs to
 * map the database tables. It allows connectors and rendering engines to
 * be loaded dynamically at runtime.
 */
public class Level1Server extends ESLServer implements ConnectorInformationProvider {
    static ESLLogger logger = ESLLogger.getLogger(Level1Server.class);

    /**
     * Set by loadImplementation, the last constructor step, and null until then, which is why
     * getActivatedConnectors checks it before use.
     */
    protected Level1Implementation level1;
    /**
     * Created in loadConnectorClasses from the class names alone, then used again in loadLevel1 to
     * instantiate the connectors and the importer and exporter once level1 exists.
     */
    private ConnectorInstanceFactory<Level1Connector, Level1Interface> level1ConnectorsFactory;
    private Collection<String> level1ConnectorClassNames;
    /**
     * Handed unchanged to Level1Implementation; start and startJerseyServer receive their own ssl
     * flag separately.
     */
    private final boolean useSSL;

    public Level1Server(File databaseConfigFile, ServerStartupSettings serverStartupSettings,
                        ClassLoader classLoader, PlatformStorage platformStorage, boolean useSSL)
            throws InitializationException, SerializeException, DatasetException {
        super(databaseConfigFile, serverStartupSettings, classLoader, platformStorage);
        this.useSSL = useSSL;
        // Must run before initSessionFactory, because it adds plugin record classes to the
        // configuration and the session factory only maps classes present when it is built.
        loadConnectorClasses();
        SessionFactory sessionFactory = initSessionFactory();
        // Migrations are applied to the fresh session factory before any implementation or dataset
        // uses it.
        executeMigrations(sessionFactory);
        loadImplementation(sessionFactory);
    }

    protected void loadConnectorClasses() throws InitializationException {
        // Only class names are read here; instances need the Level1Implementation they receive and
        // are created later in loadLevel1.
        level1ConnectorClassNames = serverStartupSettings.getConnectorConfiguration().loadConnectorClassNames(classLoader, Level1Connector.class);
        Collection<Class<?>> recordClasses = serverStartupSettings.getConnectorConfiguration().loadRecordClasses(classLoader);

        for (Class<?> recordClass : recordClasses) {
            // Each plugin record class becomes a mapped entity alongside the predefined ones from
            // addDefaultRecordTypes.
            configuration.addAnnotatedClass(recordClass);
        }
        level1ConnectorsFactory = new ConnectorInstanceFactory<Level1Connector, Level1Interface>(classLoader, level1ConnectorClassNames, Level1Connector.class);
    }

    protected void loadImplementation(SessionFactory sessionFactory) throws DatasetException, InitializationException, SerializeException {
        // The implementation must exist before the datasets below can be registered with it.
        level1 = loadLevel1(sessionFactory);

        //Load all datasets and register them at the level1 implementation
        Collection<Dataset<?>> datasets = new DatasetInstanceFactory(classLoader, serverStartupSettings.getConnectorConfiguration()).getDatasets();
        for (Dataset<?> dataset : datasets) {
            // The wildcard dataset is narrowed to Record so it can be registered under the record
            // class it reports itself.
            @SuppressWarnings("unchecked")
            Dataset<Record> castedDataset = (Dataset<Record>) dataset;
            level1.registerDataset(castedDataset.getRecordClass(), castedDataset);
        }
    }

    private Level1Implementation loadLevel1(SessionFactory sessionFactory) throws InitializationException, SerializeException, DatasetException {
        // Any failure while importing the database id, checked or unchecked, is wrapped in
        // InitializationException and aborts construction.
        try {
            DatabaseIdImporter databaseIdImporter = new DatabaseIdImporter(classLoader, platformStorage);
            databaseIdImporter.importData(serverStartupSettings.getImportFile());
            // Stored in the startup settings before they are passed to Level1Implementation below.
            serverStartupSettings.setDatabaseId(databaseIdImporter.getDatabaseId());
        } catch (Exception exc) {
            throw new InitializationException(exc);
        }

        // Only the class name is kept here; the factory creates the engine on the first
        // getRenderingEngine call.
        RenderingEngineInstanceFactory renderingEngineInstanceFactory = new RenderingEngineInstanceFactory(classLoader,
                serverStartupSettings.getConnectorConfiguration().loadRenderingEngineClassName(classLoader));
        Level1Implementation level1 = new Level1Implementation(
                this,
                this.info.getVersion(),
                this.datasetRegistry,
                sessionFactory,
                serverStartupSettings,
                renderingEngineInstanceFactory,
                useSSL);

        // Connectors are created with level1 as their Level1Interface, so this can only happen
        // after the implementation is constructed.
        level1ConnectorsFactory.loadConnectors(classLoader, level1ConnectorClassNames, Level1Connector.class, Level1Interface.class, level1);
        Collection<Level1Connector> level1Connectors = level1ConnectorsFactory.getConnectors();
        for (Level1Connector connector : level1Connectors) {
            level1.registerConnector(connector);
        }
        // Importer and exporter are loaded by class name
        level1.setDataImporter((DataImporter) level1ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level1Interface.class,
                level1, "at.draverel.esl.custom.export.Level1Importer"));
        level1.setDataExporter((DataExporter) level1ConnectorsFactory.loadDataMigrationInstance(classLoader, platformStorage, Level1Interface.class,
                level1, "at.draverel.esl.custom.export.Level1Exporter"));

        // The web pages' index redirects to the dashboard.
        level1.registerRequestHandler(new DashboardWebserviceRequestHandler(Arrays.<WidgetInterface>asList(
                new ProblemsWidget(level1), new LicenseStatusWidget(level1), new SystemHealthWidget(), new SeparatorWidget(),
                new AccessPointStatusWidget(level1), new LabelStatusWidget(level1), new UpdateStatusWidget(level1),
                new LabelsOnAccessPointBarWidget(level1), new SignalStrengthBarWidget(level1), new LabelStatisticsWidgets(level1),
                new SeparatorWidget(), new DeviceInfoWidget(level1), new DatabaseInfoWidget(level1), new NetworkStatusWidget(),
                new ServiceSchedulingWidget(level1), new PluginsWidget(this))));

        return level1;
    }

    /**
     * Reads the factory directly, so it does not depend on level1, but it lists connectors only
     * after loadLevel1 has loaded them.
     */
    public Collection<Level1Connector> getLevel1Connectors() {
        return level1ConnectorsFactory.getConnectors();
    }

    public void exportData(File exportFile) throws Exception {
        // Uses the exporter set in loadLevel1; importData likewise uses the importer set there.
        level1.getDataExporter().exportData(exportFile);
    }

    public void importData(File importFile) throws Exception {
        level1.getDataImporter().importData(importFile);
    }

    /**
     * Adds the record types to the configuration. Sub-classes overriding this
     * must execute {@link #addDefaultRecordTypes(org.hibernate.cfg.Configuration)} as well.
     *
     * @param configuration the configuration where the record types must be added
     * @see #addDefaultRecordTypes(org.hibernate.cfg.Configuration)
     */
    @Override
    protected void addRecordTypes(Configuration configuration) {
        addDefaultRecordTypes(configuration);
    }

    /**
     * Adds a predefined set of record types to the configuration
     *
     * @param configuration the configuration where the record types must be added
     */
    public static void addDefaultRecordTypes(Configuration configuration) {
        // Being static, this can fill any Hibernate configuration without a server instance;
        // plugin record classes are added separately in loadConnectorClasses.
        configuration.addAnnotatedClass(User.class);
        configuration.addAnnotatedClass(at.draverel.esl.persistence.record.Configuration.class);
        configuration.addAnnotatedClass(AccessPointConfiguration.class);
        configuration.addAnnotatedClass(LicenceRecord.class);
        configuration.addAnnotatedClass(RegisteredLabel.class);
        configuration.addAnnotatedClass(TransactionRecord.class);
        configuration.addAnnotatedClass(TaskRecord.class);
        configuration.addAnnotatedClass(UpdateStatus.class);
        configuration.addAnnotatedClass(UpdateImage.class);
        configuration.addAnnotatedClass(LabelDetail.class);
        configuration.addAnnotatedClass(LabelInfoHistoryRecord.class);
        configuration.addAnnotatedClass(DatabaseIdentifier.class);
        configuration.addAnnotatedClass(LabelPageContent.class);
        configuration.addAnnotatedClass(LabelActivePage.class);
        configuration.addAnnotatedClass(AccessPointUpdateRecord.class);
        configuration.addAnnotatedClass(BatteryReplacementRecord.class);
        configuration.addAnnotatedClass(LabelEventRecord.class);
    }

    @Override
    public void start(int listenPort, boolean ssl) throws InitializationException, WebserviceException {
        // The ssl flag here is independent of the useSSL value given to the constructor.
        level1.start(listenPort, ssl);
    }

    public void startJerseyServer(int defaultWebservicePort, boolean ssl) throws InitializationException, WebserviceException {
        level1.startJerseyServer(defaultWebservicePort, ssl);
    }

    @Override
    public Collection<Class<? extends Level1Connector>> getActivatedConnectors() {
        // If level1 is not yet assigned, an empty list is returned instead of failing.
        return level1 != null ? getActivatedConnectors(level1.getConnectors()) : new ArrayList<Class<? extends Level1Connector>>();
    }

    /**
     * Extract the activated connector classes from a set of connector instances.
     */
    protected Collection<Class<? extends Level1Connector>> getActivatedConnectors(Set<? extends Level1Connector> connectors) {
        // One entry per connector instance, in the set's iteration order, so two instances of one
        // class yield that class twice.
        Collection<Class<? extends Level1Connector>> connectorClasses = new ArrayList<Class<? extends Level1Connector>>();
        for (Level1Connector connector : connectors) {
            connectorClasses.add(connector.getClass());
        }
        return connectorClasses;
    }

    /**
     * Drops obsolete foreign keys and tables from the database structure.
     */
    private void executeMigrations(SessionFactory sessionFactory) {
        logger.info("Applying migrations...");
        List<DatabaseMigrationTask> migrationTasks = new ArrayList<DatabaseMigrationTask>();
        // Tasks run in list order, so every listed foreign key is dropped before the last task
        // drops ESL_LABEL_DATA itself.
        migrationTasks.add(new DropFKMigrationTask("FK1CD2B55D36F26B04", "ESL_TRANSACTION"));
        migrationTasks.add(new DropFKMigrationTask("FK7B321FB636F26B04", "ESL_LABEL_DATA"));
        migrationTasks.add(new DropFKMigrationTask("FK7B321FB643B49D35", "ESL_LABEL_DATA"));
        migrationTasks.add(new DropFKMigrationTask("FKAD6883C636F26B04", "ESL_TASK"));
        migrationTasks.add(new DropFKMigrationTask("FKAD6883C647BEBD3B", "ESL_TASK"));
        migrationTasks.add(new DropFKMigrationTask("FKE01CA3FF36F26B04", "ESL_UPDATE_HISTORY"));
        migrationTasks.add(new DropFKMigrationTask("FKE01CA3FF43B49D35", "ESL_UPDATE_HISTORY"));
        migrationTasks.add(new DropFKMigrationTask("FKAD6883C68DA066C1", "ESL_TASK"));
        migrationTasks.add(new DropFKMigrationTask("FK3FB451EF36F26B04", "ESL_LABEL_INFO_HISTORY"));
        migrationTasks.add(new DropFKMigrationTask("FK11072EB547BEBD3B", "ESL_LABEL_PAGE_CONTENT"));
        migrationTasks.add(new DropTableMigrationTask("ESL_LABEL_DATA"));

        for (DatabaseMigrationTask migrationTask : migrationTasks) {
            migrationTask.makeMigration(sessionFactory);
        }
        logger.info("Migration finished");
    }

    public void shutdownService() {
        level1.shutdownService();
    }
}
