/*
 * Wraps the error byte a label reports and answers questions about single error bits by testing
 * the matching LabelError flag. The constructor rejects codes outside 0 to 255, so every instance
 * holds one byte of flags.
 */
package at.draverel.esl.type;

import java.util.Set;

/**
 * Holds the error bit flags a label reports. The single flags are defined
 * in the LabelError enum.
 */
public class LabelErrors {

	private final int errorCode;

	/**
	 * Parses decimal text; non-numeric input throws NumberFormatException and out-of-range numbers
	 * throw IllegalArgumentException.
	 */
	public static LabelErrors valueOf(String errorCodeString) {
		return new LabelErrors(Integer.parseInt(errorCodeString));
	}

	public LabelErrors(int errorCode) {
		if ((errorCode < 0) || (errorCode > 0xff)) {
			throw new IllegalArgumentException("Label error code is out of valid range");
		}
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasErrors() {
		// Any set bit counts. Example: 72 (0x48) has errors, and getErrors returns the flash
		// integrity (0x08) and temperature (0x40) flags.
		return errorCode > 0;
	}

	public Set<LabelError> getErrors() {
		// Builds a new set of each LabelError whose bit is set in the code; 0 gives an empty set.
		return LabelError.getErrorsForCode(errorCode);
	}

	public boolean hasDisplayUpdateErrorDetected() {
		return LabelError.ERROR_FLAG_DISPLAY_UPDATE_FAILED.hasError(errorCode);
	}

	public boolean hasDisplayUpdateAtUnspecifiedTemperature() {
		return LabelError.ERROR_FLAG_TEMPERATURE.hasError(errorCode);
	}

	public boolean hasTotalNumberOfUpdatesExceeded() {
		return LabelError.ERROR_FLAG_TOTAL_DISPLAY_UPDATES.hasError(errorCode);
	}

	public boolean hasTotalNumberOfTransmissionsExceeded() {
		return LabelError.ERROR_FLAG_TOTAL_TRANSMISSIONS.hasError(errorCode);
	}

	public boolean hasFlashIntegrityErrors() {
		return LabelError.ERROR_FLAG_FLASH_INTEGRITY.hasError(errorCode);
	}

	public boolean hasUnexpectedResets() {
		return LabelError.ERROR_FLAG_RESETS.hasError(errorCode);
	}

	public boolean hasHighTransmissionFailedRate() {
		return LabelError.ERROR_FLAG_HIGH_TRANSMISSION_FAIL_RATE.hasError(errorCode);
	}

	public boolean hasOtherError() {
		return LabelError.ERROR_FLAG_OTHERS.hasError(errorCode);
	}

	@Override
	public String toString() {
		// Prints the decimal value, which valueOf parses back.
		return Integer.toString(errorCode);
	}
}
