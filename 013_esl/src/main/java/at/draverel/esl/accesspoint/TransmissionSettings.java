/*
 * Immutable holder for the maximum payload size, the maximum window size and whether a join
 * request is allowed. The values are stored as given, without range checks.
 */
package at.draverel.esl.accesspoint;

/**
 * Provides settings needed for a data transmission.
 *
 */
public class TransmissionSettings {

    private final int maxPayloadSize;

    private final int maxWindowSize;

    private final boolean joinRequestAllowed;

    public TransmissionSettings(int maxPayloadSize, int maxWindowSize) {
        // The two-argument form disallows join requests.
        this(maxPayloadSize, maxWindowSize, false);
    }

    public TransmissionSettings(int maxPayloadSize, int maxWindowSize, boolean joinRequestAllowed) {
        this.maxPayloadSize = maxPayloadSize;
        this.maxWindowSize = maxWindowSize;
        this.joinRequestAllowed = joinRequestAllowed;
    }


    public int getMaxPayloadSize() {
        return maxPayloadSize;
    }

    public int getMaxWindowSize() {
        return maxWindowSize;
    }

    public boolean isJoinRequestAllowed() {
        return joinRequestAllowed;
    }
}
