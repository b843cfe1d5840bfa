/*
 * Classifies a label's battery as good, bad or unknown from its high-load voltage, keeping its
 * running state in a packed classification value stored among the calculated label values.
 * calculatePowerStatus decodes that state, ignores it once it is older than the configured
 * durability, and recomputes at most once per day bucket. The new verdict compares a 15-sample
 * moving average against the product's hysteresis limits. The reset methods overwrite the state
 * with a given status and an empty average.
 */
package at.draverel.esl.battery;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.updatetask.CalculatedLabelValue;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

public class BatteryClassificationUtils {

    static ESLLogger logger = ESLLogger.getLogger(BatteryClassificationUtils.class);

    public static final double NEW_BATTERY_LIMIT = 2.7; // used for default and legacy multi-cell labels
    public static final double NEW_BATTERY_LIMIT_STAG = 3.0; // used for legacy single-cell labels

    public static PowerStatus calculatePowerStatus(BatterySample batterySample, ProductConfig config,
                                                   BatteryCalculationData data, LabelDetail currentLabelDetail,
                                                   double newBatteryLimit) {
        LabelDetail classificationLabelDetail = data.getLabelDetail(CalculatedLabelValue.BATTERY_CLASSIFICATION);
        boolean classificationValueOutdated = isClassificationValueOutdated(classificationLabelDetail);
        Integer rawValue = classificationValueOutdated ? null : classificationLabelDetail.getValue();
        CalculatedBatteryClassification classification = CalculatedBatteryClassification.fromRawValue(rawValue);

        // Whole days since the epoch of the current detail's update time, cut to the low byte, so
        // the id wraps every 256 days: day 300 becomes 44, and every update within one UTC day
        // shares an id.
        byte referenceId = new Long(currentLabelDetail.getUpdatedAt().getMillis() / 1000 / 86400).byteValue();
        PowerStatus lastCalculatedPowerStatus = classification.getLastCalculatedPowerStatus();

        // Cold samples are classified only if the config has low-temperature limits; otherwise the
        // state resets to UNKNOWN and the average is dropped.
        if (batterySample.isLowTemperature() && !config.hasLowTemperatureLimits()) {
            logger.info("Label out of temperature range for battery classification", data.getLabelInfo().getLabelIdString());
            BatteryClassificationUtils.resetCalculatedBatteryValues(data, PowerStatus.UNKNOWN, referenceId);
            return PowerStatus.UNKNOWN;
        }
        // Only the first sample of a new day, or one arriving after the state expired, is
        // classified; later samples return the stored status below.
        if (classificationValueOutdated || referenceId != classification.getReferenceId()) {
            // A change is suspected when the last status was bad and the voltage exceeds
            // newBatteryLimit. The flag is stored, and a change is confirmed only when the next
            // recalculation suspects it again, which restarts the average as GOOD.
            boolean currentBatteryChangeDetected = lastCalculatedPowerStatus != null &&
                    lastCalculatedPowerStatus.isBad() && batterySample.getHighLoadVoltage() > newBatteryLimit;
            boolean previousBatteryChangedDetected = classification.isBatteryChangeDetected();
            if (currentBatteryChangeDetected && previousBatteryChangedDetected) {
                logger.info("Battery change for label %s detected", data.getLabelInfo().getLabelIdString());
                BatteryClassificationUtils.resetCalculatedBatteryValues(data, PowerStatus.GOOD, referenceId);
                return PowerStatus.GOOD;
            }
            int highLoadNumberOfSamples = classification.getNumberOfSamples();
            double highLoadSum = classification.getHighLoadVoltageSum();
            AverageSample sample = new AverageSample(highLoadNumberOfSamples, highLoadSum);
            sample = BatteryClassificationUtils.updateAverage(sample, batterySample.getHighLoadVoltage());
            PowerStatus newPowerStatus;
            // A battery last judged bad must climb above the upper limit to turn good, and any
            // other must drop below the lower limit to turn bad, so averages between the limits
            // keep the previous verdict.
            if (lastCalculatedPowerStatus != null &&
                    !lastCalculatedPowerStatus.isUnknown() && !lastCalculatedPowerStatus.isGood()) {
                newPowerStatus = sample.getAverage() > config.getBatteryLimits(batterySample.isLowTemperature()).getUpperHysteresis()
                        ? PowerStatus.GOOD : PowerStatus.BAD;
            } else {
                newPowerStatus = sample.getAverage() < config.getBatteryLimits(batterySample.isLowTemperature()).getLowerHysteresis()
                        ? PowerStatus.BAD : PowerStatus.GOOD;
            }
            CalculatedBatteryClassification newClassification = new CalculatedBatteryClassification(
                    newPowerStatus, currentBatteryChangeDetected, referenceId, sample.getNumberOfSamples(), sample.getSum());
            data.setValue(CalculatedLabelValue.BATTERY_CLASSIFICATION,
                    CalculatedBatteryClassification.toRawValue(newClassification));
            return newPowerStatus;
        }
        // Using lastCalculatedPowerStatus if present, otherwise unknown.
        return lastCalculatedPowerStatus != null
            ? lastCalculatedPowerStatus
            : PowerStatus.UNKNOWN;
    }

