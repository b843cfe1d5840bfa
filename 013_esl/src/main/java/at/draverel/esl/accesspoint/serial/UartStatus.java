/*
 * Maps numeric status codes to enum constants and back; fromCode scans all constants and returns
 * UNKNOWN for any code that matches none.
 */
package at.draverel.esl.accesspoint.serial;

public enum UartStatus {
    OK(0x00),
    FAILED(0x01),
    UNKNOWN(0xff);

    int code;

    UartStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }


    public static UartStatus fromCode(int code) {
        for(UartStatus status: UartStatus.values()) {
            if(code == status.code) {
                return status;
            }
        }

        return UNKNOWN;
    }
}
