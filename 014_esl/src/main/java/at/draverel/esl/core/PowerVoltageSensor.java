/*
 * Converts a raw sensor reading into a voltage in volts for display.
 */
package at.draverel.esl.core;

public class PowerVoltageSensor implements SensorConversion<Double> {

    private static final double VOLTAGE_FACTOR = 0.001612115290669272;
    private static final String SENSOR_NAME = "Power Voltage";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Double getValue(int rawSensorValue) {
        // Only the low 12 bits count, so raw 0x1FFF masks to the maximum 4095, which times the
        // factor gives about 6.602 V.
        return (rawSensorValue & 0xFFF) * VOLTAGE_FACTOR;
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return String.format("%.3f V", getValue(rawSensorValue));
    }
}
