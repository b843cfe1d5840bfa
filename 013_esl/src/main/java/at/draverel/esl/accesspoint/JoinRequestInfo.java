/*
 * Tracks one label's join request at an access point, pairing a JoinRequest with an accept
 * decision and a retry budget. Each change of state replaces the JoinRequest with a new one that
 * keeps the label address and access point id but takes the caller's time and a new status. A new
 * instance, or a discovered call, starts DISCOVERED with no decision and no retries. join and
 * rejoin set the decision and budget, decrementRetriesLeft spends it, and commit or fail records
 * the outcome.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.log.ESLLogger;

import org.joda.time.DateTime;

public class JoinRequestInfo {

    static ESLLogger logger = ESLLogger.getLogger(JoinRequestInfo.class);

    private JoinRequest joinRequest;
    private int joinRetriesLeft;
    /**
     * Null means no decision yet; join and rejoin set it to true or false, and discovered sets it
     * back to null.
     */
    private Boolean accept;

    public JoinRequestInfo(Address labelAddress, int accessPointId, DateTime now) {
        this.joinRequest = new JoinRequest(labelAddress, accessPointId, now, JoinStatus.DISCOVERED);
        this.joinRetriesLeft = 0;
        this.accept = null;
    }

    public void discovered(DateTime now) {
        reset(null, 0, JoinStatus.DISCOVERED, now);
    }

    public void join(boolean accept, int joinRetries, DateTime now) {
        reset(accept, joinRetries, JoinStatus.DISCOVERED, now);
    }

    public void rejoin(boolean accept, int joinRetries, DateTime now) {
        reset(accept, joinRetries, JoinStatus.REJOINED, now);
    }

    public int getRetriesLeft() {
        return joinRetriesLeft;
    }

    public boolean hasRetriesLeft() {
        return joinRetriesLeft > 0;
    }

    public DateTime getCommitTime() {
        return joinRequest.getTime();
    }

    public void decrementRetriesLeft() {
        // Clamped at zero, so extra calls leave a budget of 0 rather than going negative, e.g. 1
        // becomes 0 and then stays 0.
        joinRetriesLeft = Math.max(0, joinRetriesLeft - 1);
    }

    public boolean isUnprocessed() {
        return accept == null;
    }

    public boolean isJoinAccept() {
        // Unboxes the decision, so it relies on join or rejoin having set it; isUnprocessed
        // reports whether one exists.
        return accept;
    }

    public void commit(DateTime now) {
        // Like isJoinAccept, this reads the decision set by join or rejoin and turns true into
        // ACCEPTED and false into REJECTED.
        JoinStatus joinStatus = accept ? JoinStatus.ACCEPTED : JoinStatus.REJECTED;
        joinRequest = new JoinRequest(joinRequest.getLabelAddress(), joinRequest.getAccessPointId(), now, joinStatus);
    }

    public void fail(DateTime now) {
        joinRequest = new JoinRequest(joinRequest.getLabelAddress(), joinRequest.getAccessPointId(), now, JoinStatus.FAILED);
    }

    public DateTime getTime() {
        return joinRequest.getTime();
    }

    /**
     * Shared by discovered, join and rejoin so that status, time, decision and retry budget always
     * change together.
     */
    private void reset(Boolean accept, int joinRetries, JoinStatus joinStatus, DateTime now) {
    	joinRequest = new JoinRequest(joinRequest.getLabelAddress(), joinRequest.getAccessPointId(), now, joinStatus);
        this.accept = accept;
        this.joinRetriesLeft = joinRetries;
    }

    public boolean isAccepted() {
        return joinRequest.isAccepted();
    }

    public boolean isUncommited() {
        return joinRequest.isUncommitted();
    }

    public JoinRequest getJoinRequest() {
        return joinRequest;
    }
}
