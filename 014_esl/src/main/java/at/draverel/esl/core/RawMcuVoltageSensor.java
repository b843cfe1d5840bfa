/*
 * Exposes the raw reading's low 12 bits unscaled, labelled as an ADC count.
 */
package at.draverel.esl.core;

public class RawMcuVoltageSensor implements SensorConversion<Integer> {

    private static final String SENSOR_NAME = "MCU Voltage ADC";

    @Override
    public String getSensorName() {
        return SENSOR_NAME;
    }

    @Override
    public Integer getValue(int rawSensorValue) {
        // Masking keeps 0 to 4095; raw 0x1234 gives 0x234, shown as "ADC 564".
        return rawSensorValue & 0xFFF;
    }

    @Override
    public String getValueString(int rawSensorValue) {
        return String.format("ADC %d", getValue(rawSensorValue));
    }
}
