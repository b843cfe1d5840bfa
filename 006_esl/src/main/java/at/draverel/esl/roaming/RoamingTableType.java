/*
 * Selects how roaming assignments are made and builds the matching RoamingTableBuilder. Each
 * constant carries a lowercase config name and its own createRoamingTableBuilder: DEFAULT restores
 * entries from stored history before building, MANUAL hands the label dataset to a tag-driven
 * builder, and PRODUCTION builds one from no arguments. fromString maps a config string to a
 * constant, falling back to DEFAULT.
 */
package at.draverel.esl.roaming;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.query.LastLabelInfoHistoryForLabelQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.record.RegisteredLabel;
import at.draverel.esl.server.AccessPointCommunication;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public enum RoamingTableType {

    /**
     * Default mode
     */
    DEFAULT("default") {

        // Pairs each label's latest history record with its current registration to seed at most
        // one entry per registered label.
        private Map<LabelId, RoamingEntry> buildInitialRoamingEntries(
                TransactionSupplier transactionSupplier,
                LabelInfoDataset labelInfoDataset,
                LabelInfoHistoryDataset labelInfoHistoryDataset
        ) throws DatasetException {
            ESLLogger logger = ESLLogger.getLogger(AccessPointCommunication.class);
            logger.info("Restoring roaming table...");
            Map<LabelId, RoamingEntry> roamingEntries = new HashMap<>();
            ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger);

            timeLogger.start();

            // The history query runs in this transaction, while the registration map is fetched
            // without it.
            Transaction<?> transaction = transactionSupplier.newTransaction();

            try {
                LastLabelInfoHistoryForLabelQuery labelInfoHistoryForLabelQuery = new LastLabelInfoHistoryForLabelQuery(labelInfoHistoryDataset);

                QueryResult<LabelInfoHistoryRecord> result = labelInfoHistoryForLabelQuery.getResult(
                        QueryRestriction.newUnpagedQuery(),
                        transaction
                );
                Map<LabelId, RegisteredLabel> labelRegistrations = labelInfoDataset.getLabelRegistration();

                for (LabelInfoHistoryRecord record: result.getRecords()) {
                    // History for a label that is no longer registered is skipped; the map key and
                    // pin come from the registration, the access point and wakeup time from the
                    // record.
                    RegisteredLabel labelRegistration = labelRegistrations.get(record.getLabelId());
                    if (labelRegistration != null) {
                        RoamingEntry roamingEntry = new RoamingEntry(labelRegistration.toLabelId(), labelRegistration.getPin());
                        roamingEntry.update(record.getAccessPointId(), record.getWakeupTime());

                        roamingEntries.put(labelRegistration.toLabelId(), roamingEntry);
                    }
                }

                // Committing inside the try means a commit that throws is also rolled back.
                transaction.commit();
            } catch (Exception exc) {
                // Any exception, checked or not, is rolled back and rethrown wrapped in
                // DatasetException, so no partial map is returned.
                transaction.rollback();

                throw new DatasetException(exc);
            }

            // Time and entry count are logged only when the restore succeeds.
            timeLogger.logTimeInfo("Restoring roaming table took");
            logger.info("Created initial roaming table with %d entries", roamingEntries.size());
            return roamingEntries;
        }

        public RoamingTableBuilder createRoamingTableBuilder(
                TransactionSupplier transactionSupplier,
                FeatureUnlock featureUnlock,
                LabelInfoDataset labelInfoDataset,
                LabelInfoHistoryDataset labelInfoHistoryDataset
        ) throws DatasetException {
            // The restore runs before the builder is constructed, so a DatasetException leaves no
            // builder behind.
            return new DefaultRoamingTableBuilder(
                    featureUnlock,
                    buildInitialRoamingEntries(transactionSupplier, labelInfoDataset, labelInfoHistoryDataset)
            );
        }

    },

    /**
     * Manual roaming table build
     */
    MANUAL("manual") {

        public RoamingTableBuilder createRoamingTableBuilder(
                TransactionSupplier transactionSupplier,
                FeatureUnlock featureUnlock,
                LabelInfoDataset labelInfoDataset,
                LabelInfoHistoryDataset labelInfoHistoryDataset
        ) throws DatasetException {
            // Only labelInfoDataset, used as the LabelTagsLookup, and featureUnlock are passed on.
            return new ManualRoamingTableBuilder(labelInfoDataset, featureUnlock);
        }

    },

    /**
     * Production roaming table build
     */
    PRODUCTION("production") {

        public RoamingTableBuilder createRoamingTableBuilder(
                TransactionSupplier transactionSupplier,
                FeatureUnlock featureUnlock,
                LabelInfoDataset labelInfoDataset,
                LabelInfoHistoryDataset labelInfoHistoryDataset
        ) throws DatasetException {
            // None of the arguments reach this builder.
            return new ProductionRoamingTableBuilder();
        }

    };

    /**
     * The config name, separate from the enum's own name(): DEFAULT.getName() is "default" while
     * DEFAULT.name() is "DEFAULT".
     */
    private final String name;

    private RoamingTableType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract RoamingTableBuilder createRoamingTableBuilder(
            TransactionSupplier transactionSupplier,
            FeatureUnlock featureUnlock,
            LabelInfoDataset labelInfoDataset,
            LabelInfoHistoryDataset labelInfoHistoryDataset
    ) throws DatasetException;

    /**
     * Parses the given string representation of the roaming table type. In
     * case of invalid representation this method will return the default
     * roaming table type.
     *
     * @param name The string name of the roaming table type.
     * @return The roaming table with the given name. May return the default
     *        roaming table type.
     */
    public static RoamingTableType fromString(String name) {
        // Matching ignores case, e.g. "Manual" gives MANUAL, while null or an unknown string such
        // as "manuel" falls through to DEFAULT.
        for (RoamingTableType roamingTableType: RoamingTableType.values()) {
            if (StringUtils.equalsIgnoreCase(roamingTableType.getName(), name)) {
                return roamingTableType;
            }
        }

        return DEFAULT;
    }

}
