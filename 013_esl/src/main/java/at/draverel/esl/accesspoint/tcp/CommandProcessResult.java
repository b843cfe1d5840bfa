/*
 * Carries the outcome of one ActiveCommandLogicThinAP.delayedProcess call: the error type, the id
 * of the dropped command (null when the type is NO_ERROR), and the command that just finished or
 * is still running, which may be null.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.taskqueue.ActiveDataCommand;

import java.util.UUID;

public class CommandProcessResult {

    private CommandErrorType errorType;
    private UUID errorCommandId;

    private ActiveDataCommand currentCommand;


    public CommandProcessResult(CommandErrorType errorType, UUID errorCommandId, ActiveDataCommand currentCommand) {
        this.errorType = errorType;
        this.errorCommandId = errorCommandId;
        this.currentCommand = currentCommand;
    }

    public UUID getErrorCommandId() {
        return errorCommandId;
    }

    public ActiveDataCommand getCurrentCommand() {
        return currentCommand;
    }

    public CommandErrorType getErrorType() {
        return errorType;
    }
}
