/*
 * Converts the low 12 bits of a raw battery resistance reading to ohms and formats the result with
 * two decimals.
 */
package at.draverel.esl.core;

public class BatteryResistanceSensor implements SensorConversion<Double> {

    private static final String SENSOR_NAME = "Battery Resistance";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Double getValue(int rawSensorValue) {
        // Scales the 12-bit count by 1.25/2048 and 3000, then divides by 64; e.g. 2048 gives
        // 1.25*3000/64 = 58.59375.
        return (rawSensorValue & 0xfff) * 1.25 / 2048 * 3000 * Math.pow(2, -6);
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return String.format("%.2f Ohm", getValue(rawSensorValue));
    }
}
