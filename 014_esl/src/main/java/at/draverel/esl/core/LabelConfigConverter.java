package at.draverel.esl.core;

import at.draverel.toolkit.datetime.ReadableTimeFormatter;

import org.joda.time.DateTime;

public class LabelConfigConverter {

	private static final String UNIT_VOLTAGE = "V";
	private static final String UNIT_RESISTANCE = "Ohm";

	/**
	 * Convert ADC values for battery displaying small prints
	 */
	public static double convertBatteryThresholdForSmallPrints(int voltage) {
		// Example: 1 gives 2047 / 3.3 / 8 ≈ 77.54. This is the same formula as the RIOld pair
		// below.
		return ((double) voltage) * 2047d / 3.3d / Math.pow(2, 3);
	}

	public static int reconvertBatteryThresholdForSmallPrints(double value) {
		// The cast truncates toward zero, so a round trip can land one below the original.
		return (int) (value / 2047d * 3.3d * Math.pow(2, 3));
	}

	/**
	 * Convert ADC values for battery displaying small prints
	 * 
	 * @return converted value with unit
	 */
	public static String convertBatteryThresholdForSmallPrintsString(int voltage) {
		return String.format("%.2f %s", convertBatteryThresholdForSmallPrints(voltage), UNIT_RESISTANCE);
	}

	/**
	 * Convert ADC values for battery (old conversion)
	 */
	public static double convertBatteryThresholdRIOld(int voltage) {
		return ((double) voltage) * 2047d / 3.3d / Math.pow(2, 3);
	}

	public static int reconvertBatteryThresholdRIOld(double value) {
		return (int) (value / 2047d * 3.3d * Math.pow(2, 3));
	}

	/**
	 * Convert ADC values for battery (old conversion)
	 * 
	 * @return converted value with unit
	 */
	public static String convertBatteryThresholdRIOldString(int voltage) {
		return String.format("%.2f %s", convertBatteryThresholdRIOld(voltage), UNIT_RESISTANCE);
	}

	/**
	 * Convert ADC values for battery internal resistance
	 */
	public static double convertBatteryThresholdRI(int resistance) {
		// Example: 1 gives 2048 / 234.375 ≈ 8.74. The reconvert below scales by 234.375 / 2048 to
		// undo this.
		return ((double) resistance) * 2048d / (3750 * Math.pow(2, -4));
	}

	public static int reconvertBatteryThresholdRI(double value) {
		// The cast truncates: 8.74 returns 1, but 8.7 returns 0.
		return (int) ((value * 1.25) * 3 * 1000 * Math.pow(2, -4) / 2048d);
	}

	/**
	 * Convert ADC values for battery internal resistance
	 * 
	 * @return converted value with unit
	 */
	public static String convertBatteryThresholdRIString(int resistance) {
		return String.format("%.2f %s", convertBatteryThresholdRI(resistance), UNIT_RESISTANCE);
	}

	/**
	 * Convert ADC values to configuration values for accept power status
	 * messages from labels based on supply voltage
	 */
	public static double convertPowerStatusAcceptVoltageThreshold(int voltage) {
		// Example: 3 gives 3 / 3 * 2048 / 1.25 / 8 = 204.8. The int is widened first, so dividing
		// by 3 does not truncate.
		return ((double) voltage) / 3 * 2048d / 1.25 / Math.pow(2, 3);
	}

	public static int reconvertPowerStatusAcceptVoltageThreshold(double value) {
		// This is the inverse of the above, and the cast truncates toward zero.
		return (int) (value * 3 / 2048d * 1.25 * Math.pow(2, 3));
	}

	/**
	 * Convert ADC values to configuration values for accept power status
	 * messages from labels based on supply voltage
	 * 
	 * @return converted value in Volt with unit
	 */
	public static String convertPowerStatusAcceptVoltageThresholdString(int voltage) {
		return String.format("%.2f %s", convertPowerStatusAcceptVoltageThreshold(voltage), UNIT_VOLTAGE);
	}

	/**
	 * Convert configuration value for sense interval to minutes
	 * 
	 * @param rawValue
	 *            configured sense interval value
	 * @return converted interval in minutes
	 */
	public static int convertSenseInterval(int rawValue) {
		// Each step is 15 minutes, so 4 gives 60.
		return 15 * rawValue;
	}

	/**
	 * Convert configuration value for sense interval to a readable duration
	 * 
	 * @param rawValue
	 *            configured sense interval value
	 * @return converted interval as readable elapsed time string
	 */
	public static String convertSenseIntervalString(int rawValue) {
		// Both times come from one now(), so only the interval length reaches the formatter.
		DateTime dateTime = DateTime.now();
		DateTime dateTime2 = dateTime.plusMinutes(convertSenseInterval(rawValue));
		return ReadableTimeFormatter.printElapsedTime(dateTime.getMillis(), dateTime2.getMillis());
	}

	public static int reconvertSenseIntervalString(int value) {
		// Integer division drops the remainder: 20 minutes gives 1.
		return value / 15;
	}
}
