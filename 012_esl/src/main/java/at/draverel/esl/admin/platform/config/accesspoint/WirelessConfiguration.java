/*
 * Immutable radio settings: channel, maximum and current output power, window size, and a fixed
 * payload size. Changes are made by building a new instance. The static factories set maximum and
 * current power to the same level, and the copy constructors take another instance, replace one
 * field and keep the rest. isFCCCompliant checks the stored values against fixed FCC limits.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;

public class WirelessConfiguration
{
    public static final int DEFAULT_WINDOW_SIZE = 14;

    /**
     * Used only by isFCCCompliant; the default window size of 14 is not 7, so a default
     * configuration is never FCC compliant.
     */
    private static final int DEFAULT_FCC_WINDOW_SIZE = 7;
    private static final OutputPower DEFAULT_FCC_POWER_SETTING = OutputPower.C;
    
    private final WirelessChannel channel;
    private final OutputPower maxOutputPower;
    private final OutputPower outputPower;
    private final int windowSize;
    private final int payloadSize;

    /**
     * Both power fields get the given level, so a lower current power in the source is dropped;
     * the channel and window size are copied.
     */
    public static WirelessConfiguration createWithMaxOutputPower(final WirelessConfiguration wirelessConfiguration, final OutputPower maxOutputPowerLevel) {
        return new WirelessConfiguration(wirelessConfiguration.getChannel(), maxOutputPowerLevel, maxOutputPowerLevel, wirelessConfiguration.getWindowSize());
    }


    public static WirelessConfiguration createWithMaxOutputPowerAndWindowSize(final WirelessConfiguration wirelessConfiguration, final OutputPower maxOutputPowerLevel, final int windowSize) {
        return new WirelessConfiguration(wirelessConfiguration.getChannel(), maxOutputPowerLevel, maxOutputPowerLevel, windowSize);
    }

    public WirelessConfiguration() {
        // The channel stays null, so callers of getChannel must handle null.
        this(null);
    }

    public WirelessConfiguration( final WirelessChannel channel) {
        this( channel, OutputPower.DEFAULT_MAX_POWER, OutputPower.DEFAULT_POWER, WirelessConfiguration.DEFAULT_WINDOW_SIZE );
    }

    public WirelessConfiguration( final WirelessConfiguration wirelessConfiguration, final WirelessChannel wirelessChannel) {
        this( wirelessChannel, wirelessConfiguration.getMaxRadioOutputPowerLevel(), wirelessConfiguration.getRadioOutputPowerLevel(), wirelessConfiguration.getWindowSize() );
    }

    public WirelessConfiguration( final WirelessConfiguration wirelessConfiguration, final OutputPower outputPowerLevel) {
        this( wirelessConfiguration.getChannel(), wirelessConfiguration.getMaxRadioOutputPowerLevel(), outputPowerLevel, wirelessConfiguration.getWindowSize() );
    }

    public WirelessConfiguration( final WirelessConfiguration wirelessConfiguration, final int windowSize) {
        this( wirelessConfiguration.getChannel(), wirelessConfiguration.getMaxRadioOutputPowerLevel(), wirelessConfiguration.getRadioOutputPowerLevel(), windowSize );
    }

    public WirelessConfiguration( final WirelessChannel channel, final OutputPower maxOutputPower, final OutputPower outputPower, final int windowSize)
    {
        this.channel = channel;
        this.maxOutputPower = maxOutputPower;
        this.outputPower = outputPower;
        this.windowSize = windowSize;
        // The payload size is 32 whichever constructor is used.
        this.payloadSize = 32;
    }

    public WirelessChannel getChannel()
    {
        return channel;
    }

    public OutputPower getMaxRadioOutputPowerLevel() { return maxOutputPower; }

    public OutputPower getRadioOutputPowerLevel() { return outputPower; }

    public int getWindowSize()
    {
        return windowSize;
    }

    public int getPayloadSize()
    {
        return payloadSize;
    }

    public boolean isFCCCompliant()
    {
        // Needs a window size of exactly 7 and both power levels at or below level C in
        // milliwatts; a window of 14 fails however low the power is.
        return windowSize == DEFAULT_FCC_WINDOW_SIZE && getMaxRadioOutputPowerLevel().getMilliWatts() <= DEFAULT_FCC_POWER_SETTING.getMilliWatts() && getRadioOutputPowerLevel().getMilliWatts() <= DEFAULT_FCC_POWER_SETTING.getMilliWatts();
    }

}
