/*
 * Holds one battery measurement: a voltage under low load, a voltage under high load and a
 * temperature. fromBatterySample unpacks them from a single int in which each reading takes 10
 * bits and is scaled to physical units. toEncodedBatterySample reverses the scaling and packing.
 */
package at.draverel.esl.battery;

public class BatterySample {

    /**
     * At or below this temperature (degrees Celsius) a sample is taken at low temperature.
     */
    private static final double LOW_TEMPERATURE_LIMIT = -5.0;

    private final double lowLoadVoltage;
    private final double highLoadVoltage;
    private final double adcTemperature;

    /**
     * Each field is extracted as a 10-bit raw value first and only then scaled, so every reading
     * is limited to 1024 possible steps.
     */
    public static BatterySample fromBatterySample(int batterySampleValue) {
        double lowLoadVoltage = calculateAdcValue(getRawLowLoadVoltage(batterySampleValue));
        double highLoadVoltage = calculateAdcValue(getRawHighLoadVoltage(batterySampleValue));
        double adcTemperature = calculateAdcTemperature(getRawAdcTemperature(batterySampleValue));
        return new BatterySample(lowLoadVoltage, highLoadVoltage, adcTemperature);
    }

    public BatterySample(double lowLoadVoltage, double highLoadVoltage, double adcTemperature) {
        this.lowLoadVoltage = lowLoadVoltage;
        this.highLoadVoltage = highLoadVoltage;
        this.adcTemperature = adcTemperature;
    }

    public double getLowLoadVoltage() {
        return lowLoadVoltage;
    }

    public double getHighLoadVoltage() {
        return highLoadVoltage;
    }

    public double getAdcTemperature() {
        return adcTemperature;
    }

    public boolean isLowTemperature() {
        // The comparison is inclusive, so exactly -5.0 degrees already counts as a low-temperature
        // sample.
        return adcTemperature <= LOW_TEMPERATURE_LIMIT;
    }

    /**
     * The inverse of fromBatterySample: the three readings packed into one sample word, with the
     * two lowest bits left 0.
     */
    public int toEncodedBatterySample() {
        // Rounding and then masking to 10 bits means values beyond the raw range wrap around; 3.75
        // gives 1024, which the mask turns into 0.
        int rawLowLoadVoltage = (int) Math.round(lowLoadVoltage * 1024.0 / 3.75) & 0x3FF;
        int rawHighLoadVoltage = (int) Math.round(highLoadVoltage * 1024.0 / 3.75) & 0x3FF;
        // Inverts calculateAdcTemperature: multiplying by 2.43 and adding 750 undoes the
        // subtract-and-divide, then the result is rescaled to the 1250-per-1024 raw range.
        int rawAdcTemperature = (int) Math.round((adcTemperature * 2.43 + 750.0) * 1024.0 / 1250.0) & 0x3FF;
        // Low-load sits in bits 22 to 31, high-load in bits 12 to 21, temperature in bits 2 to 11;
        // a raw low-load value of 512 or more sets bit 31 and makes the int negative.
        return (rawLowLoadVoltage << 22) | (rawHighLoadVoltage << 12) | (rawAdcTemperature << 2);
    }

    private static double calculateAdcValue(final int rawValue) {
        // 3.75 over 1024 per step; raw 512 gives 1.875 and the largest raw value, 1023, gives
        // about 3.746.
        return (rawValue * 3.75) / 1024.0;
    }

    private static double calculateAdcTemperature(final int rawAdcTemperature) {
        // Raw 640 gives 640 * 1250 / 1024 = 781.25, minus 750 is 31.25, divided by 2.43 is about
        // 12.86 degrees.
        double temperature = (rawAdcTemperature * 1250.0) / 1024.0 - 750.0;
        temperature /= 2.43;
        return temperature;
    }

    private static int getRawLowLoadVoltage(final int batterySampleValue) {
        // The mask strips the sign bits that the arithmetic shift copies in when bit 31 is set, so
        // the result stays within 0 to 1023.
        return (batterySampleValue >> 22) & 0x3FF;
    }

    private static int getRawHighLoadVoltage(final int batterySampleValue) {
        return (batterySampleValue >> 12) & 0x3FF;
    }

    private static int getRawAdcTemperature(final int batterySampleValue) {
        return (batterySampleValue >> 2) & 0x3FF;
    }

    @Override
    public String toString() {
        return String.format("Battery sample: low-load=%.2f, high-load=%.2f, temperature=%.2f", getLowLoadVoltage(), getHighLoadVoltage(), getAdcTemperature());
    }
}
