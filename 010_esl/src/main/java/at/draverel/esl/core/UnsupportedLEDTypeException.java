/*
 * Update creation failure with the unsupported-LED error code and a fixed message; the constructor
 * takes no arguments.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.UpdateError;

public class UnsupportedLEDTypeException extends UpdateCreationException{

    public UnsupportedLEDTypeException(){
        super(UpdateError.ERROR_CODE_UNSUPPORTED_LED, "LED type is not supported by label");
    }

}
