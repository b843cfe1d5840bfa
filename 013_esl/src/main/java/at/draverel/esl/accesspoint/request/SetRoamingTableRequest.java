package at.draverel.esl.accesspoint.request;

import at.draverel.esl.roaming.InternalRoamingTable;

/** Request to set the roaming table in the access point.
 */
public class SetRoamingTableRequest implements WebserviceExecutionRequest
{
    private final InternalRoamingTable roamingTable;

    public SetRoamingTableRequest(InternalRoamingTable roamingTable)
    {
        this.roamingTable = roamingTable;
    }

    public InternalRoamingTable getRoamingTable()
    {
        // Returns the same table instance passed to the constructor; no copy is made.
        return roamingTable;
    }
}