    /**
     * Missing state, or state last updated more than the configured number of minutes ago, counts
     * as outdated.
     */
    private static boolean isClassificationValueOutdated(LabelDetail classificationLabelDetail) {
        return classificationLabelDetail == null
                || classificationLabelDetail.getUpdatedAt().isBefore(DateTime.now().minusMinutes(
                Config.getBatteryStatusClassificationDataDurabilityMinutes()));
    }

    /**
     * Below 15 samples the sum is exact; at 15, each call subtracts one average before adding the
     * new voltage, approximating a moving average. Example: 15 samples summing 45.0 and a new 2.4
     * V give 45.0 - 3.0 + 2.4 = 44.4, average 2.96.
     */
    public static AverageSample updateAverage(AverageSample oldSample, double currentHighLoadVoltage) {
        final int nmax = 15; // moving average of n samples
        double highLoadVoltage = currentHighLoadVoltage;
        int highLoadNumberOfSamples = oldSample.getNumberOfSamples();
        double highLoadSum = oldSample.getSum();
        if (highLoadNumberOfSamples == nmax) {
            // subtract last average part
            highLoadSum -= (highLoadSum / nmax);
        }
        if (highLoadNumberOfSamples < nmax) {
            highLoadNumberOfSamples++;
        }
        // add new voltage
        highLoadSum += highLoadVoltage;
        return new AverageSample(highLoadNumberOfSamples, highLoadSum);
    }

    /**
     * Writes only if a classification detail exists; clears the change flag and zeroes the sample
     * count and sum.
     */
    public static void resetCalculatedBatteryValues(BatteryCalculationData data, PowerStatus lastCalculatedPowerStatus, byte referenceId) {
        LabelDetail labelDetail = data.getLabelDetail(CalculatedLabelValue.BATTERY_CLASSIFICATION);
        if (labelDetail != null) {
            data.setValue(CalculatedLabelValue.BATTERY_CLASSIFICATION, CalculatedBatteryClassification.toRawValue(
                    new CalculatedBatteryClassification(lastCalculatedPowerStatus, false, referenceId, 0, 0d)));
        }
    }

    /**
     * Like the overload above, but keeps the stored reference id, or 0 when the stored value
     * decodes to null; the int-to-byte round trip leaves the byte unchanged.
     */
    public static void resetCalculatedBatteryValues(BatteryCalculationData data, PowerStatus lastCalculatedPowerStatus) {
        LabelDetail labelDetail = data.getLabelDetail(CalculatedLabelValue.BATTERY_CLASSIFICATION);
        if (labelDetail != null) {
            CalculatedBatteryClassification fromRawValue = CalculatedBatteryClassification.fromRawValue(labelDetail.getValue());
            int referenceId = (fromRawValue != null) ? (int)fromRawValue.getReferenceId() : 0 ;
            data.setValue(CalculatedLabelValue.BATTERY_CLASSIFICATION, CalculatedBatteryClassification.toRawValue(
                new CalculatedBatteryClassification(lastCalculatedPowerStatus, false, Integer.valueOf(referenceId).byteValue(),
                    0, 0d)));
        }
    }
}
