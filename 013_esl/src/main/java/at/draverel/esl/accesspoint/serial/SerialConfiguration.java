/*
 * Immutable value describing a WiSpy sweep: whether it is enabled, the frequency range, the sweep
 * count and the filter bandwidth. Its equals decides whether SerialConfigurationManager restarts
 * the serial handler.
 */
package at.draverel.esl.accesspoint.serial;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Instance that carries the information needed to run the
 * WiSpy spectrum analyzer.
 */
public class SerialConfiguration
{
    private final boolean wiSpyEnabled;
    private final long startFrequency;
    private final long endFrequency;
    private final int numberOfSweeps;
    private final ChannelFilterBandwidth filterBandwidth;

    public SerialConfiguration(boolean wiSpyEnabled, long startFrequency, long endFrequency, int numberOfSweeps, ChannelFilterBandwidth filterBandwidth)
    {
        this.endFrequency = endFrequency;
        this.wiSpyEnabled = wiSpyEnabled;
        this.startFrequency = startFrequency;
        this.numberOfSweeps = numberOfSweeps;
        this.filterBandwidth = filterBandwidth;
    }

    /**
     * The default is disabled, with zero range and sweeps and no bandwidth, so the manager starts
     * the standard handler.
     */
    public SerialConfiguration()
    {
        this(false, 0, 0, 0, null);
    }

    public boolean isWiSpyEnabled()
    {
        return wiSpyEnabled;
    }

    public long getStartFrequency()
    {
        return startFrequency;
    }

    public long getEndFrequency()
    {
        return endFrequency;
    }

    public int getNumberOfSweeps()
    {
        return numberOfSweeps;
    }

    public ChannelFilterBandwidth getFilterBandwidth()
    {
        return filterBandwidth;
    }

    /**
     * Two configurations are equal only if they have exactly the same class and all five fields
     * match; two null bandwidths count as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (obj.getClass() != this.getClass())
        {
            return false;
        }

        SerialConfiguration other = (SerialConfiguration) obj;

        // EqualsBuilder compares the long and int fields by value and compares the bandwidth with
        // equals, null-safe.
        return new EqualsBuilder()
                .append(wiSpyEnabled, other.wiSpyEnabled)
                .append(startFrequency, other.startFrequency)
                .append(endFrequency, other.endFrequency)
                .append(numberOfSweeps, other.numberOfSweeps)
                .append(filterBandwidth, other.filterBandwidth)
                .isEquals();
    }
}
