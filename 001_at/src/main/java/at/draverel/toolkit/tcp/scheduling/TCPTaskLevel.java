package at.draverel.toolkit.tcp.scheduling;

/* a enum indicating the priority of a task to the internal callbacks or the user code */
public enum TCPTaskLevel {
    /**
     * A channel's INTERNAL tasks run before any of its NORMAL tasks.
     */
    INTERNAL, /* internal task */
    NORMAL
}
