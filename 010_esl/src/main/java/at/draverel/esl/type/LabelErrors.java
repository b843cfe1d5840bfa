/*
 * Wraps a label's error status byte, a bitmask from 0 to 255, and answers per-flag questions by
 * handing each test to a LabelError constant. Instances are immutable and compare by code alone.
 * The factories parse a decimal string, map zero to one shared no-error instance, or strip the
 * three flags treated as experimental before building a new instance.
 */
package at.draverel.esl.type;

import java.util.Set;

public class LabelErrors {

    private static final LabelErrors NO_ERRORS = new LabelErrors(0x00);

    private final int errorCode;

    /**
     * Parses decimal text, the same form toString produces. Non-numeric text throws
     * NumberFormatException, and values outside 0 to 255 are rejected by the constructor. Unlike
     * fromErrorCode, it never returns the shared NO_ERRORS.
     */
    public static LabelErrors valueOf(String errorCodeString) {
        return new LabelErrors(Integer.parseInt(errorCodeString));
    }

    /**
     * The range check keeps every instance within one unsigned byte, so toByte drops no bits.
     */
    public LabelErrors(int errorCode) {
        if (errorCode >= 0x00 && errorCode <= 0xFF) {
            this.errorCode = errorCode;
        } else {
            throw new IllegalArgumentException("Label error code is out of valid range");
        }
    }

    /**
     * Codes above 127 come out negative as a signed byte: 200 becomes -56.
     */
    public byte toByte() {
        return (byte) (errorCode & 0xFF);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Any nonzero code counts as having errors, whichever bits are set.
     */
    public boolean hasErrors() {
        return (errorCode > 0);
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
     * Removes the display-update, transmission-fail-rate and reset flags by subtracting each
     * flag's code only when that flag is reported set, so a flag absent from the input is never
     * subtracted. A null input returns null, and a result of zero yields the shared NO_ERRORS.
     */
    public static LabelErrors createWithoutExperimentalLabelErrors(LabelErrors labelErrors) {
        if (labelErrors == null) {
            return null;
        }
        int error = labelErrors.getErrorCode();
        if (labelErrors.hasDisplayUpdateErrorDetected()) {
            error -= LabelError.ERROR_FLAG_DISPLAY_UPDATE_FAILED.getCode();
        }
        if (labelErrors.hasHighTransmissionFailedRate()) {
            error -= LabelError.ERROR_FLAG_HIGH_TRANSMISSION_FAIL_RATE.getCode();
        }
        if (labelErrors.hasUnexpectedResets()) {
            error -= LabelError.ERROR_FLAG_RESETS.getCode();
        }
        return fromErrorCode(error);
    }

    /**
     * Zero reuses one shared instance; any other value goes through the constructor's range check.
     */
    public static LabelErrors fromErrorCode(int errorCode) {
        return errorCode == 0 ? LabelErrors.NO_ERRORS : new LabelErrors(errorCode);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof LabelErrors)) {
            return false;
        }

        // Equality rests on the code alone, which matches hashCode returning the code itself.
        LabelErrors that = (LabelErrors) other;
        return this.errorCode == that.errorCode;

    }

    @Override
    public int hashCode() {
        return errorCode;
    }
}
