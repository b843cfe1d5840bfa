/*
 * Maps each channel filter bandwidth to a mantissa code and an exponent code, each from 0 to 3,
 * with all sixteen combinations used exactly once.
 */
package at.draverel.esl.accesspoint.serial;

/**
 * Channel filter bandwidths with their mantissa and exponent.
 */
public enum ChannelFilterBandwidth
{
    /**
     * Raising the exponent by one about halves the bandwidth for the same mantissa: mantissa 0
     * gives 812, 406, 203, 102 and mantissa 2 gives 541, 270, 135, 68. Within one exponent, a
     * higher mantissa gives a smaller bandwidth.
     */
    BANDWIDTH_812(812, (byte) 0, (byte) 0),
    BANDWIDTH_650(650, (byte) 1, (byte) 0),
    BANDWIDTH_541(541, (byte) 2, (byte) 0),
    BANDWIDTH_464(464, (byte) 3, (byte) 0),
    BANDWIDTH_406(406, (byte) 0, (byte) 1),
    BANDWIDTH_325(325, (byte) 1, (byte) 1),
    BANDWIDTH_270(270, (byte) 2, (byte) 1),
    BANDWIDTH_232(232, (byte) 3, (byte) 1),
    BANDWIDTH_203(203, (byte) 0, (byte) 2),
    BANDWIDTH_162(162, (byte) 1, (byte) 2),
    BANDWIDTH_135(135, (byte) 2, (byte) 2),
    BANDWIDTH_116(116, (byte) 3, (byte) 2),
    BANDWIDTH_102(102, (byte) 0, (byte) 3),
    BANDWIDTH_81(81, (byte) 1, (byte) 3),
    BANDWIDTH_68(68, (byte) 2, (byte) 3),
    BANDWIDTH_58(58, (byte) 3, (byte) 3);

    private final int bandwidth;
    private final byte mantissa;
    private final byte exponent;

    private ChannelFilterBandwidth(int bandwidth, byte mantissa, byte exponent)
    {
        this.bandwidth = bandwidth;
        this.mantissa = mantissa;
        this.exponent = exponent;
    }

    public int getBandwidth()
    {
        return bandwidth;
    }

    public byte getMantissa()
    {
        return mantissa;
    }

    public byte getExponent()
    {
        return exponent;
    }
}
