package at.draverel.esl.updatetask;

import java.util.HashMap;
import java.util.Map;

/**
 * This enumeration contains an entry for every known sensor, that can be queried
 * on a label.
 * <p>
 * Additional to environment sensors, labels can also report voltages.
 */
public enum LabelSensor {

    TEMPERATURE_RAW_ADC_SENSOR(0x00, "Temperature ADC"),
    TEMPERATURE_SENSOR(0x01, "Temperature"),
    POWER_VOLTAGE_SENSOR(0x02, "Power Voltage"),
    MCU_SUPPLY_VOLTAGE_SENSOR(0x03, "MCU Supply Voltage"),
    BATTERY_RESISTANCE_SENSOR(0x04, "Battery Resistance"),
    MCU_VOLTAGE_RAW_ADC_SENSOR(0x05, "MCU Voltage ADC"),

    /**
     * Ids 0x06 to 0x0e (6 to 14) have only generic names. fromId covers 0 to 14 and returns null
     * for 15 and up or for negative ids.
     */
    LABEL_SENSOR_6(0x06, "Label Sensor 6"),
    LABEL_SENSOR_7(0x07, "Label Sensor 7"),
    LABEL_SENSOR_8(0x08, "Label Sensor 8"),
    LABEL_SENSOR_9(0x09, "Label Sensor 9"),
    LABEL_SENSOR_10(0x0a, "Label Sensor 10"),
    LABEL_SENSOR_11(0x0b, "Label Sensor 11"),
    LABEL_SENSOR_12(0x0c, "Label Sensor 12"),
    LABEL_SENSOR_13(0x0d, "Label Sensor 13"),
    LABEL_SENSOR_14(0x0e, "Label Sensor 14");

    /**
     * Maps sensorId to its entry. It is filled once in the static block after all constants exist
     * and is never changed afterwards, so fromId only reads it. SensorIds must stay unique, or a
     * later entry replaces an earlier one.
     */
    private static final Map<Integer, LabelSensor> labelSensors;

    static {
        labelSensors = new HashMap<>();
        for (LabelSensor labelSensor : LabelSensor.values()) {
            labelSensors.put(labelSensor.sensorId, labelSensor);
        }
    }

    /**
     * Returns the {@link LabelSensor} with the given sensor ID.
     *
     * @param sensorId The ID of the {@link LabelSensor} to return
     * @return The {@link LabelSensor} with the given ID or {@code null} if no such sensor ID exists.
     */
    public static LabelSensor fromId(int sensorId) {
        return labelSensors.get(sensorId);
    }

    private final int sensorId;
    private final String sensorName;

    LabelSensor(int sensorId, String sensorName) {
        this.sensorId = sensorId;
        this.sensorName = sensorName;
    }

    /**
     * @return The numeric ID of the sensor.
     */
    public int getSensorId() {
        return sensorId;
    }

    /**
     * @return The name of the sensor
     */
    public String getSensorName() {
        return sensorName;
    }
}
