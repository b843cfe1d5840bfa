/*
 * Defines the access point's label status store, which receives wakeups, label events and
 * roaming-table changes through its inherited listener interfaces. It also offers age-based
 * pruning, the accept-all flag, and join, event and wakeup queries returned as collections or XML
 * documents.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.LabelEventListener;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.wireless.Address;

import java.util.Collection;

import org.joda.time.DateTime;
import org.w3c.dom.Document;

public interface AccessPointWakeupStatisticsListenerIF extends WakeupListener, LabelEventListener, RoamingTableListener {
    void removeOldEntries(long timeDifferenceInMillis);

    boolean isAcceptAllLabels();

    Collection<JoinRequest> getAllJoinRequests();

    Document getAllJoinRequestsDocument();

    /**
     * In the implementation shown, a null status or 0 seconds turns off the matching filter.
     */
    Document getJoinRequestsWithJoinStatusDocument(JoinStatus filterJoinStatus, int withinSeconds);

    Document getLabelEventsDocument();

    Document getAssignedLabelsDocument();

    Document getLabelsWithConnectionStatusDocument(ConnectionStatus connectionStatus);

    Document getLabelsWithConnectionStatusDocument(ConnectionStatus filterConnectionStatus, boolean removeNewFields);

    Document getLabelsLastSeenWithinSecondsDocument(int lastSeenWithinSeconds);

    Document getLabelDocument(Address labelAddress);

    /**
     * Events at least validTimeInMinutes old at now, counted in whole minutes, are removed.
     */
    void timeoutLabelEvents(DateTime now, int validTimeInMinutes);
}
