/*
 * Keeps each label's battery status, held in the label info dataset, in step with stored
 * measurement data. init rebuilds the statuses from the last history record of each registered
 * label, but only when battery classification is enabled in the configuration. updateCalculation
 * recalculates one label from its recent label details through a private BatteryStatusFactory. It
 * writes the status back and persists any calculated data the strategy changed. recordsModified
 * listens for battery replacement records and resets the status of a label whose replacement was
 * inserted.
 */
package at.draverel.esl.battery;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.dataset.LabelDetailDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.query.LastLabelInfoHistoryForLabelQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.BatteryReplacementRecord;
import at.draverel.esl.persistence.record.CommitState;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.persistence.record.LabelInfoHistoryRecord;
import at.draverel.esl.persistence.record.RegisteredLabel;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.UserId;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Stores the calculation status of a label
 */
public class BatteryClassificationCache implements DatasetModifiedListener<BatteryReplacementRecord> {
	static ESLLogger logger = ESLLogger.getLogger(BatteryClassificationCache.class);
	
	private final LabelInfoDataset labelInfoDataset;
	private final LabelInfoHistoryDataset labelInfoHistoryDataset;
	private final BatteryStatusFactory batteryStatusFactory;
	
	
	/**
	 * The factory is created here and owned by this cache; the two datasets are kept as given and
	 * shared with other users.
	 */
	public BatteryClassificationCache(LabelInfoDataset labelInfoDataset, LabelInfoHistoryDataset labelInfoHistoryDataset) throws InitializationException {
		this.batteryStatusFactory = new BatteryStatusFactory();
		this.labelInfoDataset = labelInfoDataset;
		this.labelInfoHistoryDataset = labelInfoHistoryDataset;
	}
	
	/**
	 * Has no effect when classification is disabled, because the restore step checks the
	 * configuration flag first.
	 */
	public void init(Transaction<?> transaction) throws DatasetException {
		restoreFromDatabase(transaction);
	}
	
	/**
	 * Restore available information from database
	 */
	private void restoreFromDatabase(Transaction<?> transaction) throws DatasetException {
		if (Config.isBatteryStatusClassificationEnabled()) {
			logger.info("Rebuilding battery status cache");
			ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
			
			LastLabelInfoHistoryForLabelQuery labelInfoHistoryForLabelQuery = new LastLabelInfoHistoryForLabelQuery(labelInfoHistoryDataset);
			// An unpaged restriction returns all matching history records in one result, so every
			// label's last entry is seen.
			QueryResult<LabelInfoHistoryRecord> result = labelInfoHistoryForLabelQuery.getResult(QueryRestriction.newUnpagedQuery(), transaction);
			
			// add the last known updates to the cache
			Map<LabelId, RegisteredLabel> labelRegistrations = labelInfoDataset.getLabelRegistration();
			for (LabelInfoHistoryRecord record : result.getRecords()) {
				// History may still hold labels that are no longer registered; those records are
				// skipped so no status is set for them.
				RegisteredLabel labelRegistration = labelRegistrations.get(record.getLabelId());
				if (labelRegistration != null) {
					// The stored status and its timestamp are copied back as they are; nothing is
					// recalculated during restore.
					labelInfoDataset.setBatteryStatus(record.getLabelId(), new CalculatedPowerStatus(record.getCalculatedPowerStatus(), record.getCalculatedPowerStatusTimestamp()));
				}
			}
			
			logger.info("Finished rebuilding battery status cache");
			timeLogger.logTime("Time for rebuilding battery status cache");
		}
	}
	
	/**
	 * Updates the calculation of a label with the recently recorded data
	 *
	 * @param labelInfo The label to be updated
	 * @param labelDetailDataset The label dataset
	 * @param transaction The transaction
	 * @throws DatasetException An exception if there are problems with the database
	 */
	public void updateCalculation(LabelInfo labelInfo, LabelDetailDataset labelDetailDataset, Transaction<?> transaction) throws DatasetException {
		logger.debug("Calculating battery status for label %s", labelInfo.getLabelIdString());
		
		// Only details updated within the configured window count; with a window of 60 minutes,
		// only details from the last hour are used.
		List<LabelDetail> labelDetails = labelDetailDataset.queryLabelDetailsForLabel(labelInfo.getLabelId(), DateTime.now().minusMinutes(Config.getBatteryStatusClassificationDataDurabilityMinutes()), transaction);
		// With no recent details, the existing status is left untouched and only a log line is
		// written.
		if (labelDetails != null && labelDetails.size() > 0) {
			// The update time of the last element in the returned list becomes the timestamp of
			// the new status.
			DateTime timestamp = labelDetails.get(labelDetails.size() - 1).getUpdatedAt();
			
			BatteryCalculationData batteryCalculationData = new BatteryCalculationData(labelInfo, timestamp, labelDetails);
			// When the strategy lacks a required value, the factory returns UNKNOWN with a null
			// timestamp, and that result is still stored below.
			CalculatedPowerStatus batteryStatus = batteryStatusFactory.calculateBatteryStatusForLabel(batteryCalculationData);
			labelInfoDataset.setBatteryStatus(labelInfo.getLabelId(), batteryStatus);
			// The classification carried from one calculation to the next is kept with the details.
			if (!batteryCalculationData.getModifiedCalculatedLabelData().isEmpty()) {
				// Changed data is written as the system user inside the caller's transaction, so
				// it commits or rolls back with the status update.
				labelDetailDataset.store(batteryCalculationData.getModifiedCalculatedLabelData(), UserId.SYSTEM, transaction);
			}
			logger.info("New calculated battery status for label %s: %s", labelInfo.getLabelIdString(), batteryStatus.getPowerStatus().name());
		} else {
			logger.info("No label data found for label %s", labelInfo.getLabelIdString());
		}
		
	}
	
	@Override
	public void recordsModified(Collection<BatteryReplacementRecord> records, Transaction<?> transaction) {
		if (Config.isBatteryStatusClassificationEnabled()) {
			for (BatteryReplacementRecord record : records) {
				if (record.getCommitState() == CommitState.INSERTED) {
					// if a new battery replacement record is added, reset the label calculation status to "UNKNOWN"
					labelInfoDataset.setBatteryStatus(record.getLabelId(), new CalculatedPowerStatus());
				}
			}
		}
	}
}
