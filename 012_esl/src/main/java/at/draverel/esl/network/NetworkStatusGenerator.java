/*
 * Holds the most recent network snapshot, replacing it on demand; both methods are synchronized,
 * and reads return null until the first update.
 */
package at.draverel.esl.network;

import at.draverel.toolkit.InitializationException;

public class NetworkStatusGenerator {
    private NetworkStatus networkStatus;

    public synchronized void updateNetworkStatus() throws InitializationException {
        // If building the snapshot throws, the assignment never happens and the previous snapshot
        // stays.
        networkStatus = new NetworkStatus();
    }

    public synchronized NetworkStatus getNetworkStatus() {
        if (networkStatus != null) {
            // Returns a new wrapper around the read-only view of the stored properties.
            return new NetworkStatus(networkStatus.getNetworkProperties());
        }
        return null;
    }
}
