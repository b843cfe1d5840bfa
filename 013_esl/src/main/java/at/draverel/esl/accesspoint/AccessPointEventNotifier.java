package at.draverel.esl.accesspoint;

/**
 * {@link AccessPointEventNotifier} provides registration for {@link AccessPointEventListener}s
 *
 */
public interface AccessPointEventNotifier {

    /**
     * Adds a listener that is notified of access point events.
     */
    void registerAccessPointEventListener(AccessPointEventListener listener);

    void unregisterAccessPointEventListener(AccessPointEventListener listener);

}
