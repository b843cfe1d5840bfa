/*
 * Severity levels for problems, each carrying a description and a priority level. ERROR has the
 * lowest level (1), WARNING has 2 and INFO has the highest (3).
 */
package at.draverel.toolkit.problem;

public enum  ProblemSeverity {

    INFO(3, "Information (usually no user interventation required)"),
    WARNING(2, "Warning (user intervention may be required)"),
    ERROR(1, "Error (user intervention required)");

    private final int priorityLevel;
    private final String description;

    ProblemSeverity(final int priorityLevel, final String description) {
        this.priorityLevel = priorityLevel;
        this.description = description;
    }

    public String getDescription() { return this.description; }
    public int getPriorityLevel() { return this.priorityLevel; }
}
