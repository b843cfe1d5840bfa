/*
 * Base for commands carried in sync packets: each one writes a header byte, its address part, then
 * command data. The data defaults to two zero bytes and subclasses override it. A non-null key
 * marks the command as encrypted.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.wireless.Address;

import java.io.IOException;

public abstract class TransmissionCommand {

    public static final int COMMAND_DATA_SIZE = 2;
    public static final int COMMAND_REPLY_DATA_SIZE = 4;

    /**
     * The command id is the low four bits of the header; for example, header 0x61 gives id 1.
     */
    public static final int COMMAND_ID_MASK = 0xF;
    private final int commandHeader;
    private final Address address;
    private final Key key;

    public TransmissionCommand(int commandHeader, Address address, Key key) {
        this.commandHeader = commandHeader;
        this.address = address;
        this.key = key;
    }

    public Address getAddress() {
        return address;
    }

    public Key getKey() {
        return key;
    }

    public boolean isEncrypted() {
        return key != null;
    }

    public void writeKey(FrameOutputStream serialStream) throws IOException {
        // With no key, the empty key's bytes are written, so a key field is output either way.
        if (key != null) {
            serialStream.writeBytes(key.toBytes());
        } else {
            serialStream.writeBytes(Key.emptyKey().toBytes());
        }
    }

    public void writeCommand(FrameOutputStream serialStream) throws IOException {
        serialStream.writeByte(getCommandHeader());
        serialStream.writeAddressPart(getAddress());
        writeCommandData(serialStream);
    }

    public int getCommandId() {
        return commandHeader & COMMAND_ID_MASK;
    }

    protected int getCommandHeader() {
        return commandHeader;
    }

    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        for (int i = 0; i < COMMAND_DATA_SIZE; i++) {
            serialStream.writeByte(0);
        }
    }

    @Override
    public String toString() {
        return String.format("%s %s", getClass().getSimpleName(), address);
    }
}
