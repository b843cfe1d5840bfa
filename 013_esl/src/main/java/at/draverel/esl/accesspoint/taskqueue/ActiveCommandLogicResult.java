package at.draverel.esl.accesspoint.taskqueue;

/**
 * Outcome of one sync step: the command active afterwards (EMPTY when none), and whether the data
 * init must be synced again because another command was busy.
 */
public class ActiveCommandLogicResult {
    private final ActiveDataCommand currentCommand;
    private final boolean newSyncRequired;

    public ActiveCommandLogicResult(ActiveDataCommand currentCommand, boolean newSyncRequired) {
        this.currentCommand = currentCommand;
        this.newSyncRequired = newSyncRequired;
    }

    public ActiveDataCommand currentCommand() {
        return currentCommand;
    }

    /**
     * Whether a new sync is required because another command was still active.
     */
    public boolean isNewSyncRequired() {
        return newSyncRequired;
    }
}
