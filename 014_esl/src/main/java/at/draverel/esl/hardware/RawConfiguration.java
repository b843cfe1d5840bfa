/*
 * Builds the 80-byte configuration image for a label from an address, a temperature offset and the
 * power-sense settings, plus the pin, puk and key when all three are present. All inputs are fixed
 * at construction. getConfiguration can also take a measured temperature and an ADC reading,
 * derive the offset through TemperatureSensorCalibration, and then fill the image. An out-of-range
 * value throws IllegalArgumentException. The string methods render the same image as hex text for
 * a flash programmer.
 */
package at.draverel.esl.hardware;

import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.wireless.Address;

public class RawConfiguration
{
    /**
     * Byte offsets into the image. Bytes that are never written, such as 0, 1 and 12 to 15, keep
     * the 0xFF fill.
     */
    private static final int CONFIGURATION_SIZE = 80;
    private static final int ADDRESS_INDEX = 2;
    private static final int TEMP_OFFSET_INDEX = 6;
    private static final int STATUS_BITS_INDEX = 7;
    private static final int POWER_SENSE_INTERVAL_INDEX = 8;
    private static final int POWER_SENSE_BATTERY_LOW_THRESH_INDEX = 9;
    private static final int POWER_SENSE_BATTERY_BAD_THRESH_INDEX = 10;
    private static final int POWER_SENSE_LOW_ACCEPTED_THRESH_INDEX = 11;
    private static final int PIN_INDEX = 16;
    private static final int PUK_INDEX = 32;
    private static final int PSK_INDEX = 48;

    private final Address address;
    private final LabelConfiguration labelConfiguration;
    private final Pin pin;
    private final Puk puk;
    private final Key psk;

    public RawConfiguration(Address address, LabelConfiguration labelConfiguration, Pin pin, Puk puk, Key psk)
    {
        this.address = address;
        this.labelConfiguration = labelConfiguration;
        this.pin = pin;
        this.puk = puk;
        this.psk = psk;
    }

    public byte[] getConfiguration(double temperature, int adc)
    {
        // The reading must lie in 0 to 4096 inclusive, or IllegalArgumentException is thrown
        // before any conversion.
        checkRange(adc,0,4096);
        // Example: 25.0 degrees gives (25*2.43+750)*1.6376 = 1327.68, so adc 1300 yields offset
        // 27. The overload then requires the offset to fit in -128 to 127.
        int offset = TemperatureSensorCalibration.getOffset(temperature, adc);
        return getConfiguration(offset);
    }
    public byte[] getConfiguration(int temperatureOffset)
    {
        checkRange(temperatureOffset,-128,127);
        // Pre-filling with 0xFF leaves every slot not written below at 0xFF, including the secret
        // area when the secrets are absent.
        byte[] data = new byte[CONFIGURATION_SIZE];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) 0xFF;
        }

        // Address bytes 0 to 3 go to offsets 2 to 5. An array shorter than four bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] addr = address.getSimplicitiAddress();
        data[ADDRESS_INDEX] = mapToNewAddress(addr[0]);
        data[ADDRESS_INDEX + 1] = addr[1];
        data[ADDRESS_INDEX + 2] = addr[2];
        data[ADDRESS_INDEX + 3] = addr[3];

        data[TEMP_OFFSET_INDEX] = asInt8(temperatureOffset);

        data[POWER_SENSE_INTERVAL_INDEX] = asUint8(labelConfiguration.getPowerSenseInterval());
        data[POWER_SENSE_BATTERY_LOW_THRESH_INDEX] = asUint8(labelConfiguration.getBatteryLowThreshold());
        data[POWER_SENSE_BATTERY_BAD_THRESH_INDEX] = asUint8(labelConfiguration.getBatteryBadThreshold());
        data[POWER_SENSE_LOW_ACCEPTED_THRESH_INDEX] = asUint8(labelConfiguration.getBatteryLowAcceptedThreshold());

        // The 48 secret bytes and the status byte are written only when all three secrets exist.
        if (pin != null && puk != null && psk != null)
        {
            byte[] pin = this.pin.toBytes();
            byte[] puk = this.puk.toBytes();
            byte[] psk = this.psk.toBytes();
            for (int i = 0; i < 16; i++)
            {
                data[PIN_INDEX + i] = pin[i];
                data[PUK_INDEX + i] = puk[i];
                data[PSK_INDEX + i] = psk[i];
            }

            // 0xFD clears bit 1 of the status byte, which marks that the secrets were written.
            data[STATUS_BITS_INDEX] = (byte) 0xFD;
        }
        return data;
    }

    private byte mapToNewAddress( byte address )
    {
        return address;
    }

    /**
     * @param value must be between -128 and 127
     * @return the given value mapped to a 2s complement byte. Effectively, -128 is mapped to 0x80 in unsigned integer
     */
    private byte asInt8( int value )
    {
        checkRange(value,-128,127);
        // A negative value keeps its sign bit and gains its low seven bits. For example, -3 gives
        // 0x80+0x7D = 0xFD, the same as a plain byte cast; positive values pass through unchanged.
        return (byte) ((value & 0x80) == 0x80 ? 0x80 + (value & 0x7F) : value);
    }

    /**
     * verifies the given value and returns it
     *
     * @param value must be between 0 and 255
     * @return the byte value of the given int
     */
    private byte asUint8( int value )
    {
        checkRange(value,0,255);
        return (byte) value;
    }


    /**
     *
     * checks if the value lies within the given range
     * @param value the value
     * @param min minimum allowed size
     * @param max maximum allowed size
     */
    private void checkRange( int value, int min, int max )
    {
        if(value < min || value > max)
        {
            throw new IllegalArgumentException(String.format("Value must be between %d and %d but is %d",min,max, value));
        }
    }

    public String getConfigurationForTexasInstrumentsFlashProgrammer( int temperatureOffset )
    {
        StringBuilder sb = new StringBuilder();
        byte[] configuration = getConfiguration(temperatureOffset);
        for (byte b : configuration)
        {
            // %02X formats a byte as its unsigned value, so -1 prints as FF.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    public String getConfigurationForTexasInstrumentsConsoleFlashProgrammer( int temperatureOffset )
    {
        // For example, 'FF FF 01' becomes 'FF.FF.01'.
        return getConfigurationForTexasInstrumentsFlashProgrammer(temperatureOffset).replaceAll(" ", ".");
    }
}
