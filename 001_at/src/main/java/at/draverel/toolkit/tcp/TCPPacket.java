/*
 * Base class for packets filled from a ByteBuffer, remembering the TCPSource they came from. The
 * helpers mask signed reads, so a byte 0xFF reads as 255, not -1.
 */
package at.draverel.toolkit.tcp;

import java.nio.ByteBuffer;

public abstract class TCPPacket {

    private TCPSource source;

    public TCPPacket() {

    }

    public void setSource(TCPSource source) {
        this.source = source;
    }

    public TCPSource getSource() {
        return this.source;
    }

    public abstract void fillWithDataFrom(ByteBuffer inputBuffer);

    public short getUnsignedByte(ByteBuffer inputBuffer) {
        return (short)(inputBuffer.get() & 0xFF);
    }
    
    public int getUnsignedShort(ByteBuffer inputBuffer) {
        return inputBuffer.getShort() & 0xFFFF;
    }
    
}
