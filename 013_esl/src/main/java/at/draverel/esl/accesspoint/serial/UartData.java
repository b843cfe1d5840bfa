/*
 * Base for data replies that share command id 0xA3 and carry a data type fixed at construction.
 */
package at.draverel.esl.accesspoint.serial;

public abstract class UartData implements UartReply {

    public static final int COMMAND_ID = 0xA3;

    private final UartDataType type;

    public UartData( UartDataType type ) {
        this.type = type;
    }

    public UartDataType getType() {
        return type;
    }

}
