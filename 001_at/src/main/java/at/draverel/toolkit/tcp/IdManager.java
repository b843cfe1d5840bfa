/*
 * Hands out integer connection ids and maps each one to its channel, so a channel can be found
 * again by its number. getId moves a shared counter forward by a random step, wraps it below
 * ID_THRESHOLD and skips any number still mapped. putBack drops the mapping so the number can be
 * issued again, and getChannelBy looks a number up. One ReentrantLock guards the map and the
 * counter in every method except toString.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.scheduling.ConnectionId;
import at.draverel.toolkit.tcp.scheduling.StubId;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IdManager {

    private static ESLLogger logger = ESLLogger.getLogger(IdManager.class);

    /*
     * 16777215 = 0b00000000_11111111_11111111_11111111
     * 255      = 0b11111111
     */
    private static final int ID_THRESHOLD = 16777215;
    /**
     * ID_THRESHOLD is the modulus, so ids lie in 0..16777214; ID_JUMP is the exclusive bound of
     * nextInt, so each step is 0..254.
     */
    private static final int ID_JUMP = 255;

    /*
     * internal shared state
     */
    private Lock managerLock;
    /**
     * A key being present means its number is in use, and getId will draw again rather than reuse
     * it.
     */
    private HashMap<Integer, TCPCommunicationChannel> idToChannelMap;
    private int lastIssuedId;
    private Random random;

    /*
     * constructors
     */
    public IdManager() {
        this.idToChannelMap = new HashMap<Integer, TCPCommunicationChannel>(1024);
        this.random = new Random();
        this.managerLock = new ReentrantLock();
        lastIssuedId = 0;
    }

    /*
     * getters
     */
    public int getLatestIssuedId() {
        int retValue = -1;

        try {
            managerLock.lock();
            retValue = this.lastIssuedId;
        }
        finally {
            managerLock.unlock();
        }

        return retValue;
    }

    /*
     * public api
     */
    public ConnectionId getId(TCPCommunicationChannel commChannel) {
        ConnectionId newId = null;
        try {
            managerLock.lock();
            do {
                // The step can be zero. If it is, the number just issued comes up again, and the
                // loop draws again as long as that number is still mapped.
                lastIssuedId = lastIssuedId + random.nextInt(ID_JUMP);
                // Wraps at the top: 16777200 + 100 = 16777300, and 16777300 % 16777215 = 85.
                lastIssuedId = lastIssuedId % ID_THRESHOLD;

            } while (idToChannelMap.containsKey(lastIssuedId));

            // The number is claimed before the lock is released, so no concurrent caller can
            // receive the same one.
            idToChannelMap.put(lastIssuedId, commChannel);
            newId = new StubId(lastIssuedId);
        }
        finally {
            managerLock.unlock();
        }

        return newId;
    }

    public void putBack(ConnectionId id) {
        try {
            managerLock.lock();
            // Removing a number that is not mapped changes nothing.
            idToChannelMap.remove(id.getId());
            if (logger.isDebugEnabled()) {
                // toString runs while the lock is still held, so the logged map and counter agree
                // with each other.
                logger.debug(toString());
            }
        }
        finally {
            managerLock.unlock();
        }
    }

    public TCPCommunicationChannel getChannelBy(Integer connectionId) {
        TCPCommunicationChannel tempChannel = null;
        try {
            managerLock.lock();
            // Yields null when no channel is registered under the number.
            tempChannel = idToChannelMap.get(connectionId);
        }
        finally {
            managerLock.unlock();
        }

        return tempChannel;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IdManager [usedIdSet=");
        builder.append(idToChannelMap);
        builder.append(", lastIssuedId=");
        builder.append(lastIssuedId);
        builder.append("]");
        return builder.toString();
    }

}
