/*
 * Callback for code that reacts when the internal roaming table changes.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.roaming.InternalRoamingTable;

public interface RoamingTableListener {
    public void roamingTableChanged(InternalRoamingTable roamingTable);
}
