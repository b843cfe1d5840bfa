package at.draverel.esl.accesspoint.mode;

/**
 * Access point mode: thick or thin operation, the transport used in thin mode
 * (UDP or TCP) and whether the mode applies on the server or on the access point.
 */
public class AccessPointMode
{
    private AccessPointOperationMode operationMode;
    /**
     * Stored as given, also when the operation mode is THICK, and may be null.
     */
    private AccessPointThinMode thinMode;
    private Location location;

    /**
     * Constructor for thinModeEnabled and thinMode; the location stays unset.
     *
     * @param thinModeEnabled    If true, thin mode should be used.
     * @param thinMode           UDP or TCP stream.
     */
    private AccessPointMode(boolean thinModeEnabled, AccessPointThinMode thinMode)
    {
        // Maps the flag to THIN or THICK; location stays null here, so isOnServer returns false
        // for objects built this way.
        this.operationMode = thinModeEnabled ? AccessPointOperationMode.THIN : AccessPointOperationMode.THICK;
        this.thinMode = thinMode;
    }

    /**
     * Constructor for operation mode, thin mode and location.
     *
     * @param operationMode      Thick or thin mode.
     * @param thinMode           UDP or TCP stream.
     * @param location           Location of access point mode.
     */
    private AccessPointMode(AccessPointOperationMode operationMode,
                            AccessPointThinMode thinMode, Location location)
    {
        this.operationMode = operationMode;
        this.thinMode = thinMode;
        this.location = location;
    }

    /**
     * Returns operation mode - thick or thin mode.
     */
    public AccessPointOperationMode getOperationMode()
    {
        return this.operationMode;
    }

    /**
     * Returns TCP or UDP stream.
     */
    public AccessPointThinMode getThinMode()
    {
        return this.thinMode;
    }

    /**
     * Returns true if thin mode AP is enabled.
     */
    public boolean thinApEnabled()
    {
        return this.operationMode == AccessPointOperationMode.THIN;
    }

    /**
     * Returns true if mode is on the server.
     */
    public boolean isOnServer()
    {
        // False for ACCESS_POINT and also when the location is unset.
        return this.location == Location.SERVER;
    }

    /**
     * Creates an access point mode object located on the access point.
     *
     * @param thinModeEnabled    If true, thin mode should be used.
     * @param thinMode           UDP or TCP stream.
     */
    public static AccessPointMode createOnAccessPoint(boolean thinModeEnabled, AccessPointThinMode thinMode)
    {
        return AccessPointMode.create(thinModeEnabled, thinMode, Location.ACCESS_POINT);
    }

    /**
     * Creates an access point mode object located on the server.
     *
     * @param thinModeEnabled    If true, thin mode should be used.
     * @param thinMode           UDP or TCP stream.
     */
    public static AccessPointMode createOnServer(boolean thinModeEnabled, AccessPointThinMode thinMode)
    {
        return AccessPointMode.create(thinModeEnabled, thinMode, Location.SERVER);
    }

    /**
     * Constructs an access point mode object.
     *
     * @param thinModeEnabled    If true, thin mode should be used.
     * @param thinMode           UDP or TCP stream.
     * @param location           Location of access point mode.
     */
    private static AccessPointMode create(boolean thinModeEnabled,
                                          AccessPointThinMode thinMode,
                                          Location location)
    {
        // Same flag-to-mode mapping as the two-argument constructor; both public factories pass a
        // non-null location, so instances they build always have one.
        return new AccessPointMode(thinModeEnabled ? AccessPointOperationMode.THIN : AccessPointOperationMode.THICK,
                                   thinMode, location);
    }
}
