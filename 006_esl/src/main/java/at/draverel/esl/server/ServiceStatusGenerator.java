/*
 * Keeps one service status snapshot that callers read and several sources update, using
 * copy-on-write: each updater builds a new ServiceStatus from the current one, adds its properties
 * or problems, and only then swaps the volatile reference. All updaters and the reader are
 * synchronized, so their updates never interleave. The constructor seeds the status through the
 * provider. The transaction-based update rebuilds problems and properties from registered problem
 * sources, configuration, licence data, record classes and the scheduled-task count, then removes
 * suppressed problems. The database-size, database-metadata and disk-state callbacks only add
 * their own properties, and getServiceStatus hands out a per-user copy.
 */
package at.draverel.esl.server;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.configuration.ConfigurationStorage;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.custom.ConnectorInformationProvider;
import at.draverel.esl.custom.level1.Level1Connector;
import at.draverel.esl.custom.level1.Level1Interface;
import at.draverel.esl.custom.level2.Level2Connector;
import at.draverel.esl.custom.level3.Level3Connector;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.ConfigurationDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.maintenance.DatabaseMetaDataWrapper;
import at.draverel.esl.persistence.maintenance.DatabaseSizeStatistics;
import at.draverel.esl.persistence.maintenance.DatabaseSizeStatisticsChangedListener;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.ScheduledTaskCountQuery;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.appliance.disk.DiskState;
import at.draverel.toolkit.appliance.disk.SMARTAttribute;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.MessageProblem;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welrilix.rendering.ImageRenderingEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class ServiceStatusGenerator implements DatabaseSizeStatisticsChangedListener {

    static ESLLogger logger = ESLLogger.getLogger(ServiceStatusGenerator.class);

    /**
     * Problem sources polled on every transaction-based update, in registration order; registering
     * the same instance twice polls it twice. The list is not synchronized, so registering while
     * an update iterates it could raise ConcurrentModificationException.
     */
    private final Collection<ProblemStatus> queryProblems = new ArrayList<ProblemStatus>();

    /**
     * Record class to its custom field names; registering a class again replaces its list. Like
     * the problem list, it is read without locking during updates, so registration belongs before
     * updates start.
     */
    private final Map<Class<? extends Commitable>, List<String>> registeredRecordClasses = new HashMap<Class<? extends Commitable>, List<String>>();

    private final FeatureUnlock featureUnlock;
    private final AbstractServiceStatusDataProvider provider;
    private final UUID databaseIdentifier;
    private final ImageRenderingEngine imageRenderingEngine;
    private final ConnectorInformationProvider connectorInformationProvider;
    private final Level1Interface level1;
    private final ConfigurationDataset configurationDataset;

    /**
     * Always replaced as a whole, never mutated after publishing, so a reader holding an old
     * reference sees a consistent snapshot.
     */
    private volatile ServiceStatus serviceStatus;

    public ServiceStatusGenerator(Level1Interface level1, ConnectorInformationProvider connectorInformationProvider, AbstractServiceStatusDataProvider provider, Version version,
                                  FeatureUnlock featureUnlock, UUID databaseIdentifier,
                                  ConfigurationStorage configurationStorage, ImageRenderingEngine imageRenderingEngine, ConfigurationDataset configurationDataset) throws InitializationException, DatasetException {
        this.level1 = level1;
        this.connectorInformationProvider = connectorInformationProvider;
        this.provider = provider;
        this.featureUnlock = featureUnlock;
        this.databaseIdentifier = databaseIdentifier;
        this.imageRenderingEngine = imageRenderingEngine;
        this.configurationDataset = configurationDataset;
        this.serviceStatus = new ServiceStatus("SES-welrilix Core Service");
        // The provider fills in the initial values, including the version, before anything reads
        // the status.
        provider.initServiceStatus(serviceStatus, version);
        // Known from the start, so an export right after the start (--export) finds it too.
        serviceStatus.setProperty("database-id", databaseIdentifier.toString());
    }

    public <T extends Commitable> void registerProblemStatus(ProblemStatus problemStatus) {
        queryProblems.add(problemStatus);
    }

    public void registerRecordClass(Class<? extends Commitable> recordClass, List<String> customFields) {
        registeredRecordClasses.put(recordClass, customFields);
    }

    public synchronized void updateServiceStatus(Transaction<?> transaction) throws DatasetException {
        // This copy passes false, while the database-size, metadata and disk-state updaters pass
        // true.
        ServiceStatus newServiceStatus = new ServiceStatus(serviceStatus, false);
        initializeConnectorInformation(newServiceStatus);
        // Set again after the copy so the id is present in every rebuilt status.
        newServiceStatus.setProperty("database-id", databaseIdentifier.toString());
        Configuration configuration = configurationDataset.getConfiguration("pluginAgentEnabled", transaction);
        // If the configuration entry is absent, provisioning-enabled is not set here.
        if (configuration != null) {
            newServiceStatus.setProperty("provisioning-enabled", configuration.getValue());
        }
        // Each source runs in its own try block inside updateProblem, so one failing source is
        // logged and the rest still run.
        for (ProblemStatus problemStatus : queryProblems) {
            updateProblem(problemStatus, newServiceStatus, transaction);
        }
        if (Strings.isNullOrEmpty(Config.getEncryptionPassphrase())) {
            newServiceStatus.addProblem(MessageProblem.createWarning("no-passphrase", "Encryption passphrase unset"));
        }
        // For example, an interval of 15 minutes adds the warning, while 30 adds none.
        if (Config.getPingLabelsIntervalInMinutes() < 30) {
            newServiceStatus.addProblem(MessageProblem.createWarning("short-ping-interval", "Increased power consumption on labels because ping interval is lower than 30 minutes"));
        }
        if (!featureUnlock.isLicensed()) {
            newServiceStatus.addProblem(MessageProblem.createWarning("unlicensed", "No valid license found"));
        }
        if (!featureUnlock.isProductive()) {
            newServiceStatus.addProblem(MessageProblem.createInfo("non-productive-license", "License not valid for productive environments"));
        }
        // The names come out sorted and comma-separated, for example "A, B".
        newServiceStatus.setProperty("registered-records", getRecordClassesString());
        for (Map.Entry<Class<? extends Commitable>, List<String>> entry : registeredRecordClasses.entrySet()) {
            Class<? extends Commitable> recordClass = entry.getKey();
            List<String> customFields = entry.getValue();
            // Classes registered with an empty list get no custom-fields property. A class named
            // Item with fields [color, size] yields "custom-fields.Item" = "color, size".
            if (customFields.size() > 0) {
                newServiceStatus.setProperty("custom-fields." + recordClass.getSimpleName(), getCustomFieldsString(customFields));
            }
        }
        // The provider runs after the problem checks and before the licence and rendering entries,
        // so any same-named keys it sets are overwritten by the lines below. The additional
        // licence entries come later still and can override those too.
        provider.updateServiceStatus(newServiceStatus);
        newServiceStatus.setProperty("store-id", Config.getStoreId());
        newServiceStatus.setProperty("system-serial", featureUnlock.getDefaultSystemSerial());
        newServiceStatus.setProperty("licensed-mode", featureUnlock.getMode().getName());
        newServiceStatus.setProperty("licensed-access-points", featureUnlock.getMaxAccessPointsAllowed());
        newServiceStatus.setProperty("licensed-labels", featureUnlock.getMaxLabelsAllowed());
        newServiceStatus.setProperty("licensed-customer", featureUnlock.getCustomer());
        newServiceStatus.setProperty("licensed-productive", featureUnlock.isProductive());
        newServiceStatus.setProperty("rendering-engine-name", imageRenderingEngine.getName());
        newServiceStatus.setProperty("rendering-engine-version", imageRenderingEngine.getVersion());
        for (Map.Entry<String, String> entry : featureUnlock.getAdditionalServiceStatusEntries().entrySet()) {
            newServiceStatus.setProperty(entry.getKey(), entry.getValue());
        }
        DatasetQuery<ScheduledTaskCountQuery.IntegerRecord, Void> scheduledTaskQuery = level1.getQuery("scheduledtaskcount");
        List<ScheduledTaskCountQuery.IntegerRecord> records = scheduledTaskQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction).getRecords();
        // The property is only written when the count query returns exactly one row; with zero or
        // several rows it is not set here.
        if (records.size() == 1) {
            newServiceStatus.setProperty("scheduled-tasks", String.valueOf(records.get(0).getValue()));
        }
        // Suppression runs last, so it also removes any problem added earlier in this method.
        removeSuppressedProblems(newServiceStatus);
        // Published only at the end: if the configuration lookup or the count query throws
        // DatasetException, the previous status stays in place.
        this.serviceStatus = newServiceStatus;
    }

    /**
     * Sorts the activated connectors into three comma-joined lists by level, leaving out the
     * built-in level implementations and any connector whose simple name contains WebserviceLevel
     * or ServiceDebugWindow.
     */
    private void initializeConnectorInformation(ServiceStatus newServiceStatus) {
        Collection<Class<? extends Level1Connector>> connectors = connectorInformationProvider.getActivatedConnectors();
        Set<String> level3Connectors = new HashSet<String>();
        Set<String> level2Connectors = new HashSet<String>();
        Set<String> level1Connectors = new HashSet<String>();
        for (Class<? extends Level1Connector> connector : connectors) {
            if (connector.getSimpleName().equals("Level1Implementation") || connector.getSimpleName().equals("Level2Implementation") || connector.getSimpleName().equals("Level3Implementation")) {
                continue;
            } else if (connector.getSimpleName().contains("WebserviceLevel")) {
                continue;
            } else if (connector.getSimpleName().contains("ServiceDebugWindow")) {
                continue;
            }
            String name = connector.getSimpleName();
            // Level3 is tested first, so a connector that is both a Level3 and a Level2 connector
            // is listed only under level 3. Classes that are neither fall into level 1.
            if (Level3Connector.class.isAssignableFrom(connector)) {
                level3Connectors.add(name);
            } else if (Level2Connector.class.isAssignableFrom(connector)) {
                level2Connectors.add(name);
            } else {
                level1Connectors.add(name);
            }
        }
        // HashSet order is not stable, so the order of names may vary between updates. An empty
        // set gives an empty string.
        newServiceStatus.setProperty("plugins-level1", Joiner.on(", ").join(level1Connectors));
        newServiceStatus.setProperty("plugins-level2", Joiner.on(", ").join(level2Connectors));
        newServiceStatus.setProperty("plugins-level3", Joiner.on(", ").join(level3Connectors));
    }

    private void removeSuppressedProblems(ServiceStatus newServiceStatus) {
        // A null setting is treated as an empty string. For example, "no-passphrase;unlicensed"
        // removes both of those warnings by identifier.
        String suppressedProblemsString = Config.getSuppressedProblems() == null ? "" : Config.getSuppressedProblems();
        List<String> suppressedProblems = Lists.newArrayList(Splitter.on(";").split(suppressedProblemsString));
        for (String suppressedProblem : suppressedProblems) {
            newServiceStatus.removeProblem(suppressedProblem);
        }
    }

    /**
     * Works on a copy so that the user fields never leak into the shared snapshot. A user without
     * an id gets an empty user-id.
     */
    public synchronized ServiceStatus getServiceStatus(UserId user) {
        ServiceStatus serviceStatusCopy = new ServiceStatus(serviceStatus, true);
        serviceStatusCopy.setProperty("user-id", user.getId() != null ? Long.toString(user.getId()) : "");
        serviceStatusCopy.setProperty("username", user.getUsername());
        serviceStatusCopy.setProperty("role", user.getRole().toString());
        return serviceStatusCopy;
    }

    private <T extends Commitable> void updateProblem(ProblemStatus problemStatus, ServiceStatus serviceStatus, Transaction<?> transaction) {
        try {
            // The problem and property are read only after update succeeds. If update throws, this
            // source contributes neither the problem nor the property to the new status.
            problemStatus.update(transaction);
            if (problemStatus.isEnabled()) {
                serviceStatus.addProblem(problemStatus.getProblem());
            }
            // Sources without a property key only contribute their problem, and only when enabled.
            if (problemStatus.getPropertyKey() != null) {
                serviceStatus.setProperty(problemStatus.getPropertyKey(), problemStatus.getValue());
            }
        } catch (DatasetException exc) {
            logger.error("Failed to update problem %s", problemStatus.getProblem().getIdentifier());
            logger.logException(exc);
        }
    }

    private String getRecordClassesString() {
        // The TreeSet sorts by simple name and merges duplicates, so two classes in different
        // packages with the same simple name appear once.
        SortedSet<String> strings = new TreeSet<String>();
        for (Class<? extends Commitable> recordClass : registeredRecordClasses.keySet()) {
            strings.add(recordClass.getSimpleName());
        }
        return StringUtils.join(strings, ", ");
    }

    private String getCustomFieldsString(List<String> customFields) {
        return StringUtils.join(customFields, ", ");
    }

    @Override
    public synchronized void databaseSizeStatisticsChanged(DatabaseSizeStatistics statistics) {
        // Null and the EMPTY marker are ignored, so the previously published sizes stay in place.
        if (statistics != null && statistics != DatabaseSizeStatistics.EMPTY) {
            ServiceStatus newServiceStatus = new ServiceStatus(serviceStatus, true);
            newServiceStatus.setProperty("db-size-total", FileUtils.toReadableSize(statistics.getTotalSizeInBytes()));
            newServiceStatus.setProperty("db-size-used", FileUtils.toReadableSize(statistics.getUsedSizeInBytes()));
            newServiceStatus.setProperty("db-size-freeable", FileUtils.toReadableSize(statistics.getFreeableSizeInBytes()));
            this.serviceStatus = newServiceStatus;
        }
    }

    /**
     * Stores the database product, driver and URL as properties in a fresh copy of the status.
     */
    public synchronized void updateServiceStatus(DatabaseMetaDataWrapper databaseMetaDataWrapper) {
        ServiceStatus newServiceStatus = new ServiceStatus(serviceStatus, true);
        newServiceStatus.setProperty("db-product-name", databaseMetaDataWrapper.getDatabaseProductName());
        newServiceStatus.setProperty("db-product-version", databaseMetaDataWrapper.getDatabaseProductVersion());
        newServiceStatus.setProperty("db-driver-name", databaseMetaDataWrapper.getDriverName());
        newServiceStatus.setProperty("db-driver-version", databaseMetaDataWrapper.getDriverVersion());
        newServiceStatus.setProperty("db-url", databaseMetaDataWrapper.getURL());
        this.serviceStatus = newServiceStatus;
    }

    public synchronized void notifyDiskStateUpdated(DiskState diskState) {
        ServiceStatus newServiceStatus = new ServiceStatus(serviceStatus, true);
        // The keys produced are "smart-tool-name" and "smart-tool-version".
        newServiceStatus.setProperty(String.format("%s-%s", "smart", "tool-name"), diskState.getToolName());
        newServiceStatus.setProperty(String.format("%s-%s", "smart", "tool-version"), diskState.getToolVersion());
        // Each disk information entry is stored as "smart-" followed by its key.
        for (Map.Entry<String, String> diskInformationEntry : diskState.getDiskInformation().entrySet()) {
            newServiceStatus.setProperty(String.format("%s-%s", "smart", diskInformationEntry.getKey()), diskInformationEntry.getValue());
        }
        for (SMARTAttribute smartAttribute : diskState.getSmartAttributes().values()) {
            // Attribute keys combine id and name, for example id 5 and name X give "smart-5-X".
            // The value is stored as a long.
            newServiceStatus.setProperty(String.format("%s-%s-%s", "smart", smartAttribute.getId(), smartAttribute.getName()), smartAttribute.getValue().longValue());
        }
        this.serviceStatus = newServiceStatus;
    }

}
