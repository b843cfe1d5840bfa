package at.draverel.esl.accesspoint.request;

/**
 * AP internal queue priorities for requests.
 *
 */
public enum RequestPriority {
    /**
     * Low priority, the lowest offered by the queue service.
     */
    LOW(0),

    /**
     * Normal priority.
     */
    NORMAL(1),

    /**
     * High priority, the highest offered by the queue service.
     */
    HIGH(2);

    /**
     * Integer representation of the priority as needed by the queue service.
     */
    private final int level;

    /**
     * Constructor.
     *
     * @param priorityCode integer representation
     */
    RequestPriority(int priorityCode) {
        // Levels rise with priority: LOW 0, NORMAL 1, HIGH 2. The queue service uses these
        // numbers, so renumbering changes the ordering.
        level = priorityCode;
    }

    /**
     * Returns the integer representation of the queue priority.
     *
     * @return priority code
     */
    public int getLevel() {
        return level;
    }
}
