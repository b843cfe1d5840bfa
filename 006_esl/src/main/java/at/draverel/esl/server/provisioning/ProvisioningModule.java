/*
 * Provisioning task that owns the per-type module sets and the per-access-point situation map, and
 * drives one cycle per run inside a transaction. Each cycle reloads environment properties. When
 * they load, it starts or stops modules, pushes fresh settings into every module, merges discovery
 * results, updates situations against the configuration dataset and then updates operation modes.
 * Software update processing runs in every cycle, even when the properties fail to load.
 * PartialProvisioningProcessingTask works on the same map through externalExecuteSituationsUpdate
 * and executeAccessPointRemoval.
 */
package at.draverel.esl.server.provisioning;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.EnvironmentPropertiesHelper;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.TransactionalESLProcessingTask;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.server.provisioning.discovery.DiscoveryMode;
import at.draverel.esl.server.provisioning.lancom.LancomModulesProvider;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.simulated.SimulatedModulesProvider;
import at.draverel.esl.server.provisioning.simulatedthinap.SimulatedThinApModulesProvider;
import at.draverel.esl.server.provisioning.situation.AccessPointConfigSituation;
import at.draverel.esl.server.provisioning.softwareupdate.AccessPointSoftwareUpdateProcessing;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;

public class ProvisioningModule extends TransactionalESLProcessingTask implements Shutdownable {

    private static final ESLLogger logger = ESLLogger.getLogger(ProvisioningModule.class);

    /**
     * One module set per access point type; a later addModules call for the same type replaces the
     * earlier entry.
     */
    private final HashMap<AccessPointType, AccessPointTypeModules> apType2ModulesMapping = new HashMap<AccessPointType, AccessPointTypeModules>();

    /**
     * Situations keyed by access point id, filled by discovery processing and used by situation,
     * operation mode and software update processing.
     */
    private final HashMap<Integer, AccessPointConfigSituation> apConfigMapping = new HashMap<Integer, AccessPointConfigSituation>();

    private final AccessPointConfigurationDataset configDataset;

    private final AccessPointInfoDataset infoDataset;

    private final DiscoveryModuleProcessing discoveryProcessing;

    private final SituationsUpdateProcessing situationProcessing;

    private final AccessPointSoftwareUpdateProcessing softwareUpdateProcessing;

    public ProvisioningModule(TransactionSupplier transactionSupplier, AccessPointConfigurationDataset configDataset, AccessPointInfoDataset infoDataset,
        AccessPointProvisioningQueries apProvisioningQueries, AccessPointSoftwareUpdateProcessing accessPointSoftwareUpdateProcessing) throws DatasetException {
        super(transactionSupplier);
        discoveryProcessing = new DiscoveryModuleProcessing(infoDataset);
        situationProcessing = new SituationsUpdateProcessing(this, apProvisioningQueries, infoDataset);
        this.softwareUpdateProcessing = accessPointSoftwareUpdateProcessing;
        this.configDataset = configDataset;
        this.infoDataset = infoDataset;

        // A failure while building the first provider is logged and skipped, so the simulated
        // providers are still registered. Lookups for that provider's type then return null.
        try {
            addModules(new LancomModulesProvider(apProvisioningQueries, infoDataset));
        } catch (Exception exc) {
            logger.error("Could not initialize LancomModulesProvider: %s", exc.getMessage());
            logger.logException(exc);
        }
        addModules(new SimulatedModulesProvider());
        addModules(new SimulatedThinApModulesProvider());
    }

    public AccessPointTypeModules getAccessPointTypeModules(int accessPointId) {
        // Returns null when the id maps to a type with no registered modules.
        AccessPointType apType = AccessPointTypeMapping.getType(accessPointId);
        return apType2ModulesMapping.get(apType);
    }

    private void setupTypeModules(EnvironmentProperties env) {
        boolean sslEnabled = Config.isAccessPointSsl();
        for (AccessPointTypeModules modules : apType2ModulesMapping.values()) {
            // Settings are rebuilt on each call, and newSettings diffs them against this type's
            // previous settings.
            ModuleSpecificSettings settings = modules.newSettings(env);

            // Service, discovery and configuration modules get the SSL flag through init before
            // they receive the settings. Decision logic and software update only receive the
            // settings.
            modules.serviceModule.init(sslEnabled);
            modules.serviceModule.receive(settings);

            // Discovery also gets the enabled flag from the settings at init time.
            modules.discoveryModule.init(sslEnabled, settings.isDiscoveryEnabled());
            modules.discoveryModule.receive(settings);

            modules.configModule.init(sslEnabled);
            modules.configModule.receive(settings);

            modules.decisionLogicModule.receive(settings);

            modules.softwareUpdateModule.receive(settings);
        }
    }

