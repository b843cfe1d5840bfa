package at.draverel.esl.roaming;

import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.server.AccessPointListener;
import at.draverel.esl.server.LabelRegisterListener;
import at.draverel.esl.wireless.RoamingTable;

/**
 * Receives wakeup, label registration and access point events, and builds from them the roaming
 * table each access point gets sent. RoamingTableType picks the implementation.
 */
public interface RoamingTableBuilder extends WakeupListener, LabelRegisterListener, AccessPointListener {

    /**
     * Whether the roaming entries has been changed or not.
     */
    public boolean isModified();

    /**
     * Resets the modification flag of the roaming table.
     */
    public void resetModified();

    /**
     * Updates the channel table of the roaming table based on the given
     * service status.
     *
     * @param serviceStatus The status with which the channel table gets updated
     */
    public void updateChannelTable(AccessPointServiceStatus serviceStatus);

    /**
     * Returns the current roaming table.
     *
     * @param accessPointId The id of the access point requesting the roaming table
     *        that will be send out.
     * @return The roaming table that will get send out.
     */
    public RoamingTable getRoamingTable(int accessPointId);

    /**
     * Returns the current thin roaming table.
     *
     * @param accessPointId The id of the access point requesting the roaming table
     *        that will be send out.
     * @return The roaming table that will get send out.
     */
    public ThinInternalRoamingTable getThinInternalRoamingTable(int accessPointId);

    /**
     * Whether the requested feature for thin roaming table is available
     */
    public boolean isThinRoamingTableSupported();

    /**
     * Returns the access point to which the label with the given address is assigned.
     *
     * @param labelId The id of the label who's assigned access point will
     *        be returned.
     * @return The id of the access point to which the label is assigned to,
     *         0 if the label isn't assigned to any.
     */
    public int getAssignedAccessPoint(LabelId labelId);

    /**
     * Prints the current state of the roaming table to the log.
     */
    public void printRoamingTable();

}
