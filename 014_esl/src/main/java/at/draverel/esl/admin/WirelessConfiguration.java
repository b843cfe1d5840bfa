/*
 * Immutable holder of a wireless channel and three radio settings. Only the channel differs
 * between instances; the no-argument constructor leaves it null.
 */
package at.draverel.esl.admin;

import at.draverel.esl.core.WirelessChannel;

public class WirelessConfiguration {

    private final WirelessChannel channel;
    private final int radioOutputPowerLevel;
    private final int windowSize;
    private final int payloadSize;

    public WirelessConfiguration() {
        this(null);
    }

    public WirelessConfiguration(WirelessChannel channel) {
        this.channel = channel;

        // Both constructors set these three values the same way, and they cannot change
        // afterwards.
        radioOutputPowerLevel = 2;
        windowSize = 14;
        payloadSize = 32;
    }

    public WirelessChannel getChannel() {
        return channel;
    }

    public int getRadioOutputPowerLevel() {
        return radioOutputPowerLevel;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getPayloadSize() {
        return payloadSize;
    }
}
