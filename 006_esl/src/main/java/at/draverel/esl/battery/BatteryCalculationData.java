package at.draverel.esl.battery;

import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.persistence.record.LabelDetail;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.type.LabelDetailType;
import at.draverel.esl.updatetask.CalculatedLabelValue;
import at.draverel.esl.updatetask.LabelConfig;
import at.draverel.esl.updatetask.LabelCounter;
import at.draverel.esl.updatetask.LabelSensor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Detail records of one label at one timestamp. Values are found by detail type plus numeric id.
 */
public class BatteryCalculationData {
    private final LabelInfo labelInfo;
    private final DateTime timestamp;
    private final List<LabelDetail> labelDetails;
    /**
     * The calculated values written by setValue, to be stored with the label's details.
     */
    private final List<LabelDetail> modifiedCalculatedLabelData = new ArrayList<>();
    private boolean classificationKept;

    public BatteryCalculationData(LabelInfo labelInfo, DateTime timestamp, List<LabelDetail> data) {
        this.labelInfo = labelInfo;
        this.timestamp = timestamp;
        this.labelDetails = data;
    }

    /**
     * The timestamp is the update time of the last detail, as for the stored status.
     */
    public BatteryCalculationData(LabelInfo labelInfo, List<LabelDetail> data) {
        this(labelInfo, data.get(data.size() - 1).getUpdatedAt(), data);
    }

    public LabelInfo getLabelInfo() {
        return labelInfo;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show here.
     */
    public List<LabelDetail> getLabelData() {
        return labelDetails;
    }

    /**
     * Linear scan in which the first matching record wins among duplicates. Returns null when the
     * reading is absent, so callers must handle missing values.
     */
    private Integer getValue(LabelDetailType type, int dataId) {
        LabelDetail record = getLabelDetail(type, dataId);
        return record != null ? record.getValue() : null;
    }

    private LabelDetail getLabelDetail(LabelDetailType type, int dataId) {
        for (LabelDetail record : labelDetails) {
            if (type.equals(record.getType()) && record.getDataId() == dataId) {
                return record;
            }
        }
        return null;
    }

    /**
     * Sensor readings are QUERY_SENSOR details keyed by sensor id.
     */
    public Integer getRawValue(LabelSensor labelSensor) {
        return getValue(LabelDetailType.QUERY_SENSOR, labelSensor.getSensorId());
    }

    public Integer getValue(LabelCounter labelCounter) {
        return getValue(LabelDetailType.QUERY_COUNTER, labelCounter.getCounterId());
    }

    public Integer getValue(LabelConfig labelConfig) {
        return getValue(LabelDetailType.GET_CONFIG, labelConfig.getConfigId());
    }

    /**
     * @return the detail holding the calculated value, or null if there is none
     */
    public LabelDetail getLabelDetail(CalculatedLabelValue calculatedLabelValue) {
        for (LabelDetail record : labelDetails) {
            if (LabelDetailType.CALCULATED_VALUE.equals(record.getType())
                    && record.getDataId() == calculatedLabelValue.getCalculatedLabelValueId()) {
                return record;
            }
        }
        return null;
    }

    /**
     * Replaces the calculated value by a new detail record, as each reading of a label is a new
     * record.
     */
    public void setValue(CalculatedLabelValue calculatedLabelValue, int value) {
        LabelDetail previous = getLabelDetail(calculatedLabelValue);
        LabelDetail detail = new LabelDetail(labelInfo.getLabelId(), LabelDetailType.CALCULATED_VALUE,
                calculatedLabelValue.getCalculatedLabelValueId(), value, null);
        labelDetails.remove(previous);
        labelDetails.add(detail);
        modifiedCalculatedLabelData.remove(previous);
        modifiedCalculatedLabelData.add(detail);
    }

    /**
     * Set by BatteryStatusFactory: a strategy's sample then goes into the label's stored
     * classification, the moving average with hysteresis. A strategy called on its own rates the
     * sample alone.
     */
    public void setClassificationKept(boolean classificationKept) {
        this.classificationKept = classificationKept;
    }

    /**
     * The status of the sample; the detail read last day-stamps it in the stored classification.
     */
    public PowerStatus classify(BatterySample batterySample, ProductConfig productConfig, LabelDetailType type, int dataId,
                                double newBatteryLimit) {
        return classificationKept
                ? BatteryClassificationUtils.calculatePowerStatus(batterySample, productConfig, this, getLabelDetail(type, dataId), newBatteryLimit)
                : productConfig.calculatePowerStatus(batterySample);
    }

    public List<LabelDetail> getModifiedCalculatedLabelData() {
        return modifiedCalculatedLabelData;
    }
}
