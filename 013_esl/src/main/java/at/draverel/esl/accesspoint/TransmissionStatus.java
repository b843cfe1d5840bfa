/*
 * Transmission states with numeric codes 0 to 5. The type offers lookup by code, state-group
 * checks, and mappings to UpdateTaskStatus and UpdateError. SKIP is neither running, finished nor
 * failed.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.type.UpdateError;

/**
 * Possible values regarding the transmission.
 *
 */
public enum TransmissionStatus {

    NO_TRANSMISSION(0),
    RUNNING(1),
    SUCCESSFUL(2),
    TRANSMISSION_FAILED(3),
    AUTH_FAILED(4),
    SKIP(5);

    /**
     * The array is indexed by code, which works because the codes run from 0 to 5 without gaps. A
     * constant with a code of at least values().length would make class initialization fail, and a
     * duplicate code would overwrite the earlier entry.
     */
    private static final TransmissionStatus[] codeList = new TransmissionStatus[TransmissionStatus.values().length];

    static {
        for (TransmissionStatus transmissionStatus : TransmissionStatus.values()) {
            codeList[transmissionStatus.getCode()] = transmissionStatus;
        }
    }

    private final int code;

    TransmissionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isFinished() {
        return this == SUCCESSFUL || this == TRANSMISSION_FAILED || this == AUTH_FAILED;
    }

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }

    public boolean isFailed() {
        return this == TRANSMISSION_FAILED || this == AUTH_FAILED;
    }

    public boolean isRunning() {
        return this == RUNNING;
    }

    public boolean isNoTransmission() {
        return this == NO_TRANSMISSION;
    }

    public UpdateTaskStatus toStatus() {
        if (this == SUCCESSFUL) {
            return UpdateTaskStatus.SUCCESSFUL;
        } else if (this == TRANSMISSION_FAILED) {
            return UpdateTaskStatus.FAILED;
        } else {
            // Every state except SUCCESSFUL and TRANSMISSION_FAILED maps to ERROR, including
            // AUTH_FAILED, RUNNING, SKIP and NO_TRANSMISSION.
            return UpdateTaskStatus.ERROR;
        }
    }

    public static TransmissionStatus fromCode(int code) throws IndexOutOfBoundsException {
        // A code outside 0 to 5, such as 6 or -1, throws ArrayIndexOutOfBoundsException, which is
        // a subclass of the declared exception.
        return codeList[code];
    }

    public UpdateError toError() {
        if (this == AUTH_FAILED) {
            return UpdateError.ERROR_CODE_AUTHENTICATION_FAILED;
        }

        // Returns null for every state but AUTH_FAILED, so callers must handle null.
        return null;
    }
}
