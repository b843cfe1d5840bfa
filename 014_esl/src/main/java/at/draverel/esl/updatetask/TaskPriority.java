package at.draverel.esl.updatetask;

/**
 * Codes rise with urgency: LOW is 0, NORMAL is 1 and HIGH is 2. PING (-1) and JOIN (3) are the
 * internal priorities of the access point's ping and join tasks, below and above all others.
 */
public enum TaskPriority {
    PING(-1, "Ping priority (internal, processed only if no other tasks are scheduled)"),
    LOW(0, "Low priority (task only processed if no higher priority tasks are scheduled)"),
    NORMAL(1, "Normal priority (normal task processing)"),
    HIGH(2, "High priorty (task processing is prefered to lower priority tasks)"),
    JOIN(3, "Join priority (internal, processed before all other tasks)");

    private final int priorityCode;
    private final String description;

    TaskPriority(final int priorityCode, final String description) {
        this.priorityCode = priorityCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public boolean isHigh() {
        return this == HIGH;
    }

    public boolean isNormal() {
        return this == NORMAL;
    }

    public boolean isLow() {
        return this == LOW;
    }

    public int getPriorityCode() {
        return priorityCode;
    }

    /**
     * Set to NORMAL. isDefault compares identity against whatever this field holds.
     */
    public static TaskPriority DEFAULT = NORMAL;

    /**
     * Maps a numeric code back to its constant. Any code other than -1 to 3 throws
     * IllegalArgumentException.
     */
    public static TaskPriority valueOf(final int priorityCode) {
        for (final TaskPriority priority : values()) {
            if (priority.priorityCode == priorityCode) {
                return priority;
            }
        }
        throw new IllegalArgumentException(String.format("Illegal priority code %d", priorityCode));
    }
}
