/*
 * Marks the 0xab end-of-sweep request; the inherited parse still returns a plain
 * UartDataWiSpySweepRequest.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Version;

public class UartDataWiSpySweepRequestFinished extends UartDataWiSpySweepRequest {
    public static final int COMMAND_ID = 0xab;

    private UartDataWiSpySweepRequestFinished(UartDataType type, Version firmwareVersion) {
        super(type, firmwareVersion);
    }
}
