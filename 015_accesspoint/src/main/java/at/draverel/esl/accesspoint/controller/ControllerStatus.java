/*
 * Running or not-running state of a configured access point; each constant carries a display text
 * returned by getStatusText.
 */
package at.draverel.esl.accesspoint.controller;

public enum ControllerStatus {

    /**
     * Server is running.
     */
    RUNNING("Runnning"),
    /**
     * Server is stopped.
     */
    NOT_RUNNING("Not running");

    private final String statusText;

    ControllerStatus(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusText() {
        return statusText;
    }
}
