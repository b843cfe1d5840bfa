/*
 * Converts a raw sensor reading into degrees Celsius and formats it.
 */
package at.draverel.esl.core;

/**
 * Temperature sensor
 */
public class TemperatureSensor implements SensorConversion<Double> {
	
	private static final double TEMPERATURE_FACTOR = 2.43;
	private static final String SENSOR_NAME = "Temperature";
	
	
	
	
	@Override
	public String getSensorName() {
		return SENSOR_NAME;
	}
	
	@Override
	public Double getValue(final int rawSensorValue) {
		// Only the low 12 bits count. Raw 1638 gives about 1000.24, which becomes about 102.98
		// after subtracting 750 and dividing by 2.43, and prints as "102.98 °C".
		final double voltage = (rawSensorValue & 0xFFF) * 0.61064973131411829169230140706203;
		return (voltage - 750) / TEMPERATURE_FACTOR;
	}
	
	@Override
	public String getValueString(final int rawSensorValue) {
		return String.format("%.2f \u00B0C", getValue(rawSensorValue));
	}
	
}
