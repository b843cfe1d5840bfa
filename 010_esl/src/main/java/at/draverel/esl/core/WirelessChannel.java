/*
 * Defines eleven fixed wireless channels, each pairing a logical number with a physical number, a
 * peak frequency and a recommended flag, and resolves a channel from an id, a decimal string or a
 * frequency text. Lookup by id indexes the declaration array directly, so the logical numbers must
 * stay equal to the declaration order. Both frequency parsers read only the leading run of digits
 * and accept it only when it is exactly four digits long.
 */
package at.draverel.esl.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum WirelessChannel {
    /**
     * Logical numbers run 0 to 10 in declaration order; getFromId relies on this, so inserting or
     * reordering a constant shifts every id lookup.
     */
    CHANNEL_0(0, 12, 2404, false),
    CHANNEL_1(1, 29, 2410, false),
    CHANNEL_2(2, 63, 2422, false),
    CHANNEL_3(3, 70, 2425, true),
    CHANNEL_4(4, 120, 2442, false),
    CHANNEL_5(5, 141, 2450, true),
    CHANNEL_6(6, 177, 2462, false),
    CHANNEL_7(7, 200, 2470, false),
    CHANNEL_8(8,  213, 2474, true),
    CHANNEL_9(9, 220, 2477, true),
    CHANNEL_10(10, 227, 2480, true)
    ;

    public static final WirelessChannel FIRST_CHANNEL = WirelessChannel.CHANNEL_0;
    public static final WirelessChannel LAST_CHANNEL = WirelessChannel.CHANNEL_10;

    /**
     * Evaluated after all constants exist, so it holds 11.
     */
    public static final int CHANNEL_COUNT = WirelessChannel.values().length;

    /**
     * Must stay above the static block, because static initializers run in text order and the
     * block would otherwise find no set to fill.
     */
    private static final Set<WirelessChannel> CHANNELS_SET = new HashSet<WirelessChannel>();

    static {
        for(WirelessChannel e : WirelessChannel.values()){
            CHANNELS_SET.add(e);
        }
    }

    private final int logicalChannel;
    private final int physicalChannel;
    private final double peakFrequency;
    private final boolean recommended;

    private WirelessChannel(int logicalBaseChannel, int physicalBaseChannel, double peakFrequency, boolean recommended) {
        this.logicalChannel = logicalBaseChannel;
        this.physicalChannel = physicalBaseChannel;
        this.peakFrequency = peakFrequency;
        this.recommended = recommended;
    }

    public int getLogicalChannel() {
        return logicalChannel;
    }

    public int getPhysicalChannel() {
        return physicalChannel;
    }

    public double getPeakFrequency() {
        return peakFrequency;
    }

    /**
     * The id is the logical channel, so getFromId(c.getChannelId()) returns c.
     */
    public int getChannelId() {
        return logicalChannel;
    }

    /**
     * For CHANNEL_3 this yields "Channel 3".
     */
    public String getChannelName() {
        return String.format("Channel %d", logicalChannel);
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * Uses the id as an array index: 4 gives CHANNEL_4, while a negative id or one above 10 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static WirelessChannel getFromId(int channelId) throws ArrayIndexOutOfBoundsException {
        return WirelessChannel.values()[channelId];
    }

    /**
     * Parses decimal text and looks it up by id, so "7" gives CHANNEL_7 and the output of toString
     * parses back; non-numeric text throws NumberFormatException.
     */
    public static WirelessChannel fromString(String value) throws NumberFormatException, ArrayIndexOutOfBoundsException {
        return getFromId(Integer.parseInt(value));
    }

    /**
     * Collects digits from the start until the first non-digit: "2450.0" yields 2450 and
     * CHANNEL_5, while "245", "24500", an empty string or text starting with a letter yields null,
     * as does a four-digit value matching no channel.
     */
    public static WirelessChannel fromPeakFrequency(String value) {
        StringBuilder stb = new StringBuilder(4);

        for (int idx = 0; idx < value.length(); idx++) {
            if (Character.isDigit(value.charAt(idx))) {
                stb.append(value.charAt(idx));
            } else {
                break;
            }
        }

        if (stb.length() == 4) {
            int frequency = Integer.parseInt(stb.toString());

            for (WirelessChannel channel : WirelessChannel.values()) {
                // Rounding lets the double field be compared with the parsed integer.
                int chanFreq = (int) Math.round(channel.peakFrequency);

                if (chanFreq == frequency) {
                    return channel;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same leading-digit parsing as fromPeakFrequency but maps through a fixed switch
     * whose cases repeat the peakFrequency values, so changing a constant's frequency requires
     * changing its case here too.
     */
    public static WirelessChannel fromLancomFrequencies(String value) {
        WirelessChannel result = null;

        StringBuilder stb = new StringBuilder(4);

        for (int idx = 0; idx < value.length(); idx++) {
            if (Character.isDigit(value.charAt(idx))) {
                stb.append(value.charAt(idx));
            } else {
                break;
            }
        }

        if (stb.length() == 4) {
            int frequency = Integer.parseInt(stb.toString());

            switch (frequency) {
                case 2404:
                    result = CHANNEL_0;
                    break;
                case 2410:
                    result = CHANNEL_1;
                    break;
                case 2422:
                    result = CHANNEL_2;
                    break;
                case 2425:
                    result = CHANNEL_3;
                    break;
                case 2442:
                    result = CHANNEL_4;
                    break;
                case 2450:
                    result = CHANNEL_5;
                    break;
                case 2462:
                    result = CHANNEL_6;
                    break;
                case 2470:
                    result = CHANNEL_7;
                    break;
                case 2474:
                    result = CHANNEL_8;
                    break;
                case 2477:
                    result = CHANNEL_9;
                    break;
                case 2480:
                    result = CHANNEL_10;
                    break;
                default:
                    result = null;
                    break;
            }
        }

        return result;
    }

    /**
     * Returns a read-only view of the set filled once at class load; callers cannot add or remove
     * channels through it.
     */
    public static Set<WirelessChannel> valueSet() {
        return Collections.unmodifiableSet(CHANNELS_SET);
    }

    @Override
    public String toString() {
        // Prints only the logical number, for example "10" for CHANNEL_10.
        return Integer.toString(getChannelId());
    }
}
