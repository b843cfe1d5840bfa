/*
 * Builds and wires the server core behind the level-1 interface. The constructor runs a chain of
 * short database transactions that set up configuration, licences, caches, default users,
 * scheduled jobs and access-point update processing. It then creates the processing engine and the
 * service around it and registers datasets, queries and problem checks with both. Connectors
 * register afterwards, and start and startJerseyServer then publish HTTP handlers and open
 * listeners according to which connector kinds were seen. Most public methods open one
 * transaction, delegate to a dataset or the service, commit, and on failure roll back and rethrow
 * as DatasetException.
 */
package at.draverel.esl.custom.impl;

import at.draverel.esl.accesspoint.AccessPointControllerManager;
import at.draverel.esl.battery.BatteryClassificationCache;
import at.draverel.esl.battery.BatteryDataCollectorJob;
import at.draverel.esl.certificate.ESLKeyManagerFactory;
import at.draverel.esl.certificate.ESLTrustManager;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.ConfigurationStorage;
import at.draverel.esl.configuration.DatabaseConfigurationStorage;
import at.draverel.esl.configuration.DefaultConfiguration;
import at.draverel.esl.configuration.PluginConfiguration;
import at.draverel.esl.core.AccessPointRegistration;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.DatasetFixturesImport;
import at.draverel.esl.core.ESLProcessing;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.FixturesImport;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelEventListener;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.LabelRegistration;
import at.draverel.esl.core.LinkQuality;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PeriodicTasksExecutor;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.esl.core.SecurityStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.ServiceStatusProvider;
import at.draverel.esl.core.Status;
import at.draverel.esl.core.UpdateResultListener;
import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.core.problem.CountEqualZeroQueryProblemStatus;
import at.draverel.esl.core.problem.CountGreaterValueQueryProblemStatus;
import at.draverel.esl.core.problem.CountGreaterZeroQueryProblemStatus;
import at.draverel.esl.core.problem.ProblemIdentifier;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.core.problem.QueryProblemStatus;
import at.draverel.esl.core.tag.LabelTagsUpdate;
import at.draverel.esl.custom.AbstractBlockedRequestHandler;
import at.draverel.esl.custom.ConnectorInformationProvider;
import at.draverel.esl.custom.ForceUpdateConnector;
import at.draverel.esl.custom.RenderingResultConnector;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.level1.JaxRsWebserviceConnector;
import at.draverel.esl.custom.level1.LegacyWebserviceConnector;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.http.AccessPointUpdatePackageRequestHandler;
import at.draverel.esl.http.FontRequestHandler;
import at.draverel.esl.http.LancomUpdatePackageRequestHandler;
import at.draverel.esl.http.TemplateRequestHandler;
import at.draverel.esl.http.UploadLicenceRequestHandler;
import at.draverel.esl.jersey.BlockingRequestFilter;
import at.draverel.esl.jersey.DisabledNetworkInterfaceFilter;
import at.draverel.esl.jersey.JerseyHttpServer;
import at.draverel.esl.jersey.JerseyLoggingHandler;
import at.draverel.esl.jersey.JerseyResourceConfig;
import at.draverel.esl.jersey.security.ApiSecurityManager;
import at.draverel.esl.jersey.security.ApiTokenUtils;
import at.draverel.esl.labelstatistics.LabelStatistics;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.licensing.LicenseImport;
import at.draverel.esl.licensing.LicenseManager;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.esl.network.NetworkStatusGenerator;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetRegistry;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.AccessPointUpdateDataset;
import at.draverel.esl.persistence.dataset.AccessPointUpdatePackageDataset;
import at.draverel.esl.persistence.dataset.BatteryReplacementRecordDataset;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.DatabaseIdentifierDataset;
import at.draverel.esl.persistence.dataset.Dataset;
import at.draverel.esl.persistence.dataset.DefaultInternalORMDataset;
import at.draverel.esl.persistence.dataset.FirmwareDataset;
import at.draverel.esl.persistence.dataset.FontDataset;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelEventDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.LabelStatisticsDataset;
import at.draverel.esl.persistence.dataset.LicenceDataset;
import at.draverel.esl.persistence.dataset.ORMDataset;
import at.draverel.esl.persistence.dataset.RequestHistoryDataset;
import at.draverel.esl.persistence.dataset.TemplateDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.dataset.UserDataset;
import at.draverel.esl.persistence.maintenance.CompressType;
import at.draverel.esl.persistence.maintenance.DatabaseMaintenanceOptions;
import at.draverel.esl.persistence.maintenance.DatabaseMetaDataWrapper;
import at.draverel.esl.persistence.maintenance.DatabaseMigration;
import at.draverel.esl.persistence.maintenance.DatabaseMigrationFactory;
import at.draverel.esl.persistence.maintenance.DatabaseSizeStatisticsGenerator;
import at.draverel.esl.persistence.maintenance.DefaultDatabaseMaintenanceStrategy;
import at.draverel.esl.persistence.maintenance.DerbyTrimDatabase;
import at.draverel.esl.persistence.maintenance.DiskSpaceRelatedMaintenanceStrategy;
import at.draverel.esl.persistence.maintenance.job.BatteryClassificationJob;
import at.draverel.esl.persistence.maintenance.job.BatteryDataCollectorConfiguration;
import at.draverel.esl.persistence.maintenance.job.CronBasedJobConfiguration;
import at.draverel.esl.persistence.maintenance.job.DatabaseCleanupJob;
import at.draverel.esl.persistence.maintenance.job.DatabaseCompressionJob;
import at.draverel.esl.persistence.maintenance.job.DatabaseStatisticsJob;
import at.draverel.esl.persistence.maintenance.job.JobConfiguration;
import at.draverel.esl.persistence.maintenance.job.JobStatistics;
import at.draverel.esl.persistence.maintenance.job.LabelDataCollectorConfiguration;
import at.draverel.esl.persistence.maintenance.job.PersistLabelInfoJob;
import at.draverel.esl.persistence.maintenance.job.RefreshLabelsJob;
import at.draverel.esl.persistence.maintenance.job.TimebasedConfigurationJobFactory;
import at.draverel.esl.persistence.query.AccessPointAdvancedCommunicationProtocolQuery;
import at.draverel.esl.persistence.query.AccessPointWithoutEncryptionSupportQuery;
import at.draverel.esl.persistence.query.AccessPointsWithChannelConflictQuery;
import at.draverel.esl.persistence.query.AccessPointsWithConnectionStatusQuery;
import at.draverel.esl.persistence.query.AccessPointsWithoutChannelQuery;
import at.draverel.esl.persistence.query.AllLabelInfoHistoryQuery;
import at.draverel.esl.persistence.query.AllLatestConfigsForLabelQuery;
import at.draverel.esl.persistence.query.AllLatestCountersForLabelQuery;
import at.draverel.esl.persistence.query.AllLatestSensorsForLabelQuery;
import at.draverel.esl.persistence.query.AllUpdatesQuery;
import at.draverel.esl.persistence.query.AllWaitingUpdatesQuery;
import at.draverel.esl.persistence.query.BatteryReplacementForLabelQuery;
import at.draverel.esl.persistence.query.BatteryReplacementWithStartIdQuery;
import at.draverel.esl.persistence.query.ConfigsForLabelQuery;
import at.draverel.esl.persistence.query.ConfigurationModifiedQuery;
import at.draverel.esl.persistence.query.ConfigurationWithKeyQuery;
import at.draverel.esl.persistence.query.CountersForLabelQuery;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.EmptyResultQuery;
import at.draverel.esl.persistence.query.EnumDescriptionQuery;
import at.draverel.esl.persistence.query.InvalidTemplatesQuery;
import at.draverel.esl.persistence.query.LabelDataForLabelQuery;
import at.draverel.esl.persistence.query.LabelDataForTaskQuery;
import at.draverel.esl.persistence.query.LabelDataWithStartIdQuery;
import at.draverel.esl.persistence.query.LabelDetailsQuery;
import at.draverel.esl.persistence.query.LabelErrorDescriptionForErrorCodeQuery;
import at.draverel.esl.persistence.query.LabelErrorDescriptionQuery;
import at.draverel.esl.persistence.query.LabelEventForLabelIdQuery;
import at.draverel.esl.persistence.query.LabelInfoHistoryForLabelQuery;
import at.draverel.esl.persistence.query.LabelInfoHistoryUpdatedAfterQuery;
import at.draverel.esl.persistence.query.LabelInfoHistoryWithStartIdQuery;
import at.draverel.esl.persistence.query.LabelPageContentForLabelQuery;
import at.draverel.esl.persistence.query.LabelPageContentQuery;
import at.draverel.esl.persistence.query.LabelStatisticsQuery;
import at.draverel.esl.persistence.query.LabelTypeQuery;
import at.draverel.esl.persistence.query.LabelsModifiedAfterQuery;
import at.draverel.esl.persistence.query.LabelsNotSeenForMinutesQuery;
import at.draverel.esl.persistence.query.LabelsSeenInLastMinutesQuery;
import at.draverel.esl.persistence.query.LabelsUpdatedAfterQuery;
import at.draverel.esl.persistence.query.LabelsWithAbortedLastUpdateQuery;
import at.draverel.esl.persistence.query.LabelsWithConnectionStatusQuery;
import at.draverel.esl.persistence.query.LabelsWithErrorsQuery;
import at.draverel.esl.persistence.query.LabelsWithLinkQualityQuery;
import at.draverel.esl.persistence.query.LabelsWithPendingLastUpdateQuery;
import at.draverel.esl.persistence.query.LabelsWithPowerStatusQuery;
import at.draverel.esl.persistence.query.LabelsWithProblemsQuery;
import at.draverel.esl.persistence.query.LabelsWithRssiHigherQuery;
import at.draverel.esl.persistence.query.LabelsWithRssiLowerQuery;
import at.draverel.esl.persistence.query.LabelsWithSuccessfulLastUpdateQuery;
import at.draverel.esl.persistence.query.LabelsWithTagQuery;
import at.draverel.esl.persistence.query.LabelsWithUnsuccessfulLastUpdateQuery;
import at.draverel.esl.persistence.query.LabelsWithWaitingLastUpdateQuery;
import at.draverel.esl.persistence.query.LabelsWithoutEncryptionQuery;
import at.draverel.esl.persistence.query.LabelsWithoutLastSeenTimeQuery;
import at.draverel.esl.persistence.query.LastLabelInfoHistoryForLabelQuery;
import at.draverel.esl.persistence.query.LatestConfigsForLabelQuery;
import at.draverel.esl.persistence.query.LatestCountersForLabelQuery;
import at.draverel.esl.persistence.query.LatestSensorsForLabelQuery;
import at.draverel.esl.persistence.query.LoggingQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.query.ScheduledTaskCountQuery;
import at.draverel.esl.persistence.query.SensorsForLabelQuery;
import at.draverel.esl.persistence.query.TagsQuery;
import at.draverel.esl.persistence.query.TransactionStatusQuery;
import at.draverel.esl.persistence.query.UnfinishedTransactionsQuery;
import at.draverel.esl.persistence.query.UnsuccessfulUpdatesQuery;
import at.draverel.esl.persistence.query.UpdateDetailsQuery;
import at.draverel.esl.persistence.query.UpdateErrorDescriptionForErrorCodeQuery;
import at.draverel.esl.persistence.query.UpdateErrorDescriptionQuery;
import at.draverel.esl.persistence.query.UpdateHistoryForTaskQuery;
import at.draverel.esl.persistence.query.UpdateStatusForLabelQuery;
import at.draverel.esl.persistence.query.UpdateStatusWithStartIdQuery;
import at.draverel.esl.persistence.query.UpdatesForExternalIdQuery;
import at.draverel.esl.persistence.query.UpdatesForLabelQuery;
import at.draverel.esl.persistence.query.UpdatesForTransactionQuery;
import at.draverel.esl.persistence.query.WaitingUpdatesQuery;
import at.draverel.esl.persistence.record.AccessPointConfiguration;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.AccessPointUpdatePackageRecord;
import at.draverel.esl.persistence.record.AccessPointUpdateRecord;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.record.FirmwareRecord;
import at.draverel.esl.persistence.record.FontRecord;
import at.draverel.esl.persistence.record.LabelActivePage;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelEventRecord;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.record.LabelPageContent;
import at.draverel.esl.persistence.record.LicenceRecord;
import at.draverel.esl.persistence.record.RequestHistoryRecord;
import at.draverel.esl.persistence.record.Template;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.persistence.record.User;
import at.draverel.esl.persistence.transaction.DatabaseCleanupTransactionSupplier;
import at.draverel.esl.persistence.transaction.DefaultTransactionSupplier;
import at.draverel.esl.persistence.transaction.ORMTransaction;
import at.draverel.esl.persistence.transaction.ReadUncommittedTransactionSupplier;
import at.draverel.esl.proxy.ProxyAuthenticator;
import at.draverel.esl.proxy.ProxyProtocol;
import at.draverel.esl.rendering.ConfigBasedImageRenderingEngineConfiguration;
import at.draverel.esl.server.ESLProcessingImpl;
import at.draverel.esl.server.ESLServiceImpl;
import at.draverel.esl.server.LabelDetailCache;
import at.draverel.esl.server.LabelEventService;
import at.draverel.esl.server.PersistLabelInfoCache;
import at.draverel.esl.server.RenderingEngineInstanceFactory;
import at.draverel.esl.server.ServiceScheduler;
import at.draverel.esl.server.ServiceStatusGenerator;
import at.draverel.esl.server.SetUseImageIOCacheTask;
import at.draverel.esl.server.UpdateStatusCache;
import at.draverel.esl.server.UpdateStatusUpdater;
import at.draverel.esl.server.WaitingTaskCache;
import at.draverel.esl.server.data.DataExporter;
import at.draverel.esl.server.data.DataImporter;
import at.draverel.esl.server.http.AttributedDatasetQueryWebserviceRequestHandler;
import at.draverel.esl.server.http.DatasetQueryWebserviceRequestHandler;
import at.draverel.esl.server.http.DatasetWebserviceRequestHandler;
import at.draverel.esl.server.http.ESLServiceHttpServer;
import at.draverel.esl.server.http.ServiceSchedulingWebserviceRequestHandler;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.softwareupdate.AccessPointSoftwareUpdateProcessing;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ResetCounterTask;
import at.draverel.esl.tasks.ResetTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.tasks.TemplateXMLTask;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.template.DisplaySegments;
import at.draverel.esl.template.FileTemplateSource;
import at.draverel.esl.template.ImageRenderingEngineWrapper;
import at.draverel.esl.template.ImageRenderingException;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.type.InternalTaskOrder;
import at.draverel.esl.type.Licence;
import at.draverel.esl.type.TaskOrder;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.xml.DisplaySegmentsXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.ShutdownableShutdownHook;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.http.HttpResource;
import at.draverel.toolkit.http.NoAuthentication;
import at.draverel.toolkit.http.StaticFileHttpRequestHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.problem.ProblemSeverity;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.welrilix.rendering.ImageRenderingEngine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.w3c.dom.Document;

