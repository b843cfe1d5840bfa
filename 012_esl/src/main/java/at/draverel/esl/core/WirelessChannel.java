package at.draverel.esl.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This enumeration class lists all channels and provides channel-related
 * constants and functions. Furthermore it provides a set of all possible
 * channels.
 */
public enum WirelessChannel {
    /**
     * Declaration order matters: getFromId and getFromLogicalChannel index values() by position,
     * so each constant's logical channel must equal its ordinal.
     */
    CHANNEL_0(0, 12, 2404, false),
    CHANNEL_1(1, 29, 2410, false),
    CHANNEL_2(2, 63, 2422, false),
    CHANNEL_3(3, 70, 2425, true),   // recommended
    CHANNEL_4(4, 120, 2442, false),
    CHANNEL_5(5, 141, 2450, true),  // recommended
    CHANNEL_6(6, 177, 2462, false),
    CHANNEL_7(7, 200, 2470, false),
    CHANNEL_8(8, 213, 2474, true),  // recommended
    CHANNEL_9(9, 220, 2477, true),  // recommended
    CHANNEL_10(10, 227, 2480, true); // recommended

    public final static WirelessChannel FIRST_CHANNEL = CHANNEL_0;
    public final static WirelessChannel LAST_CHANNEL = CHANNEL_10;
    /**
     * 11 with the constants above.
     */
    public final static int CHANNEL_COUNT = values().length;
    /**
     * Filled once in the static block below. In an enum, static fields are set up after the
     * constants, so values() is complete there.
     */
    private final static Set<WirelessChannel> CHANNELS_SET = new HashSet<WirelessChannel>();
    static {
        for(WirelessChannel ch : values())
        	CHANNELS_SET.add(ch);
    }

    /**
     * Creates a wireless channel constant.
     *
     * @param logicalBaseChannel  Logical base channel
     * @param physicalBaseChannel Physical base channel
     * @param peakFrequency Frequency at the peak transmission level
     * @param recommended If true, the corresponding channel is recommended for use
     */
    private WirelessChannel(int logicalBaseChannel, int physicalBaseChannel, double peakFrequency, boolean recommended)
    {
    	logicalChannel = logicalBaseChannel;
    	physicalChannel = physicalBaseChannel;
        this.peakFrequency = peakFrequency;
        this.recommended = recommended;
    }

    /**
     * Returns the logical channel base number
     */
    public int getLogicalChannel() { return logicalChannel; }
    
    /**
     * Returns the physical channel base number
     */
    public int getPhysicalChannel() { return physicalChannel; }
    
    /**
     * Returns the peak frequency of this channel in megahertz
     */
    public double getPeakFrequency() { return peakFrequency; }
    
    /**
     * Returns a numeric ID of the channel
     */
    public int getChannelId() { return logicalChannel; }
    
    /**
     * Returns a descriptive name of the channel
     */
    public String getChannelName() { return String.format("Channel %d", logicalChannel); }
    
    /**
     * Returns true if the channel is recommended for use
     */
    public boolean isRecommended() { return recommended; }
    
    /**
     * Returns a channel object from the given logical channel base number
     */
    public static WirelessChannel getFromLogicalChannel(int logicalChannel) 
    		throws ArrayIndexOutOfBoundsException {
    	// Values below 0 or above 10 throw ArrayIndexOutOfBoundsException instead of returning
    	// null.
    	return values()[logicalChannel];
    }
    
    /**
     * Returns a channel object from a numeric ID. This ID corresponds to the
     * logical channel base number.
     */
    public static WirelessChannel getFromId(int channelId) 
    		throws ArrayIndexOutOfBoundsException {
        return values()[channelId];
    }

    public static WirelessChannel fromString(String val) 
    		throws NumberFormatException, ArrayIndexOutOfBoundsException {
        // E.g. "3" gives CHANNEL_3. Non-numeric text throws NumberFormatException; out-of-range
        // numbers throw ArrayIndexOutOfBoundsException.
        return getFromId(Integer.parseInt(val));
    }

    /**
     * Returns the channel constant corresponding to the given peak frequency
     * given in megahertz.
     *
     * @param value The frequency in MHz. The format should be the official
     *              common e.g. 2404.0.
     * @return The corresponding channel object or <code>null</code> if the
     *               frequency does not match to an existing channel.
     */
    public static WirelessChannel fromPeakFrequency(String value) {
        // Collects the leading digits up to the first non-digit. Only exactly four digits are
        // accepted, e.g. "2425.0" gives 2425, while "24250" or "" give null. A null string throws.
        StringBuilder stb = new StringBuilder(4);
        for(int idx=0; idx<value.length(); idx++) {
            if(!Character.isDigit(value.charAt(idx))) {
                break;
            }
            stb.append(value.charAt(idx));
        }
        if(stb.length() == 4) {
            // there was a match
            int frequency = Integer.parseInt(stb.toString());

            for(WirelessChannel channel : values()) {
                // All peak frequencies are whole megahertz, so rounding makes the comparison
                // exact. The first match in declaration order wins.
                if((int)Math.round(channel.peakFrequency) == frequency) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * Obtains the channel with one of its operation frequencies exactly
     * matching the prefix of the given string. This prefix is a number
     * with four digits for the exact frequency in megahertz.
     *
     * @param value The full string or a prefix of the full string representing
     *   either all the supported frequencies or exactly one frequency.
     *
     * @return The first matching channel (there should be at most one for
     *   real inputs) or <code>null</code> in case of input format errors or
     *   unmatchable frequencies.
     */
    public static WirelessChannel fromLancomFrequencies(String value) {
        WirelessChannel result = null;

        StringBuilder stb = new StringBuilder(4);
        for(int idx=0; idx<value.length(); idx++) {
            if(!Character.isDigit(value.charAt(idx))) {
                break;
            }
            stb.append(value.charAt(idx));
        }
        // Same four-digit prefix rule as fromPeakFrequency, so only the first frequency in a list
        // counts, e.g. "2450 2474" gives CHANNEL_5.
        if(stb.length() == 4) {
            // there was a match
            int frequency = Integer.parseInt(stb.toString());
            // This table repeats the peak frequencies of the constants; changing a frequency there
            // means changing it here too.
            switch(frequency) {
            case 2404: result = CHANNEL_0; break;
            case 2410: result = CHANNEL_1; break;
            case 2422: result = CHANNEL_2; break;
            case 2425: result = CHANNEL_3; break;
            case 2442: result = CHANNEL_4; break;
            case 2450: result = CHANNEL_5; break;
            case 2462: result = CHANNEL_6; break;
            case 2470: result = CHANNEL_7; break;
            case 2474: result = CHANNEL_8; break;
            case 2477: result = CHANNEL_9; break;
            case 2480: result = CHANNEL_10; break;
            default: result = null; break;
            }
        }

        return result;
    }

    public static Set<WirelessChannel> valueSet() {
    	// Callers get a read-only view and cannot change the shared set.
    	return Collections.unmodifiableSet(CHANNELS_SET);
    }

    @Override
    public String toString() {
    	// Prints only the id, which fromString parses back to the same constant.
    	return Integer.toString(getChannelId());
    }

    private final int logicalChannel;
    private final int physicalChannel;
    private final double peakFrequency;
    private final boolean recommended;
}
