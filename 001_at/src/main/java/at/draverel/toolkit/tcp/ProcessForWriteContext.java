/*
 * Holds the engine result, the flush result and the flags of one TLS write-processing step,
 * including the flag that says whether to repeat queue processing. toString reports the status,
 * handshake status, repeat-wrap flag and flush result.
 */
package at.draverel.toolkit.tcp;

import javax.net.ssl.SSLEngineResult;

public class ProcessForWriteContext {

    SSLEngineResult enResultIn;
    FlushResult fResultIn;

    boolean repeatWrapIn;
    boolean writeQueueCompletelyEmptyOfUserDataIn;
    boolean  repeatQueueProcessingOut;

    @Override
    public String toString() {
        return String.format("ProcessHandshake: OP_TYPE = WRITE, OP_Status = %s, HS_Status = %s, RepeatWrap = %b, FlushResult = %s!", 
                enResultIn.getStatus().name(), enResultIn.getHandshakeStatus().name(), repeatWrapIn, fResultIn.name());
    }
}
