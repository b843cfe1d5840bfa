package at.draverel.esl.accesspoint.mode;

/**
 * Location for an access point mode - either on server or on access point.
 */
public enum Location
{
    /**
     * Mode applies on the server.
     */
    SERVER,

    /**
     * Mode applies on the access point.
     */
    ACCESS_POINT,
}
