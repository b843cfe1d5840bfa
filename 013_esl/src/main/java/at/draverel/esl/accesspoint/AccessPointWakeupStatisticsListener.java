/*
 * Tracks, for each radio label, its latest wakeup statistic, join request and label event, and
 * renders them as XML status documents. The three stores are Trove maps keyed by the label's
 * hardware address, each guarded by its own lock, so a newer message for a label replaces the
 * older one. Roaming-table callbacks supply the assigned labels, the ping interval and an
 * accept-all flag, held in volatile fields. The queries use these to choose which labels to report
 * and the timeout from which connection status is derived. When accept-all is on, wakeups are not
 * stored, and the wakeup documents, label details and filtered join lists come back empty.
 * removeOldEntries and timeoutLabelEvents prune the stores by age.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.xml.JoinRequestXMLSerializer;
import at.draverel.esl.xml.LabelEventXMLSerializer;
import at.draverel.esl.xml.WakeupStatisticXMLSerializer;
import at.draverel.toolkit.InitializationException;

import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AccessPointWakeupStatisticsListener implements AccessPointWakeupStatisticsListenerIF {

    /**
     * Margin added to the ping interval to form the label timeout used for connection status.
     */
    private static final int LABEL_TIMEOUT_OFFSET_IN_MINUTES = 5;

    /**
     * Until the first roaming-table change there are no assigned labels, so the wakeup documents
     * contain only their root element.
     */
    private volatile Set<Address> assignedLabels = Collections.emptySet();
    private volatile int pingIntervalInMinutes = 0;
    private volatile boolean isAcceptAllLabels = false;


    // XML
    protected final WakeupStatisticXMLSerializer xmlWakeupStatistics;
    protected final JoinRequestXMLSerializer xmlJoinRequests;
    protected final LabelEventXMLSerializer xmlLabelEvents;

    // event log entries
    private Lock wakeupLock;
    private Lock joinLock;
    private Lock eventLock;
    private final TLongObjectHashMap<WakeupStatistic> wakeupStatistics;
    private final TLongObjectHashMap<JoinRequest> joinRequests;
    private TLongObjectHashMap<LabelEvent> eventEntries;
    private final Document labelEventsDocument;


    protected AccessPointWakeupStatisticsListener() throws InitializationException {
        wakeupLock = new ReentrantLock();
        joinLock = new ReentrantLock();
        eventLock = new ReentrantLock();
        wakeupStatistics = new TLongObjectHashMap<WakeupStatistic>();
        joinRequests = new TLongObjectHashMap<JoinRequest>();
        eventEntries = new TLongObjectHashMap<LabelEvent>();
        xmlWakeupStatistics = new WakeupStatisticXMLSerializer();
        xmlJoinRequests = new JoinRequestXMLSerializer();
        xmlLabelEvents = new LabelEventXMLSerializer();
        labelEventsDocument = xmlLabelEvents.newDocument();
    }

    @Override
    public void roamingTableChanged(InternalRoamingTable roamingTable) {
        // Overwrites all three settings from the new table. The set is stored as returned, without
        // copying, and queries iterate that same set.
        pingIntervalInMinutes = roamingTable.getPingIntervalInMinutes();
        assignedLabels =  roamingTable.getAssignedLabels();
        isAcceptAllLabels = roamingTable.isAcceptAllLabels();
    }

    @Override
    public boolean isAcceptAllLabels() {
        return isAcceptAllLabels;
    }

    private int getLabelTimeoutInSeconds() {
        // Example: a ping interval of 10 minutes gives (10 + 5) * 60 = 900 seconds; with the
        // default interval of 0 it is 300.
        return (pingIntervalInMinutes + LABEL_TIMEOUT_OFFSET_IN_MINUTES) * 60;
    }

    private Set<Address> getAssignedLabels() {
        return assignedLabels;
    }


    @Override
    public void receivedLabelEvent(LabelEvent labelEvent) {
        eventLock.lock();
        try {
            // One event per hardware address; a new event from the same label replaces the earlier
            // one.
            eventEntries.put(labelEvent.getLabelAddress().getHardwareAddress(), labelEvent);
        } finally {
            eventLock.unlock();
        }
    }

    @Override
    public Document getLabelEventsDocument() {
        // create label-event document
        Document document = xmlLabelEvents.newDocument();
        Element root = document.createElement("events");
        document.appendChild(root);

        // process...
        Element newNode;
        LabelEvent event;
        DateTime now = DateTime.now();

        eventLock.lock();
        try {

            TLongObjectIterator<LabelEvent> iterator = eventEntries.iterator();
            while (iterator.hasNext()) {
                iterator.advance();

                event = iterator.value();
                // labelEventToXML creates the element through the shared labelEventsDocument. The
                // deep import copies it into this call's document, and only the copy is adjusted
                // by updateTime against the single now taken for the whole document.
                newNode = (Element) document.importNode(xmlLabelEvents.labelEventToXML(labelEventsDocument, event), true);
                xmlLabelEvents.updateTime(newNode, event.getReceivedTime(), now);
                root.appendChild(newNode);
            }

        } finally {
            eventLock.unlock();
        }

        return document;
    }

    @Override
    public void timeoutLabelEvents(DateTime now, int validTimeInMinutes) {
        eventLock.lock();
        try {
            TLongObjectIterator<LabelEvent> iterator = eventEntries.iterator();
            while (iterator.hasNext()) {
                iterator.advance();

                LabelEvent event = iterator.value();
                // Age is in whole minutes, truncated: with a limit of 10, an event received 9 min
                // 59 s ago stays and one received exactly 10 min ago is removed through the
                // iterator.
                if (Minutes.minutesBetween(event.getReceivedTime(), now).getMinutes() >= validTimeInMinutes) {
                    iterator.remove();
                }
            }
        } finally {
            eventLock.unlock();
        }
    }

    public Collection<LabelEvent> getLabelEvents() {
        List<LabelEvent> events;
        eventLock.lock();
        try {
            // Values are copied into an array while the lock is held, so the returned fixed-size
            // list does not change as events arrive. Its elements are the same event objects the
            // map holds.
            events = Arrays.asList( eventEntries.values(new LabelEvent[0]));
        }
        finally {
            eventLock.unlock();
        }
        return events;
    }

    @Override
    public void receivedEventConfirm(Address labelAddress) {
        eventLock.lock();
        try {
            LabelEvent event = eventEntries.get(labelAddress.getHardwareAddress());
            if (event != null) {
                // The stored event is confirmed in place; a confirmation for an address without an
                // event is ignored.
                event.confirmEvent();
            }
        } finally {
            eventLock.unlock();
        }
    }

    /**
     * Put received wakeup message
     */
    @Override
    public void receivedWakeup(WakeupStatistic wakeupStatistic) {
        if (isAcceptAllLabels()) {
            // ignore all labels
            return;
        }

        Address labelAddress = wakeupStatistic.getLabelAddress();
        // Resolves to the WakeupStatistic overload of put, replacing any earlier statistic for
        // this label.
        put(labelAddress, wakeupStatistic);
    }

    /**
     * Null when the label has no stored statistic, either because it never woke up here or because
     * its entry was pruned.
     */
    protected WakeupStatistic getWakeupEntry(Address labelAddress) {
        WakeupStatistic entry = null;
        try {
            wakeupLock.lock();
            entry = wakeupStatistics.get(labelAddress.getHardwareAddress());
        } finally {
            wakeupLock.unlock();
        }

        return entry;
    }

    protected void put(Address labelAddress, WakeupStatistic entry) {
        try {
            wakeupLock.lock();
            wakeupStatistics.put(labelAddress.getHardwareAddress(), entry);
        } finally {
            wakeupLock.unlock();
        }
    }

    /**
     * Looks up each label separately, taking the lock once per lookup. Labels without a statistic
     * are skipped, a null filter keeps every found entry whatever its status, and the result
     * follows the iteration order of labels.
     */
    protected LinkedList<WakeupStatistic> getWakeupStatistics(Collection<Address> labels, int labelTimeoutInSeconds, ConnectionStatus filterConnectionStatus) {
        // process
        DateTime now = DateTime.now();
        LinkedList<WakeupStatistic> filteredStatistics = new LinkedList<WakeupStatistic>();
        for (Address labelAddress : labels) {

            WakeupStatistic entry = getWakeupEntry(labelAddress);
            if (entry != null) {
                // check connectionStatus
                DateTime lastPingReplyTime = entry.getLastPingReplyTime();
                ConnectionStatus connectionStatus = ConnectionStatus.getStatus(now, lastPingReplyTime, labelTimeoutInSeconds);

                if (filterConnectionStatus == null || filterConnectionStatus == connectionStatus) {
                    filteredStatistics.add(entry);
                }
            }
        }
        return filteredStatistics;
    }

    /**
     * Unlike getWakeupStatistics, this returns only a root element while accept-all is on.
     */
    protected Document getWakeupStatisticsDocument(Collection<Address> labels, int labelTimeoutInSeconds, ConnectionStatus filterConnectionStatus, boolean removeNewFields) {
        // create wakeup-statistics document
        Document document = xmlWakeupStatistics.newDocument();
        Element root = document.createElement("wakeup-statistics");
        document.appendChild(root);

        if (!isAcceptAllLabels()) {
            // process
            DateTime now = DateTime.now();
            Element newNode;
            for (WakeupStatistic entry : getWakeupStatistics(labels, labelTimeoutInSeconds, filterConnectionStatus)) {

                newNode = wakeupStatisticToXML(document, entry);

                // check connectionStatus
                ConnectionStatus connectionStatus = ConnectionStatus.getStatus(now, entry.getLastPingReplyTime(), labelTimeoutInSeconds);

                // correct/remove fields
                xmlWakeupStatistics.updateTime(newNode, entry.getLastPingReplyTime(), now);
                xmlWakeupStatistics.updateConnectionStatus(newNode, connectionStatus);

                if (removeNewFields) {
                    xmlWakeupStatistics.removeNewFields(newNode);
                }

                // append node to document root
                root.appendChild(newNode);
            }
        }

        return document;
    }

    @Override
    public Document getAssignedLabelsDocument() {
        // All assigned labels, with no status filter and removeNewFields set.
        return getLabelsWithConnectionStatusDocument(null, true);
    }

    @Override
    public Document getLabelsWithConnectionStatusDocument(ConnectionStatus connectionStatus) {
        return getLabelsWithConnectionStatusDocument(connectionStatus, false);
    }

    @Override
    public Document getLabelsWithConnectionStatusDocument(ConnectionStatus filterConnectionStatus, boolean removeNewFields) {
        return getWakeupStatisticsDocument(getAssignedLabels(), getLabelTimeoutInSeconds(), filterConnectionStatus, removeNewFields);
    }

    public LinkedList<WakeupStatistic> getLabelsLastSeenWithinSeconds(int lastSeenWithinSeconds) {
        // A positive value replaces the label timeout and keeps only labels whose status is ONLINE
        // under that many seconds. Zero or a negative value returns every assigned label that has
        // a statistic, unfiltered, judged by the roaming-table timeout.
        if (lastSeenWithinSeconds > 0) {
            return getWakeupStatistics(getAssignedLabels(), lastSeenWithinSeconds, ConnectionStatus.ONLINE);
        } else {
            return getWakeupStatistics(getAssignedLabels(), getLabelTimeoutInSeconds(), null);
        }

    }


    @Override
    public Document getLabelsLastSeenWithinSecondsDocument(int lastSeenWithinSeconds) {
        // Same rule as getLabelsLastSeenWithinSeconds, rendered as a document without removing new
        // fields.
        if (lastSeenWithinSeconds > 0) {
            return getWakeupStatisticsDocument(getAssignedLabels(), lastSeenWithinSeconds, ConnectionStatus.ONLINE, false);
        } else {
            return getWakeupStatisticsDocument(getAssignedLabels(), getLabelTimeoutInSeconds(), null, false);
        }
    }

    // get element for access label at specified access point
    private Element wakeupStatisticToXML(Document document, WakeupStatistic ws) {
        Element element = document.createElement("wakeup-statistic");
        element.setAttribute("address", ws.getLabelAddress().toString());
        element.setAttribute("access-point", Integer.toString(ws.getAccessPointId()));
        element.setAttribute("count", Long.toString(ws.getWakeupCount()));
        // With a zero count only address, access point and count are written, and none of the
        // other getters is called.
        if (ws.getWakeupCount() > 0) {
            // 0 means, the label never has entered radio range
            // time
            element.setAttribute("time", xmlJoinRequests.formatTime(ws.getLastPingReplyTime()));
            element.setAttribute("firmware", ws.getFirmwareVersion().toString());
            element.setAttribute("sync-quality", Integer.toString(ws.getSyncQuality().getSyncQualityValue()));
            element.setAttribute("power-status", ws.getPowerStatus().toString());
            element.setAttribute("key-unset", Boolean.toString(ws.isKeyUnset()));
            element.setAttribute("keys-not-programmed", Boolean.toString(ws.areKeysNotProgrammed()));
            element.setAttribute("page", ws.getCurrentPage().getPageString());
            element.setAttribute("error-code", Integer.toString(ws.getLabelErrors().getErrorCode()));
            // add signal quality
            element.setAttribute("rssi", Integer.toString(ws.getLastRssi().intValue()));
            element.setAttribute("lqi", Integer.toString(ws.getLastLqi().intValue()));
            element.setAttribute("sync", ws.getSyncQuality().getSyncQualityLevel().toString());
        }

        return element;
    }

    @Override
    public void receivedJoinRequest(JoinRequest joinRequest) {
        // store join request
        Address labelAddress = joinRequest.getLabelAddress();
        // Resolves to the JoinRequest overload. Unlike wakeups, join requests are stored even
        // while accept-all is on.
        put(labelAddress, joinRequest);
    }

    protected JoinRequest getJoinRequest(Address labelAddress) {
        JoinRequest join = null;
        try {
            joinLock.lock();
            join = joinRequests.get(labelAddress.getHardwareAddress());
        } finally {
            joinLock.unlock();
        }

        return join;
    }

    protected void put(Address labelAddress, JoinRequest joinRequest) {
        try {
            joinLock.lock();
            joinRequests.put(labelAddress.getHardwareAddress(), joinRequest);
        } finally {
            joinLock.unlock();
        }
    }

    @Override
    public Collection<JoinRequest> getAllJoinRequests() {
        ArrayList<JoinRequest> joinRequestList;

        try {
            joinLock.lock();
            // Copied under the lock, so callers can iterate the list while new join requests
            // arrive.
            joinRequestList = new ArrayList<JoinRequest>(joinRequests.valueCollection());
        } finally {
            joinLock.unlock();
        }

        return joinRequestList;
    }

    public LinkedList<JoinRequest> getJoinRequestsWithJoinStatus(JoinStatus filterJoinStatus, int withinSeconds) {
        LinkedList<JoinRequest> requests = new LinkedList<JoinRequest>();
        if (!isAcceptAllLabels()) {

            DateTime joinTime;
            DateTime filterStartTime = null;

            JoinStatus joinStatus;

            // check filter seconds
            DateTime now = DateTime.now();
            // Zero disables the time filter; any other value sets the start as now minus that many
            // seconds.
            if (withinSeconds != 0) {
                filterStartTime = now.minusSeconds(withinSeconds);
            }

            // process
            Collection<JoinRequest> allJoins = getAllJoinRequests();
            for (JoinRequest entry : allJoins) {
                joinStatus = entry.getJoinStatus();
                joinTime = entry.getTime();

                // check join status is within filter 
                if (filterJoinStatus != null && filterJoinStatus != joinStatus) {
                    continue;
                }

                // check time is within filter 
                if (filterStartTime != null && !joinTime.isAfter(filterStartTime)) {
                    continue;
                }

                requests.add(entry);
            }

        }


        return requests;
    }

    @Override
    public Document getAllJoinRequestsDocument() {
        // A null status and 0 seconds give every stored join request, unless accept-all is on.
        return getJoinRequestsWithJoinStatusDocument(null, 0);
    }

    @Override
    public Document getJoinRequestsWithJoinStatusDocument(JoinStatus filterJoinStatus, int withinSeconds) {
        // create join request document
        Document document = xmlJoinRequests.newDocument();
        Element root = document.createElement("join-requests");

        document.appendChild(root);

        // process
        Element element;
        DateTime now = DateTime.now();
        for (JoinRequest r : getJoinRequestsWithJoinStatus(filterJoinStatus, withinSeconds)) {
            element = joinRequestToXML(document, r);
            // Each element's time is adjusted against one now taken for the whole document.
            xmlJoinRequests.updateTime(element, r.getTime(), now);
            root.appendChild(element);
        }


        return document;
    }

    // get element for join request of label at specified access point
    private Element joinRequestToXML(Document document, JoinRequest joinRequest) {
        Element element = document.createElement("join-request");
        element.setAttribute("address", joinRequest.getLabelAddress().toString());
        element.setAttribute("access-point", Integer.toString(joinRequest.getAccessPointId()));
        element.setAttribute("time", xmlJoinRequests.formatTime(joinRequest.getTime()));
        element.setAttribute("status", joinRequest.getJoinStatus().toString());
        return element;
    }

    @Override
    public Document getLabelDocument(Address labelAddress) {

        // create label-details document
        Document document = xmlWakeupStatistics.newDocument();
        Element root = document.createElement("label-details");

        document.appendChild(root);

        // While accept-all is on, the result is an empty label-details root.
        if (!isAcceptAllLabels()) {

            DateTime lastPingReplyTime;
            DateTime joinTime;
            ConnectionStatus connectionStatus;
            Element newNode;


            DateTime now = DateTime.now();

            // process wakeup-statistic
            WakeupStatistic wakeupEntry = getWakeupEntry(labelAddress);

            if (wakeupEntry != null) {
                lastPingReplyTime = wakeupEntry.getLastPingReplyTime();
                // Uses the roaming-table label timeout, so a label's status here matches
                // getAssignedLabelsDocument rather than a seconds-based query.
                connectionStatus = ConnectionStatus.getStatus(now, lastPingReplyTime, getLabelTimeoutInSeconds());

                // create new wakeup-statistic entry
                newNode = wakeupStatisticToXML(document, wakeupEntry);

                // correct fields
                xmlWakeupStatistics.updateTime(newNode, lastPingReplyTime, now);
                xmlWakeupStatistics.updateConnectionStatus(newNode, connectionStatus);

                // append node to document root
                root.appendChild(newNode);
            }

            // process join requests
            JoinRequest joinRequest = getJoinRequest(labelAddress);

            if (joinRequest != null) {
                joinTime = joinRequest.getTime();

                // create new join request entry
                newNode = joinRequestToXML(document, joinRequest);

                // correct fields
                xmlJoinRequests.updateTime(newNode, joinTime, now);

                // append node to document root
                root.appendChild(newNode);
            }
        }

        return document;
    }


    @Override
    public void removeOldEntries(long timeDifferenceInMillis) {
        // One millisecond cutoff serves both passes: an entry whose age is at least the difference
        // is removed, so with 3600000 a request exactly one hour old goes. The two locks are taken
        // one after the other and never held together, and label events are left to
        // timeoutLabelEvents.
        long now = DateTime.now().getMillis();

        // join requests
        try {
            joinLock.lock();
            TLongObjectIterator<JoinRequest> iterator = joinRequests.iterator();
            while (iterator.hasNext()) {
                iterator.advance();

                JoinRequest join = iterator.value();
                if ((now - join.getTime().getMillis()) >= timeDifferenceInMillis) {
                    iterator.remove();
                }
            }
        } finally {
            joinLock.unlock();
        }

        // wake ups
        try {
            wakeupLock.lock();
            TLongObjectIterator<WakeupStatistic> iterator = wakeupStatistics.iterator();
            while (iterator.hasNext()) {
                iterator.advance();

                WakeupStatistic entry = iterator.value();
                if ((now - entry.getLastPingReplyTime().getMillis()) >= timeDifferenceInMillis) {
                    iterator.remove();
                }
            }
        } finally {
            wakeupLock.unlock();
        }

    }

}
