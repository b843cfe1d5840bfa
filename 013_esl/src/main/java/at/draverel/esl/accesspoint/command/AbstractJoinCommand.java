/*
 * Base for join replies sent to a label: it folds the accept or reject decision into the command
 * id and sends the channel mask as the only command data. Subclasses give the base command id.
 * Address and key go to TransmissionCommand.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.serial.FrameOutputStream;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.wireless.Address;

import java.io.IOException;

public abstract class AbstractJoinCommand extends TransmissionCommand {

    private final boolean accept;
    private final ChannelMask channelMask;

    protected AbstractJoinCommand(int commandId, Address address, Key key, boolean accept, ChannelMask channelMask) {
        // the accept flag is carried in bit 4 of the command id
        super(commandId | (accept ? 0x10 : 0x00), address, key);
        this.accept = accept;
        this.channelMask = channelMask;
    }

    public boolean isAccepted() {
        return accept;
    }

    public boolean isRejected() {
        return !accept;
    }

    public ChannelMask getChannelMask() {
        return channelMask;
    }

    @Override
    protected void writeCommandData(FrameOutputStream serialStream) throws IOException {
        // The channel mask goes out as a single word.
        serialStream.writeWord(channelMask.getMask());
    }

    @Override
    public String toString() {
        return String.format("%s %s", accept ? "ACCEPT" : "REJECT", getAddress());
    }
}