/**
 * Serves as the object connectors call, as listener for finished updates and label events, and as
 * a shutdown target. Many components built in the constructor (processing, scheduler, status
 * generator, update status cache, label event service, several HTTP handlers) receive this
 * instance, so their callbacks come back here.
 */
public class Level1Implementation implements Level1Interface, UpdateResultListener, LabelEventListener, Shutdownable {
    /**
     * Shared by every instance of the class because the field is static; used for proxy,
     * migration, cleanup, import and shutdown-path logging below.
     */
    static ESLLogger logger = ESLLogger.getLogger(Level1Implementation.class);
	
	/**
	 * A HashSet, so updateFinished and shutdown visit connectors in no defined order, and
	 * registering the same connector instance twice keeps a single entry.
	 */
	private final Set<Level1Connector> connectors = new HashSet<Level1Connector>();
	/**
	 * Holds at most one connector: registerConnector throws if a second one arrives. While it is
	 * null, getForceUpdateTask answers every request with an unsupported-operation error task.
	 */
	private ForceUpdateConnector forceUpdateConnector = null;
	/**
	 * These three flags are set only by registerConnector and read by start and startJerseyServer,
	 * so every connector must be registered before those two calls or its server will not be
	 * opened.
	 */
	private boolean startJerseyServer = false;
	private boolean startLegacyWebserver = false;
	private boolean allowAllOrigins = false;
	
	private final ServerStartupSettings serverStartupSettings;
	private final DatasetRegistry datasetRegistry;
	
	/**
	 * Guards start so the background reload runner is launched at most once per instance, even if
	 * start is called again.
	 */
	private boolean eslProcessingRunning;
	private final ESLProcessing processing;
	private final ESLServiceImpl service;
	public final ESLServiceHttpServer httpServer;
	private final JerseyResourceConfig resourceConfig;
	/**
	 * Queries keyed by their URL in a TreeMap. getQueries and registerRequestHandlersForQueries
	 * therefore walk them in URL order, and registering a second query with the same URL replaces
	 * the first.
	 */
	private final SortedMap<String, DatasetQuery<?,?>> queries = new TreeMap<String, DatasetQuery<?,?>>();
	private final ConfigurationStorage configurationStorage;
	private final DisplaySegmentsXMLSerializer displaySegmentsSerializer;
	private final UpdateImageFactory updateImageFactory;
	private final HttpResource indexHttpResource;
	private final ImageRenderingEngine renderingEngine;
	private final ImageRenderingEngineWrapper imageRenderingEngineWrapper;
	private final AccessPointUpdatePackageDataset accessPointUpdatePackageDataset;
	private final LabelEventService labelEventService;

    private final TransactionSupplier transactionSupplier;

    private final ServiceScheduler serviceScheduler;
    /**
     * Importer and exporter are not built here; they stay null until the setters are called, and
     * the getters return null until then.
     */
    private DataImporter dataImporter;
    private DataExporter dataExporter;
    private SessionFactory sessionFactory;

	/**
	 * Startup cleanup places no cap on the number of records removed and processes them in batches
	 * of 1000, both passed to DefaultDatabaseMaintenanceStrategy.cleanup.
	 */
	private static final int STARTUP_MAX_CLEANUP_RECORDS = Integer.MAX_VALUE;
	private static final int STARTUP_BATCH_SIZE = 1000;