    public void addModules(AccessPointModulesProvider provider) {
        AccessPointTypeModules apm = new AccessPointTypeModules(provider);
        apType2ModulesMapping.put(apm.apType, apm);
        // The discovery module is also registered with the info dataset.
        infoDataset.addDiscoveryModule(apm.discoveryModule);
    }

    public void executeAccessPointRemoval(int accessPointId) {
        AccessPointConfigSituation situation = apConfigMapping.get(accessPointId);
        if (situation != null) {
            // An existing situation has its target cleared and is reset but stays in the map. The
            // access point is removed from the info dataset whether or not a situation existed.
            situation.clearTargetAndReset();
        }
        infoDataset.removeAccessPoint(accessPointId);
    }

    public void externalExecuteSituationsUpdate(Transaction<?> transaction) {
        // Unlike run, this neither starts or stops modules nor merges discovery results, and it
        // does nothing when properties fail to load. The caller owns the transaction and commits
        // or rolls it back.
        EnvironmentProperties env = updateEnvironmentProperties();
        if (env != null) {
            setupTypeModules(env);
            situationProcessing.executeSituationsUpdate(apConfigMapping, configDataset, env, transaction);
        }
    }

    @Override
    public void run() throws Exception {
        // One transaction covers the whole cycle; any exception rolls it back and propagates to
        // the executor.
        Transaction<?> transaction = getTransactionSupplier().newTransaction();
        try {
            EnvironmentProperties environmentProperties = updateEnvironmentProperties();
            if (environmentProperties != null) {
                // Start and stop use the previous cycle's settings, because setupTypeModules runs
                // afterwards. On the first cycle these are the settings built at construction, or
                // none at all.
                discoveryProcessing.startOrStopExecutionOfModules(apType2ModulesMapping);
                setupTypeModules(environmentProperties);
                discoveryProcessing.processDiscovery(apConfigMapping, apType2ModulesMapping);
                situationProcessing.executeSituationsUpdate(apConfigMapping, configDataset, environmentProperties, transaction);
                // Operation modes are updated only after the situations reflect this cycle's
                // discovery and configuration data.
                SituationOperationModeProcessing.executeOperationModeUpdate(apConfigMapping);
            }

            // Runs even when the environment properties could not be loaded.
            softwareUpdateProcessing.processUpdates(apConfigMapping, this, transaction);

            transaction.commit();
        } catch (Exception exc) {
            transaction.rollback();
            throw exc;
        }
    }

    /**
     * Builds fresh properties on each call and publishes them globally. On initialization failure
     * it clears the global value to null, so a later AccessPointTypeModules construction sees no
     * properties.
     */
    private EnvironmentProperties updateEnvironmentProperties() {
        try {
            EnvironmentProperties environmentProperties = new EnvironmentProperties(false);
            EnvironmentPropertiesHelper.setProperties(environmentProperties);
            return environmentProperties;
        } catch (InitializationException exc) {
            logger.logExceptionIfDebugEnabled(exc);
            EnvironmentPropertiesHelper.setProperties(null);
            return null;
        }
    }

    /**
     * Shuts down only discovery modules in WORK_IN_BACKGROUND mode, the same ones that start
     * launches.
     */
    public void shutdown() {
        for (AccessPointTypeModules apm : apType2ModulesMapping.values()) {
            if (apm.discoveryModule.getMode() == DiscoveryMode.WORK_IN_BACKGROUND) {
                apm.discoveryModule.shutdown();
            }
        }
    }

    /**
     * Called by the APDiscoveryProcessing constructor before its periodic tasks are registered.
     */
    public void start() {
        for (AccessPointTypeModules apm : apType2ModulesMapping.values()) {
            if (apm.discoveryModule.getMode() == DiscoveryMode.WORK_IN_BACKGROUND) {
                apm.discoveryModule.start();
            }
        }
    }

}
