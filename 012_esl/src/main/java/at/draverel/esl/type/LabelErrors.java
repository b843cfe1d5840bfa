/*
 * Wraps an error code reported by a label, limited to 0–255, and answers per-flag questions by
 * delegating to LabelError constants. The static helper derives a new instance with the
 * display-update-failed and high-transmission-fail-rate flags removed.
 */
package at.draverel.esl.type;

import java.util.Set;

public class LabelErrors {
    private final int errorCode;

    /**
     * Parses decimal text, so non-numeric input throws NumberFormatException, and values outside
     * 0–255 then fail in the constructor.
     */
    public static LabelErrors valueOf(String errorCodeString) {
        return new LabelErrors(Integer.parseInt(errorCodeString));
    }

    public LabelErrors(int errorCode) {
        // The range keeps the code within one unsigned byte, which toByte relies on.
        if (errorCode < 0 || errorCode > 255) {
            throw new IllegalArgumentException("Label error code is out of valid range");
        }

        this.errorCode = errorCode;
    }

    public byte toByte() {
        // Values above 127 become negative bytes, e.g. 200 becomes -56; within the enforced range
        // the mask changes nothing.
        return (byte) (errorCode & 0xFF);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasErrors() {
        // Any nonzero code counts, without consulting individual flags.
        return errorCode > 0;
    }

    public Set<LabelError> getErrors() {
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
        return Integer.toString(errorCode);
    }

    /**
     * Null passes through as null. Each of the two flags' codes is subtracted once when its check
     * reports it present, leaving every other reported condition in the new code.
     */
    public static LabelErrors createWithoutExperimentalLabelErrors(LabelErrors labelErrors) {
        if (labelErrors == null)
            return null;

        int error = labelErrors.getErrorCode();

        if (labelErrors.hasDisplayUpdateErrorDetected()) {
            error -= LabelError.ERROR_FLAG_DISPLAY_UPDATE_FAILED.getCode();
        }

        if (labelErrors.hasHighTransmissionFailedRate()) {
            error -= LabelError.ERROR_FLAG_HIGH_TRANSMISSION_FAIL_RATE.getCode();
        }

        return new LabelErrors(error);
    }
}
