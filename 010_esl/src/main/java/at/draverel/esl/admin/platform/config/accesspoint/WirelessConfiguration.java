/*
 * Holds immutable radio settings: channel, maximum and current output power, window size, and a
 * payload size fixed at 32. Each copy constructor and static factory takes every field from an
 * existing instance except the ones passed in. isFCCCompliant checks the window size and both
 * power levels against fixed limits.
 */
package at.draverel.esl.admin.platform.config.accesspoint;

import at.draverel.esl.core.OutputPower;
import at.draverel.esl.core.WirelessChannel;

public class WirelessConfiguration {
    public static final int DEFAULT_WINDOW_SIZE = 14;
    public static final OutputPower DEFAULT_FCC_POWER_SETTING = OutputPower.C;
    /**
     * Only this exact window size counts as FCC compliant, so the default of 14 never does.
     */
    private static final int DEFAULT_FCC_WINDOW_SIZE = 7;
    private final WirelessChannel channel;
    private final OutputPower maxOutputPower;
    private final OutputPower outputPower;
    private final int windowSize;
    private final int payloadSize;

    /**
     * Sets both the maximum and the current output power to the given value, keeping the channel
     * and window size of the given configuration.
     */
    public static WirelessConfiguration createWithMaxOutputPower(final WirelessConfiguration wirelessConfiguration,
                                                                 final OutputPower maxOutputPower) {
        return new WirelessConfiguration(wirelessConfiguration.getChannel(),
                maxOutputPower, maxOutputPower, wirelessConfiguration.getWindowSize());
    }

    public static WirelessConfiguration createWithMaxOutputPowerAndWindowSize(final WirelessConfiguration wirelessConfiguration,
                                                                              final OutputPower maxOutputPower,
                                                                              final int windowSize) {
        return new WirelessConfiguration(wirelessConfiguration.getChannel(), maxOutputPower, maxOutputPower, windowSize);
    }

    /**
     * Leaves the channel null and uses the default powers and default window size.
     */
    public WirelessConfiguration() {
        this(null);
    }

    public WirelessConfiguration(final WirelessChannel channel) {
        this(channel, OutputPower.DEFAULT_MAX_POWER, OutputPower.DEFAULT_POWER, DEFAULT_WINDOW_SIZE);
    }

    public WirelessConfiguration(final WirelessConfiguration wirelessConfiguration, final WirelessChannel channel) {
        this(channel, wirelessConfiguration.getMaxRadioOutputPowerLevel(),
                wirelessConfiguration.getRadioOutputPowerLevel(), wirelessConfiguration.getWindowSize());
    }

    public WirelessConfiguration(final WirelessConfiguration wirelessConfiguration, final OutputPower outputPower) {
        this(wirelessConfiguration.getChannel(), wirelessConfiguration.getMaxRadioOutputPowerLevel(), outputPower,
                wirelessConfiguration.getWindowSize());
    }

    public WirelessConfiguration(final WirelessConfiguration wirelessConfiguration, final int windowSize) {
        this(wirelessConfiguration.getChannel(), wirelessConfiguration.getMaxRadioOutputPowerLevel(),
                wirelessConfiguration.getRadioOutputPowerLevel(), windowSize);
    }

    /**
     * Every other constructor ends here. payloadSize is set to 32 whatever the inputs are.
     */
    public WirelessConfiguration(final WirelessChannel channel, final OutputPower maxOutputPower, final OutputPower outputPower, final int windowSize) {
        this.channel = channel;
        this.maxOutputPower = maxOutputPower;
        this.outputPower = outputPower;
        this.windowSize = windowSize;
        this.payloadSize = 32;
    }

    public WirelessChannel getChannel() {
        return channel;
    }

    public OutputPower getMaxRadioOutputPowerLevel() {
        return maxOutputPower;
    }

    public OutputPower getRadioOutputPowerLevel() {
        return outputPower;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    /**
     * Needs a window size of exactly 7 and both power levels at or below the milliwatts of
     * DEFAULT_FCC_POWER_SETTING; both levels must be non-null. For example, a default
     * configuration with window size 14 fails on window size alone, before any power is read.
     */
    public boolean isFCCCompliant() {
        return windowSize == DEFAULT_FCC_WINDOW_SIZE &&
                getMaxRadioOutputPowerLevel().getMilliWatts() <= DEFAULT_FCC_POWER_SETTING.getMilliWatts() &&
                getRadioOutputPowerLevel().getMilliWatts() <= DEFAULT_FCC_POWER_SETTING.getMilliWatts();
    }

}
