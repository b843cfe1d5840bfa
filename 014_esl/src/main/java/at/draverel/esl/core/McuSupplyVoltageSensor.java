/*
 * Converts the low 12 bits of a raw reading to MCU supply volts and formats the result with three
 * decimals.
 */
package at.draverel.esl.core;

public class McuSupplyVoltageSensor implements SensorConversion<Double> {

    private static final String SENSOR_NAME = "MCU Supply Voltage";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Double getValue(int rawSensorValue) {
        // Each count is worth 1.25/2048 V, times 3; e.g. 2048 gives 3.75 V.
        return (rawSensorValue & 0xfff) * (1.25 / 2048) * 3;
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return String.format("%.3f V", getValue(rawSensorValue));
    }
}
