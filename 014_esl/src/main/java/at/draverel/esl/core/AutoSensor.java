/*
 * Picks a conversion from the top four bits of a raw sensor reading and forwards both value and
 * text conversion to it. A static table indexed by sensor id is filled once from the LabelSensor
 * ids and holds the known conversions. Types with no entry fall back to one shared RawSensor. The
 * type is derived again from the raw value on each call, so nothing is kept between calls.
 */
package at.draverel.esl.core;

import at.draverel.esl.updatetask.LabelSensor;

public class AutoSensor implements SensorConversion<Object> {

    private static final String SENSOR_NAME = "Auto Sensor";
    private static final int SENSOR_COUNT = 16;

    /**
     * Sixteen slots, one for every value four bits can hold; slots the static block leaves unset
     * stay null.
     */
    private static final SensorConversion<?>[] SENSORS = new SensorConversion<?>[SENSOR_COUNT];
    private static final SensorConversion<?> RAW_SENSOR = new RawSensor();

    static {
        SENSORS[LabelSensor.TEMPERATURE_RAW_ADC_SENSOR.getSensorId()] = new RawTemperatureSensor();
        SENSORS[LabelSensor.TEMPERATURE_SENSOR.getSensorId()] = new TemperatureSensor();
        SENSORS[LabelSensor.POWER_VOLTAGE_SENSOR.getSensorId()] = new PowerVoltageSensor();
        SENSORS[LabelSensor.MCU_SUPPLY_VOLTAGE_SENSOR.getSensorId()] = new McuSupplyVoltageSensor();
        SENSORS[LabelSensor.BATTERY_RESISTANCE_SENSOR.getSensorId()] = new BatteryResistanceSensor();
        SENSORS[LabelSensor.MCU_VOLTAGE_RAW_ADC_SENSOR.getSensorId()] = new RawMcuVoltageSensor();
    }

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Object getValue(int rawSensorValue) {
        return getSensor(rawSensorValue).getValue(rawSensorValue);
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return getSensor(rawSensorValue).getValueString(rawSensorValue);
    }

    private int getSensorType(int rawSensorValue) {
        // Bits 12 to 15 give the type, always in 0..15, so the table index stays in range; e.g.
        // 0x3A5F & 0xf000 = 0x3000, shifted right 12 gives 3.
        return (rawSensorValue & 0xf000) >> 12;
    }

    private SensorConversion<?> getSensor(int rawSensorValue) {
        int sensorType = getSensorType(rawSensorValue);
        // A null slot means no known conversion, so RAW_SENSOR answers and unknown types still
        // convert.
        return SENSORS[sensorType] != null ? SENSORS[sensorType] : RAW_SENSOR;
    }
}
