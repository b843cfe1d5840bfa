/*
 * Rendering failure raised when the display size differs from the template size, carrying the
 * wrong-display-size error code.
 */
package at.draverel.esl.template;

import at.draverel.esl.type.UpdateError;

public class WrongImageSizeException extends ImageRenderingException {

    public WrongImageSizeException() {
        super(UpdateError.ERROR_CODE_WRONG_DISPLAY_SIZE, "Display size does not match template size");
    }
}
