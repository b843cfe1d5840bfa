/*
 * Wraps the access point multiplexor with one lock and keeps two maps, connection id to access
 * point and access point id to connection id. A connection first borrows an access point, then
 * mapToOneAnother links both ids; a disconnect removes both entries and gives the access point
 * back. Adding a replacement access point or removing an available one also clears its old links.
 * Removing a borrowed access point only schedules it and returns the connection id still holding
 * it.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.controller.ThinAccessPointConfiguration;
import at.draverel.toolkit.borrow.BorrowResult;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class APCTcpMultiplexContainer {

    private static ESLLogger logger = ESLLogger.getLogger(APCTcpMultiplexContainer.class);

    private final APCTcpMultiplexor apcMultiplexor;
    /**
     * Both maps are plain HashMaps and are read or written only while holding the lock below.
     */
    private final HashMap<Integer, TCPAccessPoint> connectionIdToAccessPointMapping;
    private final HashMap<Integer, Integer> apIdToConnectionIdMapping;
    private final Lock lock;

    public APCTcpMultiplexContainer(){
        this.apcMultiplexor = new APCTcpMultiplexor();
        this.connectionIdToAccessPointMapping = new HashMap<>(16);
        this.apIdToConnectionIdMapping = new HashMap<>(16);
        this.lock = new ReentrantLock();
    }

    /**
     * Returns the connection id that was linked to the replaced access point. It returns null when
     * nothing was replaced or the replaced access point had no connection.
     */
    public Integer add(TCPAccessPoint accessPoint){
        Integer connId = null;
        try {
            lock.lock();
            if (apcMultiplexor.add(accessPoint)) {
                // the old AP was replaced, drop its connection mapping
                connId = apIdToConnectionIdMapping.remove(accessPoint.getConfiguration().getAccessPointId());
                if (connId != null) {
                    connectionIdToAccessPointMapping.remove(connId);
                }
            }
        }finally{
            lock.unlock();
        }

        return connId;
    }

    /**
     * Returns the access point ids held by the multiplexor that are missing from the
     * configurations, in no fixed order. For example, holding {1, 2, 3} with only 2 configured
     * yields 1 and 3.
     */
    public List<Integer> createDiff(Collection<ThinAccessPointConfiguration> configurations){
        // The configured ids are collected outside the lock; only the multiplexor read needs it.
        TreeSet<Integer> tempConfigs = new TreeSet<>();
        for (ThinAccessPointConfiguration conf: configurations) {
            tempConfigs.add(conf.getAccessPointId());
        }
        List<Integer> diffList;
        try {
            lock.lock();
            diffList = apcMultiplexor.createDiff(tempConfigs);

        }finally{
            lock.unlock();
        }

        return diffList;
    }

    /**
     * Returns null when an available access point was removed at once. Otherwise it returns the
     * connection id mapped to the access point, which is null if no connection is mapped, as for
     * an unknown id that the multiplexor reports as SCHEDULED.
     */
    public Integer scheduleForRemoval(Integer apId){
        Integer connectionId = null;
        try{
            logger.debug("Scheduling AP = %d for removal!", apId);
            lock.lock();
            APCTcpMultiplexor.RemovalResolution resolution = apcMultiplexor.remove(apId);
            if (resolution == APCTcpMultiplexor.RemovalResolution.REMOVED) {
                // clear up the mappings, so they do not leak
                Integer tempConnId = apIdToConnectionIdMapping.remove(apId);

                if (tempConnId != null) {
                    connectionIdToAccessPointMapping.remove(tempConnId);
                }
            } else {
                // otherwise we get the candidate for connection interruption (the AP that was scheduled for removal)
                connectionId = apIdToConnectionIdMapping.get(apId);
            }
        }finally {
            lock.unlock();
        }
        return connectionId;
    }

    // High level borrowing
    public BorrowResult<TCPAccessPoint> borrow(int apId){
        BorrowResult<TCPAccessPoint> result = null;
        try{
            lock.lock();
            result = apcMultiplexor.borrow(apId);
        }finally {
            lock.unlock();
        }
        return result;
    }


    /**
     * Returns null for a connection that never completed an introduction or has already been
     * disconnected.
     */
    public TCPAccessPoint get(Integer connectionId){
        TCPAccessPoint tempLogic = null;
        try{
            lock.lock();
            tempLogic = connectionIdToAccessPointMapping.get(connectionId);
        }finally{
            lock.unlock();
        }
        return tempLogic;
    }

    public Integer getConnectionId(Integer apId){
        Integer tempConnId = null;
        try{
            lock.lock();
            tempConnId = apIdToConnectionIdMapping.get(apId);
        }finally{
            lock.unlock();
        }
        return tempConnId;
    }

    /**
     * Called after a successful borrow; the access point id is taken from the access point's
     * configuration, and an existing entry under either key is overwritten.
     */
    public void mapToOneAnother(Integer connectionId, TCPAccessPoint apLogic){
        try {
            lock.lock();
            connectionIdToAccessPointMapping.put(connectionId, apLogic);
            apIdToConnectionIdMapping.put(apLogic.getConfiguration().getAccessPointId(), connectionId);
        }finally{
            lock.unlock();
        }
    }

    public void detectedDisconnect(Integer connectionId){
        try {
            lock.lock();
            // The connection entry is removed first, so a repeated disconnect for the same id
            // finds nothing and gives nothing back a second time.
            TCPAccessPoint tcpAp = connectionIdToAccessPointMapping.remove(connectionId);
            if (tcpAp != null) {
                // if we actually found the AP, we have to clean up the other mapping as well!
                apIdToConnectionIdMapping.remove(tcpAp.getConfiguration().getAccessPointId());
                logger.info("Got disconnect event for: %d! AP-ID = %d!", connectionId, tcpAp.getConfiguration().getAccessPointId());
                apcMultiplexor.giveBack(tcpAp);
            } else {
                logger.info("Got disconnect event for: %d! No ApLogic for conn.!", connectionId);
            }
        }finally{
            lock.unlock();
        }
    }

}
