/*
 * A placeholder conversion named "No Sensor" that returns an empty string for both value and text,
 * whatever the raw reading.
 */
package at.draverel.esl.core;

public class IgnoreSensor implements SensorConversion<String> {

    private static final String SENSOR_NAME = "No Sensor";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public String getValue(int rawSensorValue) {
        return "";
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return "";
    }

}
