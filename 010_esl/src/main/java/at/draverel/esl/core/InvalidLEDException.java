/*
 * Update creation error for an invalid LED specification, always with the same error code and
 * message.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.UpdateError;

public class InvalidLEDException extends UpdateCreationException {

    public InvalidLEDException() {
        super(UpdateError.ERROR_CODE_INVALID_LED, "LED specification is invalid");
    }
}
