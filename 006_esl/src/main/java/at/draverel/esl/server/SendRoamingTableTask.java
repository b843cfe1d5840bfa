/*
 * Sends roaming tables to access points in rounds made of three hooks. runBefore raises the send
 * flag when the builder reports a modification and prints the table. runForAccessPoint then sends
 * either the thin internal table or the full table to each access point while the flag is set.
 * runAfterwards clears both the builder's modified mark and the flag. The code needs the hooks to
 * run in that order for the flag to cover the whole round.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceManager;
import at.draverel.esl.roaming.RoamingTableBuilder;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

public class SendRoamingTableTask extends ESLAccessPointProcessingTask {

    static ESLLogger logger = ESLLogger.getLogger( SendRoamingTableTask.class );

    private final RoamingTableBuilder roamingTableBuilder;
    /**
     * Starts true, so the first round sends to every access point even when the builder reports no
     * modification.
     */
    private boolean sendRoamingTable = true;


    public SendRoamingTableTask(AccessPointServiceManager accessPointServiceManager,
                                RoamingTableBuilder roamingTableBuilder) {

        super( "Send Roaming Table", accessPointServiceManager );
        this.roamingTableBuilder = roamingTableBuilder;
    }


    @Override
    public void runBefore() {
        if ( roamingTableBuilder.isModified() ) {
            roamingTableBuilder.printRoamingTable();
            sendRoamingTable = true;
        }
    }

    @Override
    public void runForAccessPoint( AccessPointService accessPointService )
            throws WebserviceException, SerializeException {

        if ( sendRoamingTable ) {

            // The thin table is used only when the builder supports it and this access point's
            // protocol handles it; otherwise the full table is built and sent.
            final boolean useThinRoamingTable = roamingTableBuilder.isThinRoamingTableSupported()
                    && accessPointService.getProtocol().thinRoamingTableHandling();

            if ( useThinRoamingTable ) {
                logger.info( "Sending roaming table to access point %d", accessPointService.getAccessPointId() );
                accessPointService.sendInternalRoamingTable(
                        roamingTableBuilder.getThinInternalRoamingTable( accessPointService.getAccessPointId() ) );
            } else {
                RoamingTable roamingTable = roamingTableBuilder.getRoamingTable( accessPointService.getAccessPointId() );
                logger.info( "Sending roaming table with %d entries to access point %d",
                        roamingTable.getSize(), accessPointService.getAccessPointId() );
                accessPointService.sendRoamingTable( roamingTable );
            }
        }
    }

    @Override
    public void runAfterwards() {
        if ( sendRoamingTable ) {
            // With both cleared, the next round sends nothing until the builder reports a
            // modification again.
            roamingTableBuilder.resetModified();
            sendRoamingTable = false;
        }
    }
}
