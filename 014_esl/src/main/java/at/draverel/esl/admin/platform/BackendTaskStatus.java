/*
 * Status of a backend task, each with an integer code that can be converted back into a status.
 */
package at.draverel.esl.admin.platform;

public enum BackendTaskStatus {

    UNKNOWN(-1), SCHEDULED(0), SUCCESSFUL(100), FAILED(500), TIMEOUT(900);
    private final int code;

    private BackendTaskStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Overloads the enum's valueOf(String). Any code that matches none of the four listed statuses
     * returns UNKNOWN. For example, 100 gives SUCCESSFUL and 42 gives UNKNOWN.
     */
    public static BackendTaskStatus valueOf(int code) {
        if (code == SCHEDULED.code) {
            return SCHEDULED;
        } else if (code == SUCCESSFUL.code) {
            return SUCCESSFUL;
        } else if (code == FAILED.code) {
            return FAILED;
        } else if (code == TIMEOUT.code) {
            return TIMEOUT;
        } else {
            return UNKNOWN;
        }
    }
}