	/**
	 * Each initialisation step runs in its own transaction that is committed on success and rolled
	 * back on failure, with the failure rethrown as InitializationException;
	 * cleanupDatabaseOnStartup is the exception and throws DatasetException. The order matters:
	 * configuration comes first, the service must exist before datasets and problem checks are
	 * registered, and processing.start runs last, after every listener and task is attached.
	 */
	public Level1Implementation(ConnectorInformationProvider connectorInformationProvider,
								Version version, DatasetRegistry datasetRegistry,
								SessionFactory sessionFactory, ServerStartupSettings serverStartupSettings,
								RenderingEngineInstanceFactory renderingEngineFactory,
								boolean useSSL) throws InitializationException, DatasetException, SerializeException {
        this.sessionFactory = sessionFactory;
        // The default supplier backs all ordinary transactions; executeQuery, executeCountQuery
        // and the startup cleanup derive read-uncommitted and cleanup suppliers from it.
        transactionSupplier = new DefaultTransactionSupplier(sessionFactory);
		
		this.serverStartupSettings = serverStartupSettings;
		this.datasetRegistry = datasetRegistry;
		this.eslProcessingRunning = false;
		
		// The provider reads the service field each time getServiceStatus is called, not now. It
		// therefore only answers once the constructor has assigned service further down.
		ServiceStatusProvider serviceStatusProvider = createServiceStatusProvider();
		
		final ConfigurationDataset configurationDataset = new ConfigurationDataset(Configuration.getDatasetPermissions());
        final DatabaseMaintenanceOptions maintenanceOptions = serverStartupSettings.geDatabaseMaintenanceOptions();

		final DatabaseConfigurationStorage databaseConfigurationStorage = new DatabaseConfigurationStorage(configurationDataset);
		// Configuration storage is initialised and committed before anything else. Migration, the
		// service status generator, the scheduler jobs, the API security manager and the licence
		// manager listener all read configuration through it later.
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			databaseConfigurationStorage.init(transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}
		
		// Runs once configuration is readable, since the proxy values come from Config; any
		// failure inside is only logged, so startup continues without proxy settings.
		applyProxySettings();

		// When secure template processing is on, these standard JAXP system properties limit which
		// protocols XML parsers and XSLT transformers may use to load external DTDs and
		// stylesheets, for the whole JVM.
		if (Config.isUseSecureTemplateProcessing()) {
			System.setProperty("javax.xml.accessExternalDTD", "");
			System.setProperty("javax.xml.accessExternalStylesheet", "");
		}
		
		// Migration runs only when the maintenance options request it and also name a migration
		// database configuration file; otherwise the step is skipped silently.
		if (maintenanceOptions.isMigrate() && maintenanceOptions.getMigrationDatabaseConfiguration() != null) {
			migrateDatabase(sessionFactory, maintenanceOptions.getMigrationDatabaseConfiguration(), databaseConfigurationStorage);
		}
		
		this.renderingEngine = renderingEngineFactory.getRenderingEngine();

		final LicenceDataset licenceDataset = new LicenceDataset(LicenceRecord.getDatasetPermissions());
		final LicenseManager licenseManager = new LicenseManager(licenceDataset, serverStartupSettings.getType(), serverStartupSettings.getDeviceId());
		// Unlocked features are read once here. The same object feeds the status generator, both
		// info datasets, processing and the licensed-access-point check, which reads its maximum
		// at check time.
		FeatureUnlock featureUnlock = licenseManager.getUnlockedFeatures();
		
		final UpdateStatusDataset updateStatusDataset = new UpdateStatusDataset(UpdateStatus.getDatasetPermissions());
		final LabelDetailDataset labelDetailDataset = new LabelDetailDataset(LabelDetail.getDatasetPermissions());
		final LabelPageContentDataset labelPageContentDataset = new LabelPageContentDataset(LabelPageContent.getDatasetPermissions());
		final LabelActivePageDataset labelActivePageDataset = new LabelActivePageDataset(LabelActivePage.getDatasetPermissions());
		final LabelInfoHistoryDataset labelInfoHistoryDataset = new LabelInfoHistoryDataset(LabelInfoHistoryRecord.getDatasetPermissions());
		final AccessPointUpdateDataset accessPointUpdateDataset = new AccessPointUpdateDataset(AccessPointUpdateRecord.getDatasetPermissions());
		final DatabaseIdentifierDataset databaseIdentifierDataset = new DatabaseIdentifierDataset(sessionFactory, serverStartupSettings.getDatabaseId());
		final BatteryReplacementRecordDataset batteryReplacementDataset = new BatteryReplacementRecordDataset(BatteryReplacementRecord.getDatasetPermissions());
		// One cache is shared by the label info dataset, the scheduler and processing, all of
		// which receive this same instance below.
		final PersistLabelInfoCache persistLabelInfoCache = new PersistLabelInfoCache(labelInfoHistoryDataset);
		final LabelEventDataset labelEventDataset = new LabelEventDataset(LabelEventRecord.getDatasetPermissions());

		// This transaction is opened before the status generator is built and carries licence
		// manager initialisation and the first database size statistics, committed together.
		transaction = transactionSupplier.newTransaction();
		configurationStorage = databaseConfigurationStorage;
		ServiceStatusGenerator serviceStatusGenerator = new ServiceStatusGenerator(this, connectorInformationProvider,
				serverStartupSettings.getServiceStatusDataProvider(), version, featureUnlock,
				databaseIdentifierDataset.getDatabaseIdentifier(), configurationStorage,
				getRenderingEngine(), configurationDataset);
		// The initial service status is derived from the database metadata of the session factory,
		// before any listener can update it.
		serviceStatusGenerator.updateServiceStatus(new DatabaseMetaDataWrapper(sessionFactory));

		DatabaseSizeStatisticsGenerator databaseSizeStatisticsGenerator = new DatabaseSizeStatisticsGenerator();
		// Built around the file the watcher knows as "Data Partition" and registered with that
		// watcher. The same instance is later handed to the database statistics job as job data.
		DiskSpaceRelatedMaintenanceStrategy diskSpaceRelatedMaintenanceStrategy =
				new DiskSpaceRelatedMaintenanceStrategy(serverStartupSettings.getFileSystemWatcher().getFileByKey("Data Partition"));
		serverStartupSettings.getFileSystemWatcher().registerListener(diskSpaceRelatedMaintenanceStrategy);

		try {
			licenseManager.init(transaction);
			// The generator is registered as a listener before updateStatistics runs, so the very
			// first size figures already reach the service status.
			databaseSizeStatisticsGenerator.addDatabaseSizeStatisticsChangedListener(serviceStatusGenerator);
			databaseSizeStatisticsGenerator.updateStatistics(transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}

		// Label info is built only after licences are initialised, because it takes the unlocked
		// features and the persist cache; its own init then gets a separate transaction.
		final LabelInfoDataset labelInfoDataset = new LabelInfoDataset(LabelInfo.getDatasetPermissions(), featureUnlock,
                persistLabelInfoCache, transactionSupplier);

		transaction = transactionSupplier.newTransaction();
		try {
			labelInfoDataset.init(transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}

		// Statistics are computed on top of the label info dataset and reuse the LabelInfo
		// permissions instead of having their own.
		final LabelStatisticsDataset labelStatisticsDataset = new LabelStatisticsDataset(LabelInfo.getDatasetPermissions(), labelInfoDataset);
		final UserDataset userDataset = new UserDataset(User.getDatasetPermissions());

        // Maintenance runs in the order cleanup, compress, purge, each only when its option is
        // set, and before the HTTP server, scheduler and processing exist, so nothing else touches
        // the database meanwhile.
        if (maintenanceOptions.isCleanup()) {
            cleanupDatabaseOnStartup(sessionFactory, updateStatusDataset, labelInfoHistoryDataset, labelPageContentDataset,
                    labelActivePageDataset, batteryReplacementDataset, labelEventDataset, labelDetailDataset);
        }
        if (maintenanceOptions.isCompress()) {
            try {
                compressDatabaseOnStartup(maintenanceOptions.getCompressDbType());
            }catch (Exception exc) {
                throw new InitializationException(exc);
            }
        }
		if (maintenanceOptions.isPurge()) {
			cleanupArchiveData(configurationDataset);
		}

		// The handler may be null; it is passed to the HTTP server and, when present, also wrapped
		// in a Jersey blocking filter further down.
		AbstractBlockedRequestHandler blockedRequestHandler = serverStartupSettings.getBlockedRequestHandler(serviceStatusProvider);
		this.httpServer = new ESLServiceHttpServer(this, userDataset, serverStartupSettings.getConnectorConfiguration().getStylesheet(), blockedRequestHandler);
		
		final AccessPointInfoDataset accessPointInfoDataset = new AccessPointInfoDataset(featureUnlock);
		// The manager and the access point info dataset reference each other: the manager receives
		// the dataset here, and the dataset receives the manager on the next line.
		AccessPointControllerManager accessPointControllerManager = new AccessPointControllerManager(httpServer, serverStartupSettings.getListenPort(), accessPointInfoDataset, useSSL);
		accessPointInfoDataset.setAccessPointServiceController(accessPointControllerManager);
		
		final AccessPointConfigurationDataset accessPointConfigurationDataset = new AccessPointConfigurationDataset(AccessPointConfiguration.getDatasetPermissions());
		final TemplateDataset templateDataset = new TemplateDataset(Template.getDatasetPermissions());
		final FirmwareDataset firmwareDataset = new FirmwareDataset(FirmwareRecord.getDatasetPermissions());
		final FontDataset fontDataset = new FontDataset(FontRecord.getDatasetPermissions());
		this.accessPointUpdatePackageDataset = new AccessPointUpdatePackageDataset(AccessPointUpdatePackageRecord.getDatasetPermissions());
		final RequestHistoryDataset requestHistoryDataset = new RequestHistoryDataset(RequestHistoryRecord.getDatasetPermissions());
		
		UpdateStatusUpdater updateStatusUpdater = new UpdateStatusUpdater();
		// The waiting task cache is filled in the next transaction and later listens to update
		// status changes, which keeps it current after startup.
		WaitingTaskCache waitingTaskCache = new WaitingTaskCache(updateStatusDataset, accessPointInfoDataset);
		
		// Stays null in shutdown-service maintenance mode, where no update status cache is
		// created; the later shutdown registration checks for this.
		UpdateStatusCache updateStatusCache = null;
		LabelDetailCache labelDetailCache = new LabelDetailCache(labelDetailDataset);
		// The label detail cache learns of changes through the updater, which processing receives
		// later, so detail updates reach it without direct calls.
		updateStatusUpdater.registerLabelDetailListener(labelDetailCache);
		BatteryClassificationCache batteryClassificationCache = new BatteryClassificationCache(labelInfoDataset, labelInfoHistoryDataset);

		transaction = transactionSupplier.newTransaction();
		try {
			licenseManager.init(transaction);
			batteryClassificationCache.init(transaction);
			// The waiting task cache is initialised with the updater so that it can attach to
			// update status notifications while loading its data in this transaction.
			waitingTaskCache.init(updateStatusUpdater, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}

		if (!maintenanceOptions.isShutdownService()) {
			updateStatusCache = new UpdateStatusCache(this, updateStatusDataset, labelInfoDataset);
			updateStatusUpdater.registerUpdateStatusListener(updateStatusCache);
		}

		// Any modification of battery replacement records is reported to the classification cache,
		// keeping classifications in step with replacements.
		batteryReplacementDataset.addDatasetModifiedListener(batteryClassificationCache);
		this.indexHttpResource = serverStartupSettings.getHttpResource();
		
		// Three default accounts are created in one transaction; insertDefaultUser skips any
		// username that already exists, so existing accounts and their changed passwords stay as
		// they are.
		transaction = transactionSupplier.newTransaction();
		try {
			insertDefaultUser(userDataset, "admin", Role.ADMIN, "Administrator", "admin", transaction);
			insertDefaultUser(userDataset, "esl", Role.USER, "User", "esl", transaction);
			insertDefaultUser(userDataset, "readonly", Role.READONLY, "Read-Only User", "esl", transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}
		
		// Transaction records have no dedicated dataset class; a generic ORM dataset is used and
		// permissions are borrowed from UpdateStatus.
		final ORMDataset<TransactionRecord> transactionDataset = new DefaultInternalORMDataset<TransactionRecord>(TransactionRecord.class, UpdateStatus.getDatasetPermissions());
		AccessPointProvisioningQueries apProvisioningQueries = new AccessPointProvisioningQueries(accessPointInfoDataset);
		
		final NetworkStatusGenerator networkStatusGenerator = new NetworkStatusGenerator();
		// A network-interface filter is added to the Jersey configuration only when the settings
		// list at least one disabled interface; a null or empty list passes null instead.
		resourceConfig = new JerseyResourceConfig((serverStartupSettings.getDisabledNetworkInterfaces() != null && !serverStartupSettings.getDisabledNetworkInterfaces().isEmpty())
				? new DisabledNetworkInterfaceFilter(serverStartupSettings.getDisabledNetworkInterfaces(), networkStatusGenerator) : null);
		// The security manager receives the resource configuration now but is initialised near the
		// end of the constructor, after queries and problem checks are registered.
		ApiSecurityManager apiSecurityManager = new ApiSecurityManager(transactionSupplier, userDataset, configurationStorage, resourceConfig, serverStartupSettings.isBlockLocalhost());

		if (blockedRequestHandler != null) {
			resourceConfig.addRequestFilter(new BlockingRequestFilter(blockedRequestHandler));
		}

		// This wrapper goes to processing, and registerConnector attaches rendering result
		// connectors to it. The separate wrapper made for updateImageFactory does not receive
		// those connectors.
		imageRenderingEngineWrapper = new ImageRenderingEngineWrapper(renderingEngine, new ConfigBasedImageRenderingEngineConfiguration());

		final AccessPointSoftwareUpdateProcessing accessPointSoftwareUpdateProcessing = new AccessPointSoftwareUpdateProcessing(accessPointInfoDataset, accessPointUpdatePackageDataset, accessPointUpdateDataset);
		// The scheduler is registered for both configuration-change kinds right after creation, so
		// job schedules follow configuration edits from the start.
		this.serviceScheduler = new ServiceScheduler(updateStatusDataset, configurationDataset, labelInfoHistoryDataset,
                labelPageContentDataset, labelActivePageDataset, batteryReplacementDataset, labelDetailDataset, labelEventDataset,
                serverStartupSettings.getDatabaseMaintenanceStrategy(), sessionFactory, this, persistLabelInfoCache, labelInfoDataset,
				batteryClassificationCache);
        configurationStorage.addConfigurationChangedListener(serviceScheduler);
        configurationStorage.addCustomConfigurationChangedListener(serviceScheduler);

		transaction = transactionSupplier.newTransaction();
		try {
			accessPointSoftwareUpdateProcessing.init(transaction);
            // Each cron job pairs a configuration key that enables it with one that holds its
            // schedule. For example, DatabaseCleanupJob is driven by databaseCleanupEnabled and
            // databaseCleanupSchedule, read through the configuration dataset within this
            // transaction.
            serviceScheduler.registerJob(new CronBasedJobConfiguration(DatabaseCleanupJob.class,
					"databaseCleanupEnabled", "databaseCleanupSchedule", configurationDataset, transaction), transaction);
            serviceScheduler.registerJob(new CronBasedJobConfiguration(DatabaseCompressionJob.class,
					"databaseCompressionEnabled", "databaseCompressionSchedule", configurationDataset, transaction), transaction);
            serviceScheduler.registerJob(new CronBasedJobConfiguration(PersistLabelInfoJob.class,
					"persistLabelInfoHistory", "persistLabelInfoHistorySchedule", configurationDataset, transaction), transaction);
            serviceScheduler.registerJob(new CronBasedJobConfiguration(RefreshLabelsJob.class,
					"automaticDisplayRefreshAfterHours", "automaticDisplayRefreshSchedule", configurationDataset, transaction), transaction);
            serviceScheduler.registerJob(new CronBasedJobConfiguration(BatteryClassificationJob.class,
					"batteryClassificationEnabled", "batteryClassificationSchedule", configurationDataset, transaction), transaction);
            // Only the statistics job receives job data: the size statistics generator, which
            // pushes figures to the service status, and the disk space strategy built earlier.
            serviceScheduler.registerJob(new CronBasedJobConfiguration(DatabaseStatisticsJob.class,
					"databaseStatisticsEnabled", "databaseStatisticsSchedule", configurationDataset, transaction),
                    ImmutableMap.<String, Object>builder().put("databaseStatisticsGenerator", databaseSizeStatisticsGenerator)
                            .put("diskSpaceRelatedMaintenanceStrategy", diskSpaceRelatedMaintenanceStrategy).build(), transaction);

			// Unlike the other jobs, the battery collector takes its enabled and schedule keys
			// from its own configuration object, which in turn reads default and plugin
			// configuration.
			LabelDataCollectorConfiguration batteryCollectorConfiguration =
					new BatteryDataCollectorConfiguration(configurationStorage.getDefaultConfiguration(), getPluginConfiguration(), this, transaction);
			serviceScheduler.registerJob(new CronBasedJobConfiguration(BatteryDataCollectorJob.class,
					batteryCollectorConfiguration.getEnabledKey(), batteryCollectorConfiguration.getScheduleKey(), configurationDataset, transaction), transaction);

            // The factory registers time-based jobs with the scheduler and listens for
            // configuration changes so it can follow edits.
            TimebasedConfigurationJobFactory timebasedConfigurationJobFactory = new TimebasedConfigurationJobFactory(serviceScheduler, configurationDataset, transaction);
            configurationStorage.addConfigurationChangedListener(timebasedConfigurationJobFactory);

			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}
		
		// Processing receives almost every dataset and cache built so far, plus this instance, and
		// is started only at the end of the constructor.
		this.processing = new ESLProcessingImpl(this, version, updateStatusUpdater, labelInfoDataset, updateStatusDataset,
				labelInfoHistoryDataset, labelPageContentDataset, labelActivePageDataset, accessPointConfigurationDataset,
				accessPointInfoDataset, waitingTaskCache, accessPointControllerManager, featureUnlock,
				apProvisioningQueries, imageRenderingEngineWrapper, persistLabelInfoCache, serviceScheduler,
				accessPointSoftwareUpdateProcessing, serverStartupSettings);
		// The service wraps processing and adds transactions, status and network status.
		// registerDataset, registerProblemStatus and the status provider all need it, which is why
		// those calls come after this line.
		this.service = new ESLServiceImpl(processing, transactionSupplier, serviceStatusGenerator, networkStatusGenerator);
		
		serverStartupSettings.getDiskStateWatcher().registerListener(service);
		
		displaySegmentsSerializer = new DisplaySegmentsXMLSerializer();
		// A second rendering wrapper with its own configuration object, used only by
		// updateImageFactory for converting segmented images in getImageForTask.
		updateImageFactory = new UpdateImageFactory(new ImageRenderingEngineWrapper(renderingEngine, new ConfigBasedImageRenderingEngineConfiguration()));
		
		labelEventService = new LabelEventService(this, labelEventDataset);

		// The scheduler shuts down together with processing, as do this instance, the update
		// status cache, the reload thread and the servers registered below.
		processing.registerShutdownable(serviceScheduler);
		updateStatusUpdater.registerUpdateStatusListener(waitingTaskCache);
		// Processing is cast to UpdateStatusListener so that it, alongside the waiting task cache,
		// hears about every status change reported through the updater.
		updateStatusUpdater.registerUpdateStatusListener((UpdateStatusListener) processing);
		
		// Each dataset is added to the registry and announced to the service together with its
		// custom fields. A dataset with a default query also gets that query registered, so it
		// becomes reachable by URL.
		registerDataset(LabelInfo.class, labelInfoDataset);
		registerDataset(AccessPointInfo.class, accessPointInfoDataset);
		registerDataset(Template.class, templateDataset);
		registerDataset(FirmwareRecord.class, firmwareDataset);
		registerDataset(FontRecord.class, fontDataset);
		registerDataset(AccessPointUpdatePackageRecord.class, accessPointUpdatePackageDataset);
		registerDataset(AccessPointUpdateRecord.class, accessPointUpdateDataset);
		registerDataset(UpdateStatus.class, updateStatusDataset);
		registerDataset(User.class, userDataset);
		registerDataset(LicenceRecord.class, licenceDataset);
		registerDataset(Configuration.class, configurationDataset);
		registerDataset(AccessPointConfiguration.class, accessPointConfigurationDataset);
		registerDataset(TransactionRecord.class, transactionDataset);
		registerDataset(LabelDetail.class, labelDetailDataset);
		registerDataset(LabelInfoHistoryRecord.class, labelInfoHistoryDataset);
		registerDataset(LabelStatistics.class, labelStatisticsDataset);
		registerDataset(LabelPageContent.class, labelPageContentDataset);
		registerDataset(LabelActivePage.class, labelActivePageDataset);
		registerDataset(RequestHistoryRecord.class, requestHistoryDataset);
		registerDataset(BatteryReplacementRecord.class, batteryReplacementDataset);
		registerDataset(LabelEventRecord.class, labelEventDataset);
		
		// Queries registered here become HTTP endpoints only when start calls
		// registerDefaultRequestHandlers; each is stored under its own URL.
		registerQuery(new TagsQuery(labelInfoDataset));
		registerQuery(new LabelDetailsQuery(labelInfoDataset));
		registerQuery(new LabelsWithPowerStatusQuery(labelInfoDataset));
		registerQuery(new LabelsWithLinkQualityQuery(labelInfoDataset));
		registerQuery(new LabelsWithConnectionStatusQuery(labelInfoDataset));
		registerQuery(new LabelsNotSeenForMinutesQuery(labelInfoDataset));
		registerQuery(new LabelsSeenInLastMinutesQuery(labelInfoDataset));
		registerQuery(new LabelsWithoutLastSeenTimeQuery(labelInfoDataset));
		registerQuery(new LabelsWithTagQuery(labelInfoDataset));
		registerQuery(new LabelsWithProblemsQuery(labelInfoDataset));
		registerQuery(new LabelsWithoutEncryptionQuery(labelInfoDataset));
		registerQuery(new LabelsWithRssiHigherQuery(labelInfoDataset));
		registerQuery(new LabelsWithRssiLowerQuery(labelInfoDataset));
		registerQuery(new LabelsWithSuccessfulLastUpdateQuery(labelInfoDataset));
		registerQuery(new LabelsWithWaitingLastUpdateQuery(labelInfoDataset));
		registerQuery(new LabelsWithPendingLastUpdateQuery(labelInfoDataset));
		registerQuery(new LabelsWithAbortedLastUpdateQuery(labelInfoDataset));
		registerQuery(new AllUpdatesQuery(updateStatusDataset));
		registerQuery(new UpdateDetailsQuery(updateStatusDataset));
		registerQuery(new UpdatesForLabelQuery(updateStatusDataset));
		registerQuery(new UpdatesForTransactionQuery(updateStatusDataset));
		registerQuery(new UpdateHistoryForTaskQuery(updateStatusDataset));
		registerQuery(new UpdatesForExternalIdQuery(updateStatusDataset));
		registerQuery(new UnsuccessfulUpdatesQuery(updateStatusDataset));
		registerQuery(new UpdateStatusForLabelQuery(updateStatusDataset));
		registerQuery(new AccessPointsWithConnectionStatusQuery(accessPointInfoDataset));
		registerQuery(new ConfigurationWithKeyQuery(configurationDataset));
		registerQuery(new TransactionStatusQuery(updateStatusDataset));
		registerQuery(new UnfinishedTransactionsQuery(transactionDataset));
		registerQuery(new UpdateErrorDescriptionQuery());
		registerQuery(new UpdateErrorDescriptionForErrorCodeQuery());
		registerQuery(new LabelErrorDescriptionQuery());
		registerQuery(new LabelErrorDescriptionForErrorCodeQuery());
		registerQuery(new LabelTypeQuery());
		registerQuery(new EnumDescriptionQuery<Status>(Status.class,Status.values()));
		registerQuery(new EnumDescriptionQuery<ConnectionStatus>(ConnectionStatus.class,ConnectionStatus.values()));
		registerQuery(new EnumDescriptionQuery<SecurityStatus>(SecurityStatus.class,SecurityStatus.values()));
		registerQuery(new EnumDescriptionQuery<PowerStatus>(PowerStatus.class,PowerStatus.values()));
		registerQuery(new EnumDescriptionQuery<LinkQuality>(LinkQuality.class,LinkQuality.values()));
		registerQuery(new EnumDescriptionQuery<TaskType>(TaskType.class,TaskType.values()));
		registerQuery(new EnumDescriptionQuery<TaskPriority>(TaskPriority.class,TaskPriority.values()));
		registerQuery(new EnumDescriptionQuery<ProblemSeverity>(ProblemSeverity.class,ProblemSeverity.values()));
		registerQuery(new LoggingQuery());
		
		// A fixed query that always yields an empty result, registered under the URL
		// labelinfo/unmatched for LabelInfo records with no parameters.
		registerQuery(new EmptyResultQuery<LabelInfo, Void>("labelinfo/unmatched", LabelInfo.class, Void.class));
		registerQuery(new CountersForLabelQuery(labelDetailDataset));
		registerQuery(new SensorsForLabelQuery(labelDetailDataset));
		registerQuery(new ConfigsForLabelQuery(labelDetailDataset));
		registerQuery(new LabelDataForLabelQuery(labelDetailDataset));
		registerQuery(new AllLabelInfoHistoryQuery(labelInfoHistoryDataset));
		registerQuery(new LabelInfoHistoryWithStartIdQuery(labelInfoHistoryDataset));
		registerQuery(new LabelInfoHistoryForLabelQuery(labelInfoHistoryDataset));
		registerQuery(new LabelInfoHistoryUpdatedAfterQuery(labelInfoHistoryDataset));
		registerQuery(new LastLabelInfoHistoryForLabelQuery(labelInfoHistoryDataset));
		registerQuery(new LabelDataWithStartIdQuery(labelDetailDataset));
		registerQuery(new UpdateStatusWithStartIdQuery(updateStatusDataset));
		registerQuery(new ConfigurationModifiedQuery(configurationDataset));
		registerQuery(new LatestCountersForLabelQuery(labelDetailDataset));
		registerQuery(new LatestSensorsForLabelQuery(labelDetailDataset));
		registerQuery(new LatestConfigsForLabelQuery(labelDetailDataset));
		registerQuery(new AllLatestCountersForLabelQuery(labelDetailDataset));
		registerQuery(new AllLatestSensorsForLabelQuery(labelDetailDataset));
		registerQuery(new AllLatestConfigsForLabelQuery(labelDetailDataset));
		registerQuery(new LabelDataForTaskQuery(labelDetailDataset));
		registerQuery(new LabelStatisticsQuery(labelStatisticsDataset));
		registerQuery(new LabelPageContentForLabelQuery(labelPageContentDataset));
		registerQuery(new LabelPageContentQuery(labelPageContentDataset));
		registerQuery(new LabelsUpdatedAfterQuery(labelInfoDataset));
		registerQuery(new LabelsModifiedAfterQuery(labelInfoDataset));
		registerQuery(new BatteryReplacementForLabelQuery(batteryReplacementDataset));
		registerQuery(new BatteryReplacementWithStartIdQuery(batteryReplacementDataset));
		registerQuery(new LabelEventForLabelIdQuery(labelEventDataset));
		// The cast holds because processing was created as ESLProcessingImpl a few lines above.
		registerQuery(new ScheduledTaskCountQuery((ESLProcessingImpl)processing));
		registerQuery(new AllWaitingUpdatesQuery(waitingTaskCache));
		
		// A count-greater-zero check reports its problem when the query count is above zero,
		// putting the count into the message; a count of 3 reads "3 offline label(s)".
		// registerProblemStatus also registers each check's query by URL.
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				LabelsWithConnectionStatusQuery.newOfflineLabelsQuery(labelInfoDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.OFFLINE_LABELS,
				"%d offline label(s)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				LabelsWithConnectionStatusQuery.newUnknownLabelsQuery(labelInfoDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.UNKNOWN_LABELS,
				"%d label(s) with unknown connection status"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new LabelsWithErrorsQuery(labelInfoDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.ERROR_LABELS,
				"%d label(s) with hardware error"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				LabelsWithPowerStatusQuery.newPowerLowLabelsQuery(labelInfoDataset),
				ProblemSeverity.INFO,
				ProblemIdentifier.POWER_LOW_LABELS,
				"%d label(s) with low battery status"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				LabelsWithPowerStatusQuery.newPowerBadLabelsQuery(labelInfoDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.POWER_BAD_LABELS,
				"%d label(s) with bad battery status"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new LabelsWithUnsuccessfulLastUpdateQuery(labelInfoDataset),
				ProblemSeverity.ERROR,
				ProblemIdentifier.UNSUCCESSFUL_LABELS,
				"Failed to update %d label(s)",
				"error-tasks"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new InvalidTemplatesQuery(templateDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.TEMPLATE_INVALID,
				"%d malformed template(s)"));
		
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				AccessPointsWithConnectionStatusQuery.newOfflineAccessPointsQuery(accessPointInfoDataset),
				ProblemSeverity.ERROR,
				ProblemIdentifier.ACCESS_POINT_OFFLINE,
				"%d offline access point(s)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new AccessPointsWithoutChannelQuery(accessPointInfoDataset),
				ProblemSeverity.ERROR,
				ProblemIdentifier.ACCESS_POINT_NO_CHANNEL,
				"Channel unset on %d access point(s)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new AccessPointsWithChannelConflictQuery(accessPointInfoDataset),
				ProblemSeverity.ERROR,
				ProblemIdentifier.ACCESS_POINT_CHANNEL_CONFLICT,
				"Channel conflict at %d access point(s)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new AccessPointWithoutEncryptionSupportQuery(accessPointInfoDataset),
				ProblemSeverity.WARNING,
				ProblemIdentifier.ACCESS_POINT_NO_SECURITY,
				"Security not supported on %d access point(s)"));
		// This check uses the description stored on its identifier as the message instead of a
		// literal, so the text has no count placeholder.
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new AccessPointAdvancedCommunicationProtocolQuery(accessPointInfoDataset),
				ProblemSeverity.INFO,
				ProblemIdentifier.ACCESS_POINT_ADVANCED_PROTOCOL,
				ProblemIdentifier.ACCESS_POINT_ADVANCED_PROTOCOL.getDescription()));
		// Each provisioning check takes a query from the provisioning queries, selected by the
		// same identifier the check reports.
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.MANUAL_ID_ONLY),
				ProblemSeverity.ERROR,
				ProblemIdentifier.MANUAL_ID_ONLY,
				"%d access point(s) could not come online, see log for troubleshooting"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.MANUAL_NOT_DISCOVERED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.MANUAL_NOT_DISCOVERED,
				"%d access point(s) are offline, they were not discovered (manual configuration)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.MANUAL_NOT_VALID),
				ProblemSeverity.ERROR,
				ProblemIdentifier.MANUAL_NOT_VALID,
				"%d access point(s) are offline, configuration record is not valid (manual configuration)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_UPDATE_OK),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_UPDATE_OK,
				"%d access point(s) were updated successfully but could not come online due to a configuration mismatch"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_DISABLED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_DISABLED,
				"%d access point(s) are offline, centralized mode is disabled"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_NOT_DISCOVERED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_NOT_DISCOVERED,
				"%d access point(s) are offline, they were not discovered (centralized configuration)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_NOT_VALID),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_NOT_VALID,
				"%d access point(s) are offline, configuration record is not valid (centralized configuration)"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_UPDATE_FAILED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_UPDATE_FAILED,
				"%d access point(s) are offline, automatic configuration update failed"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.CENTRALIZED_UPDATE_NOT_NEEDED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.CENTRALIZED_UPDATE_NOT_NEEDED,
				"%d access point(s) are offline, but no configuration update was needed, see log for troubleshooting"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.UNRESOLVABLE),
				ProblemSeverity.ERROR,
				ProblemIdentifier.UNRESOLVABLE,
				"%d access point(s) are offline, situation could not be resolved"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.DISCOVERY_INCOMPLETE),
				ProblemSeverity.WARNING,
				ProblemIdentifier.DISCOVERY_INCOMPLETE,
				"%d access point(s) could not be completely discovered, check availability, credentials and settings"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.INIT_FAILED),
				ProblemSeverity.ERROR,
				ProblemIdentifier.INIT_FAILED,
				"%d access point(s) could not be initialized, check availability, credentials and settings"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.AP_NOT_AVAILABLE),
				ProblemSeverity.WARNING,
				ProblemIdentifier.AP_NOT_AVAILABLE,
				"%d access point(s) were not available for an SSH connection"));
		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				apProvisioningQueries.getQuery(ProblemIdentifier.AUTHENTICATION_FAILED),
				ProblemSeverity.WARNING,
				ProblemIdentifier.AUTHENTICATION_FAILED,
				"%d access point(s) refused login credentials"));

		registerProblemStatus(new CountGreaterZeroQueryProblemStatus(
				new WaitingUpdatesQuery(waitingTaskCache),
				ProblemSeverity.INFO,
				ProblemIdentifier.WAITING_TASKS,
				"%d waiting task(s)",
				"waiting-tasks"));
		// Count-equal-zero checks work the other way round: the problem is reported when the
		// dataset's default query returns no records, for example when no label is registered.
		registerProblemStatus(new CountEqualZeroQueryProblemStatus(
				labelInfoDataset.getDefaultQuery(),
				ProblemSeverity.WARNING,
				ProblemIdentifier.NO_REGISTERED_LABELS,
				"No labels registered",
				"labels"));
		registerProblemStatus(new CountEqualZeroQueryProblemStatus(
				accessPointConfigurationDataset.getDefaultQuery(),
				ProblemSeverity.WARNING,
				ProblemIdentifier.NO_ACCESS_POINTS,
				"No access points configured",
				"access-points"));
		// The limit is read from the unlocked features each time getMaxValue is called, not fixed
		// at construction; with a maximum of 4 and 5 configured access points the count exceeds
		// the limit.
		registerProblemStatus(new CountGreaterValueQueryProblemStatus<AccessPointConfiguration>(
				accessPointConfigurationDataset.getDefaultQuery(),
				ProblemSeverity.WARNING,
				ProblemIdentifier.LICENSED_ACCESS_POINTS_EXCEEDED,
				"Number of licensed access points exceeded") {
			@Override
			public int getMaxValue() {
				return featureUnlock.getMaxAccessPointsAllowed();
			}
		});
		registerProblemStatus(new CountEqualZeroQueryProblemStatus(
				licenceDataset.getDefaultQuery(),
				ProblemSeverity.WARNING,
				ProblemIdentifier.NO_LICENSES,
				"No licenses installed"));

		// API security is initialised only after every query and problem check has been
		// registered.
		transaction = transactionSupplier.newTransaction();
		try {
			apiSecurityManager.init(transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}
		
		// The licence manager reacts both to changes in licence records and to configuration
		// changes, and reloads licensing on the label info dataset through its reload listener.
		licenceDataset.addDatasetModifiedListener(licenseManager);
		configurationStorage.addConfigurationChangedListener(licenseManager);
		configurationStorage.addConfigurationChangedListener(service);
		licenseManager.registerLicenseReloadListener(labelInfoDataset);

		// Finished updates travel from processing to the service, then to this instance, whose
		// updateFinished passes them to each connector.
		processing.registerUpdateResultListener(service);
		service.registerUpdateResultListener(this);
		
		// Registering this instance makes processing call shutdown here, which shuts down every
		// registered connector.
		processing.registerShutdownable(this);
		processing.addProcessingTask(new SetUseImageIOCacheTask());

		if (updateStatusCache != null) {
			processing.registerShutdownable(updateStatusCache);
		}

		// A JVM shutdown hook calls shutdownService, which stops the service even when the process
		// exits without an orderly shutdown through processing.
		Runtime.getRuntime().addShutdownHook(new ShutdownableShutdownHook(
				new Shutdownable[]{new Shutdownable() {
					@Override
					public void shutdown() {
						Level1Implementation.this.shutdownService();
					}
				}}
		));
		
		// Handlers are registered on the HTTP server right away, but they only receive requests
		// once start makes the server listen.
		UploadLicenceRequestHandler uploadLicenceRequestHandler = new UploadLicenceRequestHandler(this);
		httpServer.register(uploadLicenceRequestHandler);
		
		TemplateRequestHandler templateRequestHandler = new TemplateRequestHandler();
		httpServer.register(templateRequestHandler);
		
		FontRequestHandler fontRequestHandler = new FontRequestHandler(fontDataset);
		httpServer.register(fontRequestHandler);
		
		AccessPointUpdatePackageRequestHandler accessPointUpdatePackageRequestHandler = new AccessPointUpdatePackageRequestHandler(
				transactionSupplier, accessPointSoftwareUpdateProcessing, accessPointUpdatePackageDataset, accessPointInfoDataset);
		httpServer.register(accessPointUpdatePackageRequestHandler);

		LancomUpdatePackageRequestHandler lancomUpdatePackageRequestHandler = new LancomUpdatePackageRequestHandler(accessPointUpdatePackageDataset);
		// Unlike the other handlers, this one is registered with a NoAuthentication object for the
		// SYSTEM role instead of the server's default authentication.
		httpServer.register(lancomUpdatePackageRequestHandler, new NoAuthentication(Role.SYSTEM));

		ServiceSchedulingWebserviceRequestHandler serviceSchedulingWebserviceRequestHandler = new ServiceSchedulingWebserviceRequestHandler(this, serviceScheduler);
		httpServer.register(serviceSchedulingWebserviceRequestHandler);

		// This task reloads fonts, update packages and firmware in a single transaction, so all
		// three are refreshed together. On failure it rolls back and rethrows, leaving error
		// handling to processing.
		this.processing.addProcessingTask(new ESLProcessingTask() {
			@Override
			public void run() throws Exception {
				Transaction<?> transaction = transactionSupplier.newTransaction();
				try {
					fontDataset.reload(transaction);
					accessPointUpdatePackageDataset.reload(transaction);
					firmwareDataset.reload(transaction);
					transaction.commit();
				}catch (Exception exc) {
					transaction.rollback();
					throw exc;
				}
			}
		});
		
		// The same logging handler serves as request and response filter and writes into the
		// request history dataset.
		JerseyLoggingHandler jerseyLoggingHandler = new JerseyLoggingHandler(requestHistoryDataset);
		resourceConfig.addRequestFilter(jerseyLoggingHandler);
		resourceConfig.addResponseFilter(jerseyLoggingHandler);
		
		// Processing starts as the last step, after all listeners, shutdown hooks, tasks and
		// handlers are in place.
		this.processing.start();
	}
	
	/**
	 * Applies proxy settings only when the configured host is non-empty and the port is positive.
	 * Any exception is logged and swallowed, so a bad proxy setup never stops startup.
	 */
	private void applyProxySettings() {
		try {
			String proxyHost = Config.getProxyHost();
			int proxyPort = Config.getProxyPort();
			
			if (!Strings.isNullOrEmpty(proxyHost) && proxyPort > 0) {
				System.setProperty("jdk.http.auth.tunneling.disabledSchemes", ""); //empty String = none, to enable Basic Auth for HTTPS over proxy
				
				// Two properties are set per protocol: SOCKS yields socksProxyHost and
				// socksProxyPort, while any other constant gets a dot after its lower-case name,
				// giving forms like name.proxyHost.
				for (ProxyProtocol protocol : ProxyProtocol.values()) {
					System.setProperty(String.format("%s%sproxyHost", protocol.toString().toLowerCase(), protocol == ProxyProtocol.SOCKS ? "" : "."), proxyHost);
					System.setProperty(String.format("%s%sproxyPort", protocol.toString().toLowerCase(), protocol == ProxyProtocol.SOCKS ? "" : "."), String.valueOf(proxyPort));
				}
				
				// A default Authenticator is installed only when a proxy user is configured;
				// otherwise proxy connections go out without credentials.
				if (!Strings.isNullOrEmpty(Config.getProxyUser())) {
					Authenticator.setDefault(ProxyAuthenticator.of(Config.getProxyUser(), Config.getProxyPassword()));
				}
			}
		} catch (Exception exception) {
			logger.error("Could not apply proxy settings");
			logger.logException(exception);
		}
	}

	/**
	 * When the configuration holds pluginArchiveArchivePath, the ".archive" file under that path
	 * is deleted quietly. Any failure is logged as a warning and rolled back without rethrowing,
	 * so purging never stops startup.
	 */
	private void cleanupArchiveData(ConfigurationDataset configurationDataset) throws DatasetException {
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			Configuration configuration = configurationDataset.getConfiguration("pluginArchiveArchivePath", transaction);
			if (configuration != null) {
				File headerFile = new File(configuration.getValue(), ".archive");
				FileUtils.deleteQuietly(headerFile);
			}
			transaction.commit();
		} catch (Exception exception) {
			logger.warn("Could not delete old archive data: %s", exception.getMessage());
			logger.logExceptionIfDebugEnabled(exception);
			transaction.rollback();
		}
	}

	/**
	 * Passed to the blocked request handler as a source of service status; the SYSTEM user is used
	 * for every lookup.
	 */
	private ServiceStatusProvider createServiceStatusProvider() {
		return new ServiceStatusProvider() {
			@Override
			public ServiceStatus getServiceStatus() {
				return service.getServiceStatus(UserId.SYSTEM);
			}
		};
	}

	/**
	 * A null migration means the factory has nothing for this pair of database types; that case
	 * only logs a warning and startup continues. Hibernate and SQL errors during migrate are
	 * logged and wrapped, and the outer catch logs once more and wraps again.
	 */
	private void migrateDatabase(SessionFactory sessionFactory, File migrationDatabaseConfiguration,
								 ConfigurationStorage configurationStorage) throws InitializationException {
		try {
			DatabaseMigration databaseMigration = new DatabaseMigrationFactory().generateMigration(sessionFactory, migrationDatabaseConfiguration);
			if (databaseMigration != null) {
				try {
					databaseMigration.migrate(configurationStorage);
				}catch (HibernateException exc) {
					logger.error("Error during database migration: %s", exc.getMessage());
					throw new InitializationException(exc);
				}catch (SQLException exc) {
					logger.error("Error during database migration: %s", exc.getMessage());
					throw new InitializationException(exc);
				}
			}else {
				logger.warn("Migration not implemented for given database types");
			}
		}catch (InitializationException exc) {
			logger.error("Could not initialize database migration: %s", exc.getMessage());
			throw new InitializationException(exc);
		}
	}
	
	/**
	 * Removes old records from the update status, history, page content, active page, battery
	 * replacement, event and detail datasets in one transaction. On failure the transaction is
	 * rolled back and a DatasetException propagates out of the constructor.
	 */
	private void cleanupDatabaseOnStartup(SessionFactory sessionFactory, UpdateStatusDataset updateStatusDataset,
            LabelInfoHistoryDataset labelInfoHistoryDataset, LabelPageContentDataset labelPageContentDataset,
			LabelActivePageDataset labelActivePageDataset, BatteryReplacementRecordDataset batteryReplacementDataset,
			LabelEventDataset labelEventDataset, LabelDetailDataset labelDetailDataset) throws DatasetException {
		// The cleanup supplier is derived from the default supplier, so cleanup work runs on
		// cleanup-specific transactions over the same session factory.
		Transaction<?> transaction = DatabaseCleanupTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();
		try {
            DefaultDatabaseMaintenanceStrategy databaseCleanup = new DefaultDatabaseMaintenanceStrategy();
            databaseCleanup.cleanup(updateStatusDataset, labelInfoHistoryDataset, labelPageContentDataset,
					labelActivePageDataset, batteryReplacementDataset, labelEventDataset,
					labelDetailDataset, STARTUP_MAX_CLEANUP_RECORDS, STARTUP_BATCH_SIZE, Integer.MAX_VALUE, transaction);
			transaction.commit();
		}catch (Exception exc) {
			logger.error("Failed to cleanup database: %s", exc.getMessage());
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Trims the database with the configured compression type; the trimmer manages its own
	 * transactions through the supplier. A DatasetException becomes an InitializationException.
	 */
	private void compressDatabaseOnStartup(CompressType compressType) throws InitializationException {
		try {
			DerbyTrimDatabase databaseCompress = new DerbyTrimDatabase(compressType);
			databaseCompress.trim(transactionSupplier);
		} catch (DatasetException exc) {
			logger.error("Failed to trim database: %s", exc.getMessage());
			throw new InitializationException(exc);
		}
	}
	
	/**
	 * Called from start, so only datasets and queries registered by that time get HTTP handlers.
	 * Datasets come first, then queries in URL order.
	 */
	private void registerDefaultRequestHandlers() throws InitializationException {
		registerRequestHandlersForDatasets();
		registerRequestHandlersForQueries();
	}
	
	/**
	 * Does nothing when the username already exists. Otherwise the hash comes from
	 * DefaultConfiguration and the user is stored by SYSTEM with a freshly generated API token.
	 */
	private void insertDefaultUser(UserDataset userDataset, String username, Role role, String fullName, String password,
			Transaction<?> transaction) throws InitializationException, DatasetException {
		if (userDataset.queryByUsername(username, transaction) == null) {
			DefaultConfiguration userDefaults = new DefaultConfiguration();
			String passwordHash = userDefaults.getPasswordHash(username, password);
			userDataset.store(new User(username, "Default", fullName, null, role, passwordHash, true, generateApiToken()), UserId.SYSTEM, transaction);
		}
	}
	
	private String generateApiToken() {
		return ApiTokenUtils.generateNewToken();
	}

	/**
	 * Runs only when licence import is enabled. Errors from opening the transaction and from
	 * importing are both logged as warnings without rethrowing, so start continues without
	 * imported licences.
	 */
	private void importLicenses(Dataset<LicenceRecord> dataset) {
		if (Config.isImportLicenseFiles()) {
			try {
				Transaction<?> transaction = transactionSupplier.newTransaction();
				try {
					LicenseImport licenseImport = new LicenseImport(dataset);
					licenseImport.importLicenses(new File(Config.getLicenseImportPath()), transaction);
					transaction.commit();
				} catch (Exception exc) {
					transaction.rollback();
					logger.warn("Failed to import licenses");
					logger.logExceptionIfDebugEnabled(exc);
				}
			} catch (Exception exc) {
				logger.warn("Failed to import licenses");
				logger.logExceptionIfDebugEnabled(exc);
			}
		} else {
			logger.info("Import of licenses is disabled by configuration");
		}
	}
	
	/**
	 * Imports fixtures from the default directory when enabled. Failures are logged, the inner one
	 * after a rollback, and never stop start.
	 */
	private void importFixtures(DatasetRegistry datasetRegistry) {
		if (Config.isImportFixtures()) {
			FixturesImport fixturesImport = new DatasetFixturesImport(datasetRegistry);
			try {
				Transaction<?> transaction = transactionSupplier.newTransaction();
				try {
					fixturesImport.importFixtures(FixturesImport.DEFAULT_FIXTURES_DIRECTORY, transaction);
					transaction.commit();
				}catch (Exception exc) {
					transaction.rollback();
					logger.warn("Failed to import fixtures");
					logger.logExceptionIfDebugEnabled(exc);
				}
			}catch (DatasetException exc) {
				logger.warn("Failed to import fixtures");
				logger.logExceptionIfDebugEnabled(exc);
			}
		}else {
			logger.info("Import of fixtures is disabled by configuration");
		}
	}
	
	/**
	 * Callers get a read-only view of the live set, which reflects connectors registered later.
	 */
	public Set<Level1Connector> getConnectors() {
		return Collections.unmodifiableSet(connectors);
	}
	
	/**
	 * Adds the connector and records its kinds: force-update (at most one allowed), Jax-RS, legacy
	 * web service and rendering result. A connector can be several kinds at once. The flags decide
	 * which servers start.
	 */
	public void registerConnector(Level1Connector connector) throws InitializationException {
		connectors.add(connector);
		if (connector instanceof ForceUpdateConnector) {
			if (forceUpdateConnector != null) {
				throw new InitializationException("ForceUpdateConnector already registered. Only one connector of this type is allowed.");
			}
			forceUpdateConnector = (ForceUpdateConnector) connector;
		}
		if (connector instanceof JaxRsWebserviceConnector) {
			startJerseyServer = true;
			// Each Jax-RS connector overwrites this flag, so the last one registered decides
			// whether the Jersey server allows all origins.
			allowAllOrigins = ((JaxRsWebserviceConnector) connector).isAllowAllOrigins();
		}
		if (connector instanceof LegacyWebserviceConnector) {
			startLegacyWebserver = true;
		}
		if (connector instanceof RenderingResultConnector) {
			imageRenderingEngineWrapper.registerRenderingResultConnector((RenderingResultConnector)connector);
		}
	}	

	/**
	 * Resource classes and singletons only take effect if startJerseyServer later finds a Jax-RS
	 * connector and builds the Jersey server from this configuration.
	 */
	@Override
	public void registerResourceClass(Class<?> resourceClass) {
		resourceConfig.addClass(resourceClass);
	}
	
	@Override
	public void registerSingleton(Object object) {
		resourceConfig.addSingleton(object);
	}

	/**
	 * Registers straight on the legacy HTTP server; the handler serves requests only if start
	 * opens that server.
	 */
	@Override
	public void registerRequestHandler(WebserviceRequestHandler handler) {
		httpServer.register(handler);
	}
	
	public void registerRequestHandler(WebserviceRequestHandler handler, String stylesheet) {
		httpServer.register(handler, stylesheet);
	}
	
	/**
	 * Stores the query under its URL; an existing query with the same URL is replaced without
	 * warning.
	 */
	@Override
	public <T,S> void registerQuery(DatasetQuery<T,S> query) throws InitializationException {
		queries.put(query.getUrl(), query);
	}
	
	/**
	 * Returns null for an unknown name; the unchecked cast means a wrong type pair surfaces only
	 * when the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T,S> DatasetQuery<T,S> getQuery(String queryName) {
		return (DatasetQuery<T,S>) queries.get(queryName);
	}
	
	/**
	 * Returns the TreeMap's values view, ordered by URL and reflecting later registrations.
	 */
	@Override
	public Collection<DatasetQuery<?,?>> getQueries() {
		return queries.values();
	}
	
	/**
	 * Runs on a read-uncommitted transaction, so results may include data other transactions have
	 * not committed yet. Any failure is rolled back and wrapped as DatasetException.
	 */
	@Override
	public <T,S> QueryResult<T> executeQuery(DatasetQuery<T,S> query, QueryRestriction<S> queryRestriction) throws DatasetException {
		Transaction<?> transaction = ReadUncommittedTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();
		try {
			QueryResult<T> result = query.getResult(queryRestriction, transaction);
			transaction.commit();
			return result;
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Same pattern as executeQuery, but asks the query for a count instead of records.
	 */
	@Override
	public <T,S> int executeCountQuery(DatasetQuery<T,S> query, QueryRestriction<S> queryRestriction) throws DatasetException {
		Transaction<?> transaction = ReadUncommittedTransactionSupplier.fromTransactionSupplier(transactionSupplier).newTransaction();
		try {
			int result = query.getCount(queryRestriction, transaction);
			transaction.commit();
			return result;
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Runs inside the caller's transaction and commits nothing itself. The task transaction is
	 * sized from the order and flagged internal for an InternalTaskOrder; if the size is zero, the
	 * tasks go to TaskTransaction.EMPTY_TRANSACTION. Each task is handed to the service.
	 */
	public TaskTransaction addTasks(TaskOrder taskOrder, Transaction<?> transaction) throws DatasetException {
		String transactionTitle = taskOrder.getTitle();
		long externalId = taskOrder.getExternalId();
		final TaskTransaction taskTransaction = newTransaction(transactionTitle, taskOrder.getSize(), externalId, transaction,
				taskOrder instanceof InternalTaskOrder);
		for (Task task : taskOrder.getTasks()) {
			service.addTask(taskTransaction, task);
		}
		return taskTransaction;
	}
	
	/**
	 * Opens a transaction of its own around the overload above and commits it once every task is
	 * handed over.
	 */
	@Override
	public TaskTransaction addTasks(TaskOrder taskOrder) throws DatasetException {
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			TaskTransaction taskTransaction = addTasks(taskOrder, transaction);
			transaction.commit();
			return taskTransaction;
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Passes each abort request to the service one by one; no transaction is opened here.
	 */
	@Override
	public void abort(Collection<AbortRequest> abortRequests) {
		for (AbortRequest abortRequest : abortRequests) {
			service.abort(abortRequest);
		}
	}
	
	/**
	 * Converts the licence into a record and stores it as SYSTEM in the licence dataset taken from
	 * the registry.
	 */
	@Override
	public void addLicense(Licence licence) throws DatasetException {
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			LicenceRecord record = LicenceRecord.fromLicence(licence);
			datasetRegistry.getDataset(LicenceRecord.class).store(Collections.singleton(record), UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}

    /**
     * Creates one task transaction for all registrations, titled with the count ("Registering 5
     * labels" for five), and passes each label, PIN and tags to the service. Only DatasetException
     * is caught and rethrown after rollback.
     */
    @Override
	public TaskTransaction registerLabels(Collection<LabelRegistration> registrations, long externalId)
			throws DatasetException {
		String transactionTitle = String.format("Registering %d labels", registrations.size());
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			TaskTransaction taskTransaction = newTransaction(
					transactionTitle, registrations.size(), externalId, transaction, false);
			for (LabelRegistration registration	: registrations) {
				service.registerLabel(taskTransaction, registration.getLabelId(), registration.getPin(),
						registration.getTags(), externalId);
			}
			transaction.commit();
			return taskTransaction;
		}catch (DatasetException exc) {
			transaction.rollback();
			throw exc;
		}
	}
	
	/**
	 * Unregisters labels, optionally resetting each one first. The task transaction record is
	 * committed before any task is queued, so service calls happen outside the database
	 * transaction.
	 */
	@Override
	public TaskTransaction unregisterLabels(Collection<LabelId> labelIds, long externalId) throws DatasetException {
		boolean resetLabels = Config.isResetLabelsOnUnregister();
		// With reset enabled each label needs two tasks, a reset and an unregister: 3 labels give
		// a task count of 6; without reset it is 3.
		int taskCount = resetLabels ? labelIds.size() * 2 : labelIds.size();
		String transactionTitle = String.format("Unregistering %d labels", labelIds.size());
		Transaction<?> transaction = transactionSupplier.newTransaction();
		TaskTransaction taskTransaction = null;
		try {
			taskTransaction = newTransaction(
					transactionTitle, taskCount, externalId, transaction, false);
			transaction.commit();
		}catch (DatasetException exc) {
			transaction.rollback();
			throw exc;
		}
		// For each label the reset task is queued before the unregister request, so a reset label
		// is reset while still registered.
		for (LabelId labelId : labelIds) {
			if (resetLabels) {
				Task task = new ResetTask(labelId, TaskPriority.NORMAL, externalId,false);
				service.addTask(taskTransaction, task);
			}
			service.unregisterLabel(taskTransaction, labelId, externalId);
		}
		return taskTransaction;
	}
	
 	/**
 	 * Applies every tag change in one transaction: the ADD operation assigns tags, and any other
 	 * operation removes them. One failure rolls back all changes.
 	 */
 	@Override
	public void updateLabelTags(Collection<LabelTagsUpdate> tagsUpdates) throws DatasetException {
		LabelInfoDataset labelInfoDataset = 
				datasetRegistry.getDataset(LabelInfo.class, LabelInfoDataset.class);
		
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			for (LabelTagsUpdate tagsUpdate : tagsUpdates) {
				logger.debug("Updating label tags on label %s", tagsUpdate.getLabelId().getLabelIdString());
				if (tagsUpdate.getOperation() == LabelTagsUpdate.Operation.ADD) {
					labelInfoDataset.assignTags(tagsUpdate.getLabelId(), tagsUpdate.getTags(), UserId.SYSTEM, transaction);
				}else {
					labelInfoDataset.removeTags(tagsUpdate.getLabelId(), tagsUpdate.getTags(), UserId.SYSTEM, transaction);
				}
			}
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * For each label, queues a low-priority task that resets the brownout-reset counter and stores
	 * a replacement record. Tasks and records share one transaction, so the database holds both or
	 * neither.
	 */
	@Override
	public TaskTransaction batteryReplaced(Collection<LabelId> labelIds) throws DatasetException {
		List<Task> taskList = new ArrayList<Task>();
		Collection<LabelCounter> counters = Lists.newArrayList(LabelCounter.BROWNOUT_RESETS);
		Collection<BatteryReplacementRecord> records = new ArrayList<BatteryReplacementRecord>();
		Dataset<BatteryReplacementRecord> dataset = getDataset(BatteryReplacementRecord.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			for (LabelId labelId : labelIds) {
				taskList.add(new ResetCounterTask(labelId, TaskPriority.LOW, 0, false, counters));
				records.add(new BatteryReplacementRecord(labelId));
			}
			// Wrapping the tasks in an InternalTaskOrder marks the resulting task transaction as
			// internal.
			TaskTransaction taskTransaction = addTasks(new InternalTaskOrder(taskList), transaction);
			dataset.store(records, UserId.SYSTEM, transaction);
			transaction.commit();
			return taskTransaction;
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Logs the id and address, then lets the access point configuration dataset register the
	 * access point as SYSTEM within one transaction.
	 */
	@Override
	public void registerAccessPoint(AccessPointRegistration accessPointRegistration)
			throws DatasetException {
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			final AccessPointConfigurationDataset accessPointConfigurationDataset = 
					datasetRegistry.getDataset(AccessPointConfiguration.class, AccessPointConfigurationDataset.class);
			logger.info("Registering access point %d with address %s",
					accessPointRegistration.getAccessPointId(), accessPointRegistration.getServiceAddressStr());
			accessPointConfigurationDataset.registerAccessPoint(accessPointRegistration, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
    /**
     * Unregisters by id through the access point configuration dataset in its own transaction,
     * wrapping failures as DatasetException.
     */
    @Override
	public void unregisterAccessPoint(int accessPointId)
			throws DatasetException {
    	Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			final AccessPointConfigurationDataset accessPointConfigurationDataset = 
					datasetRegistry.getDataset(AccessPointConfiguration.class, AccessPointConfigurationDataset.class);
			accessPointConfigurationDataset.unregisterAccessPoint(accessPointId, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
    
    /**
     * Replaces the stored configuration of one access point in a single transaction.
     */
    @Override
	public void updateAccessPointConfiguration(int accessPointId, AccessPointRegistration.Configuration configuration)
			throws DatasetException {
    	Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			final AccessPointConfigurationDataset accessPointConfigurationDataset = 
					datasetRegistry.getDataset(AccessPointConfiguration.class, AccessPointConfigurationDataset.class);
			accessPointConfigurationDataset.updateAccessPoint(accessPointId, configuration, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Returns null when no image or no label is stored for the task. For segmented labels with
	 * convert set, the stored image is turned into segments, serialised to XML and rendered
	 * through segment-to-image.xsl from the template path. All other cases return the stored
	 * image.
	 */
	@Override
	public BufferedImage getImageForTask(UUID taskId, boolean convert) throws DatasetException {
		Transaction<?> transaction = transactionSupplier.newTransaction();
		BufferedImage image = null;
		try {
			final UpdateStatusDataset updateStatusDataset = 
					datasetRegistry.getDataset(UpdateStatus.class, UpdateStatusDataset.class);
			UpdateImage updateImage = updateStatusDataset.queryImageByTaskId(taskId, transaction);
			LabelId labelId = updateStatusDataset.queryLabelIdForTaskId(taskId, transaction);
			if (updateImage != null && labelId != null) {
				try {
					if (labelId.getLabelType().isSegmented() && convert) {
						DisplaySegments segments = DisplaySegments.fromImage(updateImage.getBufferedImage());
						Document document = displaySegmentsSerializer.toXML(segments);
						
						File templateDirectory = new File(Config.getTemplatePath());
						final TemplateSource templateSource = new FileTemplateSource(
								templateDirectory, "segment-to-image.xsl");
						// The temporary template task uses normal priority, external id 0 and page
						// 0; it only drives updateImageFactory and is never queued.
						TemplateXMLTask task = new TemplateXMLTask(labelId, TaskPriority.NORMAL, 0, false,
								templateSource, document, Page.PAGE_0, false);
						image = updateImageFactory.createImageFromTask(task);
					}else {
						image = updateImage.getBufferedImage();
					}
				}catch (ImageRenderingException exc) {
					throw new DatasetException(exc);
				} catch (BarcodeException exc) {
					throw new DatasetException(exc);
				} catch (OptionException exc) {
					throw new DatasetException(exc);
				} catch (SerializeException exc) {
					throw new DatasetException(exc);
				}
			}
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
		return image;
	}
	
	/**
	 * Reads registered labels directly from the label info dataset, without opening a transaction
	 * here.
	 */
	@Override
	public List<LabelRegistration> getRegisteredLabels() {
		LabelInfoDataset labelInfoDataset = 
				datasetRegistry.getDataset(LabelInfo.class, LabelInfoDataset.class);
		return labelInfoDataset.getRegisteredLabels();
	}
	
	@Override
	public ServiceStatus getServiceStatus(UserId user) {
		return service.getServiceStatus(user);
	}
	
	@Override
	public NetworkStatus getNetworkStatus() {
		return service.getNetworkStatus();
	}
	
	/**
	 * Called by the service for every finished update and forwards the result to each registered
	 * connector in turn.
	 */
	@Override
	public void updateFinished(UpdateResult updateResult) {
		for (Level1Connector connector : connectors) {
			connector.notifyUpdateFinished(updateResult);
		}
	}

	/**
	 * Event handling errors are logged as warnings and not passed back to the sender of the event.
	 */
	@Override
	public void receivedLabelEvent(LabelEvent labelEvent) {
		try {
			labelEventService.handleLabelEvent(labelEvent);
		} catch (DatasetException exception) {
			logger.warn(exception.getMessage());
			logger.logExceptionIfDebugEnabled(exception);
		}
	}
	
	public void receivedEventConfirm(Address labelAddress) {
	}

	/**
	 * Needs the service to exist, since record classes and custom fields are announced to it. A
	 * dataset with a default query also has that query registered.
	 */
	@Override
	public <T extends Commitable> void registerDataset(
			Class<T> recordClass, Dataset<T> dataset) throws InitializationException {
		datasetRegistry.addDataset(recordClass, dataset);
		service.registerRecordClass(recordClass, dataset.getCustomFields());
		if (dataset.hasDefaultQuery()) {
			registerQuery(dataset.getDefaultQuery());
		}
	}
	
	@Override
	public <T extends Commitable> Dataset<T> getDataset(Class<T> recordClass) {
		return datasetRegistry.getDataset(recordClass);
	}
	
	/**
	 * Registers the check with the service. For query-based checks the query is also registered by
	 * URL, so it becomes reachable over HTTP like any other query.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void registerProblemStatus(ProblemStatus problemStatus) throws InitializationException {
		service.registerProblemStatus(problemStatus);
		if (problemStatus instanceof QueryProblemStatus) {
			QueryProblemStatus<? extends Commitable> queryProblemStatus = (QueryProblemStatus)problemStatus;
			DatasetQuery<? extends Commitable,Void> query = queryProblemStatus.getQuery();
			registerQuery(query);
		}
	}
	
	/**
	 * Queues the task from getForceUpdateTask; a null task from the connector means nothing is
	 * queued.
	 */
	public void forceUpdate(TaskTransaction transaction, LabelId labelId, TaskPriority priority, long externalId) {
		Task task = getForceUpdateTask(labelId, priority, externalId);
		if (task != null) {
			service.addTask(transaction, task);
		}
	}
	
	/**
	 * Without a force-update connector the result is an error task with the unsupported-operation
	 * code. If the connector throws, the exception is logged and an error task with the
	 * unknown-error code is returned.
	 */
	private Task getForceUpdateTask(LabelId labelId, TaskPriority priority, long externalId) {
		if (forceUpdateConnector != null) {
			try {
				return forceUpdateConnector.forceUpdate(labelId, priority, externalId);
			}catch(Exception exc) {
				logger.logException(exc);
				return new ErrorTask(labelId, priority, externalId, UpdateError.ERROR_CODE_UNKNOWN);
			}
		}else {
			return new ErrorTask(labelId, priority, externalId, UpdateError.ERROR_CODE_UNSUPPORTED_OPERATION);
		}
	}

	/**
	 * Must run after construction and connector registration. It publishes dataset and query
	 * handlers, imports licences and fixtures, and starts the reload runner once. It opens the
	 * legacy HTTP server only if a legacy connector registered, then updates package connection
	 * settings.
	 */
	public void start(int listenPort, boolean ssl)
			throws InitializationException, WebserviceException {
		registerDefaultRequestHandlers();
		importLicenses(datasetRegistry.getDataset(LicenceRecord.class));
		importFixtures(datasetRegistry);
		
		registerRequestHandler(new StaticFileHttpRequestHandler("/webroot", indexHttpResource));
		
		if (!eslProcessingRunning) {
			ReloadRunner reloadRunner = new ReloadRunner((PeriodicTasksExecutor) processing) {
				@Override
				protected long getReloadTime() {
					// The configured seconds are multiplied by the long literal 1000L, so the
					// product is computed as long milliseconds: 30 seconds give 30000.
					return Config.getServerReloadSleepTimeInSeconds() * 1000L;
				}
			};
			Shutdownable reloadThread = ReloadRunner.startInBackground(reloadRunner, false);
			processing.registerShutdownable(reloadThread);
			eslProcessingRunning = true;
		}
		
		if (startLegacyWebserver) {
			// If the configured bind address cannot be resolved, a warning is logged and null is
			// passed on, which the log message describes as binding to all interfaces.
			InetAddress bindAddress = null;
			try {
				bindAddress = serverStartupSettings.getBindAddress() != null
						? InetAddress.getByName(serverStartupSettings.getBindAddress()) : null;
			}catch (UnknownHostException exc) {
				logger.warn("Could not resolve address %s, binding to all interfaces", serverStartupSettings.getBindAddress());
			}
			httpServer.listen(listenPort, ssl, 10, createSSLFactory(ssl), Config.isSslClientCertificates(), bindAddress);
		} else {
			logger.info("Not starting HTTP server on port %d because it is not used by any plugin", listenPort);
		}

		// Update packages learn the port and SSL mode actually used, so later downloads point at
		// this server.
		try {
			accessPointUpdatePackageDataset.updateConnectionSettings(listenPort, ssl);
		} catch (DatasetException exc) {
			throw new InitializationException(exc);
		}
		
		// The HTTP server is registered for shutdown even when it was not opened because no legacy
		// connector registered.
		processing.registerShutdownable(httpServer);
	}

	/**
	 * Returns null without SSL. Otherwise it builds a TLS context from the key managers and one
	 * trust manager configured for strict verification and client certificates. The null random
	 * source lets JSSE choose its default.
	 */
	private SSLServerSocketFactory createSSLFactory(boolean useSSL) throws InitializationException {
		if (useSSL) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				X509TrustManager[] trustManagers = new X509TrustManager[]{new ESLTrustManager(
						Config.isSslStrictVerification(),
						Config.isSslClientCertificates())};
				sslContext.init(new ESLKeyManagerFactory().getKeyManagers(),
						trustManagers, null);
				return sslContext.getServerSocketFactory();
			}catch (NoSuchAlgorithmException exc) {
				throw new InitializationException(exc);
			} catch (KeyManagementException exc) {
				throw new InitializationException(exc);
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Builds the Jersey server only if a Jax-RS connector registered, using the accumulated
	 * resource configuration and CORS flag, and registers it for shutdown.
	 */
	public void startJerseyServer(int defaultWebservicePort, boolean ssl)
			throws InitializationException, WebserviceException {
		if (startJerseyServer) {
			// The Jersey server listens one port above the given web service port: 8080 gives
			// 8081.
			JerseyHttpServer jerseyServer = new JerseyHttpServer(resourceConfig, defaultWebservicePort + 1, allowAllOrigins, ssl, Config.isSslClientCertificates(), serverStartupSettings.getBindAddress());
			processing.registerShutdownable(jerseyServer);
		} else {
			logger.info("Not starting JAR RS web service on port %d because it is not used by any plugin", defaultWebservicePort + 1);
		}
	}
	
	/**
	 * Called through processing's shutdown list; each connector is shut down in set order.
	 */
	@Override
	public void shutdown() {
		for (Level1Connector connector : connectors) {
			connector.shutdown();
		}
	}
	
	/**
	 * Reached from the JVM shutdown hook installed by the constructor.
	 */
	@Override
	public void shutdownService() {
		service.shutdown();
	}
	
	/**
	 * A task count of zero returns TaskTransaction.EMPTY_TRANSACTION and stores nothing. Otherwise
	 * a transaction record is stored as SYSTEM in the caller's transaction and returned as the
	 * task transaction.
	 */
	private TaskTransaction newTransaction(String title, int taskCount, long externalId,
			Transaction<?> transaction, boolean internal) throws DatasetException {
		if (taskCount == 0) {
			return TaskTransaction.EMPTY_TRANSACTION;
		}
		try {
			TransactionRecord transactionRecord = new TransactionRecord(title, taskCount, externalId, internal);
			datasetRegistry.getDataset(TransactionRecord.class).store(transactionRecord, UserId.SYSTEM, transaction);
			return transactionRecord;
		} catch (Exception exc) {
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Gives every registered dataset a generic dataset web service handler that opens transactions
	 * through the default supplier.
	 */
	private void registerRequestHandlersForDatasets() throws InitializationException {
		for (Dataset<? extends Commitable> dataset : datasetRegistry.getDatasets()) {
			registerRequestHandlerForDataset(dataset, dataset.getRecordClass());
		}
	}
	
	private <T extends Commitable> void registerRequestHandlerForDataset( 
			Dataset<? extends Commitable> dataset, Class<T> recordClass) throws InitializationException {
		registerRequestHandler(new DatasetWebserviceRequestHandler(transactionSupplier, dataset));
	}
	
	private void registerRequestHandlersForQueries() throws InitializationException {
		for (DatasetQuery<?,?> query : queries.values()) {
			registerRequestHandlerForQuery(query, query.getRecordClass(), query.getParameterClass());
		}
	}
	
	/**
	 * Queries without parameters get the plain handler; queries whose parameter class is not Void
	 * get the attributed handler. Both run against the session factory.
	 */
	private <T,S> void registerRequestHandlerForQuery(
			DatasetQuery<?,?> query,
			Class<T> recordClass, Class<S> parameterClass) throws InitializationException {
		if (query.getParameterClass() == Void.class) {
			registerRequestHandler(new DatasetQueryWebserviceRequestHandler(query, sessionFactory));
		}else {
			registerRequestHandler(new AttributedDatasetQueryWebserviceRequestHandler(query, sessionFactory));
		}
	}

	/**
	 * Reads the tags directly from the label info dataset, without opening a transaction here.
	 */
	@Override
	public Set<String> getTagsForLabel(LabelId labelId) {
		LabelInfoDataset labelInfoDataset = 
				datasetRegistry.getDataset(LabelInfo.class, LabelInfoDataset.class);
		return labelInfoDataset.getTagsForLabel(labelId);
	}
	
	/**
	 * Updates one configuration key as SYSTEM; configuration change listeners such as the
	 * scheduler and licence manager are reached through the dataset.
	 */
	@Override
	public void updateConfiguration(String key, String value) throws DatasetException {
		ConfigurationDataset dataset = 
				datasetRegistry.getDataset(Configuration.class, ConfigurationDataset.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			dataset.updateConfiguration(key, value, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Deletes every licence record in one transaction; with no licences, the empty collection is
	 * passed to delete.
	 */
	@Override
	public void removeAllLicenses() throws DatasetException {
		LicenceDataset dataset = 
				datasetRegistry.getDataset(LicenceRecord.class, LicenceDataset.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			Collection<LicenceRecord> records = dataset.queryAll(transaction);
			dataset.delete(records, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Deletes every label info record as SYSTEM in a single transaction.
	 */
	@Override
	public void removeAllLabels() throws DatasetException {
		LabelInfoDataset dataset = 
				datasetRegistry.getDataset(LabelInfo.class, LabelInfoDataset.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			Collection<LabelInfo> records = dataset.queryAll(transaction);
			dataset.delete(records, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Deletes every access point configuration in a single transaction.
	 */
	@Override
	public void removeAllAccessPoints() throws DatasetException {
		AccessPointConfigurationDataset dataset = 
				datasetRegistry.getDataset(AccessPointConfiguration.class, AccessPointConfigurationDataset.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			Collection<AccessPointConfiguration> records = dataset.queryAll(transaction);
			dataset.delete(records, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}
	
	/**
	 * Only records whose value differs from the default are reset and stored. A record is changed
	 * in place and then added, so untouched records are not rewritten.
	 */
	@Override
	public void restoreDefaultConfiguration() throws DatasetException {
		Dataset<Configuration> dataset = datasetRegistry.getDataset(Configuration.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			Collection<Configuration> records = dataset.queryAll(transaction);
			List<Configuration> restoredRecords = new ArrayList<Configuration>();
			for (Configuration record : records) {
				if (!record.isDefault()) {
					record.setValue(record.getDefaultValue());
					restoredRecords.add(record);
				}
			}
			dataset.store(restoredRecords, UserId.SYSTEM, transaction);
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}

	@Override
	public PluginConfiguration getPluginConfiguration() {
		return configurationStorage.getPluginConfiguration();
	}

	/**
	 * Imports users in one transaction. An existing user with the same name keeps its id and
	 * creation time, and its loaded copy is evicted so the imported object can be stored in its
	 * place.
	 */
	@Override
	public void importUsers(Collection<User> users, boolean clear) throws DatasetException {
		UserDataset dataset = (UserDataset)datasetRegistry.getDataset(User.class);
		Transaction<?> transaction = transactionSupplier.newTransaction();
		try {
			for (User user : users) {
				User existingUser = dataset.queryByUsername(user.getUsername(), transaction);
				if (existingUser != null) {
					user.setId(existingUser.getId());
					user.setCreatedAt(existingUser.getCreatedAt());
					// The stored user leaves the session, so the imported one can take its place.
					ORMTransaction.fromTransaction(transaction).getSession().evict(existingUser);
				}
				dataset.store(user, UserId.SYSTEM, transaction);
			}
			// With clear set, every stored user whose username matches none of the imported users
			// is deleted; the check compares every stored user with every imported one.
			if (clear) {
				List<User> queryAll = dataset.queryAll(transaction);
				for (User toBeDeletedUser : queryAll) {
					boolean keep = false;
					for (User user : users) {
						if (toBeDeletedUser.getUsername().equals(user.getUsername())) {
							keep = true;
						}
					}
					if (!keep) {
						dataset.delete(toBeDeletedUser, UserId.SYSTEM, transaction);
					}
				}
			}
			transaction.commit();
		}catch (Exception exc) {
			transaction.rollback();
			throw new DatasetException(exc);
		}
	}

	/**
	 * The engine obtained from the factory at construction; getImageForTask and processing render
	 * through wrappers around this same engine.
	 */
	@Override
	public ImageRenderingEngine getRenderingEngine() {
		return renderingEngine;
	}

	@Override
	public DataImporter getDataImporter() {
		return dataImporter;
	}

	public void setDataImporter(DataImporter dataImporter) {
		this.dataImporter = dataImporter;
	}

	@Override
	public DataExporter getDataExporter() {
		return dataExporter;
	}

	public void setDataExporter(DataExporter dataExporter) {
		this.dataExporter = dataExporter;
	}

    /**
     * Returns the default supplier, not the read-uncommitted or cleanup variants.
     */
    @Override
    public TransactionSupplier getTransactionSupplier() {
        return transactionSupplier;
    }

    /**
     * Wraps the transactional overload in a transaction of its own; only DatasetException leads to
     * rollback and rethrow.
     */
    @Override
    public void registerJob(JobConfiguration configuration, Map<String, Object> jobData) throws DatasetException {
        Transaction<?> transaction = transactionSupplier.newTransaction();
        try {
            registerJob(configuration, jobData, transaction);
            transaction.commit();
        }catch (DatasetException exc) {
            transaction.rollback();
            throw exc;
        }
    }

    /**
     * Lets the caller bundle job registration with other work in its own transaction.
     */
    @Override
    public void registerJob(JobConfiguration configuration, Map<String, Object> jobData, Transaction<?> transaction)
            throws DatasetException {
        serviceScheduler.registerJob(configuration, jobData, transaction);
    }

	/**
	 * The scheduler reports statistics problems as InitializationException, which is rewrapped
	 * here as DatasetException.
	 */
	public JobStatistics getJobStatistics() throws DatasetException {
		try {
			JobStatistics jobStatistics = serviceScheduler.getJobStatistics();
			return jobStatistics;
		} catch (InitializationException e) {
			throw new DatasetException(e);
		}

	}
}
