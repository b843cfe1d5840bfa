/*
 * Packs a battery classification into one 32-bit integer and unpacks it again, with a small
 * self-check in main that decodes a sample value, re-encodes it and compares the two. The layout
 * puts the power status in bits 0-1, the change flag in bit 2, the reference id in bits 3-10, the
 * sample count in bits 11-14 and the voltage sum, in thousandths, in bits 15-31. fromRawValue and
 * toRawValue must keep the same shifts and masks so a round trip gives back the input.
 */
package at.draverel.esl.battery;

import at.draverel.esl.core.PowerStatus;

public class CalculatedBatteryClassification {

    private static final double PRECISION_MODIFIER = 1000.0;    // the voltage sum is stored in 17 bits

    private final int numberOfSamples;
    private final PowerStatus lastCalculatedPowerStatus;
    private final byte referenceId;
    private final boolean batteryChangeDetected;
    private final double highLoadVoltageSum;

    public static void main(String[] args) {
        // Decodes to status 0, change flag true, reference id 0x98 (printed as -104 since it is a
        // signed byte), 9 samples and a sum of 32769 thousandths, 32.769.
        int input = 0x4000_CCC4;
        System.out.println(PowerStatus.valueOf(1));
        System.out.println(PowerStatus.valueOf(2));
        CalculatedBatteryClassification c = CalculatedBatteryClassification.fromRawValue(input);
        System.out.println(String.format("%s %b %d %d %.3f", c.getLastCalculatedPowerStatus().name(), c.isBatteryChangeDetected(),
                c.getReferenceId(), c.numberOfSamples, c.highLoadVoltageSum));
        int rawValue = CalculatedBatteryClassification.toRawValue(c);
        System.out.println(Integer.toHexString(rawValue));
        System.out.println(rawValue == input);
    }

    /**
     * Create CalculatedBatteryClassification instance from a raw integer value
     *
     * @param rawValue The raw value
     * @return The decoded <b>CalculatedBatteryClassification</b>
     */
    public static CalculatedBatteryClassification fromRawValue(final Integer rawValue) {
        if (rawValue != null) {
            // A null Integer cannot be unboxed here, so the null case falls through to the
            // defaults below.
            final PowerStatus lastCalculatedPowerStatus = PowerStatus.valueOf(rawValue&3);
            final boolean batteryChangeDetected = (rawValue>>2&1) == 1;
            final byte referenceId = (byte)(rawValue>>3&255);
            final int numberOfSamples = rawValue>>11&15;
            // The 17-bit mask also drops any sign bits that the arithmetic shift copies in, so the
            // sum is never negative and at most 131.071.
            final double highLoadVoltageSum = (rawValue>>15&131071) / PRECISION_MODIFIER;
            return new CalculatedBatteryClassification(lastCalculatedPowerStatus, batteryChangeDetected, referenceId,
                    numberOfSamples, highLoadVoltageSum);
        }

        // Null input gives a null power status, which toRawValue encodes as 0.
        return new CalculatedBatteryClassification(null, false, (byte)0, 0, 0.0);
    }

    /**
     * Create raw integer value of a CalculatedBatteryClassification instance
     *
     * @param classification The <b>CalculatedBatteryClassification</b> instance to encode
     * @return The encoded integer
     */
    public static int toRawValue(final CalculatedBatteryClassification classification) {
        // Each field is masked to its width before shifting, so out-of-range values are cut down
        // without any error; 16 samples, for example, encode as 0.
        int value = 0;
        final int lastCalculatedPowerStatus = classification.getLastCalculatedPowerStatus() != null?
                classification.getLastCalculatedPowerStatus().toByte()&3 : 0;
        // intValue truncates, so the rounding in toThousandths decides whether a sum such as
        // 32.769 comes back as 32769 or 32768.
        value |= (Double.valueOf(toThousandths(classification.getHighLoadVoltageSum())).intValue()&131071)<<15;
        value |= (classification.getNumberOfSamples()&15)<<11;
        // The mask stops a negative byte from sign-extending into the higher fields.
        value |= (classification.getReferenceId()&255)<<3;
        value |= ((classification.isBatteryChangeDetected() ? 1 : 0)&1)<<2;
        value |= lastCalculatedPowerStatus;
        return value;
    }

    /**
     * If the product comes out as 32768.999..., next is 32769, and 32769/1000 does not exceed the
     * sum, so 32769 is returned.
     */
    private static double toThousandths(final double sum) {
        double product = sum*PRECISION_MODIFIER;
        // Step up when the product fell just below a thousandth that the sum already reaches.
        final double next = Math.floor(product) + 1;
        if (next / PRECISION_MODIFIER <= sum) {
            product = next;
        }
        return product;
    }

    public CalculatedBatteryClassification(PowerStatus lastCalculatedPowerStatus, boolean batteryChangeDetected, byte referenceId, int numberOfSamples, double highLoadVoltageSum) {
        this.lastCalculatedPowerStatus = lastCalculatedPowerStatus;
        this.batteryChangeDetected = batteryChangeDetected;
        this.referenceId = referenceId;
        this.numberOfSamples = numberOfSamples;
        this.highLoadVoltageSum = highLoadVoltageSum;
    }

    public int getNumberOfSamples() {
        return numberOfSamples;
    }

    public PowerStatus getLastCalculatedPowerStatus() {
        return lastCalculatedPowerStatus;
    }

    public byte getReferenceId() {
        return referenceId;
    }

    public boolean isBatteryChangeDetected() {
        return batteryChangeDetected;
    }

    public double getHighLoadVoltageSum() {
        return highLoadVoltageSum;
    }
}
