/*
 * Base for 0xa9 extended-data replies; stores the data type and leaves send to subclasses.
 */
package at.draverel.esl.accesspoint.serial;

public abstract class UartExtendedData implements UartReply {
    public static final int COMMAND_ID = 0xa9;

    private final UartDataType type;

    public UartExtendedData(UartDataType type) {
        this.type = type;
    }

    public UartDataType getType() {
        return type;
    }
}
