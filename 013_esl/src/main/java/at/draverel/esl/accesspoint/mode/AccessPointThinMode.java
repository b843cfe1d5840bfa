package at.draverel.esl.accesspoint.mode;

/**
 * TCP or UDP stream for a thin access point.
 */
public enum AccessPointThinMode
{
    /**
     * Transmission control protocol
     */
    TCP,

    /**
     * User datagram protocol
     */
    UDP,
}
