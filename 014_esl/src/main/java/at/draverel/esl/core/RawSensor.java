/*
 * Passes the raw reading through unchanged and unmasked, so negative and above-4095 values
 * survive.
 */
package at.draverel.esl.core;

public class RawSensor implements SensorConversion<Integer> {

    private static final String SENSOR_NAME = "Raw Sensor Value";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Integer getValue(int rawSensorValue) {
        return rawSensorValue;
    }

    @Override
    public String getValueString(int rawSensorValue) {
        // Plain decimal text, without the "ADC" prefix the masked sensors add.
        return getValue(rawSensorValue).toString();
    }
}
