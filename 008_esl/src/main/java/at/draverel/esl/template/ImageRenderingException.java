/*
 * Exception for image rendering failures within update creation. The constructors without an
 * explicit UpdateError default to ERROR_CODE_IMAGE_RENDERING. Each takes either a message with
 * arguments or a wrapped cause.
 */
package at.draverel.esl.template;

import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.type.UpdateError;

public class ImageRenderingException extends UpdateCreationException {
    public ImageRenderingException(final UpdateError updateError, final String message, final Object... args) {
        super(updateError, message, args);
    }

    public ImageRenderingException(final UpdateError updateError, final Throwable nestedException) {
        super(updateError, nestedException);
    }

    /**
     * Field passes an already formatted message here, with no extra arguments.
     */
    public ImageRenderingException(final String message, final Object... args) {
        this(UpdateError.ERROR_CODE_IMAGE_RENDERING, message, args);
    }

    public ImageRenderingException(final Throwable nestedException) {
        this(UpdateError.ERROR_CODE_IMAGE_RENDERING, nestedException);
    }
}
