package at.draverel.esl.battery;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.tasks.Task;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Battery status calculation and parameter configuration
 */
public class BatteryStatusFactory {
	static ESLLogger logger = ESLLogger.getLogger(BatteryStatusFactory.class);

	// labels with firmware older than this version use the legacy classification
	private static final Version SIGRID_VERSION = Version.fromString("3.1.0");

	/** 
	 * Calculate the status of a battery
	 *
	 * @param calculationData The {@link BatteryCalculationData} with the data needed for the calculation
	 * @return The calculated battery status
	 */
	public CalculatedPowerStatus calculateBatteryStatusForLabel(BatteryCalculationData calculationData) {
		BatteryClassificationStrategy strategy = getStrategyForLabel(calculationData.getLabelInfo());
		
		// This stays UNKNOWN if the strategy rejects its inputs.
		PowerStatus result = PowerStatus.UNKNOWN;
		DateTime timestamp = calculationData.getTimestamp();
		
		// Only IllegalArgumentException, as thrown by the strategies' Preconditions checks, is
		// handled here. Any other exception reaches the caller.
		try {
			calculationData.setClassificationKept(true);
			result = strategy.calculateBatteryStatus(calculationData);
		} catch (IllegalArgumentException exc) {
			logger.info("Not all necessary information successfully queried for battery classification for label %s", calculationData.getLabelInfo().getLabelIdString());
			logger.logExceptionIfDebugEnabled(exc);
			// A null timestamp marks the status as not backed by a successful calculation.
			timestamp = null;
		}
		
		logger.debug("Setting calculated power status for label %s to %s", calculationData.getLabelInfo().getLabelIdString(), result.name());
		
		return new CalculatedPowerStatus(result, timestamp);
	}

	/**
	 * Returns the list of update tasks needed to get all information for the calculation for the battery status
	 * 
	 * @param labelInfo The label that the tasks will be generated for
	 * @return The list of tasks to be executed
	 */
	public List<Task> createTasksForLabel(LabelInfo labelInfo) {
		BatteryClassificationStrategy strategy = getStrategyForLabel(labelInfo);
		return strategy.createTasks(labelInfo.getLabelId());
	}
	
	/**
	 * @param labelInfo The label to check
	 * @return The {@link BatteryClassificationStrategy} to use for this label
	 */
	protected BatteryClassificationStrategy getStrategyForLabel(LabelInfo labelInfo) {
		// Firmware older than SIGRID_VERSION selects a legacy strategy by label type: STAG_256
		// gets single cell, every other type gets multi cell. Newer firmware always uses DEFAULT.
		LabelType labelType = labelInfo.getLabelId().getLabelType();
		Version firmwareVersion = labelInfo.getFirmwareVersion();
		
		if (firmwareVersion.isOlder(SIGRID_VERSION)) {
			if (labelType == LabelType.STAG_256) {
				return BatteryClassificationStrategy.LEGACY_SINGLE_CELL;
			} else {
				return BatteryClassificationStrategy.LEGACY_MULTI_CELL;
			}
		} else {
			return BatteryClassificationStrategy.DEFAULT;
		}
	}
}
