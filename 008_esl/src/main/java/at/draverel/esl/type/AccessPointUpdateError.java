/*
 * Maps numeric access point update error codes to enum constants, each carrying a description and
 * a flag saying whether retries should be cleared. A static index, built once when the class
 * loads, lets valueOf(int) turn a code back into its constant.
 */
package at.draverel.esl.type;

import java.util.HashMap;
import java.util.Map;

public enum AccessPointUpdateError {
    ERROR_CODE_UNREGISTERED(3, "Access Point not registered"), ERROR_CODE_RESOURCE_NOT_AVAILABLE(94, "A required resource is not available"),
    ERROR_CODE_UNSUPPORTED_OPERATION(98, "Operation not supported"), ERROR_CODE_UNKNOWN(99, "Unknown error");

    private final int code;
    private final boolean clearRetries;
    private final String description;

    AccessPointUpdateError(int code, String description) {
       // Every constant declared here uses this constructor, so isClearRetries() returns true for
       // all of them.
       this(code, true, description);
    }

    AccessPointUpdateError(int code, boolean clearRetries, String description) {
        this.code = code;
        this.clearRetries = clearRetries;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public boolean isClearRetries() {
        return clearRetries;
    }

    public String getDescription() {
        return description;
    }

    private static final Map<Integer, AccessPointUpdateError> errorsByCode = new HashMap<Integer, AccessPointUpdateError>();
    static {
        for (AccessPointUpdateError updateError : values()) {
            errorsByCode.put(updateError.code, updateError);
        }
    }

    public static AccessPointUpdateError valueOf(int errorCode) {
        AccessPointUpdateError updateError = errorsByCode.get(errorCode);
        // A code with no constant, such as 50, yields ERROR_CODE_UNKNOWN (code 99) rather than
        // null.
        return updateError != null ? updateError : ERROR_CODE_UNKNOWN;
    }
}
