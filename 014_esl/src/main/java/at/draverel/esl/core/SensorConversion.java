/*
 * Turns an int raw reading into a typed value and display text.
 */
package at.draverel.esl.core;

public interface SensorConversion<T> {

    String getSensorName();

    T getValue(int rawSensorValue);

    String getValueString(int rawSensorValue);
}
