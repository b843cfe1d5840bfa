/*
 * Maps the one-byte type ids in transfer frames to constants; fromTypeId scans values() and throws
 * IllegalArgumentException for an id without a constant, such as 5.
 */
package at.draverel.esl.accesspoint.serial;

public enum UartDataType {
    CONFIGURATION(0),
    FIRMWARE_MASTER(1),
    FIRMWARE_SLAVE(2),
    ENTER_WISPY(3),
    EXTENDED_CONFIGURATION(4),
    ;

    int typeId;

    UartDataType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public static UartDataType fromTypeId(int typeId) {
        for(UartDataType type : values()) {
            if(typeId == type.typeId)
                return type;
        }

        throw new IllegalArgumentException("Unknown UART data type");
    }
}
