/*
 * Error outcomes of slot-by-slot command processing, each mapped to an UpdateError; NO_ERROR maps
 * to null, which is why isError is false only for it.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.type.UpdateError;

public enum CommandErrorType {

    NO_ERROR(null),
    PIPELINE_HAZARD(UpdateError.ERROR_CODE_PIPELINE_HAZARD),
    NOT_STARTED(UpdateError.ERROR_CODE_COMMAND_NOT_STARTED);


    private final UpdateError updateError;

    CommandErrorType(UpdateError error) {
        updateError = error;
    }

    public boolean isError() {
        return updateError != null;
    }

    public UpdateError getUpdateError() {
        return updateError;
    }
}
