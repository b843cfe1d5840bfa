/*
 * Update creation failure carrying the invalid-page error code and a fixed message; it takes no
 * arguments.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.UpdateError;

public class InvalidPageException extends UpdateCreationException {

    public InvalidPageException() {
        super(UpdateError.ERROR_CODE_INVALID_PAGE, "Page is invalid or not supported by label");
    }

}
