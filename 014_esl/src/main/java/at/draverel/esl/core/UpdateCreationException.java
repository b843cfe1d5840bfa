/*
 * Exception for a failed update creation that carries the UpdateError behind the failure, together
 * with either a formatted message or a wrapped cause.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.UpdateError;

public class UpdateCreationException extends ESLException {

	private final UpdateError updateError;
	
	
	public UpdateCreationException(UpdateError updateError, String message, Object... params) {
		super(message, params);
		this.updateError = updateError;
	}
	
	public UpdateCreationException(UpdateError updateError, Throwable throwable) {
		super(throwable);
		this.updateError = updateError;
	}
	
	public UpdateCreationException(UpdateError updateError) {
		// When no message is given, the error's numeric code is passed as the single format
		// parameter.
		super("Update creation failed with error code %d", updateError.getCode());
		this.updateError = updateError;
	}
	
	public UpdateError getUpdateError() {
		return this.updateError;
	}
	
}
