/*
 * Keeps one holder per access point id with an availability flag, so at most one caller can borrow
 * an access point at a time. It has no locking of its own; the container calls it while holding
 * its lock. Removing a borrowed access point is deferred: the holder is flagged and dropped when
 * giveBack returns it.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.toolkit.borrow.BorrowResult;
import at.draverel.toolkit.borrow.BorrowStatus;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class APCTcpMultiplexor {

    private static ESLLogger logger = ESLLogger.getLogger(APCTcpMultiplexor.class);

    /**
     * available is false while the access point is borrowed; scheduledForRemoval is set only when
     * remove meets a borrowed holder.
     */
    class Holder{
        TCPAccessPoint accessPoint;
        boolean available;
        boolean scheduledForRemoval;

        public Holder(TCPAccessPoint accessPoint){
            this.accessPoint = accessPoint;
            available = true;
            scheduledForRemoval = false;
        }

    }

    enum RemovalResolution{SCHEDULED, REMOVED};

    private final HashMap<Integer, Holder> accessPoints;

    public APCTcpMultiplexor(){
        this.accessPoints = new HashMap<>();
    }

    /**
     * Returns true only when a different, non-running access point with the same id is replaced. A
     * new id returns false, and so does a clash with the same instance or with a running one,
     * which leaves the existing holder untouched.
     */
    public boolean add(TCPAccessPoint accessPoint){
        boolean oldRemoved = false;
        if (!accessPoints.containsKey(accessPoint.getConfiguration().getAccessPointId())){
            accessPoints.put(accessPoint.getConfiguration().getAccessPointId(), new Holder(accessPoint));
        } else {
            Holder existingAp = accessPoints.get(accessPoint.getConfiguration().getAccessPointId());
            if (existingAp.accessPoint != accessPoint && !existingAp.accessPoint.isRunning()){
                // The new holder starts available and unscheduled, so the borrow state of the old
                // access point is dropped with it.
                accessPoints.remove(accessPoint.getConfiguration().getAccessPointId());
                accessPoints.put(accessPoint.getConfiguration().getAccessPointId(),
                        new Holder(accessPoint));
                logger.debug("Removing old TCP access point with ID = %d!",
                        accessPoint.getConfiguration().getAccessPointId());
                oldRemoved = true;
            } else {
                logger.debug("Could not add TCP access point with ID = %d!",
                        accessPoint.getConfiguration().getAccessPointId());
            }
        }
        return oldRemoved;
    }

    List<Integer> createDiff(TreeSet<Integer> configuredIds){
        LinkedList<Integer> results = new LinkedList<>();
        for (Integer apId : accessPoints.keySet()){
            if (!configuredIds.contains(apId)){
                results.add(apId);
            }
        }
        return results;
    }

    /**
     * An id with no holder still yields SCHEDULED, not REMOVED.
     */
    RemovalResolution remove(Integer apId){
        RemovalResolution resolution = RemovalResolution.SCHEDULED;
        Holder holder = accessPoints.get(apId);
        if (holder != null){
            if (holder.available){
                resolution = RemovalResolution.REMOVED;
                logger.debug("AccessPoint %d, was removed!", apId);
                accessPoints.remove(apId);
            } else {
                holder.scheduledForRemoval = true;
                logger.debug("AccessPoint %d, was scheduled for removal!", apId);
            }
        } else {
            logger.debug("Holder was null when removing!");
        }
        return resolution;
    }

    /**
     * SUCCESS hands out the access point and marks it unavailable; BORROWED carries no access
     * point. An unknown id gets a default BorrowResult, which the slot handler answers as not
     * registered.
     */
    public BorrowResult<TCPAccessPoint> borrow(int apId){
        BorrowResult<TCPAccessPoint> result = null;
        Holder holder = accessPoints.get(apId);
        if (holder != null) {
            if (holder.available) {
                holder.available = false;
                result = new BorrowResult<>(BorrowStatus.SUCCESS, holder.accessPoint);
            } else {
                result = new BorrowResult<>(BorrowStatus.BORROWED, null);
            }
        }else {
            result = new BorrowResult<>();
        }
        return result;
    }

    public void giveBack(TCPAccessPoint accessPoint){
        // The holder is found by the access point's configured id. Availability is restored first,
        // and a holder flagged for removal is then dropped entirely.
        Holder holder = accessPoints.get(accessPoint.getConfiguration().getAccessPointId());
        if (holder != null) {
            if (!holder.available) {
                holder.available = true;
            }
            if (holder.scheduledForRemoval) {
                // was scheduled for removal while borrowed, so remove it now!
                accessPoints.remove(accessPoint.getConfiguration().getAccessPointId());
                logger.debug("AccessPoint %d, was only now removed!", accessPoint.getConfiguration().getAccessPointId());
            }
        } else {
            logger.debug("Holder was null, when giving back!");
        }
    }

}
